// Stand-in for Paper's org.bukkit.entity.Display: how the client turns a display to face the player.
package org.bukkit.entity;

import org.bukkit.Location;

public abstract class Display extends Entity {

    public enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    protected Display(EntityType type, Location location) {
        super(type, location);
    }
}
