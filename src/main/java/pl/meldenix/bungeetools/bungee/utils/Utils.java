/*
 * Static chat helpers: translating '&' colour codes, sending coloured text to a sender or player,
 * and case-insensitive prefix checks.
 */
package pl.meldenix.bungeetools.bungee.utils;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Utils {

    public static String color(String message) {
        // Turns '&' colour codes into the section-sign codes the client renders, so "&aHi" shows
        // as green "Hi".
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * Returns false and sends nothing when the sender or the message is null. Otherwise it sends
     * the coloured message as one text component.
     */
    public static boolean sendMessage(CommandSender commandSender, String message) {
        if (commandSender == null || message == null) {
            return false;
        }
        commandSender.sendMessage(new TextComponent(color(message)));
        return true;
    }

    public static boolean sendMessage(ProxiedPlayer proxiedPlayer, String message) {
        if (proxiedPlayer == null || message == null) {
            return false;
        }
        proxiedPlayer.sendMessage(new TextComponent(color(message)));
        return true;
    }

    /**
     * Compares searchFor.length() characters starting at startAt, ignoring case. ("HelloWorld", 5,
     * "wor") gives true, and a region running past the end gives false.
     */
    public static boolean startsWithIgnoreCase(String searchIn, int startAt, String searchFor) {
        return searchIn.regionMatches(true, startAt, searchFor, 0, searchFor.length());
    }

    public static boolean startsWithIgnoreCase(String searchIn, String searchFor) {
        return Utils.startsWithIgnoreCase(searchIn, 0, searchFor);
    }
}
