// Stand-in for Spigot's API (not served by any registry here): only what bukkit/Bukkit.java calls.
package org.bukkit.plugin.messaging;

public final class PluginMessageListenerRegistration {

    private final PluginMessageListener listener;

    /**
     * Takes only the listener and checks nothing, unlike Spigot, whose constructor also takes the
     * messenger, plug-in and channel and refuses null.
     */
    public PluginMessageListenerRegistration(PluginMessageListener listener) {
        this.listener = listener;
    }

    public PluginMessageListener getListener() {
        return listener;
    }
}
