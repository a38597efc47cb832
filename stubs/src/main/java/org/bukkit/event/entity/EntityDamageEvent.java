// Stand-in for Paper's org.bukkit.event.entity.EntityDamageEvent: fired before the damage lowers the health.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public final class EntityDamageEvent extends EntityEvent {

    public EntityDamageEvent(Entity entity) {
        super(entity);
    }
}
