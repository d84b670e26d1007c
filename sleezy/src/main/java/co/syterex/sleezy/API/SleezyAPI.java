/*
 * Turns '&'-prefixed color codes in a message into Bukkit chat colors.
 */
package co.syterex.sleezy.API;

import org.bukkit.ChatColor;

public class SleezyAPI {
    public String cc(String m) {
        return ChatColor.translateAlternateColorCodes('&', m);
    }

}
