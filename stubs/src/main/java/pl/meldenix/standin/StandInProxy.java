// Stand-in for the BungeeCord proxy program, which no registry here serves. It does the host's part
// and no more: it loads the plug-ins with the API's own PluginManager, runs one stand-in Bukkit
// server (lobby), and reads console lines; ping, join, send and tab stand for what clients do.
package pl.meldenix.standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class StandInProxy extends ProxyServer {

    private static final File CONFIG = new File("config.yml");
    private static final String DEFAULT_CONFIG = "servers:\n  lobby:\n    address: localhost:25566\n    restricted: false\n"
            + "permissions:\n  default:\n  - bungeecord.command.server\n  - bungeecord.command.list\n"
            + "  admin:\n  - bungeecord.command.alert\n  - bungeecord.command.end\n  - bungeecord.command.reload\n"
            + "groups: {}\n";
    /**
     * The ping starts with a player maximum of 1, unlike BungeeCord, which takes it from its
     * listener config.
     */
    private static final int MAX_PLAYERS = 1;

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager = new PluginManager(this);
    private final Map<String, ProxiedPlayer> players = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    private final Set<String> channels = new HashSet<>();
    private final StandInBukkit lobby = new StandInBukkit();
    private final CommandSender console = sender(CommandSender.class, "CONSOLE", new HashSet<>(), "");
    /**
     * Only isLogCommands answers, with false. Every other ProxyConfig method throws, unlike
     * BungeeCord, which serves its whole config.
     */
    private final ProxyConfig config = stand(ProxyConfig.class, (method, args) -> {
        if (method.equals("isLogCommands")) return false;
        throw new UnsupportedOperationException(method);
    });

    public static void main(String[] arguments) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        if (!CONFIG.exists()) {
            Files.write(CONFIG.toPath(), DEFAULT_CONFIG.getBytes(StandardCharsets.UTF_8));
        }
        StandInProxy proxy = new StandInProxy();
        ProxyServer.setInstance(proxy);
        proxy.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    private void run(BufferedReader input) throws Exception {
        // lobby is the only server. Its sendData hands the bytes straight to the in-process Bukkit
        // side, and any other ServerInfo method throws.
        servers.put("lobby", stand(ServerInfo.class, (method, args) -> {
            if (method.equals("getName")) return "lobby";
            if (method.equals("sendData")) {
                lobby.receive((String) args[0], (byte[]) args[1]);
                return args.length > 2 ? true : null;
            }
            throw new UnsupportedOperationException(method);
        }));
        File plugins = getPluginsFolder();
        plugins.mkdirs();
        lobby.enable(plugins);
        pluginManager.detectPlugins(plugins);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
        System.out.println("Ready: " + pluginManager.getPlugins().size() + " plugin(s) enabled");

        String line;
        while ((line = input.readLine()) != null) {
            System.out.println("> " + line);
            String[] words = line.trim().split(" +");
            if (words[0].equals("ping") && words.length == 2) {
                ping(words[1]);
            } else if (words[0].equals("join") && words.length == 3) {
                join(words[1], words[2]);
            } else if (words[0].equals("send") && words.length > 3 && players.containsKey(words[1])) {
                send(players.get(words[1]), words[2], Arrays.copyOfRange(words, 3, words.length));
            } else if (line.matches(" *tab .*")) {
                List<String> results = new ArrayList<>();
                pluginManager.dispatchCommand(console, line.replaceFirst(" *tab ", ""), results);
                System.out.println("Tab: " + String.join(", ", results));
            } else if (!line.trim().isEmpty() && !pluginManager.dispatchCommand(console, line.trim())) {
                System.out.println("Command not found");
            }
        }
        for (Plugin plugin : pluginManager.getPlugins()) {
            plugin.onDisable();
        }
        lobby.disable();
        System.out.println("Stopped");
    }

    private void ping(String ip) throws IOException {
        ServerPing response = new ServerPing(new ServerPing.Protocol(getName() + " " + getGameVersion(), getProtocolVersion()),
                new ServerPing.Players(MAX_PLAYERS, getOnlineCount(), null), new TextComponent("Another Bungee server"), (Favicon) null);
        response = pluginManager.callEvent(new ProxyPingEvent(connection(null, ip), response, (result, error) -> { })).getResponse();
        System.out.println("Ping description: " + strip(response.getDescriptionComponent().toLegacyText()));
        System.out.println("Ping version: " + strip(response.getVersion().getName()) + " (protocol " + response.getVersion().getProtocol() + ")");
        System.out.println("Ping players: " + response.getPlayers().getOnline() + "/" + response.getPlayers().getMax());
        for (ServerPing.PlayerInfo info : response.getPlayers().getSample() == null ? new ServerPing.PlayerInfo[0] : response.getPlayers().getSample()) {
            System.out.println("Ping sample: " + strip(info.getName()));
        }
        System.out.println("Ping favicon: " + (response.getFaviconObject() != null ? "set" : "none"));
    }

    private void join(String name, String ip) throws IOException {
        PreLoginEvent event = pluginManager.callEvent(new PreLoginEvent(connection(name, ip), (result, error) -> { }));
        if (event.isCancelled()) {
            System.out.println("Refused " + name + ": " + strip(BaseComponent.toLegacyText(event.getCancelReasonComponents())));
            return;
        }
        Set<String> groups = new LinkedHashSet<>(ConfigurationProvider.getProvider(YamlConfiguration.class).load(CONFIG).getStringList("groups." + name));
        groups.add("default");
        players.put(name, sender(ProxiedPlayer.class, name, groups, "[to " + name + "] "));
        System.out.println(name + " joined with groups " + groups);
    }

    // A player's client sends a plug-in message (each word written as UTF); the proxy passes it on to lobby unless cancelled
    private void send(ProxiedPlayer player, String channel, String[] words) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        for (String word : words) {
            data.writeUTF(word);
        }
        if (pluginManager.callEvent(new PluginMessageEvent(player, null, channel, bytes.toByteArray())).isCancelled()) {
            System.out.println("Not passed on: " + channel + " from " + player.getName());
            return;
        }
        lobby.receive(channel, bytes.toByteArray());
    }

    private PendingConnection connection(String name, String ip) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(ip), 50000);
        return stand(PendingConnection.class, (method, args) -> {
            if (method.equals("getAddress") || method.equals("getSocketAddress")) return address;
            if (method.equals("getName")) return name;
            if (method.equals("getVersion")) return getProtocolVersion();
            throw new UnsupportedOperationException(method);
        });
    }

    // The console (every permission) and players: messages are printed without colour codes
    private <T extends CommandSender> T sender(Class<T> type, String name, Set<String> groups, String prefix) {
        return stand(type, (method, args) -> {
            switch (method) {
                case "getName":
                    return name;
                case "getGroups":
                    return Collections.unmodifiableSet(groups);
                case "addGroups":
                    groups.addAll(Arrays.asList((String[]) args[0]));
                    return null;
                case "removeGroups":
                    groups.removeAll(Arrays.asList((String[]) args[0]));
                    return null;
                case "hasPermission":
                    // Only the console has every permission. A player's hasPermission throws,
                    // unlike BungeeCord, which checks the player's permissions.
                    if (type == CommandSender.class) return true;
                    break;
                case "sendMessage":
                case "sendMessages":
                    StringBuilder text = new StringBuilder();
                    for (Object arg : args) {
                        if (arg instanceof BaseComponent) text.append(((BaseComponent) arg).toLegacyText());
                        if (arg instanceof BaseComponent[]) text.append(BaseComponent.toLegacyText((BaseComponent[]) arg));
                        if (arg instanceof String) text.append(arg);
                        if (arg instanceof String[]) text.append(String.join("\n", (String[]) arg));
                    }
                    System.out.println(prefix + strip(text.toString()));
                    return null;
                default:
            }
            throw new UnsupportedOperationException(method);
        });
    }

    interface Handler {
        Object handle(String method, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T stand(Class<T> type, Handler handler) {
        return (T) Proxy.newProxyInstance(StandInProxy.class.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return type.getSimpleName();
                default:
                    return handler.handle(method.getName(), args == null ? new Object[0] : args);
            }
        });
    }

    private static String strip(String text) {
        return ChatColor.stripColor(text);
    }

    @Override
    public String getName() {
        return "BungeeCord";
    }

    @Override
    public String getVersion() {
        // A fixed text, unlike BungeeCord, which reports its build version.
        return "stand-in";
    }

    @Override
    public String getTranslation(String name, Object... args) {
        // Only no_permission is translated; any other key comes back as itself, unlike BungeeCord,
        // which looks it up in its messages.
        return name.equals("no_permission") ? ChatColor.RED + "You do not have permission to execute this command!" : name;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return players.get(name);
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        // Throws, unlike BungeeCord, which returns the player with that UUID or null.
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return Collections.unmodifiableMap(servers);
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return servers.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stop() {
        // Throws instead of shutting down; this proxy ends only when its console input ends.
        throw new UnsupportedOperationException();
    }

    @Override
    public void stop(String reason) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerChannel(String channel) {
        channels.add(channel);
    }

    @Override
    public void unregisterChannel(String channel) {
        channels.remove(channel);
    }

    @Override
    public Collection<String> getChannels() {
        return Collections.unmodifiableCollection(channels);
    }

    @Override
    public String getGameVersion() {
        return "1.8.x-1.16.x";
    }

    @Override
    public int getProtocolVersion() {
        return 754;
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public File getPluginsFolder() {
        return new File("plugins");
    }

    @Override
    public TaskScheduler getScheduler() {
        // Throws, unlike BungeeCord, which returns a working scheduler.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getOnlineCount() {
        return players.size();
    }

    @Override
    public void broadcast(String message) {
        broadcast(TextComponent.fromLegacyText(message));
    }

    @Override
    public void broadcast(BaseComponent... message) {
        System.out.println("Broadcast: " + strip(BaseComponent.toLegacyText(message)));
        players.values().forEach(player -> player.sendMessage(message));
    }

    @Override
    public void broadcast(BaseComponent message) {
        broadcast(new BaseComponent[]{message});
    }

    @Override
    public Collection<String> getDisabledCommands() {
        // Always empty, unlike BungeeCord, which takes disabled commands from its config.
        return Collections.emptyList();
    }

    @Override
    public ProxyConfig getConfig() {
        return config;
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String partialName) {
        // Throws, unlike BungeeCord, which returns the players whose names match.
        throw new UnsupportedOperationException();
    }

    @Override
    public Title createTitle() {
        throw new UnsupportedOperationException();
    }
}
