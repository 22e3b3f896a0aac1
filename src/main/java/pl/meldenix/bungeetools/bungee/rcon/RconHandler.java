/*
 * Serves one RCON connection whose frames arrive without their length prefix: each holds a
 * little-endian request id and type, then a body ending at the first zero byte. A login frame
 * checks the body against the server password and sets loggedIn for the connection. Command frames
 * run only after that and reply with the sender's collected output. Addresses missing from
 * rcon.whitelist-ip are closed once the connection becomes active.
 */
package pl.meldenix.bungeetools.bungee.rcon;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import pl.meldenix.bungeetools.bungee.Bungee;
import pl.meldenix.bungeetools.bungee.configuration.Config;

public class RconHandler extends SimpleChannelInboundHandler<ByteBuf> {

    private static final int TYPE_RESPONSE = 0;
    private static final int TYPE_COMMAND = 2;
    private static final int TYPE_LOGIN = 3;

    private final RconServer rconServer;
    /**
     * Held per connection, since a new handler is built for each channel; a later failed login
     * resets it to false.
     */
    private boolean loggedIn;

    public RconHandler(RconServer rconServer) {
        this.rconServer = rconServer;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        String ip = ((InetSocketAddress) ctx.channel().remoteAddress()).getAddress().getHostAddress();
        if (!Config.getListMap().get("rcon.whitelist-ip").contains(ip)) {
            Bungee.getLog().warning("RCON connection from " + ip + " refused: not on rcon.whitelist-ip");
            ctx.close();
            return;
        }
        super.channelActive(ctx);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, ByteBuf buf) {
        int id = buf.readIntLE();
        int type = buf.readIntLE();
        // Counted from the reader index; -1 when no zero byte follows, and then every remaining
        // byte becomes the body.
        int end = buf.bytesBefore((byte) 0);
        String body = buf.toString(buf.readerIndex(), end < 0 ? buf.readableBytes() : end, StandardCharsets.UTF_8);

        if (type == TYPE_LOGIN) {
            loggedIn = rconServer.getPassword().equals(body);
            // A reply id of -1 tells the client the password was wrong.
            send(ctx, loggedIn ? id : -1, TYPE_COMMAND, "");
        } else if (type == TYPE_COMMAND && loggedIn) {
            RconCommandSender sender = new RconCommandSender();
            if (!rconServer.getServer().getPluginManager().dispatchCommand(sender, body)) {
                sender.sendMessage("Command not found");
            }
            send(ctx, id, TYPE_RESPONSE, sender.getOutput());
        } else {
            // Covers unknown types and commands sent before a successful login, both answered as a
            // failed authentication.
            send(ctx, -1, TYPE_COMMAND, "");
        }
    }

    private void send(ChannelHandlerContext ctx, int id, int type, String body) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length field counts id, type and the two trailing zero bytes, 4 + 4 + 2 = 10 plus
        // the body; the buffer adds the 4-byte field itself. A 5-byte body gives length 15 in a
        // 19-byte buffer.
        ByteBuf out = ctx.alloc().buffer(14 + bytes.length);
        out.writeIntLE(10 + bytes.length).writeIntLE(id).writeIntLE(type).writeBytes(bytes).writeShort(0);
        ctx.writeAndFlush(out);
    }
}
