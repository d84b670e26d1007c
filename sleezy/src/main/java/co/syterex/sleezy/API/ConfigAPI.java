/*
 * Keeps YAML files from the plugin's data folder in memory, keyed by file name such as
 * "config.yml". loadConfig must run for a name before any other call uses it. It copies the
 * bundled resource of that name when the file is missing, then reads the file. Both maps are
 * static, so every ConfigAPI instance shares the same loaded files. set and setList change memory
 * only, until save writes the file back.
 */
package co.syterex.sleezy.API;

import co.syterex.sleezy.Main;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigAPI {

    /**
     * Maps each file name to its file on disk; reloadAll walks these keys.
     */
    private static HashMap<String, File> configFiles = new HashMap<>();
    private static HashMap<String, FileConfiguration> configs = new HashMap<>();

    public FileConfiguration getConfig(String c) {
        return configs.get(c);
    }

    public void loadConfig(String c) {
        configFiles.put(c, new File(Main.getInstance().getDataFolder(), c));

        if (!doesExist(c)) {
            configFiles.get(c).getParentFile().mkdirs();
            Main.getInstance().saveResource(c, false);
        }
        configs.put(c, new YamlConfiguration());
        loadFile(c);
    }

    public List getList(String c, String t) {
        return configs.get(c).getStringList(t);
    }

    /**
     * Appends v to the string list at path t, even when v is already present, and stores the list
     * in memory only.
     */
    public void setList(String c, String t, String v) {
        List<String> list = configs.get(c).getStringList(t);
        list.add(v);
        configs.get(c).set(t, list);
    }

    public void save(String c) {
        try {
            configs.get(c).save(configFiles.get(c));
        } catch (IOException e) {
            Main.getInstance().getLogger().info("Failed to save file \"" + c + " \"");
        }
    }

    /**
     * Swaps in a freshly read configuration object, whereas reloadAll reads again into the
     * existing objects.
     */
    public void reloadConfig(String c) {
        configs.put(c, YamlConfiguration.loadConfiguration(configFiles.get(c)));
    }

    public void set(String c, String t, Object v) {
        configs.get(c).set(t, v);
    }

    public Object get(String c, String t) {
        return configs.get(c).get(t);
    }

    private boolean doesExist(String c) {
        return configFiles.get(c).exists();
    }

    /**
     * A read or parse failure returns false instead of throwing.
     */
    private boolean loadFile(String c) {
        try {
            configs.get(c).load(configFiles.get(c));
            return true;
        } catch (IOException | InvalidConfigurationException e) {
            return false;
        }
    }

    public void reloadAll() {
        for (
            Map.Entry<String, File> entry : configFiles.entrySet()) {
            loadFile(entry.getKey());
        }
    }
}
