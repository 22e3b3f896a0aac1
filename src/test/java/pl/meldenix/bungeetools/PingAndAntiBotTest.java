/*
 * Checks what the plug-in does to server list pings and to logins, driven by ping and join lines
 * sent to a running proxy.
 */
package pl.meldenix.bungeetools;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.meldenix.bungeetools.StandIn.assertHas;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PingAndAntiBotTest {

    @Test
    void pingShowsTheMotdWithFakePlayersAndExtraSlots(@TempDir Path folder) throws Exception {
        // An empty 64 by 64 PNG in the working folder, so the ping's favicon must be reported as
        // set.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", folder.resolve("server-icon.png").toFile());
        String config = StandIn.NO_RCON + "  fake-players:\n    enable: true\n    plus: 100\n  slots:\n    plus-max: 10\n";
        try (StandIn proxy = new StandIn(folder, config)) {
            // The player line must change from 0/10 with nobody online to 4/14 after two joins.
            String output = proxy.send("ping 127.0.0.1", "join Steve 127.0.0.1", "join Alex 127.0.0.1", "ping 127.0.0.1").stop();
            assertHas(output, "Ping description: Your server IP!\n      Sky-Block", "Ping version: Players: 0/10 (protocol 1)",
                    "Ping sample: Discord: http://chat.example/invite", "Ping version: Players: 4/14 (protocol 1)", "Ping favicon: set");
        }
    }

    @Test
    void antiBotLetsInOnlyAddressesThatPingedWithinTheTime(@TempDir Path folder) throws Exception {
        try (StandIn proxy = new StandIn(folder, StandIn.NO_RCON + "  anti-bot:\n    time: 2s\n")) {
            String output = proxy.send("join Steve 127.0.0.7", "ping 127.0.0.7", "join Steve 127.0.0.7").await("Steve joined");
            assertHas(output, "Refused Steve: apsBungeeTools\nTo connect to this server you need to add it to the server list");
            // This waits past the configured 2s, so the earlier ping no longer counts and Alex is
            // refused.
            Thread.sleep(2500);
            output = proxy.send("join Alex 127.0.0.7").stop();
            assertTrue(output.contains("Refused Alex: apsBungeeTools"), output);
        }
    }
}
