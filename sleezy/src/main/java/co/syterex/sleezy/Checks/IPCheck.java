/*
 * Records which player UUIDs have joined from an IP address in players.yml. It resolves those
 * UUIDs to names through the web service set by "profile-api" in config.yml. VPNStatus asks the
 * AntiVPN plugin for a consensus score.
 */
package co.syterex.sleezy.Checks;

import co.syterex.sleezy.API.ConfigAPI;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import me.egg82.antivpn.VPNAPI;

import org.apache.commons.io.IOUtils;
import org.bukkit.entity.Player;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class IPCheck {
    private Player p;
    private String ip;
    private ConfigAPI c = new ConfigAPI();

    public IPCheck(Player p, String ip) {
        this.p = p;
        this.ip = ip;
    }

    public double VPNStatus() {
        VPNAPI api = VPNAPI.getInstance();

        return api.consensus(ip);
    }

    public List<String> getAccounts() {
        List<String> players = c.getList("players.yml", "alts." + ip.replace(".", "-"));
        if (!(players.contains(p.getUniqueId().toString()))) {
            c.setList("players.yml", "alts." + ip.replace(".", "-"), p.getUniqueId().toString());
            players.add(p.getUniqueId().toString());
            c.save("players.yml");
        }

        // Replaces each UUID in place with its name, one web request per entry, so the result also
        // counts this player.
        for (int i = 0; i < players.size(); i++) {
            players.set(i, getName(players.get(i)));
        }

        return players;
    }


    public static String getName(String uuid) {
        String url = new ConfigAPI().get("config.yml", "profile-api") + "/user/profiles/" + uuid.replace("-", "") + "/names";
        try {
            String nameJson = IOUtils.toString(new URL(url));
            JSONArray nameValue = (JSONArray) JSONValue.parseWithException(nameJson);
            // Takes the last element of the returned JSON array and reads its "name". Any fetch or
            // parse error yields "error".
            String playerSlot = nameValue.get(nameValue.size() -1).toString();
            JSONObject nameObject = (JSONObject) JSONValue.parseWithException(playerSlot);
            return nameObject.get("name").toString();
        } catch (ParseException | IOException e) {
            e.printStackTrace();
            return "error";
        }
    }
}
