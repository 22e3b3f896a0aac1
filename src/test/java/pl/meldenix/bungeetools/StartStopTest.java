/*
 * Starts the proxy twice. With no plug-in config, the plug-in must write its default config.yml.
 * With a config holding only RCON enabled, it must report that RCON did not start for lack of a
 * password, and fill the missing keys with their defaults.
 */
package pl.meldenix.bungeetools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static pl.meldenix.bungeetools.StandIn.assertHas;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartStopTest {

    @Test
    void copiesTheDefaultConfigFillsMissingKeysAndStopsCleanly(@TempDir Path fresh, @TempDir Path older) throws Exception {
        // null writes no config.yml, so the file read afterwards can only have been written by the
        // plug-in.
        try (StandIn proxy = new StandIn(fresh, null)) {
            String output = proxy.stop();
            assertHas(output, "Ready: 1 plugin(s) enabled", "[lobby] enabled BungeeTools 0.2");
            assertFalse(output.contains("Frim RCON"), output);
        }
        String config = new String(Files.readAllBytes(fresh.resolve("plugins/BungeeTools/config.yml")));
        assertHas(config, "itemshop:", "vip:", "server: lobby", "%player%");

        try (StandIn proxy = new StandIn(older, "config:\n  rcon:\n    enable: true\n")) {
            assertHas(proxy.stop(), "RCON is not started: set rcon.password");
        }
        // The older config held only rcon.enable, so each of these values was added on start or
        // stop.
        config = new String(Files.readAllBytes(older.resolve("plugins/BungeeTools/config.yml")));
        assertHas(config, "enable: false", "time: 30m", "plus: 500", "max-players: 300", "whitelist-ip:");
    }
}
