/*
 * Command "gbc" that sends one message either to the whole proxy or to chosen servers. The first
 * argument picks the targets and the rest form the message. Proxy-wide text is colored here, while
 * server text goes through the message channel and is colored by each server.
 */
package pl.meldenix.bungeetools.bungee.commands;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.plugin.Command;

import pl.meldenix.bungeetools.bungee.Bungee;
import pl.meldenix.bungeetools.bungee.utils.Utils;

public class BroadcastCommand extends Command {

    public BroadcastCommand() {
        super("gbc", "bungeetools.command.broadcast", new String[]{
                "gbroadcast",
                "gtransmission"
        });
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (!hasPermission(sender)) {
            return;
        }
        if (args.length == 0) {
            Utils.sendMessage(sender, "&cPlease type a for servers");
            Utils.sendMessage(sender, "&ce.g. formats: (proxy), (server-name), (server-name1,server-name2)");
            return;
        }
        if (args.length == 1) {
            Utils.sendMessage(sender, "&cPlease type a message");
            return;
        }
        final String servers = args[0];
        final StringBuilder stringBuilder = new StringBuilder();
        // The first argument is the server list; everything after it is the message
        for (int i = 1; i < args.length; i++) {
            // Each word is followed by a space, so "hello world" becomes "hello world " with a
            // trailing space.
            stringBuilder.append(args[i] + " ");
        }
        // A substring test: any target text containing "proxy", such as "proxy,lobby", sends to
        // everyone on the proxy and ignores the other names.
        if (servers.contains("proxy")) {
            Bungee.getBungee().getProxy().broadcast(new TextComponent(Utils.color(stringBuilder.toString())));
            return;
        }
        final List<ServerInfo> serverInfoList = Lists.newArrayList();
        // Targets are a single name or a comma-separated list such as "lobby,survival"; names with
        // no matching server are dropped silently.
        if (!servers.contains(",")) {
            final ServerInfo serverInfo = Bungee.getBungee().getProxy().getServerInfo(servers);
            if (serverInfo != null) {
                serverInfoList.add(serverInfo);
            }
        } else {
            final String[] list = servers.split(",");
            Arrays.stream(list).forEach(server -> {
                if (server != null) {
                    final ServerInfo serverInfo = Bungee.getBungee().getProxy().getServerInfo(server);
                    if (serverInfo != null) {
                        serverInfoList.add(serverInfo);
                    }
                }
            });
        }
        // The sender is told only when no name matched at all.
        if (serverInfoList.size() <= 0) {
            Utils.sendMessage(sender, "&cNo such servers were found");
            return;
        }
        serverInfoList.forEach(serverInfo -> Bungee.getBungee().getMessageChannel().broadcast(serverInfo, stringBuilder.toString()));
        Utils.sendMessage(sender, "&aCommand has been used!");
    }
}
