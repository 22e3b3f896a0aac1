/*
 * Answers server-list pings. When anti-bot is on, it first records the pinging IP's deadline in
 * PreLoginListener's times map. When motd is on, it then rewrites the ping response from config:
 * favicon, protocol number, a version label with player counts, a hover sample and a description
 * of up to two lines. The %players% and %maxplayers% placeholders are filled in every text the
 * same way.
 */
package pl.meldenix.bungeetools.bungee.listeners;

import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

import pl.meldenix.bungeetools.bungee.Bungee;
import pl.meldenix.bungeetools.bungee.configuration.Config;
import pl.meldenix.bungeetools.bungee.utils.DataUtil;
import pl.meldenix.bungeetools.bungee.utils.Utils;

public class ProxyPingListener implements Listener {

    /**
     * This listener is responsible for work Anti-Bot command and custom motd command
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onProxyPing(ProxyPingEvent e) {
        if (Config.getBooleanMap().get("anti-bot.enable")) {
            String ip = e.getConnection().getAddress().getAddress().getHostAddress();
            // A deadline is written only for a new IP or one whose stored time has already passed.
            // Repeated pings inside a valid window therefore do not push that window further out.
            if (PreLoginListener.getTimes().containsKey(ip)) {
                if (PreLoginListener.getTimes().get(ip) < System.currentTimeMillis()) {
                    PreLoginListener.getTimes().put(ip, DataUtil.parseDateDiff(Config.getStringMap().get("anti-bot.time"), true));
                }
            } else {
                PreLoginListener.getTimes().put(ip, DataUtil.parseDateDiff(Config.getStringMap().get("anti-bot.time"), true));
            }
        }

        if (!Config.getBooleanMap().get("motd.enable")) {
            return;
        }
        ServerPing serverPing = e.getResponse();
        // Nothing is customised if the event carries no response.
        if(serverPing != null){

            if(Bungee.getBungee().getFavicon() != null) {
                serverPing.setFavicon(Bungee.getBungee().getFavicon());
            }

            serverPing.getVersion().setProtocol(Config.getIntegerMap().get("motd.protocol-version"));

            int players = Bungee.getBungee().getProxy().getPlayers().size();

            // The fake count adds a percentage of the real count. For example, 40 online with
            // fake-players.plus 50 gives 40 + 0.4 × 50 = 60. An empty proxy keeps showing 0.
            if(Config.getBooleanMap().get("fake-players.enable") && players != 0) {
                players = (int) (players + (Bungee.getBungee().getProxy().getPlayers().size() / 100.0) * Config.getDoubleMap().get("fake-players.plus"));
            }

            int maxPlayers = Config.getIntegerMap().get("slots.max-players");

            // A positive slots.plus-max makes the maximum float just above the shown count, for
            // example 60 shown with plus-max 1 gives 61. Otherwise the fixed slots.max-players is
            // used.
            if(Config.getIntegerMap().get("slots.plus-max") > 0){
                maxPlayers = players + Config.getIntegerMap().get("slots.plus-max");
            }

            serverPing.getVersion().setName(Utils.color(Config.getStringMap().get("motd.players").replace("%players%", players+"").replace("%maxplayers%", maxPlayers+"")));

            StringBuilder stringBuilder = new StringBuilder();
            Config.getListMap().get("motd.info").forEach(string -> stringBuilder.append(string+"\n"));

            // All motd.info lines are joined into one sample entry with an empty id, so the whole
            // block appears as a single hover text.
            serverPing.getPlayers().setSample(new ServerPing.PlayerInfo[]{new ServerPing.PlayerInfo(Utils.color(stringBuilder.toString().replace("%players%", players+"").replace("%maxplayers%", maxPlayers+"")), "")});

            // Without description lines, the method returns early and leaves the description the
            // event already had.
            if(Config.getListMap().get("motd.description") == null || Config.getListMap().get("motd.description").isEmpty() || Config.getListMap().get("motd.description").size() == 0) return;

            // Only the first two description lines are used. With a single line, the second part
            // is empty after the newline.
            serverPing.setDescriptionComponent(new TextComponent(Utils.color(Config.getListMap().get("motd.description").get(0).replace("%players%", players+"").replace("%maxplayers%", maxPlayers+"") +"\n" + (Config.getListMap().get("motd.description").size() < 2 ? "" :Config.getListMap().get("motd.description").get(1).replace("%players%", players+"").replace("%maxplayers%", maxPlayers+"")))));
        }
    }
}
