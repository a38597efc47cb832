package com.galrerio.healthbars;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/** Shows a bar when a mob is hurt, refreshes it when the mob heals, and keeps bars hidden from players who turned them off. */
public final class BarListener implements Listener {

    private final HealthBarsPlugin plugin;

    public BarListener(HealthBarsPlugin plugin) {
        this.plugin = plugin;
    }

    /** The event comes before the health drops, so the bar is drawn a tick later, for the health after the hit. */
    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof LivingEntity mob)) return;
        plugin.getServer().getScheduler().runTask(plugin, () -> plugin.bars().show(mob));
    }

    /** Likewise a tick after healing: refresh a bar that is up, or drop it at full health when so configured. */
    @EventHandler
    public void onRegain(EntityRegainHealthEvent event) {
        if (!(event.getEntity() instanceof LivingEntity mob)) return;
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (plugin.settings().hideAtFull && mob.getHealth() >= BarManager.maxHealth(mob)) {
                plugin.bars().remove(mob.getUniqueId());
            } else {
                plugin.bars().update(mob, false);
            }
        });
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        if (!plugin.enabledFor(p)) plugin.bars().applyVisibility(p, false);
    }
}
