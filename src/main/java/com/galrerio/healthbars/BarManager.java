package com.galrerio.healthbars;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Display;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Owns the floating health bar displays: one non-persistent text_display riding
 * each mob that currently shows a bar.
 */
public final class BarManager {

    /** Scoreboard tag stamped on every bar display so cleanup can find strays. */
    public static final String TAG = "galrerio_healthbar";

    private final HealthBarsPlugin plugin;
    private final NamespacedKey key;

    /**
     * lastText is the toString of the last component sent to the display. Empty means nothing has
     * been sent yet.
     */
    private static final class Bar {
        final LivingEntity mob;
        final TextDisplay display;
        long expires;
        String lastText = "";

        Bar(LivingEntity mob, TextDisplay display) {
            this.mob = mob;
            this.display = display;
        }
    }

    private final Map<UUID, Bar> bars = new HashMap<>();
    /**
     * Stays empty until settingsChanged runs, so bars render blank before then.
     */
    private String template = "";

    public BarManager(HealthBarsPlugin plugin) {
        this.plugin = plugin;
        this.key = new NamespacedKey(plugin, "bar");
    }

    private Settings s() { return plugin.settings(); }

    public void settingsChanged() {
        this.template = BarFormat.template(s());
    }

    public int count() { return bars.size(); }

    // --- eligibility --------------------------------------------------

    public boolean worldEnabled(World w) {
        // A per-world toggle set by command overrides the config. Null means no override. The
        // config list is matched in lower case.
        Boolean cmd = plugin.toggles().world(w.getName());
        if (cmd != null) return cmd;
        return !s().disabledWorlds.contains(w.getName().toLowerCase(Locale.ROOT));
    }

    public boolean eligible(Entity e) {
        // Players and armor stands never get a bar, and neither do mobs that are invalid or dead.
        if (!(e instanceof LivingEntity le) || e instanceof Player
                || e instanceof ArmorStand || !le.isValid() || le.isDead()) {
            return false;
        }
        if (le.isInvisible() || le.hasPotionEffect(PotionEffectType.INVISIBILITY)) {
            return false;
        }
        String type = e.getType().name();
        // Types are matched by enum name, such as "ZOMBIE". Exclude wins over only, and an empty
        // only list allows every type.
        if (s().exclude.contains(type)) return false;
        if (!s().only.isEmpty() && !s().only.contains(type)) return false;
        // Bosses shown with a boss bar get no overhead bar unless boss-above-head is on.
        if (s().bosses && s().bossTypes.contains(type) && !s().bossAboveHead) return false;
        // Enemy mobs follow the hostile setting; every other mob follows the passive setting.
        if (e instanceof Enemy ? !s().hostile : !s().passive) return false;
        return worldEnabled(e.getWorld());
    }

    /** Max health from the mob's attribute, or its current health (at least 1) without one. */
    public static double maxHealth(LivingEntity e) {
        AttributeInstance a = e.getAttribute(Attribute.MAX_HEALTH);
        // Without the attribute, a mob at 0.5 health reports a max of 1.
        return a == null ? Math.max(1, e.getHealth()) : a.getValue();
    }

    /**
     * The name shown on the bar: the custom name when the mob has one, otherwise
     * a translatable component the client itself renders in the player's language.
     */
    public static Component name(Entity e) {
        Component custom = e.customName();
        return custom != null ? custom
                : Component.translatable(e.getType().translationKey());
    }

    // --- lifecycle ----------------------------------------------------

    /** Show (or refresh) a mob's bar. Respects every setting and the bar cap. */
    public void show(LivingEntity mob) {
        if (!eligible(mob)) {
            remove(mob.getUniqueId());
            return;
        }
        Bar bar = bars.get(mob.getUniqueId());
        // The display can vanish while the mob lives. Its stale entry is dropped first so it
        // neither counts toward the cap nor gets refreshed.
        if (bar == null || !bar.display.isValid()) {
            if (bar != null) remove(mob.getUniqueId());
            // At the cap the mob simply gets no bar; nothing is evicted.
            if (bars.size() >= s().maxBars) return;
            bar = create(mob);
            if (bar == null) return;
            bars.put(mob.getUniqueId(), bar);
        }
        // Expiry is wall-clock milliseconds. With showSeconds 5, the bar lasts 5000 ms from now.
        bar.expires = System.currentTimeMillis() + s().showSeconds * 1000L;
        refresh(bar);
    }

    /**
     * Refresh the text of an already-visible bar. Never creates one; extend
     * pushes its expiry back by the configured show time.
     */
    public void update(LivingEntity mob, boolean extend) {
        Bar bar = bars.get(mob.getUniqueId());
        if (bar == null) return;
        if (extend) bar.expires = System.currentTimeMillis() + s().showSeconds * 1000L;
        refresh(bar);
    }

    private void refresh(Bar bar) {
        LivingEntity mob = bar.mob;
        // Checked before rendering, so a mob at zero health loses its bar instead of showing an
        // empty one.
        if (!mob.isValid() || mob.isDead() || mob.getHealth() <= 0) {
            remove(mob.getUniqueId());
            return;
        }
        Component text = BarFormat.render(template, s(), name(mob),
                mob.getHealth(), maxHealth(mob));
        // Skip re-sending identical text.
        String rendered = text.toString();
        if (!rendered.equals(bar.lastText)) {
            bar.display.text(text);
            bar.lastText = rendered;
        }
        // Remounts the display if something dismounted it.
        if (!mob.getPassengers().contains(bar.display)) {
            mob.addPassenger(bar.display);
        }
    }

    private Bar create(LivingEntity mob) {
        Settings st = s();
        TextDisplay d = mob.getWorld().spawn(mob.getLocation(), TextDisplay.class, t -> {
            // Non-persistent, so bars are never saved with the chunk. The tag and PDC marker let
            // cleanup recognise any that linger.
            t.setPersistent(false);
            t.addScoreboardTag(TAG);
            t.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);
            t.setBillboard(Display.Billboard.CENTER);
            t.setSeeThrough(st.seeThrough);
            t.setShadowed(st.shadow);
            t.setDefaultBackground(false);
            // Background is an ARGB int; an alpha of 0 makes it transparent.
            t.setBackgroundColor(Color.fromARGB(st.background));
            t.setAlignment(TextDisplay.TextAlignment.CENTER);
            t.setViewRange((float) st.viewRange);
            // The offset lifts the text above the mount point, and scale applies uniformly on all
            // three axes.
            t.setTransformation(new Transformation(
                    new Vector3f(0, (float) st.heightOffset, 0),
                    new AxisAngle4f(),
                    new Vector3f((float) st.scale, (float) st.scale,
                            (float) st.scale),
                    new AxisAngle4f()));
            t.setInvulnerable(true);
            t.setSilent(true);
        });
        // The spawn can come back invalid; show then leaves the mob without a bar.
        if (!d.isValid()) return null;
        // Hide from anyone who has the plugin turned off before they could see it.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!plugin.enabledFor(p)) p.hideEntity(plugin, d);
        }
        // Mounted before the Bar exists, so refresh only needs to remount after a dismount.
        mob.addPassenger(d);
        return new Bar(mob, d);
    }

    public void remove(UUID mob) {
        Bar bar = bars.remove(mob);
        if (bar != null) bar.display.remove();
    }

    public boolean has(UUID mob) { return bars.containsKey(mob); }

    public void removeAll() {
        for (Bar b : bars.values()) b.display.remove();
        bars.clear();
    }

    public void removeInWorld(World w) {
        Iterator<Map.Entry<UUID, Bar>> it = bars.entrySet().iterator();
        while (it.hasNext()) {
            Bar b = it.next().getValue();
            // Removal goes through the iterator so the map can change while it is being walked.
            if (b.mob.getWorld().equals(w)) {
                b.display.remove();
                it.remove();
            }
        }
    }

    /** Show or hide every active bar to one player. */
    public void applyVisibility(Player p, boolean on) {
        for (Bar b : bars.values()) {
            // Show and hide are keyed to this plugin, so showEntity only undoes this plugin's own
            // hide.
            if (on) p.showEntity(plugin, b.display);
            else p.hideEntity(plugin, b.display);
        }
    }

    // --- orphan cleanup -----------------------------------------------

    /**
     * Only text_display entities carrying BOTH this plugin's scoreboard tag and
     * PDC marker, and not belonging to a live bar, are removed. Other plugins'
     * displays are untouched.
     */
    public int cleanup(Iterable<Entity> entities) {
        int n = 0;
        Set<UUID> live = new HashSet<>();
        // Displays of active bars are collected first so cleanup never removes a bar in use.
        for (Bar b : bars.values()) live.add(b.display.getUniqueId());
        for (Entity e : entities) {
            if (e instanceof TextDisplay && e.getScoreboardTags().contains(TAG)
                    && e.getPersistentDataContainer().has(key)
                    && !live.contains(e.getUniqueId())) {
                e.remove();
                n++;
            }
        }
        return n;
    }

    // --- upkeep -------------------------------------------------------

    /** Drop bars that expired, lost their mob, or are no longer eligible. */
    public void sweep() {
        long now = System.currentTimeMillis();
        // In always mode expiry is ignored; scan decides removal by distance instead.
        boolean always = s().always();
        List<UUID> drop = new ArrayList<>();
        for (Map.Entry<UUID, Bar> e : bars.entrySet()) {
            Bar b = e.getValue();
            if (!b.mob.isValid() || b.mob.isDead() || !b.display.isValid()
                    || (!always && now > b.expires) || !eligible(b.mob)) {
                drop.add(e.getKey());
            }
        }
        // Removal happens after the loop because remove() mutates bars.
        for (UUID u : drop) remove(u);
    }

    /**
     * Always Show mode: show or refresh bars for eligible mobs near each enabled
     * player, and drop bars of mobs that no such player is near.
     */
    public void scan() {
        if (!s().always()) return;
        Set<UUID> seen = new HashSet<>();
        double r = s().alwaysRadius;
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!plugin.enabledFor(p) || !worldEnabled(p.getWorld())) continue;
            for (Entity e : p.getNearbyEntities(r, r, r)) {
                if (!(e instanceof LivingEntity le)) continue;
                // Seen is filled before the eligibility check, so a mob near several players is
                // handled once. An ineligible mob also escapes the gone pass below; sweep drops
                // its bar.
                if (!seen.add(e.getUniqueId()) || !eligible(e)) continue;
                // With hideAtFull, a mob at full health loses any bar it has.
                if (s().hideAtFull && le.getHealth() >= maxHealth(le)) {
                    remove(le.getUniqueId());
                    continue;
                }
                // Expiry is not extended here, which is fine because always mode ignores it.
                if (has(le.getUniqueId())) update(le, false);
                else show(le);
            }
        }
        // Anything that walked out of every player's radius goes away.
        List<UUID> gone = new ArrayList<>();
        for (UUID u : bars.keySet()) if (!seen.contains(u)) gone.add(u);
        // Collected first, since remove() changes the key set being iterated.
        for (UUID u : gone) remove(u);
    }
}
