// Stand-in for the Bukkit API's BukkitScheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {
    /** Runs the task after delay ticks, then every period ticks; 20 ticks make a second. */
    void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period);
}
