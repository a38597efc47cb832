/*
 * Plugin entry point: onEnable creates the messages, toggles, bar and bossbar managers, loads
 * toggles, then calls reloadAll. reloadAll reparses the config into a fresh Settings and restarts
 * the repeating tasks. The command handler and listener receive this plugin and reach shared state
 * through its accessors. onDisable cancels the tasks, removes bars and bossbars, and waits for
 * pending toggle writes.
 */
package com.galrerio.healthbars;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/** Lifecycle, reload, and the lookups every other class needs. */
public final class HealthBarsPlugin extends JavaPlugin {

    private final ConfigFile configFile = new ConfigFile(this, "config.yml");

    private Messages messages;
    /**
     * Starts at the built-in defaults, so settings() returns a usable object before the first
     * reloadAll.
     */
    private Settings settings = Settings.defaults();
    private Toggles toggles;
    private BarManager bars;
    private BossBars bosses;

    private BukkitTask sweepTask;
    private BukkitTask scanTask;
    private BukkitTask bossTask;

    @Override
    public void onEnable() {
        messages = new Messages(this);
        toggles = new Toggles(getDataFolder(), getLogger());
        bars = new BarManager(this);
        bosses = new BossBars(this);

        toggles.load();
        // This must run after bars and bosses are created, because reloadAll calls removeAll and
        // clear on them.
        reloadAll();

        HealthBarsCommand command = new HealthBarsCommand(this);
        PluginCommand main = Objects.requireNonNull(getCommand("healthbars"), "command missing from plugin.yml");
        main.setExecutor(command);
        main.setTabCompleter(command);
        getServer().getPluginManager().registerEvents(new BarListener(this), this);

        // Remove bars left behind in loaded worlds by a previous run.
        int removed = 0;
        for (World w : getServer().getWorlds()) removed += bars.cleanup(w.getEntities());
        if (removed > 0) getLogger().info("Removed " + removed + " leftover health bars.");

        getLogger().info("Health bars ready (mode " + settings.mode + ", style " + settings.style + ").");
    }

    @Override
    public void onDisable() {
        // A task field is null when its task was never scheduled; for example, scanTask is null
        // unless the mode is always.
        for (BukkitTask t : new BukkitTask[] {sweepTask, scanTask, bossTask}) {
            if (t != null) t.cancel();
        }
        if (bars != null) bars.removeAll();
        if (bosses != null) bosses.clear();
        if (toggles != null) toggles.flush();
    }

    /**
     * Applies a fresh config and language. Returns {@code false} when either file fell back to
     * the built-in defaults, so the command can say so.
     */
    public boolean reloadAll() {
        configFile.load();
        messages.load();
        settings = Settings.from(getConfig(), getLogger(), HealthBarsPlugin::isEntityType);

        // All existing bars are removed, so any shown afterwards are built under the new settings.
        bars.removeAll();
        bars.settingsChanged();
        bosses.clear();

        // Old timers are cancelled before new ones are scheduled; otherwise each reload would
        // leave another copy of each timer running.
        for (BukkitTask t : new BukkitTask[] {sweepTask, scanTask, bossTask}) {
            if (t != null) t.cancel();
        }
        // Delays and periods are in ticks. Sweep waits 10 and repeats every 10. Scan waits 5 and
        // repeats every scanInterval, which Settings clamps to 5..100.
        sweepTask = getServer().getScheduler().runTaskTimer(this, bars::sweep, 10L, 10L);
        scanTask = settings.always()
                ? getServer().getScheduler().runTaskTimer(this, bars::scan, 5L, settings.scanInterval)
                : null;
        bossTask = settings.bosses ? getServer().getScheduler().runTaskTimer(this, bosses::tick, 10L, 10L) : null;

        return !configFile.usingDefaults() && !messages.usingDefaults();
    }

    static boolean isEntityType(String name) {
        try {
            // The lookup ignores case, so "zombie" matches ZOMBIE. UNKNOWN counts as invalid, and
            // a name with no constant throws and yields false.
            return EntityType.valueOf(name.toUpperCase(Locale.ROOT)) != EntityType.UNKNOWN;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Whether this player has bars turned on. */
    public boolean enabledFor(Player p) {
        // A player's own off setting wins. Otherwise bars are on if the player turned them on or
        // the config default is on.
        return toggles.enabled(p.getUniqueId(), settings.defaultEnabled);
    }

    /**
     * Returns ConfigFile's YAML instead of JavaPlugin's own config object.
     */
    public FileConfiguration getConfig() {
        return configFile.yaml();
    }

    /**
     * Only reloads the file; Settings and the tasks are rebuilt solely by reloadAll.
     */
    public void reloadConfig() {
        configFile.load();
    }

    public Messages messages() {
        return messages;
    }

    public Settings settings() {
        return settings;
    }

    public Toggles toggles() {
        return toggles;
    }

    public BarManager bars() {
        return bars;
    }

    public BossBars bosses() {
        return bosses;
    }
}
