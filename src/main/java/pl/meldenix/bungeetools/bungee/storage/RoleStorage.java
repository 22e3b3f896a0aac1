/*
 * Keeps roles, each a lowercased name with a permission list, in a static map, and mirrors them
 * into BungeeConfig. A role's permissions live under "permissions.<role>" and a player's assigned
 * roles under "groups.<player>". Each method that changes a role or an assignment updates both the
 * map or online player and the config, then saves the config. The player methods work on the live
 * group set when the player is online and on the stored list otherwise.
 */
package pl.meldenix.bungeetools.bungee.storage;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import net.md_5.bungee.api.connection.ProxiedPlayer;

import pl.meldenix.bungeetools.bungee.Bungee;
import pl.meldenix.bungeetools.bungee.configuration.BungeeConfig;
import pl.meldenix.bungeetools.bungee.data.Role;

public class RoleStorage {

    /**
     * Keys are always lowercased role names. Insertion order follows load and creation order.
     */
    @Getter
    private static Map<String, Role> roleMap = new LinkedHashMap<>();

    /**
     * This method just load roles
     */
    public static void load(){
        // Every key under "permissions" goes through createRole, so loading also lowercases names
        // and rewrites and saves the config once per role.
        for (String name : BungeeConfig.getConfiguration().getSection("permissions").getKeys()) {
            List<String> permissions = BungeeConfig.getConfiguration().getStringList("permissions."+name+"");
            createRole(name, permissions);
        }
    }

    /**
     * This method just get role
     * @param name role name
     * @return role
     */
    public static Role getRole(String name){
        // Lookup is case-insensitive because keys are stored lowercased. Unknown names give null.
        name = name.toLowerCase();

        if(getRoleMap().containsKey(name)){
            return getRoleMap().get(name);
        }
        return null;
    }

    /**
     * This method create role
     * @param name role name
     * @param permissions role permissions
     * @return role
     */
    public static Role createRole(String name, List<String> permissions){
        name = name.toLowerCase();

        // The map receives a separate Role instance from the one returned, but both are built from
        // the same name and permissions list.
        Role role = new Role(name, permissions);
        getRoleMap().put(name, new Role(name, permissions));

        BungeeConfig.getConfiguration().set("permissions."+role.getName()+"", permissions);
        BungeeConfig.saveConfiguration();

        return role;
    }

    /**
     * This method remove role
     * @param role remove this role
     */
    public static void removeRole(Role role){
        // Deleting a role clears its permissions entry, strips its name from every player's stored
        // group list, drops it from the map and saves once at the end.
        BungeeConfig.getConfiguration().set("permissions."+role.getName()+"", null);
        for(String player : BungeeConfig.getConfiguration().getSection("groups").getKeys()){
            List<String> groups = BungeeConfig.getConfiguration().getStringList("groups."+player+"");
            if(groups.contains(role.getName())){
                groups.remove(role.getName());
                BungeeConfig.getConfiguration().set("groups."+player+"", groups);
            }
        }

        getRoleMap().remove(role.getName());
        BungeeConfig.saveConfiguration();
    }

    /**
     * This method add new permission to the role
     * @param role role
     * @param permission new permission
     */
    public static boolean addPermission(Role role, String permission){
        // The permission is lowercased before the duplicate check. An existing one returns false
        // without touching the config.
        permission = permission.toLowerCase();

        if(role.getPermissions().contains(permission)){
            return false;
        }
        role.getPermissions().add(permission);
        // The whole updated list is written back under the role's key.
        BungeeConfig.getConfiguration().set("permissions."+role.getName()+"", role.getPermissions());
        BungeeConfig.saveConfiguration();
        return true;
    }

    /**
     * This method take permission from the role.
     * @param role role
     * @param permission this permission will be taken from the role
     */
    public static boolean removePermission(Role role, String permission){
        // The permission is lowercased before lookup, so a mixed-case argument matches the
        // lowercased stored entry. An absent permission returns false without saving.
        permission = permission.toLowerCase();

        if(!role.getPermissions().contains(permission)){
            return false;
        }
        role.getPermissions().remove(permission);
        BungeeConfig.getConfiguration().set("permissions."+role.getName()+"", role.getPermissions());
        BungeeConfig.saveConfiguration();
        return true;
    }

    /**
     * This method add override role to the player
     * @param player player name
     * @param role role
     */
    public static boolean addRole(String player, Role role){
        // An online player is updated through their live groups, and a copy is persisted under the
        // name the proxy reports. An offline player's stored list is edited under the name string
        // as passed.
        ProxiedPlayer proxiedPlayer = Bungee.getBungee().getProxy().getPlayer(player);

        if(proxiedPlayer != null){
            if(proxiedPlayer.getGroups().contains(role.getName())){
                return false;
            }
            proxiedPlayer.addGroups(role.getName());

            List<String> roles = Lists.newArrayList(proxiedPlayer.getGroups());
            BungeeConfig.getConfiguration().set("groups."+proxiedPlayer.getName()+"", roles);
            BungeeConfig.saveConfiguration();
        } else {
            // The stored list is copied into a new list before being edited and written back.
            List<String> roles = Lists.newArrayList(BungeeConfig.getConfiguration().getStringList("groups."+player+""));

            if(roles == null){
                roles = Lists.newArrayList(role.getName());
            } else {
                if(roles.contains(role.getName())){
                    return false;
                }
                roles.add(role.getName());
            }
            BungeeConfig.getConfiguration().set("groups."+player+"", roles);
            BungeeConfig.saveConfiguration();
        }
        return true;
    }

    /**
     * This method takes override role from the player
     * @param player player name
     * @param role role
     */
    public static boolean removeRole(String player, Role role){
        // Mirrors addRole: it returns false when the role is not assigned, and otherwise removes
        // it from the live groups or the stored list and saves.
        ProxiedPlayer proxiedPlayer = Bungee.getBungee().getProxy().getPlayer(player);

        if(proxiedPlayer != null){
            if(!proxiedPlayer.getGroups().contains(role.getName())){
                return false;
            }
            proxiedPlayer.removeGroups(role.getName());

            List<String> roles = Lists.newArrayList(proxiedPlayer.getGroups());
            BungeeConfig.getConfiguration().set("groups."+proxiedPlayer.getName()+"", roles);
            BungeeConfig.saveConfiguration();
        } else {
            List<String> roles = Lists.newArrayList(BungeeConfig.getConfiguration().getStringList("groups."+player+""));

            if(roles == null){
                roles = Lists.newArrayList(role.getName());
            } else {
                if(!roles.contains(role.getName())){
                    return false;
                }
                roles.remove(role.getName());
            }
            BungeeConfig.getConfiguration().set("groups."+player+"", roles);
            BungeeConfig.saveConfiguration();
        }
        return true;
    }
}
