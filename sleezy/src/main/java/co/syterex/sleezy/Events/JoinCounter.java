/*
 * Tracks recent joins in one static list of countdowns that every instance shares, so a fresh
 * instance still sees and changes the same count.
 */
package co.syterex.sleezy.Events;

import co.syterex.sleezy.API.ConfigAPI;

import java.util.ArrayList;

public class JoinCounter {
    // Each entry is the number of seconds a recent join is still counted
    private static ArrayList<Integer> joins = new ArrayList<Integer>();
    private ConfigAPI config = new ConfigAPI();

    /**
     * Decrements positive entries and removes those already at zero, so an entry of 3 reads 2, 1,
     * 0 and goes on the fourth call; stepping the index back keeps the shifted entry from being
     * skipped.
     */
    public void removeSecond(){
        for(int i = 0; i < joins.size(); i++){
            if(joins.get(i) <= 0){
                joins.remove(i);
                i--;
            }else{
                joins.set(i, joins.get(i) - 1);
            }
        }
    }

    public void reset(){
        joins = new ArrayList<Integer>();
    }

    public void addPlayer(){
        // The config value must be an Integer or this cast throws.
        joins.add((Integer)config.get("settings.yml", "player-cache"));
    }

    public int getPlayers(){
        return joins.size();
    }
}
