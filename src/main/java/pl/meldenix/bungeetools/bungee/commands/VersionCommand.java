/*
 * Implements /gversion. With no argument it reports the proxy's name, version and game version;
 * with a plugin name it shows that plugin's name and version, plus its description and author when
 * these are set. Tab completion offers the names of loaded plugins for the first argument only.
 */
package pl.meldenix.bungeetools.bungee.commands;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.api.plugin.TabExecutor;

import pl.meldenix.bungeetools.bungee.Bungee;
import pl.meldenix.bungeetools.bungee.utils.Utils;

public class VersionCommand extends Command implements TabExecutor {
    /**
     * Registered as gversion under the permission bungeetools.command.version, which execute and
     * onTabComplete check again.
     */
    public VersionCommand() {
        super("gversion", "bungeetools.command.version");
    }

    /**
     * Name and version are always printed, while the description and author lines appear only when
     * the plugin description has them set.
     */
    public void sendPluginInfo(CommandSender commandSender, PluginDescription plugin) {
        Utils.sendMessage(commandSender, "&9" + plugin.getName() + " &fversion &9" + plugin.getVersion());
        if (plugin.getDescription() != null) {
            Utils.sendMessage(commandSender ,"&fDescription: &9" + plugin.getDescription());
        }
        if (plugin.getAuthor() != null) {
            Utils.sendMessage(commandSender, "&fAuthor: &9" + plugin.getAuthor());
        }

    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        if(!hasPermission(commandSender)) return;

        if (args.length < 1) {
            Utils.sendMessage(commandSender, "This server is running " + Bungee.getBungee().getProxy().getName() + " version " + Bungee.getBungee().getProxy().getVersion() + " (Implementing API version " + Bungee.getBungee().getProxy().getGameVersion() + ")");
            return;
        }

        // Any arguments after the plugin name are ignored.
        Plugin plugin = Bungee.getBungee().getProxy().getPluginManager().getPlugin(args[0]);

        // An unknown name gets an error plus a pointer to /gplugins.
        if (plugin == null) {
            Utils.sendMessage(commandSender, "&cThis proxy nis not running any plugin by that name.");
            Utils.sendMessage(commandSender, "&cUse /gplugins to get a list of plugins.");
            return;
        }

        sendPluginInfo(commandSender, plugin.getDescription());

    }

    @Override
    public Iterable<String> onTabComplete(CommandSender commandSender, String[] args) {
        if(!hasPermission(commandSender)) {
            return Collections.emptyList();
        }

        // Example: '/gversion Bu' yields args ['Bu'], and every loaded plugin whose name starts
        // with 'bu', ignoring case, is suggested; later argument positions get no suggestions.
        if(args.length == 1) {
            List<String> completions = Lists.newArrayList();
            Bungee.getBungee().getProxy().getPluginManager().getPlugins().forEach(plugin -> completions.add(plugin.getDescription().getName()));

            String toComplete = args[0].toLowerCase();
            List<String> result = Lists.newArrayList();

            completions.stream().filter(s -> Utils.startsWithIgnoreCase(s, toComplete)).forEach(s -> result.add(s));
            return result;
        } else {
            return Collections.emptyList();
        }


    }
}
