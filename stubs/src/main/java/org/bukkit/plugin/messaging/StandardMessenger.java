// Stand-in for Spigot's API (not served by any registry here): only what bukkit/Bukkit.java calls.
package org.bukkit.plugin.messaging;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class StandardMessenger implements Messenger {

    private final Set<String> outgoing = new HashSet<>();
    private final Map<String, PluginMessageListenerRegistration> incoming = new LinkedHashMap<>();

    @Override
    public void registerOutgoingPluginChannel(Plugin source, String channel) {
        outgoing.add(channel);
    }

    @Override
    public PluginMessageListenerRegistration registerIncomingPluginChannel(Plugin source, String channel, PluginMessageListener listener) {
        PluginMessageListenerRegistration registration = new PluginMessageListenerRegistration(listener);
        // In this stub, registering a channel again replaces its one listener, whereas Bukkit
        // keeps several registrations per channel.
        incoming.put(channel, registration);
        return registration;
    }

    @Override
    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        PluginMessageListenerRegistration registration = incoming.get(channel);
        if (registration != null) {
            registration.getListener().onPluginMessageReceived(channel, source, message);
        }
    }
}
