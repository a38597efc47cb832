// Stand-in for Paper's org.bukkit.World: a named world holding its entities; no terrain.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.generator.WorldInfo;

public final class World implements WorldInfo {

    private final String name;
    private final List<Entity> entities = new ArrayList<>();

    World(String name) {
        this.name = name;
    }

    @Override
    public String getName() { return name; }

    /** A copy, so callers may remove entities while they walk it. */
    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    /** Creates the entity, lets the consumer set it up, and only then adds it to the world. */
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        T entity;
        try {
            entity = clazz.getConstructor(Location.class).newInstance(location);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot spawn " + clazz.getSimpleName(), e);
        }
        function.accept(entity);
        return addEntity(entity);
    }

    public <T extends Entity> T addEntity(T entity) {
        entities.add(entity);
        return entity;
    }

    /** Takes the entity out of this world; returns whether it was here. */
    public boolean removeEntity(Entity entity) {
        return entities.remove(entity);
    }
}
