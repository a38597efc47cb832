/*
 * Wraps one Bukkit configuration section so each typed getter returns the caller's default when a
 * key is absent, or when its value has the wrong type, is out of range or is not an allowed
 * choice. Rejected values are logged with the file name and full dotted path and counted, so
 * callers can check problems() after reading.
 */
package com.galrerio.healthbars;

import java.util.Locale;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Reads config values defensively: a bad value falls back to its default and is
 * reported as a warning instead of breaking the whole config.
 */
public final class ConfigReader {

    private final ConfigurationSection section;
    private final Logger logger;
    private final String file;
    /**
     * Incremented only by warn(), so it totals the warnings from every getter called on this
     * reader.
     */
    private int problems;

    public ConfigReader(ConfigurationSection section, Logger logger, String file) {
        this.section = section;
        this.logger = logger;
        this.file = file;
    }

    public int problems() {
        return problems;
    }

    /** Full dotted path, including the section's own path. */
    private String fullPath(String path) {
        String base = section.getCurrentPath();
        // For a section at path "bars", key "scale" is logged as "bars.scale", while a root
        // section logs the bare key.
        return (base == null || base.isEmpty()) ? path : base + "." + path;
    }

    public void warn(String path, String what) {
        problems++;
        logger.warning(file + ": " + fullPath(path) + " " + what);
    }

    public int i(String path, int def, int min, int max) {
        if (!section.contains(path)) return def;
        Object raw = section.get(path);
        // Any Number without a fraction passes, so YAML 5.0 is accepted but 5.5 gets the type
        // warning; widening to long range-checks huge values before the int cast.
        if (raw instanceof Number n && n.doubleValue() == Math.rint(n.doubleValue())) {
            long v = n.longValue();
            if (v >= min && v <= max) return (int) v;
            warn(path, "must be " + min + " to " + max + ", got " + v + ". Using " + def + ".");
            return def;
        }
        warn(path, "must be a whole number from " + min + " to " + max + ", got " + raw + ". Using " + def + ".");
        return def;
    }

    public double d(String path, double def, double min, double max) {
        if (!section.contains(path)) return def;
        Object raw = section.get(path);
        // NaN is rejected here because every comparison with it is false, so it would slip through
        // the range test.
        if (raw instanceof Number n && !Double.isNaN(n.doubleValue())) {
            double v = n.doubleValue();
            if (v < min || v > max) {
                warn(path, "must be " + fmt(min) + " to " + fmt(max) + ", got " + fmt(v) + ". Using " + fmt(def) + ".");
                return def;
            }
            return v;
        }
        warn(path, "must be a number from " + fmt(min) + " to " + fmt(max) + ", got " + raw + ". Using " + fmt(def) + ".");
        return def;
    }

    public boolean b(String path, boolean def) {
        if (!section.contains(path)) return def;
        Object raw = section.get(path);
        if (raw instanceof Boolean v) return v;
        warn(path, "must be true or false, got " + raw + ". Using " + def + ".");
        return def;
    }

    public String s(String path, String def) {
        if (!section.contains(path)) return def;
        Object raw = section.get(path);
        // A present key holding null yields the default without a warning; any other type is
        // stringified.
        return raw == null ? def : String.valueOf(raw);
    }

    /** A string that must be one of the allowed values; the value is lowercased and trimmed first. */
    public String choice(String path, String def, Set<String> allowed) {
        // Normalising runs after defaulting, so a missing key with a default outside the allowed
        // set still warns.
        String v = s(path, def).toLowerCase(Locale.ROOT).trim();
        if (!allowed.contains(v)) {
            // Sorting gives a stable listing, since Set iteration order is not fixed.
            warn(path, "must be one of " + String.join(", ", allowed.stream().sorted().toList())
                    + ", got " + v + ". Using " + def + ".");
            return def;
        }
        return v;
    }

    static String fmt(double v) {
        // Whole values print without ".0", so 2.0 shows as 2 while 0.5 stays 0.5.
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
