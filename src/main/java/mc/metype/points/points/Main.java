/*
 * Bukkit plugin entry point for a points economy backed by MySQL. On enable it registers config
 * and message defaults, reads the SQL and points settings, opens one shared JDBC connection and
 * creates the table. It then wires up tab completion, the event listener and the commands, and
 * starts two repeating tasks: one resets negative balances when they are not allowed, and one
 * reconnects when needed and pays points each interval. Order matters: configDefaults must run
 * before mySQLSetup, which reads the values it registers. The static connection, settings and
 * player-state lists are shared with the command, event and SQL classes.
 */
package mc.metype.points.points;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import mc.metype.points.commands.CreateCategoryCommand;
import mc.metype.points.commands.CreateItemCommand;
import mc.metype.points.commands.EditCategoryCommand;
import mc.metype.points.commands.EditItemCommand;
import mc.metype.points.commands.PointsCommand;
import mc.metype.points.commands.PurchasesCommand;
import mc.metype.points.enums.ConfigurationFile;
import mc.metype.points.files.Config;
import mc.metype.points.files.CreateCategoryStep;
import mc.metype.points.files.CreateItemStep;
import mc.metype.points.files.EditCategoryStep;
import mc.metype.points.files.EditItemStep;
import mc.metype.points.files.PlayerStoreType;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin {
    public static PluginDescriptionFile desc;
    public static Logger logger;

    /**
     * Groups the digits of num with the configured separator. Example: -1234567 with "," gives abs
     * text "1234567", reversed "7654321", chunks "765", "432", "1" joined as "765,432,1", reversed
     * to "1,234,567", then "-" is prepended.
     */
    public static String format(long num) {
        // group digits from the right; the sign is added back afterwards
        String text = Math.abs(num) + "";
        text = new StringBuilder(text).reverse().toString();
        // Read on every call, so a changed separator takes effect without a restart. This also
        // means the config must be set up before format is first called.
        String insert = Config.get(ConfigurationFile.PointsConfiguration).getString("points.value_separator");
        int period = 3;
        // The capacity is only a sizing hint: digits plus one separator per full group of three,
        // plus one. It does not limit the length.
        StringBuilder builder = new StringBuilder(text.length() + insert.length() * (text.length() / period) + 1);
        // The prefix starts empty and becomes the separator after the first chunk, so separators
        // go only between groups and never at the start or end.
        String prefix = "";
        for (int index = 0; index < text.length(); index += period) {
            builder.append(prefix);
            prefix = insert;
            // Math.min keeps the last chunk from running past the end of the text when the digit
            // count is not a multiple of three, as in the single "1" above.
            builder.append(text.substring(index, Math.min(index + period, text.length())));
        }
        return (num < 0 ? "-" : "") + builder.reverse().toString();
    }

    /**
     * Shared, mutable, static player-state lists that other classes add to and read. They are
     * plain ArrayLists with no locking, and being static they outlive any one plugin instance.
     */
    public static ArrayList<PlayerStoreType> playersInStore = new ArrayList<>();

    public static ArrayList<CreateCategoryStep> playersMakingCategories = new ArrayList<>();
    public static ArrayList<CreateItemStep> playersMakingItems = new ArrayList<>();

    public static ArrayList<EditCategoryStep> playersEditingCategories = new ArrayList<>();
    public static ArrayList<EditItemStep> playersEditingItems = new ArrayList<>();

    /**
     * Settings copied from the points configuration by mySQLSetup. They are refreshed each time it
     * runs, including on reconnects from the interval task.
     */
    static String host;
    static String database;
    static String pass;
    static String user;
    static String table;
    static int port;
    static int defaultPoints;
    /**
     * Points added to each eligible player every time the interval elapses.
     */
    static int ppi;
    /**
     * Interval length in minutes. The award task multiplies it by 60000 to get milliseconds.
     */
    static int interval;

    /**
     * The single JDBC connection for the plugin. It stays null if the first connect fails, and
     * callers test that case with getConnection.
     */
    private static Connection connection;
    private static boolean allow_negative = false;
    /**
     * Time in milliseconds of the last points payout. Starting at 0 makes the first run of the
     * award task pay out immediately after enable.
     */
    private long millis = 0;

    /**
     * Copies the array element by element into a new list, so later changes to the list do not
     * touch the array. A null array throws NullPointerException from the for-each loop.
     */
    public static ArrayList<String> toArrayList(String[] array) {
        ArrayList<String> result = new ArrayList<String>();
        for (String element : array) {
            result.add(element);
        }
        return result;
    }

    /**
     * Reloads every setting from the configuration, then opens a connection only if there is none
     * or the current one is closed. An open connection is therefore never replaced, even when the
     * credentials changed.
     */
    public static void mySQLSetup() {
        host = (String) Config.get(ConfigurationFile.PointsConfiguration).get("sql.host");
        port = Config.get(ConfigurationFile.PointsConfiguration).getInt("sql.port");
        database = (String) Config.get(ConfigurationFile.PointsConfiguration).get("sql.database");
        pass = (String) Config.get(ConfigurationFile.PointsConfiguration).get("sql.password");
        user = (String) Config.get(ConfigurationFile.PointsConfiguration).get("sql.username");
        table = (String) Config.get(ConfigurationFile.PointsConfiguration).get("sql.table");
        defaultPoints = Config.get(ConfigurationFile.PointsConfiguration).getInt("points.default");
        ppi = Config.get(ConfigurationFile.PointsConfiguration).getInt("points.per_interval");
        interval = Config.get(ConfigurationFile.PointsConfiguration).getInt("points.interval");
        allow_negative = Config.get(ConfigurationFile.PointsConfiguration).getBoolean("points.allow_negative");
        try {
            // Locks on the class so two callers cannot both see a missing connection and each open
            // one.
            synchronized (Main.class) {
                if (Main.getConnection() == null || Main.getConnection().isClosed()) {
                    // Loads the MySQL driver class by name. If it is absent,
                    // ClassNotFoundException lands in the catch below and the connection keeps its
                    // previous value.
                    Class.forName("com.mysql.jdbc.Driver");
                    Main.setConnection(DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database, user, pass));
                }
            }
        } catch (Exception e) {
            // Failures are only printed, not rethrown. Callers detect a failed connect by checking
            // whether the connection is still null or closed.
            e.printStackTrace();
        }
    }

    public static Connection getConnection() {
        return connection;
    }

    public static void setConnection(Connection connection) {
        Main.connection = connection;
    }


    /**
     * Startup order: config defaults, then settings and connection, then table creation, listeners
     * and commands, and last the two scheduled tasks that depend on all of these.
     */
    public void onEnable() {
        desc = getDescription();
        logger = getLogger();

        // Must precede mySQLSetup so the sql.* and points.* keys exist when they are read.
        configDefaults();
        mySQLSetup();

        getCommand("points").setTabCompleter(new TabCompletion());
        getCommand("purchases").setTabCompleter(new TabCompletion());

        // This check only reports the outcome of the first connect attempt. Startup carries on in
        // both cases.
        if (connection == null) {
            getLogger().log(Level.SEVERE,
                    Config.getMessage("errors.sql_connection_error", desc.getVersion(), null, 0, null, null, null, null));
        } else {
            getLogger().log(Level.INFO,
                    Config.getMessage("general.sql_connected", desc.getVersion(), null, 0, null, null, null, null));
        }
        // A NullPointerException is caught and ignored alongside SQLException, so a failed table
        // creation does not stop command and listener registration below.
        try {
            SQL.createTable();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.lang.NullPointerException e) {
        }

        getServer().getPluginManager().registerEvents(new EventHandler(), this);

        // Each command object is created with the plugin and is not stored here.
        new PointsCommand(this);
        new PurchasesCommand(this);

        new CreateCategoryCommand(this);
        new CreateItemCommand(this);
        new EditCategoryCommand(this);
        new EditItemCommand(this);

        // Captures this instance for use inside the anonymous Runnables below.
        Main plugin = this;

        // Runs on the main server thread from tick 0, every 100 ticks, which is 5 seconds at the
        // standard 20 ticks per second. Each run queries the balance of every online player.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {

            public void run() {
                for (Player p : plugin.getServer().getOnlinePlayers()) {
                    try {
                        // Acts only when negatives are disallowed. A balance of -3 becomes 0,
                        // while 0 or above is left alone. The check is made once per pass, not at
                        // the moment of spending.
                        if ((SQL.getPointsBalance(p) < 0) && (!allow_negative)) {
                            SQL.setPoints(p.getUniqueId(), 0);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 0L, 100L);

        // Also fires every 100 ticks, but pays out only once interval minutes have passed. So with
        // interval 1 a payout can land up to about 5 seconds after the full minute.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {

            public void run() {
                // Example: with interval 1, the threshold is millis + 60000. The product is int
                // arithmetic, so intervals above 35791 minutes wrap around.
                if (System.currentTimeMillis() > millis + (interval * 60000)) {
                    try {
                        // Reconnects before paying out when the connection is missing or closed.
                        // mySQLSetup also re-reads the settings, so ppi and interval may change
                        // here.
                        if (connection == null) {
                            mySQLSetup();
                        } else {
                            if (connection.isClosed()) {
                                mySQLSetup();
                            }
                        }
                    } catch (SQLException e) {
                        // isClosed can throw SQLException. That is logged with the configured
                        // connection error message, and the payout still proceeds.
                        getLogger().log(Level.SEVERE,
                                Config.getMessage("errors.sql_connection_error", desc.getVersion(), null, 0, null, null, null, null));
                    }
                    // The timestamp is updated before paying and whether or not reconnecting
                    // worked, so a failed payout waits for the next full interval instead of
                    // retrying every 5 seconds.
                    millis = System.currentTimeMillis();
                    for (Player p : plugin.getServer().getOnlinePlayers()) {
                        // Only players holding points.earn are paid. A failure for one player is
                        // printed and does not stop the loop for the others.
                        if (p.hasPermission("points.earn")) {
                            try {
                                SQL.addPoints(p, ppi);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }, 0L, 100L);
    }

    /**
     * Closes the shared connection on shutdown. The NullPointerException catch covers the case
     * where no connection was ever opened.
     */
    public void onDisable() {
        try {
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.lang.NullPointerException e) {
        }
    }

    /**
     * Registers every default key for the points and message configurations, then copies defaults,
     * saves and reloads. Config.setup must come first, and the three closing calls must come after
     * the last addDefault.
     */
    public void configDefaults() {
        Config.setup();

        // With the defaults of 1 minute and 5 points per interval, an eligible online player earns
        // 5 points a minute, or 300 an hour.
        Config.get(ConfigurationFile.PointsConfiguration).addDefault("points.interval", 1); // in minutes
        Config.get(ConfigurationFile.PointsConfiguration).addDefault("points.allow_negative", false); // if user can have negative numbers
        Config.get(ConfigurationFile.PointsConfiguration).addDefault("points.per_interval", 5); // how many points per interval
        Config.get(ConfigurationFile.PointsConfiguration).addDefault("points.tradable", true);
        // The separator used by format to group digits.
        Config.get(ConfigurationFile.PointsConfiguration).addDefault("points.value_separator", ",");
        Config.get(ConfigurationFile.PointsConfiguration).addDefault("points.default", 0);

        // MySQL Configuration
        Config.get(ConfigurationFile.PointsConfiguration).addDefault("sql.host", "127.0.0.1");
        // 3306 is the standard MySQL port.
        Config.get(ConfigurationFile.PointsConfiguration).addDefault("sql.port", 3306);
        Config.get(ConfigurationFile.PointsConfiguration).addDefault("sql.username", "user");
        Config.get(ConfigurationFile.PointsConfiguration).addDefault("sql.password", "pass");
        Config.get(ConfigurationFile.PointsConfiguration).addDefault("sql.database", "points");
        Config.get(ConfigurationFile.PointsConfiguration).addDefault("sql.table", "points");

        //Configuration Messages
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.sql_connection_error", "§4Invalid MYSQL credentials / MYSQL server is down.");
        // Message texts use the § color codes of the game. Tokens between percent signs, such as
        // %prefix% and %value%, are left literal in these defaults.
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.empty_menu", "%prefix% §cEmpty menu.yml.");

        //--- Error Messages
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.query_error", "§4There was an error completing the query.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.console_not_supported", "§4The console is not supported for this action.");

        // Balance message shown to a player, with the amount in the %points_balance% token.
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.points_message", "%prefix% §aYou have §9%points_balance%§a points.");

        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.invalid_name", "%prefix% §cFailed to find user!");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.invalid_block", "%prefix% §c%item% is not a valid block!");

        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.category_doesnt_exist", "%prefix% §cThat category doesn't exist!");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.empty_category", "%prefix% §cThat category is empty!");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.full_category", "%prefix% §cThat category is full!");

        //Error
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.NaN", "%prefix% §c'%NaN%' is not a valid number!");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.not_a_bool", "%prefix% §c'%value%' is not a valid boolean!");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.no_permission", "%prefix% §cPermission denied.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.no_negative_numbers", "%prefix% §cThis command does not support negative numbers!");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.store_error", "%prefix% §cThere was an error in the store, please try again.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.failed_to_get_message", "%prefix% §cFailed to grab message from \"message.yml\"");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.too_poor", "%prefix% §cYou don't have enough points for that!");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.not_enough_args", "%prefix% §cNot enough arguments.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.key_no_spaces", "%prefix% §cKeys cannot have spaces.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.not_rebuyable", "%prefix% §cThat item cannot be purchased multiple times.");

        //---- General
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.player_purchase_item", "%prefix% §aSuccessfully purchased §e%item%§a.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.player_purchase_cancel", "%prefix% §cPurchase cancelled.");
        // Page header for purchase listings, with %value% as the current page and %max% as the
        // page count.
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.purchases_title", "§aPurchases for %culprit% §e(Page : %value%/%max%) §7------------------------------");

        // Logged by onEnable when the first connection attempt leaves a non-null connection.
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.sql_connected", "§2MYSQL Connected");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_item_cancelled", "%prefix% §cCancelled creation process.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_category_cancelled", "%prefix% §cCancelled creation process.");

        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.help_message", "  §6%command% - §f%description%");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_item_add_name", "%prefix% §aPlease type the name you want for this new item. (You can type 'Cancel' at any time to cancel)");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_item_add_description", "%prefix% §aPlease type the description you want for this new item.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_item_add_command", "%prefix% §aPlease type the command you want for this new item. (Leave the '/' out)");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_item_add_price", "%prefix% §aPlease type the price you want for this new item.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_item_add_rebuyable", "%prefix% §aPlease type the rebuyable state you want for this new item. (True or False)");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_item_add_key", "%prefix% §aPlease type the key you want for this new item.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_item_add_catkey", "%prefix% §aPlease select the category key you want for this new item.");

        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_item_set_name", "%prefix% §aName set to '%value%'");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_item_set_description", "%prefix% §aDescription set to '%value%'");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_item_set_command", "%prefix% §aCommand set to '%value%'");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_item_set_price", "%prefix% §aPrice set to '%value%'");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_item_set_rebuyable", "%prefix% §aRebuyable state set to '%value%'");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_item_set_key", "%prefix% §aKey set to '%value%'");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_item_set_catkey", "%prefix% §aCategory key set to '%value%'");

        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_item_add_item", "%prefix% §aPlease drop the item you would like the item to display as.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_item_success", "%prefix% §aSuccessfully created the item!");

        // The category creation prompts are listed in the order name, description, display item
        // and key. The note that keys cannot have spaces matches the errors.key_no_spaces message.
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_category_add_name", "%prefix% §aPlease type the name you want for this new category. (You can type 'Cancel' at any time to cancel)");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_category_add_description", "%prefix% §aPlease type the description you want for this new category.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_category_set_name", "%prefix% §aName set to '%value%'.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_category_add_item", "%prefix% §aPlease drop the item you would like the new category to display as.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_category_set_key", "%prefix% §aKey set to '%value%'.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_category_set_description", "%prefix% §aDescription set to '%value%'.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_category_add_key", "%prefix% §aPlease type the key you want for this new category. (Note keys cannot have spaces)");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.create_category_success", "%prefix% §aSuccessfully created the category!");

        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_item_select", "%prefix% §aPlease select the item you'd like to edit.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_category_select", "%prefix% §aPlease select the category you'd like to edit.");

        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_category_add_name", "%prefix% §aPlease type the new name you want for this category.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_category_add_description", "%prefix% §aPlease type the new description you want for this category.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_category_add_item", "%prefix% §aPlease drop the new item you would like the category to display as.");

        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_category_set_name", "%prefix% §aName updated to '%value%'.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_category_set_description", "%prefix% §aDescription updated to '%value%'.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_category_set_item", "%prefix% §aMaterial updated to '%value%'.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_category_success", "%prefix% §aSuccessfully updated the category!");

        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_item_add_name", "%prefix% §aPlease type the new name you want for this item.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_item_add_description", "%prefix% §aPlease type the new description you want for this item.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_item_add_item", "%prefix% §aPlease drop the new item you would like the item to display as.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_item_add_rebuyable", "%prefix% §aPlease type the new rebuyable state you want for this item.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_item_add_command", "%prefix% §aPlease type the new command you want for this item.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_item_add_cost", "%prefix% §aPlease type the new cost you would like the item have.");

        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_item_set_name", "%prefix% §aName updated to '%value%'.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_item_set_description", "%prefix% §aDescription updated to '%value%'.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_item_set_item", "%prefix% §aMaterial updated to '%value%'.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_item_set_rebuyable", "%prefix% §aRebuyable state updated to '%value%'.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_item_set_command", "%prefix% §aCommand updated to '%value%'.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_item_set_cost", "%prefix% §aCost updated to '%value%'.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.edit_item_success", "%prefix% §aSuccessfully updated the item!");

        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.category_deleted", "%prefix% §cThe category has been deleted.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.item_deleted", "%prefix% §cThe item has been deleted.");

        // Help page header, using the same %value%/%max% page tokens as the purchases title.
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.help_title", "§aHelp §e(Page : %value%/%max%) §7------------------------------");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.set_points", "%prefix% §aSuccessfully set §e%victim%'s§a points balance to §9%value%§a.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.reload_plugin", "%prefix% §aSuccessfully reloaded the plugin.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.give_points", "%prefix% §aSuccessfully gave §9%value%§a points to §e%victim%§a.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.points_give", "%prefix% §aYou have been given §9%value%§a points by §e%culprit%§a.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.points_set", "%prefix% §aYour points balance has been set to §9%value%§a by §e%culprit%§a.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.get_points", "%prefix% §a%victim% has §9%value%§a points.");

        Config.get(ConfigurationFile.MessageConfiguration).addDefault("errors.unknown_subcommand", "%prefix% §cUnknown subcommand, type \"/points help\" to get a list of valid subcommands.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("warnings.updates_available", "%prefix% §eYou're currently running version §9%version%§e, however version §9%update_version%§e is available for download at §2https://www.spigotmc.org/resources/points-plugin.75447/");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("general.version_message", "%prefix% §aYou're currently running version §9%version%§a.");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("points_menu.get_bal", "§aBalance");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("points_menu.get_help", "§aHelp");
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("points_menu.open_store", "§aStore");
        // Text used for the %prefix% token that starts most of the messages above.
        Config.get(ConfigurationFile.MessageConfiguration).addDefault("prefix", "§7[§6Points§7]§r");

        // Runs only after every default above is registered, so defaults added here are included
        // when the files are saved and reloaded.
        Config.copyDefaults();
        Config.save();
        Config.reload();
    }

    /**
     * Builds a display item with the given name and lore lines. Passing no lore arguments gives an
     * empty lore list. The material must carry item meta, since Bukkit returns null meta for air.
     */
    public static ItemStack createItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta itemMeta = item.getItemMeta();
        itemMeta.setDisplayName(name);
        // Arrays.asList wraps the varargs array, and setLore is handed that fixed-size list.
        itemMeta.setLore(Arrays.asList(lore));
        item.setItemMeta(itemMeta);
        return item;
    }
}
