// Stand-in for the Bukkit API's PluginManager.
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public interface PluginManager {
    /** The listener's @EventHandler methods get each event of their parameter's type. */
    void registerEvents(Listener listener, JavaPlugin plugin);
}
