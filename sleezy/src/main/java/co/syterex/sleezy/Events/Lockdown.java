/*
 * Holds a lockdown countdown in seconds, with -1 meaning none is running. Starting sets the count
 * and broadcasts, removeSecond lowers it once per call, and reaching zero ends it with another
 * broadcast.
 */
package co.syterex.sleezy.Events;

import co.syterex.sleezy.API.ConfigAPI;
import co.syterex.sleezy.API.SleezyAPI;
import co.syterex.sleezy.Main;

public class Lockdown {
    public int timer = -1;

    private SleezyAPI api = new SleezyAPI();
    private ConfigAPI config = new ConfigAPI();

    public boolean startLockdown(int s){
        if(timer == -1){
            timer = s;

            Main.getInstance().jc.reset();

            // The %timeleft% placeholder receives the starting seconds, since the timer was just
            // set.
            Main.getInstance().getServer().broadcastMessage(api.cc(config.get("lang.yml", "prefix") + config.get("lang.yml", "lockdown-start").toString()).replace("%timeleft%", "" + getTimeLeft()));
            return true;
        }

        return false;
    }

    public boolean stopLockdown(){
        if(timer != -1){
            timer = -1;
            Main.getInstance().getServer().broadcastMessage(api.cc(config.get("lang.yml", "prefix") + config.get("lang.yml", "lockdown-over").toString()));
            return true;
        }
        return false;
    }

    public int getTimeLeft(){
        return timer;
    }

    public boolean isLockdown(){
        return timer != -1;
    }

    /**
     * A timer of 2 reads 1 and then 0, and the third call stops the lockdown.
     */
    public void removeSecond(){
        if(timer > 0){
            timer--;
        }else if(timer == 0){
            stopLockdown();
        }
    }
}
