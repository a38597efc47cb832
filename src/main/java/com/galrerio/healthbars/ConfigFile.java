package com.galrerio.healthbars;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads one config file, with the copy bundled in the jar as its defaults, so a
 * key missing from the file falls back to the bundled value.
 *
 * When the file's config-version is older than the bundled one, missing keys are
 * written to the file with their defaults and config-version is bumped; the file
 * is backed up first as "<name>.v<old>.bak" in the plugin folder. Existing values
 * are kept.
 */
public final class ConfigFile {

    private final JavaPlugin plugin;
    private final String name;

    private YamlConfiguration yaml = new YamlConfiguration();
    private boolean usingDefaults;

    public ConfigFile(JavaPlugin plugin, String name) {
        this.plugin = plugin;
        this.name = name;
    }

    /** Loads the file, upgrading it first if needed. */
    public YamlConfiguration load() {
        File file = new File(plugin.getDataFolder(), name);
        if (!file.exists()) plugin.saveResource(name, false);

        YamlConfiguration defaults = bundled();
        YamlConfiguration loaded = new YamlConfiguration();
        try {
            loaded.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            // Leave the broken file alone so the admin can fix or delete it, and run
            // on the built-in defaults meanwhile.
            plugin.getLogger().severe(name + " could not be read (" + oneLine(e.getMessage())
                    + "). Using the built-in defaults until it is fixed. Your file was not changed.");
            yaml = defaults;
            usingDefaults = true;
            return yaml;
        }
        loaded.setDefaults(defaults);
        usingDefaults = false;

        int current = defaults.getInt("config-version", 0);
        int have = loaded.getInt("config-version", 0);
        if (have < current) upgrade(file, loaded, have, current);

        yaml = loaded;
        return yaml;
    }

    private void upgrade(File file, YamlConfiguration loaded, int from, int to) {
        File backup = new File(plugin.getDataFolder(),
                name.replace(".yml", "") + ".v" + from + ".bak");
        try {
            Files.copy(file.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
            loaded.options().copyDefaults(true);
            loaded.set("config-version", to);
            loaded.save(file);
            plugin.getLogger().info("Updated " + name + " from version " + from + " to " + to
                    + ". New settings were added; your values were kept. Old file: " + backup.getName());
        } catch (IOException e) {
            plugin.getLogger().warning("Could not update " + name + ": " + oneLine(e.getMessage()));
        }
    }

    /** The defaults shipped inside the jar. */
    private YamlConfiguration bundled() {
        YamlConfiguration defaults = new YamlConfiguration();
        try (InputStream in = plugin.getResource(name)) {
            if (in != null) {
                defaults.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException | InvalidConfigurationException e) {
            plugin.getLogger().severe("The bundled " + name + " is broken: " + oneLine(e.getMessage()));
        }
        return defaults;
    }

    private static String oneLine(String message) {
        // Collapse whitespace and cap the length so the log line stays short.
        String text = message == null ? "unknown error" : message.replaceAll("\\s+", " ").trim();
        return text.length() > 200 ? text.substring(0, 200) + "..." : text;
    }

    public YamlConfiguration yaml() {
        return yaml;
    }

    /** True when the file was broken and the built-in defaults are in use. */
    public boolean usingDefaults() {
        return usingDefaults;
    }
}
