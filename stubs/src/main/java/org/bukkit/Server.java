// Stand-in for Paper's org.bukkit.Server: the worlds world, world_nether and world_the_end, the online players,
// the plugin that plugin.yml names, its events, its scheduler and its command, run tick by tick.
package org.bukkit;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Server {

    private static final long TICK_MILLIS = 50;

    private final File folder;
    private final List<World> worlds = List.of(new World("world"), new World("world_nether"), new World("world_the_end"));
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private PluginMeta meta;
    private JavaPlugin plugin;

    /** A server whose folder holds plugins/; it becomes the one that {@link Bukkit} answers for. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /** Loads the plugin as Paper does: plugin.yml's main class, then onEnable. */
    public JavaPlugin enablePlugin() throws IOException, ReflectiveOperationException {
        meta = PluginMeta.read(Server.class.getClassLoader());
        plugin = (JavaPlugin) Class.forName(meta.getMainClass()).getConstructor().newInstance();
        plugin.onEnable();
        return plugin;
    }

    public void disablePlugin() {
        plugin.onDisable();
    }

    public PluginMeta getPluginMeta() { return meta; }

    public File getPluginsFolder() { return new File(folder, "plugins"); }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public List<World> getWorlds() { return worlds; }

    public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    public Collection<Player> getOnlinePlayers() { return List.copyOf(players.values()); }

    public Player getPlayer(UUID id) { return players.get(id); }

    public Player getPlayerExact(String name) {
        return players.values().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    /** The player joins standing at 0 64 0 in world, then the join event fires. */
    public Player join(String name, boolean op) {
        Player p = worlds.get(0).addEntity(new Player(name, op, new Location(worlds.get(0), 0, 64, 0)));
        players.put(p.getUniqueId(), p);
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    /** Runs a command line such as {@code healthbars toggle off}; false when no command has that name. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) return false;
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** Completions for the last word; a trailing space asks about an empty last argument, as in chat. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null || words.length < 2) return new ArrayList<>();
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A component as one line of MiniMessage, as the console prints it. */
    public static String text(Component component) {
        return MiniMessage.miniMessage().serialize(component).replace("\n", "\\n");
    }

    /** Runs n server ticks, 50 ms apart as on a real server. */
    public void tick(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            long start = System.currentTimeMillis();
            scheduler.tick();
            Thread.sleep(Math.max(0, TICK_MILLIS - (System.currentTimeMillis() - start)));
        }
    }
}
