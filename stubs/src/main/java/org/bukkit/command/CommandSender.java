// Stand-in for Paper's org.bukkit.command.CommandSender: who runs a command, and an Audience for the answer.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {

    boolean hasPermission(String permission);
}
