// Stand-in for Spigot's API (not served by any registry here): only what bukkit/Bukkit.java calls.
package org.bukkit.plugin.java;

import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    public void onEnable() {
    }

    public void onDisable() {
    }
}
