// Stand-in for Paper's org.bukkit.entity.LivingEntity: health that damage and healing move, firing their events first.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {

    private double health;
    private boolean invisible;
    private final Set<PotionEffectType> effects = new HashSet<>();

    protected LivingEntity(EntityType type, Location location, UUID uuid) {
        super(type, location, uuid);
        health = type.maxHealth;
    }

    public LivingEntity(EntityType type, Location location) {
        this(type, location, UUID.randomUUID());
    }

    /** A new mob of this type, not yet in its world; hostile types are {@link Enemy}. */
    public static LivingEntity create(EntityType type, Location location) {
        if (type == EntityType.ARMOR_STAND) return new ArmorStand(location);
        return type.hostile ? new Hostile(type, location) : new LivingEntity(type, location);
    }

    private static final class Hostile extends LivingEntity implements Enemy {
        Hostile(EntityType type, Location location) {
            super(type, location);
        }
    }

    public double getHealth() { return health; }

    public AttributeInstance getAttribute(Attribute attribute) {
        // Other attributes give null here, unlike Paper for an attribute the mob has.
        return attribute == Attribute.MAX_HEALTH ? () -> getType().maxHealth : null;
    }

    /** Fires the damage event, then takes the health off; at 0 the mob dies and leaves its world. */
    public void damage(double amount) {
        Bukkit.getServer().getPluginManager().callEvent(new EntityDamageEvent(this));
        // The full amount comes off here, without Paper's armour reduction.
        health = Math.max(0, health - amount);
        if (health == 0) remove();
    }

    /** Fires the regain event, then adds the health up to the max. */
    public void heal(double amount) {
        Bukkit.getServer().getPluginManager().callEvent(new EntityRegainHealthEvent(this));
        health = Math.min(getType().maxHealth, health + amount);
    }

    public boolean isInvisible() { return invisible; }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    public boolean hasPotionEffect(PotionEffectType type) { return effects.contains(type); }

    public void addPotionEffect(PotionEffectType type) { effects.add(type); }
}
