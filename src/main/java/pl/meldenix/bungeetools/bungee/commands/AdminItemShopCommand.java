/*
 * Command "ais" (alias "adminitemshop") that delivers a stored offer to an online player. The
 * offer maps a target to a list of commands. The key "proxy" runs its commands on the proxy
 * console, and any other key names a server whose commands go through the command channel. Tab
 * completion suggests online player names for the first argument and offer ids for the second.
 */
package pl.meldenix.bungeetools.bungee.commands;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

import pl.meldenix.bungeetools.bungee.Bungee;
import pl.meldenix.bungeetools.bungee.data.Offer;
import pl.meldenix.bungeetools.bungee.storage.OfferStorage;
import pl.meldenix.bungeetools.bungee.utils.Utils;

public class AdminItemShopCommand extends Command implements TabExecutor {

    public AdminItemShopCommand() {
        super("ais", "bungeetools.command.adminitemshop", new String[]{
                "adminitemshop"
        });
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (!hasPermission(sender)) {
            return;
        }
        // Needs the player name and the offer id; any further arguments are ignored.
        if (args.length < 2) {
            Utils.sendMessage(sender, "&cError! Please type arguments! /ais <name> <offer-id>");
            return;
        }
        ProxiedPlayer proxiedPlayer = Bungee.getBungee().getProxy().getPlayer(args[0]);
        if (proxiedPlayer == null) {
            Utils.sendMessage(sender, "&cError! This player is offline!");
            return;
        }
        final String id = args[1];
        final Offer offer = OfferStorage.getOfferById(id);
        if (offer == null) {
            Utils.sendMessage(sender, "&cError! Offer with this id does not exist!");
            return;
        }
        // Targets are handled one by one, so the commands for an unknown server are skipped
        // without stopping the others.
        for (Map.Entry<String, List<String>> entry : offer.getCommand().entrySet()) {
            if (entry.getKey().equalsIgnoreCase("proxy")) {
                entry.getValue().forEach(command -> {
                    // "%player%" is replaced here on the proxy side; for server keys the command
                    // channel does the same replacement.
                    Bungee.getBungee().getPluginManager().dispatchCommand(Bungee.getBungee().getProxy().getConsole(), command.replace("%player%", proxiedPlayer.getName()));
                });
            } else {
                // getServerInfo returns null for a name the proxy has no server for. That case is
                // logged with the number of skipped commands.
                final ServerInfo serverInfo = Bungee.getBungee().getProxy().getServerInfo(entry.getKey());
                if (serverInfo == null) {
                    Bungee.getLog().warning("Server " + entry.getKey() + " is offline. " + entry.getValue().size() + " command not used!");
                    continue;
                }
                Bungee.getBungee().getCommandChannel().sendCommands(serverInfo, proxiedPlayer, entry.getValue());
            }
        }
        // Sent even when some server targets were skipped.
        Utils.sendMessage(sender, "&aThe player has correctly purchased the service");
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender commandSender, String[] args) {
        if (!hasPermission(commandSender)) {
            return Collections.emptyList();
        }
        // Suggestions match the typed prefix regardless of case; e.g. "bu" offers both "Builder1"
        // and "BUILDER2".
        if (args.length == 1) {
            List<String> completions = Lists.newArrayList();
            Bungee.getBungee().getProxy().getPlayers().forEach(proxiedPlayer -> completions.add(proxiedPlayer.getName()));
            final String toComplete = args[0].toLowerCase();
            List<String> result = Lists.newArrayList();
            completions.stream().filter(s -> Utils.startsWithIgnoreCase(s, toComplete)).forEach(result::add);
            return result;
        } else if (args.length == 2) {
            List<String> completions = Lists.newArrayList();
            // Offer ids are the keys of the offer map, the same ids getOfferById accepts in
            // execute.
            OfferStorage.getOfferMap().keySet().forEach(completions::add);
            final String toComplete = args[1].toLowerCase();
            List<String> result = Lists.newArrayList();
            completions.stream().filter(s -> Utils.startsWithIgnoreCase(s, toComplete)).forEach(result::add);
            return result;
        }
        return Collections.emptyList();
    }

}
