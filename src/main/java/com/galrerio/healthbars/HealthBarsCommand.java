/*
 * Handles the /healthbars command and its tab completion. Both methods read one shared table that
 * maps each sub-command to the permission it needs. An unknown sub-command therefore falls back to
 * help, and completion only offers sub-commands the sender may run. Toggle and world store the new
 * state through the plugin and then update the shown bars and boss bars at once. Version, status
 * and reload read plugin state and reply through Messages keys.
 */
package com.galrerio.healthbars;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;

/** {@code /healthbars} with help, version, toggle, world, status and reload. */
public final class HealthBarsCommand implements TabExecutor {

    /**
     * LinkedHashMap keeps insertion order, so the first-argument completions appear as help,
     * version, toggle, world, status, reload.
     */
    static final Map<String, String> PERMISSIONS = new LinkedHashMap<>();
    static {
        PERMISSIONS.put("help", "healthbars.use");
        PERMISSIONS.put("version", "healthbars.use");
        PERMISSIONS.put("toggle", "healthbars.toggle");
        PERMISSIONS.put("world", "healthbars.admin");
        PERMISSIONS.put("status", "healthbars.admin");
        PERMISSIONS.put("reload", "healthbars.admin");
    }

    private final HealthBarsPlugin plugin;

    public HealthBarsCommand(HealthBarsPlugin plugin) {
        this.plugin = plugin;
    }

    private Messages m() {
        return plugin.messages();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the sender gets help, and matching ignores case, so "STATUS" becomes
        // "status".
        String sub = args.length == 0 ? "help" : args[0].toLowerCase(Locale.ROOT);
        String perm = PERMISSIONS.get(sub);
        // An unrecognised word is handled as help and needs only healthbars.use.
        if (perm == null) {
            sub = "help";
            perm = "healthbars.use";
        }
        if (!sender.hasPermission(perm)) {
            m().send(sender, "no-permission");
            return true;
        }

        switch (sub) {
            case "version" -> m().send(sender, "version", Placeholder.unparsed("version", plugin.getPluginMeta().getVersion()));
            case "toggle" -> toggle(sender, args);
            case "world" -> world(sender, args);
            case "status" -> {
                // Lists the names of worlds where bars are disabled; if there are none, the
                // status-no-worlds text is used instead of an empty string.
                List<String> off = new ArrayList<>();
                for (World w : Bukkit.getWorlds()) {
                    if (!plugin.bars().worldEnabled(w)) off.add(w.getName());
                }
                m().send(sender, "status",
                        Placeholder.unparsed("mode", plugin.settings().mode),
                        Placeholder.unparsed("style", plugin.settings().style),
                        Placeholder.unparsed("bars", String.valueOf(plugin.bars().count())),
                        Placeholder.unparsed("worlds", off.isEmpty() ? m().raw("status-no-worlds") : String.join(", ", off)));
            }
            case "reload" -> m().send(sender, plugin.reloadAll() ? "reloaded" : "reloaded-with-errors");
            default -> {
                m().send(sender, "help");
                // Holders of healthbars.admin also see the admin help block.
                if (sender.hasPermission("healthbars.admin")) m().send(sender, "help-admin");
            }
        }
        // Returning true in every case stops Bukkit from printing the command's usage line; errors
        // are reported through messages instead.
        return true;
    }

    private void toggle(CommandSender sender, String[] args) {
        if (!(sender instanceof Player p)) {
            m().send(sender, "players-only");
            return;
        }
        boolean on;
        // An explicit on or off sets the state, and any other word shows usage and changes
        // nothing. With no argument the current state is flipped, so a player who has bars gets
        // them turned off.
        if (args.length >= 2) {
            String v = args[1].toLowerCase(Locale.ROOT);
            if (!v.equals("on") && !v.equals("off")) {
                m().send(sender, "usage", Placeholder.unparsed("usage", "/healthbars toggle [on|off]"));
                return;
            }
            on = v.equals("on");
        } else {
            on = !plugin.enabledFor(p);
        }

        // The choice is stored first, then applied to the player's view.
        plugin.toggles().setPlayer(p.getUniqueId(), on);
        plugin.bars().applyVisibility(p, on);

        // Turning it off: refresh the boss bars right away instead of waiting for the next poll.
        if (!on) plugin.bosses().tick();
        m().send(p, on ? "toggled-on" : "toggled-off");
    }

    private void world(CommandSender sender, String[] args) {
        // Both a world and a state are required, so "/healthbars world nether" shows usage.
        if (args.length < 3) {
            m().send(sender, "usage", Placeholder.unparsed("usage", "/healthbars world <world> <on|off>"));
            return;
        }
        World w = Bukkit.getWorld(args[1]);
        if (w == null) {
            m().send(sender, "unknown-world", Placeholder.unparsed("world", args[1]));
            return;
        }
        String v = args[2].toLowerCase(Locale.ROOT);
        if (!v.equals("on") && !v.equals("off")) {
            m().send(sender, "usage", Placeholder.unparsed("usage", "/healthbars world <world> <on|off>"));
            return;
        }

        boolean on = v.equals("on");
        // Stored under the resolved world's name rather than the text the sender typed.
        plugin.toggles().setWorld(w.getName(), on);
        // Disabling removes the existing bars in that world at once. Boss bars are refreshed
        // whether the world was turned on or off.
        if (!on) plugin.bars().removeInWorld(w);
        plugin.bosses().tick();
        m().send(sender, on ? "world-on" : "world-off", Placeholder.unparsed("world", w.getName()));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // For the first argument, only sub-commands the sender has permission for are offered,
        // filtered by prefix; for example, "t" gives toggle.
        if (args.length == 1) {
            String typed = args[0].toLowerCase(Locale.ROOT);
            return PERMISSIONS.entrySet().stream()
                    .filter(e -> sender.hasPermission(e.getValue()))
                    .map(Map.Entry::getKey)
                    .filter(s -> s.startsWith(typed))
                    .toList();
        }

        String sub = args[0].toLowerCase(Locale.ROOT);
        String perm = PERMISSIONS.get(sub);
        // Later arguments get no suggestions when the sub-command is unknown or the sender cannot
        // run it.
        if (perm == null || !sender.hasPermission(perm)) return List.of();

        String last = args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> options = switch (sub) {
            case "toggle" -> args.length == 2 ? List.of("on", "off") : List.of();
            // For world, the second argument completes world names, the third completes on or off,
            // and any further argument completes nothing.
            case "world" -> args.length == 2 ? Bukkit.getWorlds().stream().map(WorldInfo::getName).toList()
                    : args.length == 3 ? List.of("on", "off") : List.of();
            default -> List.of();
        };
        // The match is a case-insensitive prefix on the argument being typed, so "wor" still
        // matches a world named "World".
        return options.stream().filter(o -> o.toLowerCase(Locale.ROOT).startsWith(last)).toList();
    }
}
