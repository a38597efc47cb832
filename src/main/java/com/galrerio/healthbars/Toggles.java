package com.galrerio.healthbars;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Who has which bars turned off, and which worlds have them off. Stored in {@code data.yml},
 * separate from {@code config.yml}.
 *
 * <p>Written asynchronously on a background thread, so changes never wait on the disk.
 */
public final class Toggles {

    private final File file;
    private final Logger logger;

    /** Players who turned the bars off for themselves. */
    private final Set<UUID> playersOff = new HashSet<>();

    /** Players who turned them back on, which only matters when the default is off. */
    private final Set<UUID> playersOn = new HashSet<>();

    /** Worlds with an explicit on/off set by an admin. Absent means "follow the default". */
    private final Map<String, Boolean> worlds = new LinkedHashMap<>();

    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "HealthBars-data-writer");
        t.setDaemon(true);
        return t;
    });

    public Toggles(File dataFolder, Logger logger) {
        this.file = new File(dataFolder, "data.yml");
        this.logger = logger;
    }

    public void load() {
        playersOff.clear();
        playersOn.clear();
        worlds.clear();

        if (!file.exists()) return;

        YamlConfiguration y = new YamlConfiguration();
        try {
            y.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            logger.warning("data.yml could not be read. Player and world toggles start empty; the file was not changed.");
            return;
        }
        fromYaml(y);
    }

    void fromYaml(YamlConfiguration y) {
        read(y.getStringList("players-off"), playersOff);
        read(y.getStringList("players-on"), playersOn);
        ConfigurationSection ws = y.getConfigurationSection("worlds");
        if (ws != null) {
            for (String w : ws.getKeys(false)) worlds.put(w.toLowerCase(Locale.ROOT), ws.getBoolean(w));
        }
    }

    private static void read(List<String> list, Set<UUID> into) {
        for (String s : list) {
            try {
                into.add(UUID.fromString(s));
            } catch (IllegalArgumentException ignored) {
                // skip entries that are not valid UUIDs
            }
        }
    }

    String toYaml() {
        YamlConfiguration y = new YamlConfiguration();
        y.set("players-off", playersOff.stream().map(UUID::toString).sorted().toList());
        y.set("players-on", playersOn.stream().map(UUID::toString).sorted().toList());
        for (Map.Entry<String, Boolean> e : worlds.entrySet()) {
            y.set("worlds." + e.getKey(), e.getValue());
        }
        return y.saveToString();
    }

    public boolean enabled(UUID player, boolean defaultEnabled) {
        if (playersOff.contains(player)) return false;
        return playersOn.contains(player) || defaultEnabled;
    }

    public void setPlayer(UUID player, boolean on) {
        boolean changed = on
                ? playersOn.add(player) | playersOff.remove(player)
                : playersOff.add(player) | playersOn.remove(player);
        if (changed) save();
    }

    /**
     * The explicit setting for a world, or {@code null} when nobody has touched it and the
     * config default applies.
     */
    public Boolean world(String world) {
        return worlds.get(world.toLowerCase(Locale.ROOT));
    }

    public void setWorld(String world, boolean on) {
        Boolean old = worlds.put(world.toLowerCase(Locale.ROOT), on);
        if (old == null || old != on) save();
    }

    /** Worlds explicitly turned off. */
    public List<String> worldsOff() {
        return worlds.entrySet().stream().filter(e -> !e.getValue()).map(Map.Entry::getKey).toList();
    }

    private void save() {
        String text = toYaml();
        writer.execute(() -> {
            try {
                Files.createDirectories(file.getParentFile().toPath());
                Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
            } catch (IOException e) {
                logger.warning("Could not save data.yml: " + e.getMessage());
            }
        });
    }

    /** Waits for the background writer. Called on disable so the last toggle is not lost. */
    public void flush() {
        writer.shutdown();
        try {
            writer.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
