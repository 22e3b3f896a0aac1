// Stand-in for Spigot's API (not served by any registry here): only what bukkit/Bukkit.java calls.
package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;

public interface PluginMessageListener {

    void onPluginMessageReceived(String channel, Player player, byte[] message);
}
