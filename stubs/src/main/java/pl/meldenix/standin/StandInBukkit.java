// Stand-in for one Spigot server (lobby) behind the proxy, which no registry here serves: it loads
// the Bukkit plug-ins named by plugin.yml in each jar and hands them what the proxy sends.
package pl.meldenix.standin;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

class StandInBukkit {

    private final List<JavaPlugin> plugins = new ArrayList<>();

    void enable(File folder) throws Exception {
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try (JarFile file = new JarFile(jar)) {
                JarEntry entry = file.getJarEntry("plugin.yml");
                if (entry == null) {
                    continue;
                }
                Map<?, ?> description = new Yaml().load(file.getInputStream(entry));
                ClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
                JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
                // Only onEnable is called here, whereas Spigot calls onLoad on each plug-in before
                // enabling it.
                plugin.onEnable();
                plugins.add(plugin);
                System.out.println("[lobby] enabled " + description.get("name") + " " + description.get("version"));
            }
        }
    }

    void receive(String channel, byte[] data) {
        Bukkit.getMessenger().dispatchIncomingMessage(null, channel, data);
    }

    void disable() {
        // Plug-ins are disabled in the order they were enabled, while Spigot disables them in
        // reverse order.
        plugins.forEach(JavaPlugin::onDisable);
    }
}
