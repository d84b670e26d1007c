/*
 * On join it starts playtime tracking, counts the join and checks the player's address. The result
 * goes to online "sleezy.notify" holders and the server log. A threat score above the threshold
 * runs the toggled ban-ip, ban and kick commands from the console. A VPN alone can also run
 * ban-ip. On quit the playtime data is unloaded.
 */
package co.syterex.sleezy.Events;

import co.syterex.sleezy.API.ConfigAPI;
import co.syterex.sleezy.API.PlaytimeAPI;
import co.syterex.sleezy.API.SleezyAPI;
import co.syterex.sleezy.Checks.PlayerCheck;
import co.syterex.sleezy.Main;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class JoinHandler implements Listener{
    private SleezyAPI api = new SleezyAPI();
    private ConfigAPI config = new ConfigAPI();

    @EventHandler
    public void onJoin(PlayerJoinEvent e){
        Player p = e.getPlayer();
        new PlaytimeAPI(p, true);
        String ip = p.getAddress().getAddress().toString().replace("/", "");

        // The counter's list is static, so this new instance adds to the shared count.
        JoinCounter jc = new JoinCounter();
        jc.addPlayer();

        PlayerCheck pc = new PlayerCheck(p, ip);
        boolean vpn = pc.hasVPN();
        List<String> accounts = pc.getAccounts();
        double threatLevel = pc.getThreatLevel();


        for(Player player : Main.getInstance().getServer().getOnlinePlayers()){
            if(player.hasPermission("sleezy.notify")){
                player.sendMessage(api.cc(config.get("lang.yml", "header").toString()));
                player.sendMessage(api.cc("&bPlayer &8» &f" + p.getDisplayName()));
                player.sendMessage(api.cc("&bThreat &8» &f" + threatLevel + "/" + config.get("settings.yml", "threshold")));
                player.sendMessage(api.cc("&bVPN &8» &f" + vpn));
                player.sendMessage(api.cc("&bAccounts &8» &f" + accounts.size() + " " + accounts.toString()));
                player.sendMessage(api.cc(config.get("lang.yml", "footer").toString()));
            }
        }

        Main.getInstance().getLogger().info("------------------------------------");
        Main.getInstance().getLogger().info("Player » " + p.getDisplayName());
        Main.getInstance().getLogger().info("Threat » " + threatLevel + "/" + config.get("settings.yml", "threshold"));
        Main.getInstance().getLogger().info("VPN » " + vpn);
        Main.getInstance().getLogger().info("Accounts » " + accounts.size() + " " + accounts.toString());
        Main.getInstance().getLogger().info("------------------------------------");

        ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();

        // The comparison is strict, so a score equal to the threshold triggers nothing; the
        // threshold setting must be stored as a decimal number for this cast to succeed.
        if(threatLevel > (double)config.get("settings.yml", "threshold")){
            if((boolean)config.get("config.yml", "ban-ip")){
                Main.getInstance().getServer().dispatchCommand(console, config.get("config.yml", "banip-command").toString().replace("%player%", p.getName()));
            }

            if((boolean)config.get("config.yml", "ban")){
                // Unlike the ban-ip and kick commands, this one also fills in %ip% with the
                // address stripped above.
                Main.getInstance().getServer().dispatchCommand(console, config.get("config.yml", "ban-command").toString().replace("%player%", p.getName()).replace("%ip%", ip));
            }

            if((boolean)config.get("config.yml", "kick")){
                Main.getInstance().getServer().dispatchCommand(console, config.get("config.yml", "kick-command").toString().replace("%player%", p.getName()));
            }
        }

        // This check runs whether or not the threshold was exceeded.
        if(pc.hasVPN()){
            if((boolean)config.get("config.yml", "ban-ip")){
                Main.getInstance().getServer().dispatchCommand(console, config.get("config.yml", "banip-command").toString().replace("%player%", p.getName()));
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e){
        Player p = e.getPlayer();
        PlaytimeAPI pt = new PlaytimeAPI(p, false);
        pt.unload();
    }
}
