// Stand-in for Paper's org.bukkit.Color: one ARGB value.
package org.bukkit;

public record Color(int asARGB) {

    public static Color fromARGB(int argb) { return new Color(argb); }
}
