/*
 * Speaks the little-endian RCON packet format over TCP to the listener that opens in the proxy
 * process. A login with the configured password must come first, and commands then run on the
 * proxy console. A connection from an address outside the whitelist is closed without any reply.
 */
package pl.meldenix.bungeetools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RconTest {

    @Test
    void rconRunsCommandsAfterLoginOnlyFromTheWhitelist(@TempDir Path folder) throws Exception {
        // Binding port 0 and closing the socket yields a port that was free a moment ago, which
        // goes into the config.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String config = "config:\n  rcon:\n    enable: true\n    port: " + port + "\n    password: secret\n    whitelist-ip:\n    - 127.0.0.1\n";
        try (StandIn proxy = new StandIn(folder, config)) {
            // Ready is printed only after the plug-ins are enabled, so the listener should be open
            // before the connect.
            proxy.await("Ready");
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            try (Socket socket = new Socket(loopback, port, loopback, 0)) {
                socket.setSoTimeout(10000);
                // Type 3 is a login and type 2 a command. Before a successful login, and after a
                // wrong password, the reply has id -1 and type 2. The right password echoes the
                // request id, and command output comes back with type 0.
                assertEquals("-1 2 ", exchange(socket, 4, 2, "gplugins"));
                assertEquals("-1 2 ", exchange(socket, 5, 3, "wrong"));
                assertEquals("6 2 ", exchange(socket, 6, 3, "secret"));
                assertEquals("7 0 Proxy Plugins (1): BungeeTools\n", exchange(socket, 7, 2, "gplugins"));
                assertEquals("8 0 Command not found\n", exchange(socket, 8, 2, "nope"));
            }
            try (Socket socket = new Socket(loopback, port, InetAddress.getByName("127.0.0.2"), 0)) {
                socket.setSoTimeout(10000);
                assertEquals(-1, socket.getInputStream().read());
            }
            StandIn.assertHas(proxy.stop(), "Trying to stop RCON listener");
        }
    }

    private static String exchange(Socket socket, int id, int type, String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        // The length field counts id, type, body and the two trailing zero bytes, which is 10 plus
        // the body. For 'gplugins' (8 bytes), the buffer is 22 bytes with a length of 18.
        out.write(ByteBuffer.allocate(14 + bytes.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(10 + bytes.length).putInt(id).putInt(type).put(bytes).putShort((short) 0).array());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] header = new byte[4];
        in.readFully(header);
        // The reply's length field is read first, then exactly that many bytes. The body is what
        // lies between the 8 bytes of id and type and the 2 trailing bytes.
        byte[] packet = new byte[ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt()];
        in.readFully(packet);
        ByteBuffer answer = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        return answer.getInt() + " " + answer.getInt() + " " + new String(packet, 8, packet.length - 10, StandardCharsets.UTF_8);
    }
}
