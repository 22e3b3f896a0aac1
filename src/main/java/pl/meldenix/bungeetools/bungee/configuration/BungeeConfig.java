/*
 * Holds the proxy's own config.yml in one shared Configuration, read when the class is first
 * initialized, so that other code can read and change it and save it back. RoleCommand's info
 * branch reads offline players' groups from it.
 */
package pl.meldenix.bungeetools.bungee.configuration;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import pl.meldenix.bungeetools.bungee.Bungee;

public class BungeeConfig {
    private static File file;

    private static Configuration configuration;

    static {
        // This is a relative path, so the file resolved is config.yml in the process's working
        // directory, not the plugin's data folder.
        file = new File("config.yml");
        try {
            configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(getFile());
        } catch (IOException e) {
            Bungee.getBungee();
            Bungee.getLog().warning("Error loading default bungeecord configuration file: " + e.getCause());
        }
    }

    /**
     * Writes the shared Configuration, including any changes made through getConfiguration, back
     * to the same file; a save error is only logged.
     */
    public static void saveConfiguration() {
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(getConfiguration(), getFile());
        } catch (IOException e) {
            Bungee.getBungee();
            Bungee.getLog().warning("Error saving default bungeecord configuration file: " + e.getCause());
        }
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static File getFile() {
        return file;
    }
}
