/*
 * Serves as the plugin entry point. It publishes itself as the shared instance and starts a task
 * that ticks the join counter and lockdown every 20 server ticks. It then loads five YAML files
 * through ConfigAPI and registers the command and listeners. On shutdown only players.yml and
 * blacklist.yml are written back.
 */
package co.syterex.sleezy;

import co.syterex.sleezy.API.ConfigAPI;
import co.syterex.sleezy.Commands.AdminCommand;
import co.syterex.sleezy.Events.JoinCounter;
import co.syterex.sleezy.Events.JoinHandler;
import co.syterex.sleezy.Events.Lockdown;
import co.syterex.sleezy.Events.PreJoin;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin {
    private static Main plugin;
    private ConfigAPI c = new ConfigAPI();
    public JoinCounter jc = new JoinCounter();
    public Lockdown l = new Lockdown();
    public static Main getInstance() {
        return plugin;
    }

    public void onEnable() {
        // This is set first because other classes reach the plugin through getInstance.
        plugin = this;

        new BukkitRunnable() {
            public void run() {
                jc.removeSecond();
                l.removeSecond();
            }
        }.runTaskTimer(getInstance(), 0L, 20L);

        // PlaytimeAPI writes its player files into this folder.
        File folder = new File(getDataFolder()+"/PlaytimeData/");
        if (!folder.exists())
            folder.mkdirs();
        c.loadConfig("config.yml");
        c.loadConfig("settings.yml");
        c.loadConfig("lang.yml");
        c.loadConfig("players.yml");
        c.loadConfig("blacklist.yml");
        getCommand("sleezy").setExecutor(new AdminCommand());
        this.getServer().getPluginManager().registerEvents(new JoinHandler(), this);
        this.getServer().getPluginManager().registerEvents(new PreJoin(), this);
    }

    public void onDisable() {
        c.save("players.yml");
        c.save("blacklist.yml");
    }
}
