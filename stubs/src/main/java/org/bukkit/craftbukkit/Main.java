// Stand-in for Paper's server console (org.bukkit.craftbukkit.Main): starts the stand-in server in the working
// directory, loads the plugin, and reads verbs from standard input until stop or the end of input.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;

public final class Main {

    private static final String HELP = "verbs: /healthbars ..., as <player> /healthbars ..., tab <console|player> /healthbars ...,"
            + " join <player> [op], tp <player> <x> <y> <z> [world], spawn <TYPE> <x> <y> <z> [world] [name],"
            + " damage <n> <amount>, heal <n> <amount>, tick [n], list, stop";

    /** The console: every permission, and its messages printed. */
    private static final CommandSender CONSOLE = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) { return true; }

        @Override
        public void sendMessage(Component message) {
            System.out.println("message to console: " + Server.text(message));
        }
    };

    private Main() {}

    /**
     * The arguments are ignored here, while Paper's Main reads its server options from them.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Server server = new Server(new File("."));
        server.enablePlugin();
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Here stop is caught by this loop, not run as a server command as on Paper.
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            try {
                run(server, line.stripLeading());
            } catch (RuntimeException e) {
                System.out.println("? " + e.getMessage() + " (" + HELP + ")");
            }
        }
        server.disablePlugin();
    }

    private static void run(Server server, String line) throws InterruptedException {
        String[] w = line.split(" +");
        switch (w[0]) {
            case "" -> { }
            case "as" -> server.dispatchCommand(player(server, w[1]), command(line, 2));
            case "tab" -> System.out.println(server.tabComplete(
                    w[1].equals("console") ? CONSOLE : player(server, w[1]), command(line, 2)));
            case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "tp" -> player(server, w[1]).teleport(location(server, w, 2));
            case "spawn" -> {
                LivingEntity mob = LivingEntity.create(EntityType.valueOf(w[1]), location(server, w, 2));
                if (w.length > 6) mob.customName(Component.text(w[6]));
                mob.getWorld().addEntity(mob);
                System.out.println("spawned #" + mob.getEntityId());
            }
            case "damage" -> mob(server, w[1]).damage(Double.parseDouble(w[2]));
            case "heal" -> mob(server, w[1]).heal(Double.parseDouble(w[2]));
            // Ticks come only from this verb here, while Paper's server ticks by itself, twenty
            // times a second.
            case "tick" -> server.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "list" -> list(server);
            default -> {
                // Only lines with a leading slash reach a command here, and an unknown one throws.
                // Paper's console takes commands without the slash and answers unknown ones with a
                // message.
                if (!line.startsWith("/") || !server.dispatchCommand(CONSOLE, line.substring(1))) {
                    throw new IllegalArgumentException("unknown: " + line);
                }
            }
        }
    }

    /** The command line from the given word on, without its slash; a trailing space stays. */
    private static String command(String line, int word) {
        String rest = line.split(" +", word + 1)[word];
        if (!rest.startsWith("/")) throw new IllegalArgumentException("a command starts with /");
        return rest.substring(1);
    }

    private static Player player(Server server, String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    private static Location location(Server server, String[] w, int at) {
        World world = server.getWorld(w.length > at + 3 ? w[at + 3] : "world");
        if (world == null) throw new IllegalArgumentException("no world " + w[at + 3]);
        return new Location(world, Double.parseDouble(w[at]), Double.parseDouble(w[at + 1]), Double.parseDouble(w[at + 2]));
    }

    private static LivingEntity mob(Server server, String number) {
        int id = Integer.parseInt(number);
        for (World world : server.getWorlds()) {
            for (Entity e : world.getEntities()) {
                if (e instanceof LivingEntity le && e.getEntityId() == id) return le;
            }
        }
        throw new IllegalArgumentException("no mob #" + number);
    }

    /** Each mob with its bar and who it is hidden from, then each player's boss bars. */
    private static void list(Server server) {
        List<Player> players = List.copyOf(server.getOnlinePlayers());
        for (World world : server.getWorlds()) {
            for (Entity e : world.getEntities()) {
                if (!(e instanceof LivingEntity mob) || e instanceof Player) continue;
                Location at = mob.getLocation();
                StringBuilder row = new StringBuilder("#" + mob.getEntityId() + " " + mob.getType() + " " + world.getName()
                        + " " + at.getX() + " " + at.getY() + " " + at.getZ() + " " + mob.getHealth() + "/"
                        + mob.getAttribute(Attribute.MAX_HEALTH).getValue());
                for (Entity rider : mob.getPassengers()) {
                    if (!(rider instanceof TextDisplay bar)) continue;
                    row.append(" bar #").append(bar.getEntityId()).append(": ")
                            .append(Server.text(bar.text()));
                    for (Player p : players) if (!p.canSee(bar)) row.append(" [hidden from ").append(p.getName()).append(']');
                }
                System.out.println(row);
            }
        }
        for (Player p : players) {
            System.out.println(p.getName() + " " + p.getWorld().getName() + (p.isOp() ? " op" : ""));
            p.activeBossBars().forEach(b -> System.out.println("  boss bar: " + Player.title(b)));
        }
    }
}
