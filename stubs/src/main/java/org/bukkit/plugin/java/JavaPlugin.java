// Stand-in for Paper's org.bukkit.plugin.java.JavaPlugin: set up from plugin.yml, with its folder under
// plugins/, its bundled files, its logger and its commands.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private final Server server = Bukkit.getServer();
    private final PluginMeta meta = server.getPluginMeta();
    private final Logger logger = Logger.getLogger(meta.getName());
    private final Map<String, PluginCommand> commands = new HashMap<>();

    protected JavaPlugin() {
        for (String name : meta.commands()) commands.put(name, new PluginCommand());
    }

    public void onEnable() {}

    public void onDisable() {}

    @Override
    public String getName() { return meta.getName(); }

    public PluginMeta getPluginMeta() { return meta; }

    public Server getServer() { return server; }

    public Logger getLogger() { return logger; }

    public File getDataFolder() { return new File(server.getPluginsFolder(), getName()); }

    public PluginCommand getCommand(String name) { return commands.get(name); }

    /** A file bundled with the plugin, or null. */
    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    /** Copies a bundled file into the data folder, keeping a file already there unless replace is set. */
    public void saveResource(String path, boolean replace) {
        File out = new File(getDataFolder(), path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            if (out.exists() && !replace) return;
            Files.createDirectories(out.getParentFile().toPath());
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + out.getName() + " to " + out + ": " + e);
        }
    }
}
