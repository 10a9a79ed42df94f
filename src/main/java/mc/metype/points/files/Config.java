/*
 * Loads, holds, saves and reloads the plugin's three YAML files, config, menu and messages, in
 * three parallel static arrays indexed 0 to 2. setup must run first, since get, getMessage, save
 * and reload all read the arrays it fills. getMessage looks up a message template and fills its
 * placeholders, including a points balance read from SQL.
 */
package mc.metype.points.files;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import mc.metype.points.enums.ConfigurationFile;
import mc.metype.points.points.Main;
import mc.metype.points.points.SQL;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config {

    /**
     * Slot i of files, customFiles and fileNames always refers to the same file: 0 points, 1 menu,
     * 2 messages.
     */
    private static File[] files = new File[3];
    private static FileConfiguration[] customFiles = new FileConfiguration[3];
    private static String[] fileNames = {"config", "menu", "messages"};

    public static void setup() {
        for (int i = 0; i < files.length; i++) {
            // Finds the data folder by looking up the plugin named "Points_By_Metype", so that
            // name must match the loaded plugin.
            files[i] = new File(Bukkit.getServer().getPluginManager().getPlugin("Points_By_Metype").getDataFolder(), fileNames[i] + ".yml");

            if (!files[i].exists()) {
                try {
                    // Creates the data folder and an empty file when it is missing, so the load
                    // below always has a file to read; an IOException is only printed.
                    new File(files[i].getParent()).mkdir();
                    files[i].createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            customFiles[i] = YamlConfiguration.loadConfiguration(files[i]);
        }
    }

    /**
     * Maps each enum value to its array slot; only a null type reaches the exception at the end.
     */
    public static FileConfiguration get(ConfigurationFile type) {
        if (type == ConfigurationFile.PointsConfiguration) return customFiles[0];
        else if (type == ConfigurationFile.MenuConfiguration) return customFiles[1];
        else if (type == ConfigurationFile.MessageConfiguration) return customFiles[2];
        throw new NullPointerException();
    }

    /**
     *
     * @param key Key to retrieve a message from messages.yml
     * @param version The {@link Main#desc current version of the plugin}
     * @param playerName Name of the player in question
     * @param value Long value to add, such as points
     * @param updateVersion The update version to insert
     * @param NaN The "not a number" that was detected
     * @param itemName Name of the item in question
     * @param victimName Name of the victim of the command, if present
     * @return The formatted String
     */

    public static String getMessage(String key, String version, String playerName, long value, String updateVersion, String NaN, String itemName, String victimName) {
        try {
            String message = get(ConfigurationFile.MessageConfiguration).getString(key);
            if (message == null) return "";
            // replace inserts each value as plain text, so a $ or a backslash in it stays as it is.
            return message.replace("%prefix%", (get(ConfigurationFile.MessageConfiguration).getString("prefix") != null) ? get(ConfigurationFile.MessageConfiguration).getString("prefix") : "").replace("%points_balance%", (playerName != null && SQL.getPlayer(playerName) != null) ? Main.format(SQL.getPointsBalance(SQL.getPlayer(playerName))) : "").replace("%victim%", victimName != null ? victimName : "").replace("%culprit%", playerName != null ? playerName : "").replace("%value%", value + "").replace("%NaN%", NaN != null ? NaN : "").replace("%item%", itemName != null ? itemName : "").replace("%version%", version != null ? version : "").replace("%update_version%", updateVersion != null ? updateVersion : "");
        } catch (SQLException | NullPointerException e) {
            e.printStackTrace();
            return get(ConfigurationFile.MessageConfiguration).getString("errors.failed_to_get_message");
        } catch (IllegalArgumentException e) {
            return get(ConfigurationFile.MessageConfiguration).getString("errors.failed_to_get_message");
        }
    }

    /**
     *
     * @param key Key to retrieve a message from messages.yml
     * @param version The {@link Main#desc current version of the plugin}
     * @param playerName Name of the player in question
     * @param value String value to add, such as points
     * @param updateVersion The update version to insert
     * @param NaN The "not a number" that was detected
     * @param itemName Name of the item in question
     * @param victimName Name of the victim of the command, if present
     * @return The formatted String
     */

    public static String getMessage(String key, String version, String playerName, String value, String updateVersion, String NaN, String itemName, String victimName) {
        try {
            String message = get(ConfigurationFile.MessageConfiguration).getString(key);
            if (message == null) return "";
            return message.replace("%prefix%", (get(ConfigurationFile.MessageConfiguration).getString("prefix") != null) ? get(ConfigurationFile.MessageConfiguration).getString("prefix") : "").replace("%points_balance%", (playerName != null && SQL.getPlayer(playerName) != null) ? Main.format(SQL.getPointsBalance(SQL.getPlayer(playerName))) : "").replace("%victim%", victimName != null ? victimName : "").replace("%culprit%", playerName != null ? playerName : "").replace("%value%", value != null ? value : "").replace("%NaN%", NaN != null ? NaN : "").replace("%item%", itemName != null ? itemName : "").replace("%version%", version != null ? version : "").replace("%update_version%", updateVersion != null ? updateVersion : "");
        } catch (SQLException | NullPointerException e) {
            e.printStackTrace();
            return get(ConfigurationFile.MessageConfiguration).getString("errors.failed_to_get_message");
        } catch (IllegalArgumentException e) {
            return get(ConfigurationFile.MessageConfiguration).getString("errors.failed_to_get_message");
        }
    }

    /**
     * All three files are written inside one try, so an IOException on one file skips the files
     * after it.
     */
    public static void save() {
        try {
            for (int i = 0; i < files.length; i++) {
                customFiles[i].save(files[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyDefaults() {
        for (int i = 0; i < files.length; i++) {
            // Sets only the option on each loaded configuration; nothing is written until save
            // runs.
            customFiles[i].options().copyDefaults(true);
        }
    }

    /**
     * Re-reads every file from disk and drops in-memory changes that have not been saved.
     */
    public static void reload() {
        for (int i = 0; i < files.length; i++) {
            customFiles[i] = YamlConfiguration.loadConfiguration(files[i]);
        }
    }

    /**
     * Reloads only the slot for the given type; a null type throws NullPointerException.
     */
    public static void reload(ConfigurationFile type) {
        if (type == ConfigurationFile.PointsConfiguration) customFiles[0] = YamlConfiguration.loadConfiguration(files[0]);
        else if (type == ConfigurationFile.MenuConfiguration) customFiles[1] = YamlConfiguration.loadConfiguration(files[1]);
        else if (type == ConfigurationFile.MessageConfiguration) customFiles[2] = YamlConfiguration.loadConfiguration(files[2]);
        else throw new NullPointerException();
    }

}
