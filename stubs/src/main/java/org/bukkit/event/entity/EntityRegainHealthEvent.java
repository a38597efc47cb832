// Stand-in for Paper's org.bukkit.event.entity.EntityRegainHealthEvent: fired before the health rises.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public final class EntityRegainHealthEvent extends EntityEvent {

    public EntityRegainHealthEvent(Entity entity) {
        super(entity);
    }
}
