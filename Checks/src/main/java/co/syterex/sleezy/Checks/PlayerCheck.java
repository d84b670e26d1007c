/*
 * Scores how risky a joining player looks, once, at construction. The score adds an address part,
 * from IPCheck's account list and VPN consensus, to a join part from the recent join count and the
 * player's playtime. isThreat compares the stored score with a threshold. A score above
 * lockdown-level starts a lockdown as a side effect, so every construction or call to checkPlayer
 * can trigger one.
 */
package co.syterex.sleezy.Checks;

import co.syterex.sleezy.API.ConfigAPI;
import co.syterex.sleezy.API.PlaytimeAPI;
import co.syterex.sleezy.Main;

import java.util.List;

import me.egg82.antivpn.APIException;
import me.egg82.antivpn.ExternalAPI;

import org.bukkit.entity.Player;

public class PlayerCheck {

    private Player p;
    private String ip;
    private ConfigAPI c = new ConfigAPI();
    private double threatLevel;

    public PlayerCheck(Player p, String ip) {
        this.p = p;
        this.ip = ip;
        // Constructing therefore records the player under the address and may start a lockdown.
        this.threatLevel = checkPlayer();
    }

    public double checkPlayer() {
        double totalThreatLevel = 0.0, ipThreatLevel = 0.0, joinThreatLevel = 0.0;
        if((Boolean)c.get("config.yml","verbose")) {
            Main.getInstance().getLogger().info("VERBOSE: player " + p.getDisplayName() + " (" + p.getUniqueId() + ")");
            Main.getInstance().getLogger().info("VERBOSE: ip " + ip);
        }
        IPCheck ipCheck = new IPCheck(p, ip);
        List<String> accounts = ipCheck.getAccounts();
        // Going over account-limit fixes the address part at 1000 and skips the VPN lookup.
        if(accounts.size() > (int)c.get("config.yml","account-limit")) {
            ipThreatLevel = 1000;
            if((Boolean)c.get("config.yml","verbose")) {
                Main.getInstance().getLogger().info("VERBOSE: ipThreatLevel (1) " + ipThreatLevel);
            }
        }
        else {
            // The address part grows with the square of the account count, e.g. 3 accounts with
            // alt-multiplier 2 give 18.
            ipThreatLevel += accounts.size() * accounts.size() * (double)c.get("settings.yml","alt-multiplier");
            if((Boolean)c.get("config.yml","verbose")) {
                Main.getInstance().getLogger().info("VERBOSE: ipThreatLevel (1) " + ipThreatLevel);
            }
            ipThreatLevel += ipCheck.VPNStatus() * (double)c.get("settings.yml","vpn-multiplier");
            // The subtraction means one account with no VPN and alt-multiplier 1 nets 1 + 0 - 1 =
            // 0.
            ipThreatLevel -= 1.0;
            if((Boolean)c.get("config.yml","verbose")) {
                Main.getInstance().getLogger().info("VERBOSE: ipThreatLevel (2) " + ipThreatLevel);
            }
        }
        PlaytimeAPI pt = new PlaytimeAPI(p, false);
        // playtime in minutes
        int playtime = (int)(pt.getPlaytime() / 60000);
        int recentPlayers = Main.getInstance().jc.getPlayers();
        double multiplier = (double)c.get("settings.yml","join-multiplier");
        // The +1 keeps a player with zero minutes from dividing by zero, e.g. 4 recent joins,
        // join-multiplier 0.5 and 0 minutes give 8, but after 7 minutes give 1.
        joinThreatLevel += multiplier * (recentPlayers * recentPlayers) / (playtime + 1);
        if((Boolean)c.get("config.yml","verbose")) {
            Main.getInstance().getLogger().info("VERBOSE: ipThreatLevel(F) " + ipThreatLevel);
            Main.getInstance().getLogger().info("VERBOSE: recent players " + recentPlayers);
            // Only the squared join count is logged here, not the scaled value.
            Main.getInstance().getLogger().info("VERBOSE: joinThreatLevel(1) " + (recentPlayers * recentPlayers));
            Main.getInstance().getLogger().info("VERBOSE: joinThreatLevel(F) " + joinThreatLevel);
            Main.getInstance().getLogger().info("VERBOSE: playtime " + playtime + "M");
            Main.getInstance().getLogger().info("VERBOSE: playtime " + pt.getPlaytime());
        }
        totalThreatLevel += ipThreatLevel;
        // The join part is truncated before adding, so 7.9 counts as 7.
        totalThreatLevel += (int)joinThreatLevel;
        // This is a strict comparison: a score equal to lockdown-level does not lock down.
        if(totalThreatLevel > (int)c.get("settings.yml", "lockdown-level")) {
            Main.getInstance().l.startLockdown((int)c.get("settings.yml", "lockdown-time"));
        }
        return totalThreatLevel;
    }

    public List<String> getAccounts() {
        IPCheck ipCheck = new IPCheck(p, ip);
        // The name is checked against the address again, so a repeat call only writes if the name
        // is absent.
        return ipCheck.getAccounts();
    }

    public double getThreatLevel() {
        return threatLevel;
    }

    /**
     * This separate boolean check does not feed the threat score; a lookup failure reports no VPN.
     */
    public boolean hasVPN() {
        ExternalAPI api = ExternalAPI.getInstance();
        try {
            return api.cascade(ip);
        }
        catch(APIException ex) {
            System.out.println("Warn: Anti-VPN threw an error. (Cascade) Assuming player is not using VPN.");
            return false;
        }
    }

    public boolean isThreat() {
        // This uses the score stored at construction and does not recompute it.
        if(threatLevel > (double)c.get("settings.yml", "threshold"))
            return true;
        return false;
    }

}
