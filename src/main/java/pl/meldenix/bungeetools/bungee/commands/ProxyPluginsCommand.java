/*
 * Command "gplugins" that lists every plugin loaded on the proxy, with their count, in one colored
 * line. execute ignores arguments, although tab completion suggests plugin names.
 */
package pl.meldenix.bungeetools.bungee.commands;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

import pl.meldenix.bungeetools.bungee.Bungee;
import pl.meldenix.bungeetools.bungee.utils.Utils;

public class ProxyPluginsCommand extends Command implements TabExecutor {

    public ProxyPluginsCommand() {
        super("gplugins", "bungeetools.command.plugins");
    }

    @Override
    public void execute(CommandSender commandSender, String[] strings) {
        if (!hasPermission(commandSender)) {
            return;
        }
        final StringBuilder stringBuilder = new StringBuilder();
        // Builds e.g. "&fProxy Plugins (2): &7A, B, " from the plugin list.
        stringBuilder.append("&fProxy Plugins (" + Bungee.getBungee().getProxy().getPluginManager().getPlugins().size() + "): &7");
        Bungee.getBungee().getProxy().getPluginManager().getPlugins().stream().forEach(plugin -> stringBuilder.append(plugin.getDescription().getName() + ", "));
        String plugins = stringBuilder.toString();
        // Drops the final ", ". The list includes this plugin, so there is always a separator to
        // remove, giving "&fProxy Plugins (2): &7A, B".
        plugins = plugins.substring(0, plugins.length() - 2);
        Utils.sendMessage(commandSender, plugins);
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender commandSender, String[] args) {
        if (!hasPermission(commandSender)) {
            return Collections.emptyList();
        }
        if (args.length == 1) {
            List<String> completions = Lists.newArrayList();
            // Candidates are plugin names as given in their descriptions, filtered by the typed
            // prefix regardless of case.
            Bungee.getBungee().getProxy().getPluginManager().getPlugins().forEach(plugin -> completions.add(plugin.getDescription().getName()));
            final String toComplete = args[0].toLowerCase();
            List<String> result = Lists.newArrayList();
            completions.stream().filter(s -> Utils.startsWithIgnoreCase(s, toComplete)).forEach(result::add);
            return result;
        }
        return Collections.emptyList();
    }
}
