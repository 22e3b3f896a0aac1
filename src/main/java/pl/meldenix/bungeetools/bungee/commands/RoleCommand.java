/*
 * Implements the /ggroup proxy command, which lists, creates and deletes groups, edits a group's
 * permission list, assigns groups to players and shows a player's groups. execute dispatches on
 * the first argument, matched case-insensitively, and each branch checks its own argument count
 * before it reads or changes anything through RoleStorage, which holds the group map. Group names
 * are lower-cased on create and delete, and permission names on add and remove. Tab completion
 * offers subcommands, group names or online player names depending on which position is being
 * typed, then keeps only those matching the typed prefix.
 */
package pl.meldenix.bungeetools.bungee.commands;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

import pl.meldenix.bungeetools.bungee.Bungee;
import pl.meldenix.bungeetools.bungee.configuration.BungeeConfig;
import pl.meldenix.bungeetools.bungee.data.Role;
import pl.meldenix.bungeetools.bungee.storage.RoleStorage;
import pl.meldenix.bungeetools.bungee.utils.Utils;

public class RoleCommand extends Command implements TabExecutor {


    /**
     * Registered as ggroup with the permission bungeetools.command.ggroup, which both execute and
     * onTabComplete check before doing anything.
     */
    public RoleCommand() {
        super("ggroup", "bungeetools.command.ggroup");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {

        // A sender without the permission gets no reply at all, not an error message.
        if (!hasPermission(sender)) return;
        // With no subcommand, the usage help is printed and nothing else happens.
        if (args.length < 1) {
            Utils.sendMessage(sender, "&9MeldenixBungeeTools - group commands list");
            Utils.sendMessage(sender, "&9/ggroup list &8- &7show group list!");
            Utils.sendMessage(sender, "&9/ggroup create [name] &8- &7create a group with custom name!");
            Utils.sendMessage(sender, "&9/ggroup delete [name] &8- &7deleate a group!");
            Utils.sendMessage(sender, "&9/ggroup permission [name] list &8- &7permission list of the group!");
            Utils.sendMessage(sender, "&9/ggroup permission [name] add [permission] &8- &7add permission to group!");
            Utils.sendMessage(sender, "&9/ggroup permission [name] remove [permission] &8- &7remove permission from ggroup!");
            Utils.sendMessage(sender, "&9/ggroup add [player] [name] &8- &7add group to player!");
            Utils.sendMessage(sender, "&9/ggroup remove [player] [name] &8- &7remove group from player!");
            Utils.sendMessage(sender, "&9/ggroup info [player] &8- &7show player group!");
            return;
        }

        // Group names are the keys of RoleStorage's map, so they are printed in that map's
        // iteration order.
        if (args[0].equalsIgnoreCase("list")) {
            Utils.sendMessage(sender, "&9MeldenixBungeeTools - Groups list");

            for (String role : RoleStorage.getRoleMap().keySet()) {
                Utils.sendMessage(sender, "&8- &f" + role);
            }

            return;
        } else if (args[0].equalsIgnoreCase("create")) {
            if (args.length < 2) {
                Utils.sendMessage(sender, "&cPlease type a group name!");
                return;
            }

            // Lower-casing here means 'Admin' and 'admin' name the same group when it is created.
            String name = args[1].toLowerCase();


            // An existing group with this name is never overwritten; the command stops with a
            // message instead.
            if (RoleStorage.getRole(name) != null) {
                Utils.sendMessage(sender, "&cA group with this name already exists!");
                return;
            }

            // Every new group starts with one permission, bungeecord.command.server, rather than
            // an empty list.
            Role role = RoleStorage.createRole(name, Lists.newArrayList("bungeecord.command.server"));

            Utils.sendMessage(sender, "&9Role with name: &7" + role.getName() + " &9has been created");
            return;


        } else if (args[0].equalsIgnoreCase("delete")) {

            if (args.length < 2) {
                Utils.sendMessage(sender, "&cPlease type a group name!");
                return;
            }

            String name = args[1].toLowerCase();


            // The group is looked up first, so a missing name gets its own message and removeRole
            // only ever receives an existing Role.
            Role role = RoleStorage.getRole(name);
            if (role == null) {
                Utils.sendMessage(sender, "&cA group with this name does not exists!");
                return;
            }
            RoleStorage.removeRole(role);
            Utils.sendMessage(sender, "&9Role with name: &7" + name + " &9has been deleted");
            return;

        } else if (args[0].equalsIgnoreCase("permission")) {
            // At least a group name and an action are needed, as in /ggroup permission <name>
            // <list|add|remove>.
            if (args.length < 3) {
                Utils.sendMessage(sender, "&cPlease type a arguments!");
                return;
            }


            // The list, add and remove actions share this lookup, so an unknown group is reported
            // before the action word is even read.
            Role role = RoleStorage.getRole(args[1]);
            if (role == null) {
                Utils.sendMessage(sender, "&cThis group does not exist");
                return;
            }

            if (args[2].equalsIgnoreCase("list")) {
                Utils.sendMessage(sender, "&9MeldenixBungeeTools - Group permissions list");

                for (String permission : role.getPermissions())
                    Utils.sendMessage(sender, "&8- &f" + permission);

                return;
            } else if (args[2].equalsIgnoreCase("add")) {
                if (args.length < 4) {
                    Utils.sendMessage(sender, "&cPlease type a permission!");
                    return;
                }
                // The typed permission is lower-cased before both the duplicate check and the add,
                // so 'My.Perm' and 'my.perm' count as the same entry.
                String permission = args[3].toLowerCase();

                // A permission the group already lists is rejected with a message, so no duplicate
                // entry is added.
                if (role.getPermissions().contains(permission)) {
                    Utils.sendMessage(sender, "&cGroup: &7" + role.getName() + " &chave permission: &7" + permission + "!");

                    return;
                }

                RoleStorage.addPermission(role, permission);

                Utils.sendMessage(sender, "&9The &7" + permission + " &9permission for group &7" + role.getName() + " &9has been added!");
                return;

            } else if (args[2].equalsIgnoreCase("remove")) {
                if (args.length < 4) {
                    Utils.sendMessage(sender, "&cPlease type a permission!");
                    return;
                }
                String permission = args[3].toLowerCase();

                // Removing a permission the group does not list is reported, and the group is left
                // unchanged.
                if (!role.getPermissions().contains(permission)) {
                    Utils.sendMessage(sender, "&cGroup: &7" + role.getName() + " &cdont have permission: &7" + permission + "!");

                    return;
                }

                RoleStorage.removePermission(role, permission);

                Utils.sendMessage(sender, "&9The &7" + permission + " &9permission for group &7" + role.getName() + " &9has been removed!");
                return;
            } else Utils.sendMessage(sender, "&cBad arguments!");

            return;
        } else if (args[0].equalsIgnoreCase("add")) {
            if (args.length < 3) {
                Utils.sendMessage(sender, "&cPlease type player nickname and group name!");
                return;
            }

            String name = args[1];
            if (name == null) {
                Utils.sendMessage(sender, "&cThis player is null!");
                return;
            }


            Role role = RoleStorage.getRole(args[2]);

            if (role == null) {
                Utils.sendMessage(sender, "&cThis group does no exists!");
                return;
            }
            // A false result from addRole ends the command with the message that the player
            // already has the group.
            boolean result = RoleStorage.addRole(name, role);

            if (!result) {
                Utils.sendMessage(sender, "&cAn error occured, the player already has this group!");
                return;
            }

            Utils.sendMessage(sender, "&9Group: &7" + role.getName() + " &9added to player &7" + name + "!");
            return;
        } else if (args[0].equalsIgnoreCase("remove")) {
            if (args.length < 3) {
                Utils.sendMessage(sender, "&cPlease type player nickname and group name!");
                return;
            }

            String name = args[1];
            if (name == null) {
                Utils.sendMessage(sender, "&cThis player is null!");
                return;
            }

            Role role = RoleStorage.getRole(args[2]);

            if (role == null) {
                Utils.sendMessage(sender, "&cThis group does no exists!");
                return;
            }
            // This is the overload taking a player name, which is separate from removeRole(role)
            // used by delete to drop a whole group.
            boolean result = RoleStorage.removeRole(name, role);
            if (!result) {
                Utils.sendMessage(sender, "&cAn error occured, the player already has this group!");
                return;
            }

            Utils.sendMessage(sender, "&9Group: &7" + role.getName() + " &9removed from player &7" + name + "!");
            return;
        } else if (args[0].equalsIgnoreCase("info")) {
            // Only the player name is needed here, and any further arguments are ignored.
            if (args.length < 2) {
                Utils.sendMessage(sender, "&cPlease type player nickname and group name!");
                return;
            }

            // Online players are answered from the group list the proxy holds for their
            // connection.
            ProxiedPlayer proxiedPlayer = Bungee.getBungee().getProxy().getPlayer(args[1]);
            if (proxiedPlayer != null) {
                Utils.sendMessage(sender, "&9MeldenixBungeeTools - Player " + proxiedPlayer.getName() + " groups!");

                for (String role : proxiedPlayer.getGroups())
                    Utils.sendMessage(sender, "&8- &f" + role + "");

                return;
            }

            // Offline players: fall back to the groups stored in the proxy configuration
            List<String> groups = BungeeConfig.getConfiguration().getStringList("groups." + args[1] + "");
            // An empty list is treated the same as an unknown player, so a player with no stored
            // groups gets the does-not-exist message.
            if (groups == null || groups.isEmpty() || groups.size() < 1) {
                Utils.sendMessage(sender, "&cThis player does not exist!");
                return;
            }

            Utils.sendMessage(sender, "&9MeldenixBungeeTools - Player " + args[1] + " groups!");
            for (String role : groups)
                Utils.sendMessage(sender, "&8- &f" + role + "");
            return;
        } else {
            Utils.sendMessage(sender, "&cBad arguments!");
        }
    }

    /**
     * Example: typing '/ggroup add St' gives args ['add', 'St'], length 2, so online player names
     * are collected and only those starting with 'st', ignoring case, are returned; '/ggroup add
     * Steve ad' reaches length 3 and group names are suggested instead.
     */
    @Override
    public Iterable<String> onTabComplete(CommandSender commandSender, String[] args) {
        if (!hasPermission(commandSender)) {
            return Collections.emptyList();
        }
        final List<String> completions = Lists.newArrayList();
        // The first position gets the subcommand names.
        if (args.length == 1) {
            Collections.addAll(completions, "list", "create", "delete", "permission", "add", "remove", "info");
        } else if ((args.length == 2 && (args[0].equalsIgnoreCase("delete") || args[0].equalsIgnoreCase("permission")))
                || (args.length == 3 && (args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("remove")))) {
            // These are the positions where a group name is expected: the second argument of
            // delete and permission, and the third of add and remove.
            completions.addAll(RoleStorage.getRoleMap().keySet());
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("info"))) {
            // The second argument of add, remove and info is a player, so the names of currently
            // connected players are offered.
            Bungee.getBungee().getProxy().getPlayers().forEach(proxiedPlayer -> completions.add(proxiedPlayer.getName()));
        }
        // Only the last argument is matched against the candidates; the earlier ones just decide
        // which candidate list is built.
        final String toComplete = args[args.length - 1].toLowerCase();
        List<String> result = Lists.newArrayList();
        completions.stream().filter(s -> Utils.startsWithIgnoreCase(s, toComplete)).forEach(result::add);
        return result;
    }
}
