/*
 * Supplies two signals about a player's address: a VPN likelihood from the Anti-VPN consensus, and
 * the display names recorded for that address in players.yml, adding the current player the first
 * time they are seen.
 */
package co.syterex.sleezy.Checks;

import co.syterex.sleezy.API.ConfigAPI;

import java.util.List;

import me.egg82.antivpn.APIException;
import me.egg82.antivpn.ExternalAPI;

import org.bukkit.entity.Player;

public class IPCheck {

    private Player p;
    private String ip;
    private ConfigAPI c = new ConfigAPI();

    public IPCheck(Player p, String ip) {
        this.p = p;
        this.ip = ip;
    }

    public double VPNStatus() {
        ExternalAPI api = ExternalAPI.getInstance();
        try {
            return api.consensus(ip);
        }
        catch(APIException ex) {
            System.out.println("Warn: Anti-VPN threw an error. (Consensus) Assuming player is not using VPN.");
            // A lookup failure counts as no VPN, so it adds nothing to a score.
            return 0.0;
        }
    }

    public List<String> getAccounts() {
        List<String> players = c.getList("players.yml", "alts." + ip.replace(".", "-"));
        if(!players.contains(p.getDisplayName())) {
            c.setList("players.yml", "alts." + ip.replace(".", "-"), p.getDisplayName());
            // Adding to the local list makes the returned count include this player right away.
            players.add(p.getDisplayName());
            c.save("players.yml");
        }
        return players;
    }

}
