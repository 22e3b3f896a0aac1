/*
 * Rejects proxy logins while anti-bot mode is on, unless the connecting IP already has a timestamp
 * in the shared times map that has not yet passed. ProxyPingListener fills that map when a client
 * pings the server list, so a client has to ping before it can log in.
 */
package pl.meldenix.bungeetools.bungee.listeners;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

import pl.meldenix.bungeetools.bungee.configuration.Config;
import pl.meldenix.bungeetools.bungee.utils.Utils;

public class PreLoginListener implements Listener {

    /**
     * This listener is responsible for work Anti-Bot command
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPreLogin(PreLoginEvent e) {
        if (!Config.getBooleanMap().get("anti-bot.enable")) {
            return;
        }
        String ip = e.getConnection().getAddress().getAddress().getHostAddress();
        StringBuilder stringBuilder = new StringBuilder();
        // Each configured kick-message line is followed by a newline, so the kick text keeps its
        // line breaks after colour codes are translated.
        Config.getListMap().get("anti-bot.kick-message").forEach(string -> stringBuilder.append(string + "\n"));

        // An IP with an entry is rejected only once its stored time is earlier than now, and is
        // let through otherwise; an IP with no entry at all is always rejected below.
        if (getTimes().containsKey(ip)) {
            if (getTimes().get(ip) < System.currentTimeMillis()) {
                e.setCancelled(true);
                e.setCancelReason(Utils.color(stringBuilder.toString()));
            }
            return;
        }
        e.setCancelled(true);
        e.setCancelReason(Utils.color(stringBuilder.toString()));
    }

    /**
     * Maps a host address string to a millisecond timestamp that is compared with
     * System.currentTimeMillis. ProxyPingListener writes it and this listener reads it.
     */
    @Getter
    private static Map<String, Long> times = new ConcurrentHashMap<>();
}
