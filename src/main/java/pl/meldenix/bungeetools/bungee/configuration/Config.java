/*
 * Keeps the plugin's settings in five static maps split by value type, keyed by paths such as
 * motd.enable, without the config. prefix used in the file. The static block seeds the maps with
 * defaults. load() then makes sure the plugin's config.yml exists, adds any missing keys to the
 * file and saves it, and finally overwrites the map entries with the file's values and passes
 * item-shop offers to OfferStorage. The maps are handed out directly, so every reader works on the
 * same mutable state.
 */
package pl.meldenix.bungeetools.bungee.configuration;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import pl.meldenix.bungeetools.bungee.Bungee;
import pl.meldenix.bungeetools.bungee.storage.OfferStorage;

public class Config {

    /**
     * Set by loadFile, and null until that has run.
     */
    private static File file;

    /**
     * Each typed map is filled with defaults below, then replaced key by key by loadConfig.
     */
    private static Map<String, String> stringMap = new HashMap<>();
    private static Map<String, Integer> integerMap = new HashMap<>();
    private static Map<String, Boolean> booleanMap = new HashMap<>();
    private static Map<String, List<String>> listMap = new HashMap<>();
    private static Map<String, Double> doubleMap = new HashMap<>();

    static {

        // checkConfig writes its own literal defaults into the file, so these in-memory values are
        // what callers see only before loadConfig runs.
        booleanMap.put("motd.enable", true);
        listMap.put("motd.description", Arrays.asList("&6Aps-BungeeTolls", "&bSkyblock 1.16.2"));
        stringMap.put("motd.players", "&7Players: &6%players%/%maxplayers%");
        listMap.put("motd.info", Arrays.asList("&6Discord: &bhttp://chat.example/invite"));
        integerMap.put("motd.protocol-version", 1);
        stringMap.put("icon", "sever-icon.png");
        booleanMap.put("fake-players.enable", true);
        doubleMap.put("fake-players.plus", 500.0);
        integerMap.put("slots.max-players", 300);
        integerMap.put("slots.plus-max", 0);
        booleanMap.put("anti-bot.enable", true);
        stringMap.put("anti-bot.time", "30m");
        listMap.put("anti-bot.kick-message", Lists.newArrayList("&9apsBungeeTools", "&cTo connect to this server you need to add it to the server list and then refresh the server list!"));
        booleanMap.put("rcon.enable", false);
        integerMap.put("rcon.port", 25575);
        stringMap.put("rcon.password", "");
        listMap.put("rcon.whitelist-ip", Lists.newArrayList("127.0.0.1"));
    }


    /**
     * The order matters: loadFile creates the data folder and the file, checkConfig needs that
     * file to read and complete, and loadConfig needs the completed keys.
     */
    public static void load() {
        loadFile();
        checkConfig();
        loadConfig();
    }

    // Fills in any missing keys of the plugin config with default values
    public static void checkConfig() {
        try {
            Configuration configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(Bungee.getBungee().getDataFolder(), "config.yml"));
            // Every setting sits under a top-level config section in the file, so each path gets
            // this prefix.
            String c = "config.";
            // A key is written only when absent, so values an admin has set, including false or 0,
            // are kept.
            if(configuration.get(c + "motd.enable") == null) {
                configuration.set(c + "motd.enable", true);
            }
            if(configuration.get(c + "motd.description") == null) {
                configuration.set(c + "motd.description", Lists.newArrayList("&7Your server IP!", "      &bSky-Block"));
            }
            if(configuration.get(c + "motd.players") == null) {
                configuration.set(c + "motd.players", "&7Players: &6%players%/%maxplayers%");
            }
            if(configuration.get(c + "motd.info") == null) {
                configuration.set(c + "motd.info", Lists.newArrayList("&6Discord: &bhttp://chat.example/invite"));
            }
            if(configuration.get(c + "motd.protocol-version") == null) {
                configuration.set(c + "motd.protocol-version", 1);
            }
            if(configuration.get(c + "icon") == null) {
                configuration.set(c + "icon", "server-icon.png");
            }
            if(configuration.get(c + "fake-players.enable") == null) {
                configuration.set(c + "fake-players.enable", false);
            }
            if(configuration.get(c + "fake-players.plus") == null) {
                configuration.set(c + "fake-players.plus", 500);
            }
            if(configuration.get(c + "slots.max-players") == null) {
                configuration.set(c + "slots.max-players", 300);
            }
            if(configuration.get(c + "slots.plus-max") == null) {
                configuration.set(c + "slots.plus-max", 0);
            }
            if(configuration.get(c + "anti-bot.enable") == null) {
                configuration.set(c + "anti-bot.enable", true);
            }
            if(configuration.get(c + "anti-bot.time") == null) {
                configuration.set(c + "anti-bot.time", "30m");
            }
            if(configuration.get(c + "anti-bot.kick-message") == null) {
                configuration.set(c + "anti-bot.kick-message", Lists.newArrayList("&9apsBungeeTools", "&cTo connect to this server you need to add it to the server list and then refresh the server list!"));
            }
            if(configuration.get(c + "rcon.enable") == null) {
                configuration.set(c + "rcon.enable", false);
            }
            if(configuration.get(c + "rcon.port") == null) {
                configuration.set(c + "rcon.port", 25575);
            }
            if(configuration.get(c + "rcon.password") == null) {
                configuration.set(c + "rcon.password", "");
            }
            if(configuration.get(c + "rcon.whitelist-ip") == null) {
                configuration.set(c + "rcon.whitelist-ip", Lists.newArrayList("127.0.0.1"));
            }

            // The file is rewritten on every call, even when no key was added.
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, new File(Bungee.getBungee().getDataFolder(), "config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file is read again rather than reusing checkConfig's Configuration, so this sees the
     * saved, completed result.
     */
    public static void loadConfig() {
        try {
            Configuration configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(Bungee.getBungee().getDataFolder(), "config.yml"));
            // Map keys drop the config. prefix, so config.motd.enable is stored as motd.enable.
            getBooleanMap().put("motd.enable", configuration.getBoolean("config.motd.enable"));
            getListMap().put("motd.description", configuration.getStringList("config.motd.description"));
            getStringMap().put("motd.players", configuration.getString("config.motd.players"));
            getListMap().put("motd.info", configuration.getStringList("config.motd.info"));
            getIntegerMap().put("motd.protocol-version", configuration.getInt("config.motd.protocol-version"));
            getStringMap().put("icon", configuration.getString("config.icon"));
            getBooleanMap().put("fake-players.enable", configuration.getBoolean("config.fake-players.enable"));
            // Read as a double, so a whole number such as 500 in the file becomes 500.0.
            getDoubleMap().put("fake-players.plus", configuration.getDouble("config.fake-players.plus"));
            getIntegerMap().put("slots.max-players", configuration.getInt("config.slots.max-players"));
            getIntegerMap().put("slots.plus-max", configuration.getInt("config.slots.plus-max"));
            getBooleanMap().put("anti-bot.enable", configuration.getBoolean("config.anti-bot.enable"));
            getStringMap().put("anti-bot.time", configuration.getString("config.anti-bot.time"));
            getListMap().put("anti-bot.kick-message", configuration.getStringList("config.anti-bot.kick-message"));
            getBooleanMap().put("rcon.enable", configuration.getBoolean("config.rcon.enable"));
            getIntegerMap().put("rcon.port", configuration.getInt("config.rcon.port"));
            getStringMap().put("rcon.password", configuration.getString("config.rcon.password"));
            getListMap().put("rcon.whitelist-ip", configuration.getStringList("config.rcon.whitelist-ip"));



            // Each offer groups its commands by the target server
            for (String ID : configuration.getSection("config.itemshop").getKeys()) {
                // The expected layout is config.itemshop.<offer>.<entry>.command and .server.
                // Example: entries 1 (lobby, a), 2 (survival, b) and 3 (lobby, c) give {lobby=[a,
                // c], survival=[b]}; the linked map keeps servers in first-seen order, and each
                // list keeps the entries' order.
                Map<String, List<String>> map = new LinkedHashMap<>();

                for (String cmdID : configuration.getSection("config.itemshop." + ID + "").getKeys()) {
                    String command = configuration.getString("config.itemshop." + ID + "." + cmdID + ".command");
                    String server = configuration.getString("config.itemshop." + ID + "." + cmdID + ".server");
                    // The first command for a server starts a new mutable list, and later commands
                    // for that server are appended to it.
                    if (!map.containsKey(server)) map.put(server, Lists.newArrayList(command));
                    else {
                        List<String> list = map.get(server);
                        list.add(command);
                        map.put(server, list);
                    }
                }
                // Each itemshop key becomes one call to OfferStorage.createOffer, with its
                // server-to-commands map.
                OfferStorage.createOffer(ID, map);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the data folder if needed and, when config.yml is missing, copies the bundled
     * config.yml resource into it; an existing file is never overwritten.
     */
    public static void loadFile() {
        if (!Bungee.getBungee().getDataFolder().exists()) {
            Bungee.getBungee().getDataFolder().mkdir();
        }
        file = new File(Bungee.getBungee().getDataFolder(), "config.yml");
        if (!file.exists()) {
            // try-with-resources closes the resource stream, and a failed copy is only printed.
            try (InputStream in = Bungee.getBungee().getResourceAsStream("config.yml")) {
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    public static File getFile() {
        return file;
    }

    /**
     * The getters return the live maps, so callers can read and change shared settings; loadConfig
     * also writes through them.
     */
    public static Map<String, String> getStringMap() {
        return stringMap;
    }

    public static Map<String, Integer> getIntegerMap() {
        return integerMap;
    }

    public static Map<String, Boolean> getBooleanMap() {
        return booleanMap;
    }

    public static Map<String, List<String>> getListMap() {
        return listMap;
    }

    public static Map<String, Double> getDoubleMap() {
        return doubleMap;
    }
}
