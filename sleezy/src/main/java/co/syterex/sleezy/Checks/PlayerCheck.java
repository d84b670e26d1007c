/*
 * Scores a joining player's risk from three inputs: the alt accounts sharing the IP, the AntiVPN
 * consensus, and recent joins weighed against this player's playtime. The constructor computes the
 * score once. It also records the player's UUID for the IP, and it may start a server lockdown
 * when the total passes "lockdown-level". Config values are cast directly, so entries read as int
 * must be whole numbers and entries read as double need a decimal point.
 */
package co.syterex.sleezy.Checks;

import co.syterex.sleezy.API.ConfigAPI;
import co.syterex.sleezy.API.PlaytimeAPI;
import co.syterex.sleezy.Main;

import java.util.List;

import me.egg82.antivpn.VPNAPI;

import org.bukkit.entity.Player;

public class PlayerCheck {
    private Player p;
    private String ip;
    private ConfigAPI c = new ConfigAPI();
    private double threatLevel;

    public PlayerCheck(Player p, String ip) {
        this.p = p;
        this.ip = ip;
        threatLevel = checkPlayer();
    }

    public double checkPlayer() {
        double totalThreatLevel = 0.0;
        double ipThreatLevel = 0.0;
        double joinThreatLevel = 0.0;

        if ((Boolean) c.get("config.yml", "verbose")) {
            Main.getInstance().getLogger().info("VERBOSE: player " + p.getDisplayName() + " (" + p.getUniqueId() + ")");
            Main.getInstance().getLogger().info("VERBOSE: ip " + ip);
        }
        IPCheck ipCheck = new IPCheck(p, ip);
        List<String> accounts = ipCheck.getAccounts();

        // formula: (alts * alts * (alt multiplier)) + (vpn status * vpn multiplier) - 1
        if (accounts.size() > (int) c.get("config.yml", "account-limit")) {
            // Going over account-limit sets a flat 1000 and skips the alt and VPN terms.
            ipThreatLevel = 1000;
            if ((Boolean) c.get("config.yml", "verbose")) {
                Main.getInstance().getLogger().info("VERBOSE: ipThreatLevel (1) " + ipThreatLevel);
            }
        } else {

            ipThreatLevel += (accounts.size() * accounts.size()) * (double) c.get("settings.yml", "alt-multiplier");
            if ((Boolean) c.get("config.yml", "verbose")) {
                Main.getInstance().getLogger().info("VERBOSE: ipThreatLevel (1) " + ipThreatLevel);
            }
            ipThreatLevel += ipCheck.VPNStatus() * (double) c.get("settings.yml", "vpn-multiplier");

            // For example, 2 accounts, alt-multiplier 1.5, consensus 0.5 and vpn-multiplier 10
            // give 4*1.5 + 0.5*10 - 1 = 10.
            ipThreatLevel -= 1;
            if ((Boolean) c.get("config.yml", "verbose")) {
                Main.getInstance().getLogger().info("VERBOSE: ipThreatLevel (2) " + ipThreatLevel);
            }
        }

        // join threat: multiplier * recent player joins ^ 2 / (playtime in minutes + 1)
        PlaytimeAPI pt = new PlaytimeAPI(p, false);
        // The player's file is loaded again without stamping a join, so a join time must already
        // exist. Milliseconds are truncated to whole minutes.
        int playtime = (int) (pt.getPlaytime() / 60000);

        int recentPlayers = Main.getInstance().jc.getPlayers();

        double multiplier = (double) c.get("settings.yml", "join-multiplier");

        // With join-multiplier 2.0, 3 recent joins and 4 minutes played, this gives 2.0*9/5 = 3.6.
        // The +1 keeps zero minutes from dividing by zero.
        joinThreatLevel += multiplier * (recentPlayers * recentPlayers) / (playtime + 1);
        if ((Boolean) c.get("config.yml", "verbose")) {
            Main.getInstance().getLogger().info("VERBOSE: ipThreatLevel(F) " + ipThreatLevel);
            Main.getInstance().getLogger().info("VERBOSE: recent players " + recentPlayers);
            Main.getInstance().getLogger().info("VERBOSE: joinThreatLevel(1) " + recentPlayers * recentPlayers);
            Main.getInstance().getLogger().info("VERBOSE: joinThreatLevel(F) " + joinThreatLevel);
            Main.getInstance().getLogger().info("VERBOSE: playtime " + playtime + "M");
            Main.getInstance().getLogger().info("VERBOSE: playtime " + pt.getPlaytime());
        }

        totalThreatLevel += ipThreatLevel;
        // Only the join term is truncated, so 10 + 3.6 gives 13.
        totalThreatLevel += (int) joinThreatLevel;

        if (totalThreatLevel > (int) c.get("settings.yml", "lockdown-level")) {
                Main.getInstance().l.startLockdown((int) c.get("settings.yml", "lockdown-time"));
        }

        return totalThreatLevel;
    }

    /**
     * Builds a fresh IPCheck each call, so it repeats the players.yml update and all name lookups.
     */
    public List<String> getAccounts() {
        IPCheck ipCheck = new IPCheck(p, ip);
        return ipCheck.getAccounts();
    }

    public double getThreatLevel() {
        return threatLevel;
    }

    /**
     * Uses AntiVPN's yes/no cascade check, not the consensus score that feeds the threat level.
     */
    public boolean hasVPN() {
        VPNAPI api = VPNAPI.getInstance();
        return api.cascade(ip);
    }

    /**
     * Compares the score stored at construction, which is never recomputed.
     */
    public boolean isThreat() {
        // true while the threat level is above the threshold
        if (threatLevel > (double) c.get("settings.yml", "threshold")) {
            return true;
        } else {
            return false;
        }
    }
}
