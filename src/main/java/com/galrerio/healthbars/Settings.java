package com.galrerio.healthbars;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The parsed {@code config.yml}. Reloading rebuilds this whole object and everything reads
 * the fresh one.
 */
public final class Settings {

    public static final Set<String> MODES = Set.of("on-damage", "always");
    public static final Set<String> STYLES = Set.of("bar", "bar-numbers", "hearts", "numbers", "percent", "custom");

    /** Bossbar colours, by name. Only these are accepted. */
    public static final Set<String> COLORS = Set.of("pink", "blue", "red", "green", "yellow", "purple", "white");

    /** Bossbar segment overlays, by name. */
    public static final Set<String> OVERLAYS = Set.of("progress", "notched_6", "notched_10", "notched_12", "notched_20");

    /** {@code on-damage} or {@code always}. */
    public String mode = "on-damage";

    /** How long a bar stays up after its last hit, in seconds. */
    public int showSeconds = 6;
    public int alwaysRadius = 24;
    public int scanInterval = 20;
    public int maxBars = 400;

    /** Which style to use, or {@code custom} for {@link #customFormat}. */
    public String style = "bar-numbers";

    /** MiniMessage template used when {@link #style} is {@code custom}. */
    public String customFormat = "<name> <bar> <hpcolor><health></hpcolor><gray>/<max>";

    /** Include the mob's name. */
    public boolean showName = false;
    public int decimals = 0;

    public int barLength = 10;
    public String barFull = "|";
    public String barEmpty = "|";

    /** Hex colours the bar and the {@code <hpcolor>} tag shift between. */
    public String highColor = "#55ff55";
    public String midColor = "#ffff55";
    public String lowColor = "#ff5555";

    /** The bar's unfilled portion, as a hex colour. */
    public String emptyColor = "#3a3a3a";

    /** Height above the mob, in blocks. */
    public double heightOffset = 0.3;

    public double scale = 1.0;

    /** Show through walls. */
    public boolean seeThrough = false;

    /** Give the text a drop shadow, for contrast against the world. */
    public boolean shadow = true;

    /** Background as an ARGB integer; 0 is fully transparent, the default. */
    public int background = 0x00000000;

    /** Fraction of the tracking range the display stays rendered at. 1.0 is full range. */
    public double viewRange = 1.0;

    public boolean hostile = true;
    public boolean passive = true;

    public Set<String> only = new LinkedHashSet<>();
    public Set<String> exclude = new LinkedHashSet<>(Set.of("ARMOR_STAND"));

    /** Remove the bar as soon as the mob is back at full health. */
    public boolean hideAtFull = false;

    public boolean defaultEnabled = true;
    public Set<String> disabledWorlds = new HashSet<>();

    public boolean bosses = false;
    public Set<String> bossTypes = new LinkedHashSet<>(Set.of("WARDEN", "ELDER_GUARDIAN", "RAVAGER"));
    /** Radius around a boss, in blocks. */
    public int bossRadius = 48;

    public String bossColor = "red";
    public String bossOverlay = "progress";

    /** MiniMessage template for the bossbar title. */
    public String bossTitle = "<name> <white><health></white><gray>/<max>";
    public boolean bossAboveHead = false;

    /**
     * Reads and clamps the config, logging anything it had to correct and falling back to
     * defaults for bad values.
     */
    public static Settings from(ConfigurationSection c, Logger logger, Predicate<String> isEntityType) {
        Settings s = new Settings();
        ConfigReader r = new ConfigReader(c, logger, "config.yml");

        s.mode = r.choice("mode", "on-damage", MODES);
        s.showSeconds = r.i("show-seconds", 6, 1, 120);
        s.alwaysRadius = r.i("always-radius", 24, 4, 64);
        s.scanInterval = r.i("scan-interval-ticks", 20, 5, 100);
        s.maxBars = r.i("max-bars", 400, 10, 5000);

        s.style = r.choice("style", "bar-numbers", STYLES);
        s.customFormat = r.s("custom-format", s.customFormat);
        s.showName = r.b("show-name", false);
        s.decimals = r.i("health-decimals", 0, 0, 2);

        s.barLength = r.i("bar.length", 10, 1, 40);
        s.barFull = cell(r, "bar.full", "|");
        s.barEmpty = cell(r, "bar.empty", "|");
        s.highColor = color(r, "bar.high-color", "#55ff55");
        s.midColor = color(r, "bar.mid-color", "#ffff55");
        s.lowColor = color(r, "bar.low-color", "#ff5555");
        s.emptyColor = color(r, "bar.empty-color", "#3a3a3a");

        s.heightOffset = r.d("display.height-offset", 0.3, -2.0, 5.0);
        s.scale = r.d("display.scale", 1.0, 0.1, 5.0);
        s.seeThrough = r.b("display.see-through", false);
        s.shadow = r.b("display.shadow", true);
        String bg = r.s("display.background", "#00000000");
        Integer argb = argb(bg);
        if (argb == null) {
            r.warn("display.background", "must be ARGB hex like #80000000, got " + bg + ". Using no background.");
            argb = 0;
        }
        s.background = argb;
        s.viewRange = r.d("display.view-range", 1.0, 0.1, 10.0);

        s.hostile = r.b("mobs.hostile", true);
        s.passive = r.b("mobs.passive", true);
        s.only = types(c, r, "mobs.only", isEntityType);
        s.exclude = types(c, r, "mobs.exclude", isEntityType);
        s.hideAtFull = r.b("mobs.hide-at-full-health", false);

        s.defaultEnabled = r.b("players.default-enabled", true);
        for (String w : c.getStringList("disabled-worlds")) s.disabledWorlds.add(w.toLowerCase(Locale.ROOT));

        s.bosses = r.b("bosses.enabled", false);
        s.bossTypes = types(c, r, "bosses.types", isEntityType);
        s.bossTypes.remove("ENDER_DRAGON"); // never treated as bosses here
        s.bossTypes.remove("WITHER");
        s.bossRadius = r.i("bosses.radius", 48, 8, 128);
        s.bossColor = r.choice("bosses.color", "red", COLORS);
        s.bossOverlay = r.choice("bosses.overlay", "progress", OVERLAYS);
        s.bossTitle = r.s("bosses.title", s.bossTitle);
        s.bossAboveHead = r.b("bosses.above-head", false);

        return s;
    }

    private static String cell(ConfigReader r, String path, String def) {
        String v = r.s(path, def);
        if (v.isEmpty() || v.codePointCount(0, v.length()) != 1) {
            r.warn(path, "must be exactly one character, got '" + v + "'. Using '" + def + "'.");
            return def;
        }
        return v;
    }

    private static String color(ConfigReader r, String path, String def) {
        String v = r.s(path, def).trim();
        if (!v.matches("#[0-9a-fA-F]{6}")) {
            r.warn(path, "must be a hex colour like #55ff55, got " + v + ". Using " + def + ".");
            return def;
        }
        return v.toLowerCase(Locale.ROOT);
    }

    /** Background is eight digits (ARGB); alpha 00 is fully transparent. */
    static Integer argb(String hex) {
        if (hex == null || !hex.trim().matches("#[0-9a-fA-F]{8}")) return null;
        return (int) Long.parseLong(hex.trim().substring(1), 16);
    }

    /** Entity type lists, checked with the given predicate; unknown names are skipped with a warning. */
    private static Set<String> types(ConfigurationSection c, ConfigReader r, String path,
                                      Predicate<String> isEntityType) {
        Set<String> out = new LinkedHashSet<>();
        for (String raw : c.getStringList(path)) {
            String t = raw.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "");
            if (isEntityType.test(t)) {
                out.add(t);
            } else {
                r.warn(path, "has an unknown entity type '" + raw + "'. Skipped.");
            }
        }
        return out;
    }

    public boolean always() {
        return mode.equals("always");
    }

    /** Built-in values, for when the config file cannot be loaded at all. */
    public static Settings defaults() {
        return from(new YamlConfiguration(), Logger.getAnonymousLogger(), t -> true);
    }
}
