/*
 * Tests the ggroup commands through a running proxy. Groups and their permissions are changed from
 * the console, and the test then reads the proxy's own config.yml from the folder root to see that
 * the changes were saved. The first test runs a full create, grant, assign, revoke and delete
 * cycle. The second gives each subcommand a case it must refuse.
 */
package pl.meldenix.bungeetools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static pl.meldenix.bungeetools.StandIn.assertHas;

import java.nio.file.Path;
import java.util.Arrays;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GroupsTest {

    @Test
    void groupsArePlayersAndPermissionsKeptInTheProxyConfig(@TempDir Path folder) throws Exception {
        try (StandIn proxy = new StandIn(folder, StandIn.NO_RCON)) {
            // Names typed in mixed case (VIP, Fly.Use) are expected back in lower case. Steve
            // joined, so his groups include default, which the proxy adds at join. Alex never
            // joined, yet his group is still stored. The await keeps the process running so the
            // file can be read between the two batches.
            String output = proxy.send("ping 127.0.0.1", "join Steve 127.0.0.1", "ggroup create VIP",
                    "ggroup permission vip add Fly.Use", "ggroup permission vip list", "ggroup add Steve vip", "ggroup add Alex vip",
                    "ggroup info Steve", "ggroup info Alex", "ggroup list").await("Groups list\n- default\n- admin\n- vip");
            assertHas(output, "Role with name: vip has been created", "- bungeecord.command.server\n- fly.use",
                    "Group: vip added to player Steve!", "Group: vip added to player Alex!",
                    "Player Steve groups!\n- default\n- vip", "Player Alex groups!\n- vip");
            Configuration config = proxyConfig(folder);
            // Read straight from the saved file, so the check passes only if every change was
            // written to disk and not just held in memory.
            assertEquals(Arrays.asList("bungeecord.command.server", "fly.use"), config.getStringList("permissions.vip"));
            assertEquals(Arrays.asList("default", "vip"), config.getStringList("groups.Steve"));
            assertEquals(Arrays.asList("vip"), config.getStringList("groups.Alex"));

            output = proxy.send("ggroup permission vip remove fly.use", "ggroup remove Steve vip", "ggroup delete vip").stop();
            assertHas(output, "The fly.use permission for group vip has been removed!", "Group: vip removed from player Steve!",
                    "Role with name: vip has been deleted");
            config = proxyConfig(folder);
            // After the delete, the permissions entry for vip is gone entirely, not left as an
            // empty list.
            assertNull(config.get("permissions.vip"));
            assertEquals(Arrays.asList("default"), config.getStringList("groups.Steve"));
            // Deleting vip also strips it from Alex, who never joined, leaving him an empty list.
            assertEquals(Arrays.asList(), config.getStringList("groups.Alex"));
        }
    }

    @Test
    void groupCommandsRefuseWhatIsThereOrMissing(@TempDir Path folder) throws Exception {
        try (StandIn proxy = new StandIn(folder, StandIn.NO_RCON)) {
            // admin already exists because the proxy writes its default config, holding default
            // and admin, when none is present. That is also why admin already has
            // bungeecord.command.end. A bare ggroup prints the usage lines.
            String output = proxy.send("ggroup create admin", "ggroup delete nope", "ggroup permission nope list",
                    "ggroup permission admin add bungeecord.command.end", "ggroup permission admin remove fly.use",
                    "ggroup add Alex nope", "ggroup remove Alex admin", "ggroup info Ghost", "ggroup").stop();
            assertHas(output, "A group with this name already exists!", "A group with this name does not exists!",
                    "This group does not exist", "Group: admin have permission: bungeecord.command.end!",
                    "Group: admin dont have permission: fly.use!", "This group does no exists!",
                    "An error occured, the player already has this group!", "This player does not exist!",
                    "/ggroup info [player] - show player group!");
        }
    }

    private static Configuration proxyConfig(Path folder) throws Exception {
        // This is the proxy's file, in its working folder, and not the plug-in's config under
        // plugins/BungeeTools.
        return ConfigurationProvider.getProvider(YamlConfiguration.class).load(folder.resolve("config.yml").toFile());
    }
}
