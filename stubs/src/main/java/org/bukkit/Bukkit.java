// Stand-in for Spigot's API (not served by any registry here): only what bukkit/Bukkit.java calls.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.StandardMessenger;

public final class Bukkit {

    // The stand-in proxy runs one stand-in Bukkit server, lobby, in its own process
    private static final String SERVER = "lobby";
    private static final Messenger messenger = new StandardMessenger();
    private static final ConsoleCommandSender console = new ConsoleCommandSender() { };

    public static Messenger getMessenger() {
        return messenger;
    }

    public static ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        System.out.println("[" + SERVER + "] " + (sender == console ? "console" : "a sender") + " ran: " + commandLine);
        return true;
    }

    // No player is on the stand-in server, so the message reaches its console only
    public static int broadcastMessage(String message) {
        System.out.println("[" + SERVER + "] broadcast: " + message);
        return 0;
    }
}
