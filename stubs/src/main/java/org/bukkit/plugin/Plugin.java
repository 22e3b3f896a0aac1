// Stand-in for Spigot's API (not served by any registry here): only what bukkit/Bukkit.java calls.
package org.bukkit.plugin;

public interface Plugin {
}
