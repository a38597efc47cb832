// Stand-in for Paper's org.bukkit.entity.Player: an online player with an op flag, plugin.yml's permission
// defaults, and what reaches the player: messages, hidden entities, boss bars. Each is printed as it happens.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public final class Player extends LivingEntity implements CommandSender {

    private final String name;
    private final boolean op;
    private final List<Component> messages = new ArrayList<>();
    private final Set<Entity> hidden = new HashSet<>();
    private final Set<BossBar> bossBars = new LinkedHashSet<>();

    /** An offline-mode player: the UUID follows from the name, so it is the same after a restart. */
    public Player(String name, boolean op, Location location) {
        super(EntityType.PLAYER, location,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.op = op;
    }

    public String getName() { return name; }

    public boolean isOp() { return op; }

    @Override
    public boolean hasPermission(String permission) {
        return Bukkit.getServer().getPluginMeta().permits(permission, op);
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
        System.out.println("message to " + name + ": " + Server.text(message));
    }

    public List<Component> messages() { return messages; }

    public void hideEntity(Plugin plugin, Entity entity) { hidden.add(entity); }

    public void showEntity(Plugin plugin, Entity entity) { hidden.remove(entity); }

    public boolean canSee(Entity entity) { return !hidden.contains(entity); }

    @Override
    public void showBossBar(BossBar bar) {
        if (bossBars.add(bar)) System.out.println("boss bar shown to " + name + ": " + title(bar));
    }

    @Override
    public void hideBossBar(BossBar bar) {
        if (bossBars.remove(bar)) System.out.println("boss bar hidden from " + name + ": " + title(bar));
    }

    public Set<BossBar> activeBossBars() { return bossBars; }

    /** A boss bar as the console lists it: title, progress, colour, overlay. */
    public static String title(BossBar bar) {
        return Server.text(bar.name()) + " " + Math.round(bar.progress() * 100) + "% "
                + bar.color() + " " + bar.overlay();
    }
}
