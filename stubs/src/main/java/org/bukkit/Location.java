// Stand-in for Paper's org.bukkit.Location: a world and a position in it.
package org.bukkit;

public record Location(World getWorld, double getX, double getY, double getZ) {}
