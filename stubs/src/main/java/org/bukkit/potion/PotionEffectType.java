// Stand-in for Paper's org.bukkit.potion.PotionEffectType: only the effect the plugin asks about.
package org.bukkit.potion;

public final class PotionEffectType {

    public static final PotionEffectType INVISIBILITY = new PotionEffectType();

    private PotionEffectType() {}
}
