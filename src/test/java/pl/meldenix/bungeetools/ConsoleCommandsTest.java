/*
 * Drives the BungeeTools console commands end to end. Each test starts a StandIn proxy in its own
 * temporary folder with a given config.yml, types console lines into it, and searches the
 * collected output for the expected texts. The ping and join lines are handled by the proxy itself
 * and create a connected player, which ais, send and tab completion need. stop() closes the input,
 * so the proxy disables its plug-ins before the output is searched. await() is used where the
 * process must keep running between steps.
 */
package pl.meldenix.bungeetools;

import static pl.meldenix.bungeetools.StandIn.assertHas;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConsoleCommandsTest {

    /**
     * Three steps under offer id vip: one runs on the proxy and two run on backends. lobby is the
     * only server the proxy knows, so step 3, aimed at nether, cannot run and is reported as
     * offline.
     */
    private static final String OFFERS = StandIn.NO_RCON + "  itemshop:\n"
            + "    vip:\n      1:\n        server: proxy\n        command: gbc proxy Thanks %player%\n"
            + "      2:\n        server: lobby\n        command: give %player% diamond\n"
            + "      3:\n        server: nether\n        command: give %player% lava\n";

    @Test
    void bungeeToolsShowsTheVersionAndReloadPicksUpNewOffers(@TempDir Path folder) throws Exception {
        try (StandIn proxy = new StandIn(folder, StandIn.NO_RCON)) {
            // The ping comes before the join because the anti-bot check refuses an address that
            // has not pinged. await, not stop, keeps the process alive so the config can be
            // rewritten.
            proxy.send("bgt", "ping 127.0.0.1", "join Steve 127.0.0.1").await("Steve joined");
            // The plug-in config is replaced while the proxy runs. The first 'ais Steve gift' must
            // fail against the old offers, and the second, after 'bgt reload', must broadcast the
            // new gift command.
            Files.write(folder.resolve("plugins/BungeeTools/config.yml"),
                    (StandIn.NO_RCON + "  itemshop:\n    gift:\n      1:\n        server: proxy\n        command: gbc proxy Gift for %player%\n").getBytes());
            String output = proxy.send("ais Steve gift", "bgt reload", "ais Steve gift").stop();
            assertHas(output, "Meldenix-BungeeTools created by MeldenixTeam version: 0.2!", "Offer with this id does not exist!",
                    "Reload complete!", "Broadcast: Gift for Steve");
        }
    }

    @Test
    void adminItemShopRunsProxyAndBackendCommandsAndItsErrors(@TempDir Path folder) throws Exception {
        try (StandIn proxy = new StandIn(folder, OFFERS)) {
            // 'ais Steve' lacks the offer id, 'ais Ghost vip' names an absent player and 'ais
            // Steve nope' an unknown offer; each gives its own error line. The last line is a
            // plug-in message on a namespace:command channel, and it must be cancelled instead of
            // reaching lobby.
            String output = proxy.send("ping 127.0.0.1", "join Steve 127.0.0.1", "ais Steve vip",
                    "ais Steve", "ais Ghost vip", "ais Steve nope", "send Steve namespace:command use:command list").stop();
            assertHas(output, "Broadcast: Thanks Steve", "[lobby] console ran: give Steve diamond",
                    "Server nether is offline. 1 command not used!", "The player has correctly purchased the service",
                    "Error! Please type arguments! /ais <name> <offer-id>", "Error! This player is offline!",
                    "Error! Offer with this id does not exist!", "Not passed on: namespace:command from Steve");
        }
    }

    @Test
    void broadcastReachesTheProxyOrTheListedServersAndItsErrors(@TempDir Path folder) throws Exception {
        try (StandIn proxy = new StandIn(folder, StandIn.NO_RCON)) {
            String output = proxy.send("gbc proxy &cHi all", "gbc lobby &aHello", "gbc nether,lobby &bBoth",
                    "gbc", "gbc lobby", "gbc nether Hi", "ping 127.0.0.1", "join Steve 127.0.0.1", "send Steve namespace:message broadcast Hi").stop();
            assertHas(output, "Broadcast: Hi all", "[lobby] broadcast: \u00a7aHello", "[lobby] broadcast: \u00a7bBoth",
                    "Please type a for servers", "Please type a message", "No such servers were found",
                    "Not passed on: namespace:message from Steve");
        }
    }

    @Test
    void pluginsAndVersionListTheProxysPlugins(@TempDir Path folder) throws Exception {
        try (StandIn proxy = new StandIn(folder, StandIn.NO_RCON)) {
            String output = proxy.send("gplugins", "gversion", "gversion BungeeTools", "gversion Nope").stop();
            assertHas(output, "Proxy Plugins (1): BungeeTools", "This server is running BungeeCord version",
                    "BungeeTools version 0.2", "Author: MeldenixTeam", "This proxy nis not running any plugin by that name.");
        }
    }

    @Test
    void tabCompletesPlayersOffersAndSubCommands(@TempDir Path folder) throws Exception {
        try (StandIn proxy = new StandIn(folder, OFFERS)) {
            // Each tab line is a completion request, whose suggestions the proxy prints joined by
            // ", ". Every expected text ends with a newline, so a longer list with the same start
            // would not match.
            String output = proxy.send("ping 127.0.0.1", "join Steve 127.0.0.1", "tab ais St", "tab ais Steve v",
                    "tab bgt re", "tab gversion Bu", "tab ggroup ", "tab ggroup delete ").stop();
            assertHas(output, "Tab: Steve\n", "Tab: vip\n", "Tab: reload\n", "Tab: BungeeTools\n",
                    "Tab: list, create, delete, permission, add, remove, info\n", "Tab: default, admin\n");
        }
    }
}
