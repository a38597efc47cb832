// Stand-in for Paper's org.bukkit.entity.Entity: identity, place, passengers, tags and stored data.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {

    private static final AtomicInteger IDS = new AtomicInteger();

    private final int id = IDS.incrementAndGet();
    private final UUID uuid;
    private final EntityType type;
    private Location location;
    Entity vehicle;
    private Component customName;
    private final List<Entity> passengers = new ArrayList<>();
    private final Set<String> tags = new HashSet<>();
    private final PersistentDataContainer data = new PersistentDataContainer();

    protected Entity(EntityType type, Location location, UUID uuid) {
        this.type = type;
        this.location = location;
        this.uuid = uuid;
    }

    protected Entity(EntityType type, Location location) {
        this(type, location, UUID.randomUUID());
    }

    /** The number the console shows and takes. */
    public int getEntityId() { return id; }

    public UUID getUniqueId() { return uuid; }

    public EntityType getType() { return type; }

    public World getWorld() { return location.getWorld(); }

    /** A passenger stands where its vehicle stands. */
    public Location getLocation() { return vehicle != null ? vehicle.getLocation() : location; }

    /**
     * Unlike Paper, this neither dismounts a riding entity, which so keeps reporting its vehicle's
     * place, nor returns whether the teleport worked.
     */
    public void teleport(Location to) {
        getWorld().removeEntity(this);
        location = to;
        to.getWorld().addEntity(this);
    }

    public boolean isValid() { return getWorld().getEntities().contains(this); }

    public boolean isDead() { return !isValid(); }

    public Component customName() { return customName; }

    public void customName(Component name) { customName = name; }

    public List<Entity> getPassengers() { return List.copyOf(passengers); }

    public boolean addPassenger(Entity passenger) {
        if (passenger.vehicle != null) passenger.vehicle.passengers.remove(passenger);
        passenger.vehicle = this;
        return passengers.add(passenger);
    }

    /** Leaves the world; its passengers get off and stay where they were. */
    public void remove() {
        if (!getWorld().removeEntity(this)) return;
        location = getLocation();
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
        for (Entity p : getPassengers()) {
            p.location = location;
            p.vehicle = null;
        }
        passengers.clear();
        // Paper prints nothing on removal; this line is the stub's own log.
        System.out.println("#" + id + " " + type + " removed");
    }

    public Set<String> getScoreboardTags() { return tags; }

    public boolean addScoreboardTag(String tag) { return tags.add(tag); }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** Entities of this world in the box around this one, itself left out. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        Location here = getLocation();
        List<Entity> near = new ArrayList<>();
        for (Entity e : getWorld().getEntities()) {
            Location at = e.getLocation();
            // Compares positions only, whereas Paper tests hitboxes grown by x, y and z.
            if (e != this && Math.abs(at.getX() - here.getX()) <= x && Math.abs(at.getY() - here.getY()) <= y
                    && Math.abs(at.getZ() - here.getZ()) <= z) {
                near.add(e);
            }
        }
        return near;
    }

    // The server neither saves its worlds nor hurts or plays sounds for anything but mobs: these change nothing here.
    public void setPersistent(boolean persistent) {}

    public void setInvulnerable(boolean invulnerable) {}

    public void setSilent(boolean silent) {}
}
