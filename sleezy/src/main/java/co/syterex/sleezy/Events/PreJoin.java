/*
 * When the plugin's isLockdown check is true, rejects every login before the player joins, logging
 * the player's UUID and kicking with the configured lockdown message.
 */
package co.syterex.sleezy.Events;

import co.syterex.sleezy.API.ConfigAPI;
import co.syterex.sleezy.Main;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPreLoginEvent;

public class PreJoin implements Listener {
    ConfigAPI config = new ConfigAPI();

    @EventHandler
    public void onJoin(PlayerPreLoginEvent e){
        if(Main.getInstance().l.isLockdown()){
            Main.getInstance().getLogger().info("" + e.getUniqueId());
            e.disallow(PlayerPreLoginEvent.Result.KICK_OTHER, config.get("lang.yml", "lockdown-message").toString());
        }
    }
}
