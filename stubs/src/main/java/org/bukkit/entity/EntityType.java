// Stand-in for Paper's org.bukkit.entity.EntityType: the types the plugin meets here, with each mob's max health.
package org.bukkit.entity;

import java.util.Locale;

public enum EntityType {
    ZOMBIE(20, true), SKELETON(20, true), CREEPER(20, true), SPIDER(16, true),
    WARDEN(500, true), ELDER_GUARDIAN(80, true), RAVAGER(100, true), WITHER(300, true), ENDER_DRAGON(200, true),
    COW(10, false), PIG(10, false), SHEEP(8, false), CHICKEN(4, false), VILLAGER(20, false),
    ARMOR_STAND(20, false), PLAYER(20, false), TEXT_DISPLAY(0, false), UNKNOWN(0, false);

    /**
     * Paper's EntityType carries neither field; these values exist only in this stub.
     */
    final double maxHealth;
    final boolean hostile;

    EntityType(double maxHealth, boolean hostile) {
        this.maxHealth = maxHealth;
        this.hostile = hostile;
    }

    public String translationKey() {
        return "entity.minecraft." + name().toLowerCase(Locale.ROOT);
    }
}
