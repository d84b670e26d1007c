// Stand-in for the Bukkit API's Player: the members that the plugin calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    UUID getUniqueId();

    String getName();

    String getDisplayName();

    InetSocketAddress getAddress();

    boolean hasPermission(String permission);
}
