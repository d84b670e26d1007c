/*
 * Handles the admin command for players holding "sab.admin", choosing an action from the first
 * argument. With no arguments it prints a usage list, "reload" reloads the configs, "lockdown"
 * passes a number of seconds to startLockdown or calls stopLockdown, and "check" runs the same
 * player check used on join and shows the report only to the caller. Senders that are not players,
 * players without the permission and unknown subcommands get no reply.
 */
package co.syterex.sleezy.Commands;

import co.syterex.sleezy.API.ConfigAPI;
import co.syterex.sleezy.API.SleezyAPI;
import co.syterex.sleezy.Checks.PlayerCheck;
import co.syterex.sleezy.Main;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AdminCommand implements CommandExecutor {
    private SleezyAPI api = new SleezyAPI();
    private ConfigAPI config = new ConfigAPI();

    /**
     * Returns true on every path except a non-numeric or negative lockdown value, where returning
     * false lets Bukkit show the command's usage text.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
        if(sender instanceof Player){
            Player p = (Player)sender;
            if(p.hasPermission("sab.admin")) {
                if (args.length == 0) {
                    p.sendMessage(api.cc("&8&m--------------------------"));
                    p.sendMessage(api.cc("&b/sleezy reload"));
                    p.sendMessage(api.cc("&b/sleezy check <player>"));
                    p.sendMessage(api.cc("&b/sleezy lockdown <seconds/stop>"));
                    p.sendMessage(api.cc("&8&m--------------------------"));
                } else if (args[0].equalsIgnoreCase("reload")) {
                    config.reloadAll();
                    p.sendMessage(api.cc(config.get("lang.yml", "prefix") + "&fYou have &asuccessfully&f reloaded all configs."));
                } else if (args[0].equalsIgnoreCase("lockdown")) {
                    // Only the two-argument form acts; "/sleezy lockdown" alone sends nothing and
                    // still returns true.
                    if(args.length == 2){
                        if(args[1].equalsIgnoreCase("stop")){
                            Main.getInstance().l.stopLockdown();
                            p.sendMessage(api.cc("&a[Success] You have stopped the lockdown."));
                            return true;
                        }else{
                            int sec;
                            try {
                                // "10" parses to 10, while "ten" or "1.5" throw and are reported
                                // as invalid.
                                sec = Integer.parseInt(args[1]);
                            }catch(NumberFormatException e){
                                p.sendMessage(api.cc("&c[Error] You must specify a valid integer."));
                                return false;
                            }

                            // Zero passes this test, so a zero-second lockdown is accepted.
                            if(sec < 0){
                                p.sendMessage(api.cc("&c[Error] You must specify a positive integer."));
                                return false;
                            }

                            if(Main.getInstance().l.startLockdown(sec)){
                                p.sendMessage(api.cc("&a[Success] You have started a lockdown."));
                            }else{
                                p.sendMessage(api.cc("&c[Error] A lockdown is already running."));
                            }
                        }
                    }
                } else
                if(args[0].equalsIgnoreCase("check")){
                    if(args.length == 2){
                        // Bukkit looks up online players only, so an offline name gives null here.
                        Player player = Bukkit.getPlayer(args[1]);
                        if(player == null){
                            p.sendMessage(api.cc("&c[Error] You must specify an online user!"));
                        }else{
                            // Address string has the form "host/ip"; keep only the ip
                            String ip = player.getAddress().getAddress().toString().split("/")[1];
                            PlayerCheck pc = new PlayerCheck(player, ip);
                            boolean vpn = pc.hasVPN();
                            List<String> accounts = pc.getAccounts();
                            double threatLevel = pc.getThreatLevel();

                            p.sendMessage(api.cc(config.get("lang.yml", "header").toString()));
                            p.sendMessage(api.cc("&bPlayer &8» &f" + player.getDisplayName()));
                            // The threshold from settings.yml is shown as the denominator, so a
                            // score of 2.5 against a threshold of 5.0 prints "2.5/5.0".
                            p.sendMessage(api.cc("&bThreat &8» &f" + threatLevel + "/" + config.get("settings.yml", "threshold")));
                            p.sendMessage(api.cc("&bVPN &8» &f" + vpn));
                            p.sendMessage(api.cc("&bAccounts &8» &f" + accounts.size() + " " + accounts.toString()));
                            p.sendMessage(api.cc(config.get("lang.yml", "footer").toString()));
                        }
                    }else{
                        p.sendMessage(api.cc("&c[Error] Please do /sleezy check <player>"));
                    }
                }
            }
        }
        return true;
    }
}
