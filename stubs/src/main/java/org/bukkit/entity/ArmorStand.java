// Stand-in for Paper's org.bukkit.entity.ArmorStand.
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * A class here, but an interface on Paper.
 */
public final class ArmorStand extends LivingEntity {

    public ArmorStand(Location location) {
        super(EntityType.ARMOR_STAND, location);
    }
}
