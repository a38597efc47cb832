/*
 * Keeps one Adventure boss bar per boss-type mob near an enabled player, along with the UUIDs of
 * the players it is currently shown to. tick rebuilds, on each call, which players stand within
 * bossRadius of which boss mobs. It then refreshes each bar's title, progress, color and overlay,
 * shows the bar to new viewers and hides it from departed ones. Finally it drops entries for mobs
 * that no player is near. The viewer sets let hide and clear undo exactly the shows that were
 * made.
 */
package com.galrerio.healthbars;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/** Boss bars from Player.showBossBar, per player so a toggle stays clean. */
public final class BossBars {

    private final HealthBarsPlugin plugin;

    /**
     * Viewers are stored as UUIDs, so hiding looks each player up again and skips anyone now
     * offline.
     */
    private static final class Entry {
        final BossBar bar;
        final Set<UUID> viewers = new HashSet<>();

        Entry(BossBar bar) { this.bar = bar; }
    }

    private final Map<UUID, Entry> entries = new HashMap<>();

    public BossBars(HealthBarsPlugin plugin) {
        this.plugin = plugin;
    }

    public int count() { return entries.size(); }

    /** Recomputes every boss bar and its viewers from where players stand. */
    public void tick() {
        Settings s = plugin.settings();
        // Turning bosses off hides and forgets every bar on the next tick.
        if (!s.bosses) {
            clear();
            return;
        }

        // Who should see which boss bar, computed from where they stand.
        Map<UUID, Set<Player>> wanted = new HashMap<>();
        Map<UUID, LivingEntity> mobs = new HashMap<>();
        double r = s.bossRadius;
        // A mob near several qualifying players gets one entry, with all of them in its viewer
        // set.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!plugin.enabledFor(p)) continue;
            if (!plugin.bars().worldEnabled(p.getWorld())) continue;
            for (Entity e : p.getNearbyEntities(r, r, r)) {
                if (!(e instanceof LivingEntity le) || le.isDead() || !le.isValid()) continue;
                // Boss types are matched by entity type name only; the overhead-bar eligibility
                // filters do not apply here.
                if (!s.bossTypes.contains(e.getType().name())) continue;
                mobs.put(le.getUniqueId(), le);
                wanted.computeIfAbsent(le.getUniqueId(), k -> new HashSet<>()).add(p);
            }
        }

        for (Map.Entry<UUID, LivingEntity> m : mobs.entrySet()) {
            LivingEntity le = m.getValue();
            double max = BarManager.maxHealth(le);
            Component title = BarFormat.render(s.bossTitle, s, BarManager.name(le),
                    le.getHealth(), max);
            // The bar is created only on first sight, with full progress; the lines below
            // overwrite its state on every tick, so config changes take effect.
            Entry entry = entries.computeIfAbsent(m.getKey(),
                    k -> new Entry(BossBar.bossBar(title, BossBar.MAX_PROGRESS, color(s), overlay(s))));
            entry.bar.name(title);
            entry.bar.progress((float) BarFormat.share(le.getHealth(), max));
            entry.bar.color(color(s));
            entry.bar.overlay(overlay(s));

            // This is never null, because mobs and wanted gain their keys in the same loop.
            Set<Player> now = wanted.get(m.getKey());
            // Show to new viewers.
            Set<UUID> nowIds = new HashSet<>();
            for (Player p : now) {
                nowIds.add(p.getUniqueId());
                // The set's add returns true only for a UUID not already present, so each viewer
                // is sent the bar once.
                if (entry.viewers.add(p.getUniqueId())) p.showBossBar(entry.bar);
            }
            // Hide from viewers who left the radius.
            Iterator<UUID> it = entry.viewers.iterator();
            while (it.hasNext()) {
                UUID v = it.next();
                if (!nowIds.contains(v)) {
                    // A viewer who went offline is simply dropped from the set.
                    Player p = Bukkit.getPlayer(v);
                    if (p != null) p.hideBossBar(entry.bar);
                    it.remove();
                }
            }
        }

        // Mobs that despawned or left everyone's radius.
        Iterator<Map.Entry<UUID, Entry>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Entry> e = it.next();
            // Entries for mobs not found near anyone on this tick are hidden and removed.
            if (!mobs.containsKey(e.getKey())) {
                hide(e.getValue());
                it.remove();
            }
        }
    }

    private static void hide(Entry entry) {
        for (UUID v : entry.viewers) {
            Player p = Bukkit.getPlayer(v);
            if (p != null) p.hideBossBar(entry.bar);
        }
        entry.viewers.clear();
    }

    public void clear() {
        for (Entry e : entries.values()) hide(e);
        entries.clear();
    }

    static BossBar.Color color(Settings s) {
        try {
            // The setting is matched to the enum name case-insensitively; an unknown name falls
            // back to red.
            return BossBar.Color.valueOf(s.bossColor.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return BossBar.Color.RED;
        }
    }

    static BossBar.Overlay overlay(Settings s) {
        try {
            // An unknown overlay name falls back to PROGRESS.
            return BossBar.Overlay.valueOf(s.bossOverlay.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return BossBar.Overlay.PROGRESS;
        }
    }
}
