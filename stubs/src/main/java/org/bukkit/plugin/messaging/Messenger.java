// Stand-in for Spigot's API (not served by any registry here): only what bukkit/Bukkit.java calls.
package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface Messenger {

    void registerOutgoingPluginChannel(Plugin source, String channel);

    PluginMessageListenerRegistration registerIncomingPluginChannel(Plugin source, String channel, PluginMessageListener listener);

    void dispatchIncomingMessage(Player source, String channel, byte[] message);
}
