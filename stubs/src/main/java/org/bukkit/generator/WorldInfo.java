// Stand-in for Paper's org.bukkit.generator.WorldInfo: what a world is called.
package org.bukkit.generator;

public interface WorldInfo {

    String getName();
}
