/*
 * Tracks each player's total playtime in milliseconds under "playtime" in PlaytimeData/<uuid>.yml.
 * Each instance is bound to one player, but the file, configuration and join-time maps are static
 * and keyed by Player, so instances for the same player share state. Constructing an instance
 * always loads the player's file again, and creates it with playtime 0 when it is missing. Passing
 * isJoin true also stamps the session start. unload adds the current session to the stored total,
 * saves, and drops the loaded file and configuration.
 */
package co.syterex.sleezy.API;

import co.syterex.sleezy.Main;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class PlaytimeAPI {
    private static HashMap<Player, File> playerFiles = new HashMap<>();
    private static HashMap<Player, FileConfiguration> player = new HashMap<>();
    private static HashMap<Player, Long> joinTime = new HashMap<>();
    private Player p;
    private UUID u;

    public PlaytimeAPI(Player p, boolean isJoin) {
        this.p = p;
        u = p.getUniqueId();
        loadPlayer();
        if (isJoin) {
            joinTime.put(p, System.currentTimeMillis());
        }
    }

    /**
     * Returns the stored total plus the time since the recorded join, and writes nothing. For
     * example, a stored 120000 with a join 30000 ms ago gives 150000. A join time must already be
     * recorded for this player, because unboxing a missing entry throws.
     */
    public Long getPlaytime() {
        long join = joinTime.get(p);
        long playtime = ((Number) player.get(p).get("playtime")).longValue();
        playtime = playtime + (System.currentTimeMillis() - join);

        return playtime;
    }

    /**
     * Looks up the given parameter, not the player this instance is bound to.
     */
    public FileConfiguration getPlayerConfig(Player p) {
        return player.get(p);
    }

    public boolean doesExist() {
        return playerFiles.get(p).exists();
    }

    public boolean loadFile() {
        try {
            player.get(p).load(playerFiles.get(p));
            return true;
        } catch (IOException | InvalidConfigurationException e) {
            return false;
        }
    }

    public void create() {
        Main.getInstance().getLogger().info("Player does not exist, creating player: " + p.getDisplayName() + " (" + u + ")");
        playerFiles.get(p).getParentFile().mkdir();
        loadFile();
        set("playtime", 0);
        save();
    }

    public void loadPlayer() {
        playerFiles.put(p, new File(Main.getInstance().getDataFolder() + "/PlaytimeData/", u + ".yml"));
        Main.getInstance().getLogger().info("Loading player: " + p.getDisplayName() + " (" + u + ")");
        player.put(p, new YamlConfiguration());
        if (!doesExist()) {
            create();
        } else {
            loadFile();
        }
    }

    public void save() {
        try {
            player.get(p).save(playerFiles.get(p));
            Main.getInstance().getLogger().info("Saving player: " + p.getDisplayName() + " (" + u + ")");
        } catch (IOException e) {
            Main.getInstance().getLogger().info("Failed to save player \"" + p.getDisplayName() + "\" (" + u + ")");
        }
    }

    public void set(String t, Object v) {
        player.get(p).set(t, v);
    }

    public Object get(String t) {
        return player.get(p).get(t);
    }

    public void reload() {
        player.put(p, YamlConfiguration.loadConfiguration(playerFiles.get(p)));
    }

    /**
     * Needs a join time recorded by an earlier constructor call with isJoin true, and leaves that
     * entry in its map.
     */
    public void unload() {
        long join = joinTime.get(p);
        long playtime = ((Number) player.get(p).get("playtime")).longValue();
        playtime = playtime + (System.currentTimeMillis() - join);

        set("playtime", playtime);

        save();

        playerFiles.remove(p);
        player.remove(p);

    }


}
