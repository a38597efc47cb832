// Stand-in for Paper's org.bukkit.entity.Enemy: marks hostile mobs.
package org.bukkit.entity;

public interface Enemy {}
