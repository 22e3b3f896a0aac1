package pl.meldenix.bungeetools;

import static pl.meldenix.bungeetools.StandIn.assertHas;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartStopTest {

    @Test
    void copiesTheDefaultConfigFillsMissingKeysAndStopsCleanly(@TempDir Path fresh, @TempDir Path older) throws Exception {
        try (StandIn proxy = new StandIn(fresh, null)) {
            assertHas(proxy.stop(), "Ready: 1 plugin(s) enabled", "[lobby] enabled BungeeTools 0.2", "Trying to stop RCON listener");
        }
        String config = new String(Files.readAllBytes(fresh.resolve("plugins/BungeeTools/config.yml")));
        assertHas(config, "itemshop:", "vip:", "server: lobby", "%player%");

        try (StandIn proxy = new StandIn(older, StandIn.NO_RCON)) {
            proxy.stop();
        }
        config = new String(Files.readAllBytes(older.resolve("plugins/BungeeTools/config.yml")));
        assertHas(config, "enable: false", "time: 30m", "plus: 500", "max-players: 300", "whitelist-ip:");
    }
}
