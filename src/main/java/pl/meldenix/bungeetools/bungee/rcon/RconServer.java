/*
 * Runs a Netty TCP server for RCON. bind gives each accepted connection a pipeline with a decoder
 * that cuts frames by their length prefix, followed by a fresh RconHandler sharing this server's
 * proxy and password. Both event loop groups have one thread. shutdown closes the bound channel,
 * then stops both groups and waits for each.
 */
package pl.meldenix.bungeetools.bungee.rcon;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.net.SocketAddress;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

import lombok.Getter;

import net.md_5.bungee.api.ProxyServer;

/**
 * Remote console speaking the RCON protocol of Minecraft servers
 */
public class RconServer {

    @Getter
    private final ProxyServer server;
    @Getter
    private final String password;
    /**
     * The boss group accepts connections, and the worker group runs the I/O and handlers of every
     * connection on its single thread.
     */
    private final EventLoopGroup bossGroup = new NioEventLoopGroup(1);
    private final EventLoopGroup workerGroup = new NioEventLoopGroup(1);
    private Channel channel;

    public RconServer(ProxyServer server, String password) {
        this.server = server;
        this.password = password;
    }

    public ChannelFuture bind(SocketAddress address) {
        ChannelFuture future = new ServerBootstrap()
                .group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    // Frames longer than 4096 bytes fail the decoder at once, and the four length
                    // bytes are stripped before RconHandler reads the id.
                    @Override
                    protected void initChannel(SocketChannel socketChannel) {
                        // Every packet starts with the little-endian length of the rest
                        socketChannel.pipeline().addLast(new LengthFieldBasedFrameDecoder(ByteOrder.LITTLE_ENDIAN, 4096, 0, 4, 0, 4, true),
                                new RconHandler(RconServer.this));
                    }
                })
                .bind(address);
        // Stored before the bind completes so shutdown can close it; calling shutdown before bind
        // just skips the close.
        channel = future.channel();
        return future;
    }

    public void shutdown() {
        if (channel != null) {
            // Closing the listening channel first stops new connections before the event loops are
            // shut down.
            channel.close().awaitUninterruptibly();
        }
        bossGroup.shutdownGracefully(0, 2, TimeUnit.SECONDS).awaitUninterruptibly();
        workerGroup.shutdownGracefully(0, 2, TimeUnit.SECONDS).awaitUninterruptibly();
    }
}
