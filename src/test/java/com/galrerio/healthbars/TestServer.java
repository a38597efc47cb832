package com.galrerio.healthbars;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;

/** The plugin on the stand-in server in a test's folder, driven with the console's calls. */
final class TestServer {

    final Server server;
    final HealthBarsPlugin plugin;
    final World world;
    final List<Component> consoleMessages = new ArrayList<>();
    final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) { return true; }

        @Override
        public void sendMessage(Component message) { consoleMessages.add(message); }
    };

    /** Starts (or restarts) the server in the folder, with whatever plugins/HealthBars holds. */
    TestServer(File folder) throws Exception {
        // Creating the server enables the plugin from the folder's files, so a second TestServer
        // on the same folder acts as a restart.
        server = new Server(folder);
        plugin = (HealthBarsPlugin) server.enablePlugin();
        world = server.getWorlds().get(0);
    }

    /** Starts with the bundled config.yml, each pair of strings in it replaced: old, new. */
    static TestServer start(File folder, String... edits) throws Exception {
        String config = bundled("config.yml");
        // Edits come in old, new pairs and replace every match; an old string that is not found
        // throws, so a stale edit cannot quietly test the bundled defaults.
        for (int i = 0; i < edits.length; i += 2) {
            if (!config.contains(edits[i])) throw new IllegalArgumentException(edits[i]);
            config = config.replace(edits[i], edits[i + 1]);
        }
        File file = new File(folder, "plugins/HealthBars/config.yml");
        Files.createDirectories(file.getParentFile().toPath());
        Files.writeString(file.toPath(), config);
        return new TestServer(folder);
    }

    static String bundled(String name) throws IOException {
        // A resource not on the classpath gives null and fails on readAllBytes.
        try (InputStream in = TestServer.class.getClassLoader().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    File file(String name) {
        return new File(plugin.getDataFolder(), name);
    }

    String read(String name) throws IOException {
        return Files.readString(file(name).toPath());
    }

    /** Runs the command line as the sender; returns the plain text of each message it got, a line each. */
    String run(CommandSender sender, String line) {
        // Players keep their own message lists, and the console's go to consoleMessages. Only
        // messages after the call starts are returned, as empty text when there are none.
        List<Component> got = sender instanceof Player p ? p.messages() : consoleMessages;
        int before = got.size();
        server.dispatchCommand(sender, line);
        return got.subList(before, got.size()).stream().map(Messages::plain).collect(Collectors.joining("\n"));
    }

    LivingEntity spawn(EntityType type, double x) {
        return world.addEntity(LivingEntity.create(type, new Location(world, x, 64, 0)));
    }

    static TextDisplay display(Entity mob) {
        // The first TextDisplay passenger; other riders are skipped.
        for (Entity e : mob.getPassengers()) if (e instanceof TextDisplay d) return d;
        return null;
    }

    /** The plain text of the bar riding the mob, or null without one. */
    static String bar(Entity mob) {
        TextDisplay d = display(mob);
        return d == null ? null : Messages.plain(d.text());
    }
}
