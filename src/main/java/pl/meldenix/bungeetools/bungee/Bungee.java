/*
 * Proxy-side entry point that wires the plugin together and shares state through a static
 * instance. onLoad publishes the instance, reads the configuration, loads the optional server icon
 * and loads role data. onEnable then registers listeners and commands, starts the optional RCON
 * listener and creates the two plugin message channels. The channel constructors and the commands
 * reach the plugin through getBungee and getPluginManager, so they rely on onLoad having run
 * first. onDisable clears the instance and stops RCON.
 */
package pl.meldenix.bungeetools.bungee;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

import pl.meldenix.bungeetools.bungee.channels.CommandChannel;
import pl.meldenix.bungeetools.bungee.channels.MessageChannel;
import pl.meldenix.bungeetools.bungee.commands.AdminItemShopCommand;
import pl.meldenix.bungeetools.bungee.commands.BroadcastCommand;
import pl.meldenix.bungeetools.bungee.commands.BungeeToolsCommand;
import pl.meldenix.bungeetools.bungee.commands.ProxyPluginsCommand;
import pl.meldenix.bungeetools.bungee.commands.RoleCommand;
import pl.meldenix.bungeetools.bungee.commands.VersionCommand;
import pl.meldenix.bungeetools.bungee.configuration.Config;
import pl.meldenix.bungeetools.bungee.listeners.PreLoginListener;
import pl.meldenix.bungeetools.bungee.listeners.ProxyPingListener;
import pl.meldenix.bungeetools.bungee.rcon.RconServer;
import pl.meldenix.bungeetools.bungee.storage.RoleStorage;

public class Bungee extends Plugin {

    /**
     * Set by swapInstance; null before onLoad and after onDisable.
     */
    private static Bungee bungee;
    private static String version = "0.2";
    private PluginManager pluginManager;
    private RconServer rconServer;
    /**
     * Taken from the proxy when this class is first loaded, so the proxy instance must already
     * exist at that point.
     */
    private static Logger logger = ProxyServer.getInstance().getLogger();
    private CommandChannel commandChannel;
    private MessageChannel messageChannel;
    private Favicon favicon;

    @Override
    public void onLoad() {
        // Must run before anything that calls getBungee, since the channels, commands and storage
        // code reach the plugin through it.
        swapInstance();
        pluginManager = getProxy().getPluginManager();
        Config.load();
        loadIcon(); // Load ICON!

        RoleStorage.load();
    }

    @Override
    public void onEnable() {
        loadOthers();
        runRcon();
        // Created after loadOthers; the commands look the channels up only when executed, so they
        // can be registered first. These names must match the ones on the server side.
        commandChannel = new CommandChannel("namespace:command");
        messageChannel = new MessageChannel("namespace:message");
    }

    @Override
    public void onDisable() {
        swapInstance();
        shutdownRcon();
    }

    public void loadOthers() {
        registerListeners(new ProxyPingListener(), new PreLoginListener());
        registerCommands(new BungeeToolsCommand(), new AdminItemShopCommand(), new ProxyPluginsCommand(), new VersionCommand(),
                new BroadcastCommand(), new RoleCommand());
    }

    public void registerCommands(Command... commands) {
        Arrays.asList(commands).forEach(command -> {
            getPluginManager().registerCommand(this, command);
        });
    }

    public void registerListeners(Listener... listeners) {
        Arrays.stream(listeners).forEach(listener -> {
            getPluginManager().registerListener(this, listener);
        });
    }

    public void runRcon() {
        // RCON starts only when "rcon.enable" is true and "rcon.password" is non-empty; otherwise
        // rconServer stays null and shutdownRcon does nothing.
        if (Config.getBooleanMap().get("rcon.enable")) {
            if (Config.getStringMap().get("rcon.password").isEmpty()) {
                logger.warning("RCON is not started: set rcon.password in config.yml");
                return;
            }
            // Only a port is given, so the listener binds to the wildcard address on every local
            // interface.
            SocketAddress address = new InetSocketAddress(Config.getIntegerMap().get("rcon.port"));
            rconServer = new RconServer(getProxy(), Config.getStringMap().get("rcon.password"));
            logger.log(Level.INFO, "Frim RCON to address: "+address+"");
            ChannelFuture future = getRconServer().bind(address);
            // Blocks until the bind attempt finishes. An inactive channel means the bind failed,
            // which is logged, but rconServer stays set.
            Channel channel = future.awaitUninterruptibly().channel();
            if (!channel.isActive()) {
                logger.warning("Failed to frim port. Address already in use?");
            }
        }
    }

    public void shutdownRcon() {
        if (getRconServer() != null) {
            logger.log(Level.INFO, "Trying to stop RCON listener");
            getRconServer().shutdown();
        }
    }

    public static String getVersion() {
        return version;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Toggles rather than sets: the first call publishes this plugin and the next clears it,
     * matching the onLoad/onDisable pair.
     */
    private void swapInstance() {
        if (bungee == null) {
            bungee = this;
        } else {
            bungee = null;
        }
    }

    /**
     * Returns whether a favicon is available. "icon" holds a file path, and a missing key or
     * "none" disables the icon. A loaded favicon is cached and reused on later calls. A missing
     * file, or an image that cannot be read or converted, leaves it null and prints the error.
     */
    public boolean loadIcon() {
        if (Config.getStringMap().get("icon") == null || Config.getStringMap().get("icon").equalsIgnoreCase("none")) {
            return false;
        }
        if (favicon == null) {
            try {
                File file = new File(Config.getStringMap().get("icon"));
                if (file.exists()) {
                    favicon = Favicon.create(ImageIO.read(file));
                }
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return favicon != null;
    }

    public Favicon getFavicon() {
        return favicon;
    }

    public static Logger getLog() {
        return logger;
    }

    public static Bungee getBungee() {
        return bungee;
    }

    public RconServer getRconServer() {
        return rconServer;
    }

    public CommandChannel getCommandChannel() {
        return commandChannel;
    }

    public MessageChannel getMessageChannel() {
        return messageChannel;
    }
}
