/*
 * Server-side half of a proxy-to-server bridge: on enable it registers two plugin message channels
 * in both directions and listens on them itself. A message is a sequence of modified-UTF strings,
 * first an action name and then its arguments. On the command channel the action "use:command"
 * runs each following string as a console command. On the message channel "broadcast" colors the
 * first argument and sends it to all players.
 */
package pl.meldenix.bungeetools.bukkit;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class Bukkit extends JavaPlugin implements PluginMessageListener {

    /**
     * Both names must match the channel names the proxy side registers; incoming tags are compared
     * case-insensitively.
     */
    private String commandChannel = "namespace:command";
    private String messageChannel = "namespace:message";

    @Override
    public void onEnable() {
        registerChannels(commandChannel, messageChannel);
    }

    public void registerChannels(String... channels) {
        Arrays.stream(channels).forEach(channel -> {
            org.bukkit.Bukkit.getMessenger().registerOutgoingPluginChannel(this, channel);
            org.bukkit.Bukkit.getMessenger().registerIncomingPluginChannel(this, channel, this);
        });
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] bytes) {
        if (channel.equalsIgnoreCase(commandChannel)) {
            String action = null;
            ArrayList<String> received = new ArrayList<>();

            // Parsing reads the action, then keeps reading strings until the buffer is empty; e.g.
            // the bytes for "use:command", "say hi", "say bye" give action "use:command" and two
            // commands.
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));
            try {
                action = dataInputStream.readUTF();
                while (dataInputStream.available() > 0) {
                    received.add(dataInputStream.readUTF());
                }
            } catch (Exception e) {
                // A truncated or malformed payload is only printed; strings read before the
                // failure are kept, and a missing action makes the method return below.
                e.printStackTrace();
            }
            if (action == null) {
                return;
            }
            if (action.equalsIgnoreCase("use:command")) {
                for (int i = 0; i < received.size(); i++) {
                    org.bukkit.Bukkit.dispatchCommand(org.bukkit.Bukkit.getConsoleSender(), received.get(i));
                }
            }
        } else if (channel.equalsIgnoreCase(messageChannel)) {
            String action = null;
            ArrayList<String> received = new ArrayList<>();

            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));
            try {
                action = dataInputStream.readUTF();
                while (dataInputStream.available() > 0) {
                    received.add(dataInputStream.readUTF());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (action == null) {
                return;
            }
            if (action.equalsIgnoreCase("broadcast")) {
                // Only the first argument is shown; any further strings are ignored.
                org.bukkit.Bukkit.broadcastMessage(color(received.get(0)));
            }
        }
    }

    /**
     * Translates '&' color codes into Minecraft's section-sign codes, and turns a null input into
     * an empty line.
     */
    public String color(String s) {
        if (s == null) {
            return "";
        }
        return ChatColor.translateAlternateColorCodes('&', s);
    }


}
