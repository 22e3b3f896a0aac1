/*
 * Command "bungeetools" (alias "bgt") that shows the plugin version or, given the argument
 * "reload", rereads the configuration. Tab completion offers only "reload".
 */
package pl.meldenix.bungeetools.bungee.commands;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

import pl.meldenix.bungeetools.bungee.Bungee;
import pl.meldenix.bungeetools.bungee.configuration.Config;
import pl.meldenix.bungeetools.bungee.utils.Utils;

public class BungeeToolsCommand extends Command implements TabExecutor {

    public BungeeToolsCommand() {
        super("bungeetools", "bungeetools.command.bgt", new String[]{
                "bgt"
        });
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (!hasPermission(sender)) {
            return;
        }
        if (args.length < 1) {
            Utils.sendMessage(sender, "&9Meldenix-BungeeTools created by &7MeldenixTeam &9version: &7"+ Bungee.getVersion()+"!");
            return;
        }
        // Reload calls only Config.load, so the cached favicon, the role data and a running RCON
        // listener are not set up again.
        if (args[0].equalsIgnoreCase("reload")) {
            Config.load();
            Utils.sendMessage(sender, "&aReload complete!");
        } else {
            Utils.sendMessage(sender, "&9Meldenix-BungeeTools created by &7MeldenixTeam &9version: &7"+ Bungee.getVersion()+"!");
        }
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender commandSender, String[] args) {
        // Without the permission nothing is suggested, which matches execute staying silent for
        // such senders.
        if (!hasPermission(commandSender)) {
            return Collections.emptyList();
        }
        if (args.length == 1) {
            List<String> completions = Lists.newArrayList("reload");
            final String toComplete = args[0].toLowerCase();
            List<String> result = Lists.newArrayList();
            completions.stream().filter(s -> Utils.startsWithIgnoreCase(s, toComplete)).forEach(result::add);
            return result;
        }
        return Collections.emptyList();
    }
}
