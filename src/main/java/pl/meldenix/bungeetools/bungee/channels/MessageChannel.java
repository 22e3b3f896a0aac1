/*
 * Proxy-side sender for the message channel, built like the command channel: the constructor
 * registers the channel and this listener, and broadcast sends one text to one server. The payload
 * is "broadcast" followed by the message, which the server-side plugin colors and shows to all its
 * players.
 */
package pl.meldenix.bungeetools.bungee.channels;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

import pl.meldenix.bungeetools.bungee.Bungee;

public class MessageChannel implements Listener {

    private String channel;

    public MessageChannel (final String channel) {
        this.channel = channel;
        Bungee.getBungee().getProxy().registerChannel(this.channel);
        Bungee.getBungee().getPluginManager().registerListener(Bungee.getBungee(), this);
    }

    // Only the proxy sends on this channel: a player's own message on it is not passed on to the server
    @EventHandler
    public void onPluginMessage(PluginMessageEvent e) {
        if (e.getTag().equalsIgnoreCase(channel) && e.getSender() instanceof ProxiedPlayer) {
            e.setCancelled(true);
        }
    }

    /**
     * A null message sends nothing. The text goes out uncolored, because the receiving server
     * translates the '&' codes. A message over 65535 encoded bytes fails in writeUTF, and nothing
     * is sent.
     */
    public void broadcast(ServerInfo serverInfo, String message) {

        if (message == null) {
            return;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeUTF("broadcast");
            dataOutputStream.writeUTF(message);
            serverInfo.sendData(channel, byteArrayOutputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
