/*
 * Handles the /points command: it checks a permission for each subcommand, then sends the sender
 * to the in-game menu, the store inventory, a paged help listing, a config reload, or one of the
 * balance operations backed by SQL. onCommand is the only entry point and routes on args[0]. Each
 * handler sends its own messages and returns true. Any SQLException from a handler is printed,
 * reported to the sender and ends the command. The static max field is written by getHelpList
 * and read right afterwards by helpMessage, so those two calls must stay in that order.
 */
package mc.metype.points.commands;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.stream.IntStream;

import mc.metype.points.enums.ConfigurationFile;
import mc.metype.points.files.Config;
import mc.metype.points.files.PlayerStoreType;
import mc.metype.points.points.Main;
import mc.metype.points.points.SQL;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class PointsCommand implements CommandExecutor
{

    /**
     * Registering in the constructor means building one instance is enough to make it the executor
     * for "points". This needs that command to be declared for the plugin.
     */
    public PointsCommand(Main plugin)
    {
        plugin.getCommand("points").setExecutor(this);
    }

    /**
     * Number of help pages for the most recent sender, at ten entries per page. It is static, so
     * it is shared across all senders and instances and only holds a meaningful value right after
     * getHelpList runs.
     */
    private static int max = 0;

    /**
     * Every path returns true, including unknown subcommands and caught SQL errors, so Bukkit
     * never prints the command's usage text. The permission check always comes before the console
     * check, so the console sees a permission error before any "console not supported" message.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
    {
        if(cmd.getName().equalsIgnoreCase("points"))
        {
            if(args.length == 0)
            {

                // The bare command needs the same permission as the "menu" subcommand, because
                // both end in the same menu-or-help choice.
                if(!(sender.hasPermission("points.main.menu")))
                {
                    sender.sendMessage("\n" + Config.getMessage("errors.no_permission", Main.desc.getVersion(), null, null,null, null, null, null));
                    return true;
                }

                // A sender that is not a player, such as the console, cannot open an inventory,
                // and the cast below would fail for it, so it gets help page 1 instead.
                if(!(sender instanceof Player))
                {
                    return helpMessage(sender, args);
                }

                return pointsMenu((Player) sender);


            }

            else
            {
                // The switch on a String compares exactly, so "Store" or "BAL" falls through to
                // default and gets the unknown-subcommand message.
                switch(args[0])
                {
                    default:
                        sender.sendMessage(Config.getMessage("errors.unknown_subcommand", Main.desc.getVersion(), null, 0L, null, null, null, null));
                        break;

                    case "store":
                        if(!(sender.hasPermission("points.main.store")))
                        {
                            sender.sendMessage("\n" + Config.getMessage("errors.no_permission", Main.desc.getVersion(), null, null, null, null, null, null));
                            return true;
                        }

                        return openStore(sender, args);
                    case "help":
                    case "h":
                    case "?":
                        if(!(sender.hasPermission("points.main.?")))
                        {
                            sender.sendMessage("\n" + Config.getMessage("errors.no_permission", Main.desc.getVersion(), null, null, null, null, null, null));
                            return true;
                        }

                        return helpMessage(sender, args);

                    case "balance":
                    case "bal":
                        if(!(sender.hasPermission("points.main.bal")))
                        {
                            sender.sendMessage("\n" + Config.getMessage("errors.no_permission", Main.desc.getVersion(), null, null, null, null, null, null));
                            return true;
                        }

                        // Balance is looked up for the sender as a Player, so any other sender
                        // is refused here, before the cast.
                        if(!(sender instanceof Player))
                        {
                            sender.sendMessage(Config.getMessage("errors.console_not_supported", Main.desc.getVersion(), null, 0L, null, null, null, null));
                            return true;
                        }

                        return getPlayerBalance((Player) sender);

                    case "reload":
                        if(!(sender.hasPermission("points.reload")))
                        {
                            sender.sendMessage("\n" + Config.getMessage("errors.no_permission", Main.desc.getVersion(), null, null, null, null, null, null));
                            return true;
                        }

                        return reloadPlugin(sender);

                    case "set":
                        if(!(sender.hasPermission("points.set")))
                        {
                            sender.sendMessage("\n" + Config.getMessage("errors.no_permission", Main.desc.getVersion(), null, null, null, null, null, null));
                            return true;
                        }
                        // For set, get, give and trade, an SQLException is printed to the server
                        // log and the sender is told of it. The break then reaches the final
                        // return true.
                        try
                        {
                            return setPoints(sender, args);
                        }
                        catch (SQLException ex)
                        {
                            ex.printStackTrace();
                            sender.sendMessage(Config.getMessage("errors.query_error", Main.desc.getVersion(), null, 0L, null, null, null, null));
                        }
                        break;

                    case "get":
                        if(!(sender.hasPermission("points.get")))
                        {
                            sender.sendMessage("\n" + Config.getMessage("errors.no_permission", Main.desc.getVersion(), null, null, null, null, null, null));
                            return true;
                        }
                        try
                        {
                            return getPoints(sender, args);
                        }
                        catch (SQLException ex)
                        {
                            ex.printStackTrace();
                            sender.sendMessage(Config.getMessage("errors.query_error", Main.desc.getVersion(), null, 0L, null, null, null, null));
                        }
                        break;

                    case "give":
                        if(!(sender.hasPermission("points.give")))
                        {
                            sender.sendMessage("\n" + Config.getMessage("errors.no_permission", Main.desc.getVersion(), null, null, null, null, null, null));
                            return true;
                        }
                        try
                        {
                            return givePoints(sender, args);
                        }
                        catch (SQLException ex)
                        {
                            ex.printStackTrace();
                            sender.sendMessage(Config.getMessage("errors.query_error", Main.desc.getVersion(), null, 0L, null, null, null, null));
                        }
                        break;

                    case "trade":
                        if(!(sender.hasPermission("points.trade")))
                        {
                            sender.sendMessage("\n" + Config.getMessage("errors.no_permission", Main.desc.getVersion(), null, null, null, null, null, null));
                            return true;
                        }
                        try
                        {
                            return tradePoints(sender, args);
                        }
                        catch (SQLException ex)
                        {
                            ex.printStackTrace();
                            sender.sendMessage(Config.getMessage("errors.query_error", Main.desc.getVersion(), null, 0L, null, null, null, null));
                        }
                        break;

                    case "menu":
                        if(!(sender.hasPermission("points.main.menu")))
                        {
                            sender.sendMessage("\n" + Config.getMessage("errors.no_permission", Main.desc.getVersion(), null, null, null, null, null, null));
                            return true;
                        }

                        if(!(sender instanceof Player))
                        {
                            return helpMessage(sender, args);
                        }

                        return pointsMenu((Player) sender);

                }
            }
        }
        return true;
    }

    /**
     * Builds a chest-style inventory with one slot per category under "menu.categories", in the
     * order getKeys(false) returns them. It first records the player in Main.playersInStore.
     */
    public Boolean openStore(CommandSender sender, String[] args)
    {
        // This check must come before the Player cast below.
        if(!(sender instanceof Player))
        {
            sender.sendMessage(Config.getMessage("errors.console_not_supported", Main.desc.getVersion(), null, 0L, null, null, null, null));
            return true;
        }

        // This emptiness check reads the menu configuration as it was loaded before the reload on
        // the next lines. A section that becomes empty or missing after the reload ends up at the
        // NullPointerException handler or in an inventory with zero rows.
        if(Config.get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories") == null || Config.get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories").getKeys(false).size() == 0)
        {
            sender.sendMessage(Config.getMessage("errors.empty_menu", Main.desc.getVersion(), null, 0L, null, null, null, null));
            return true;
        }

        // The reload comes after the emptiness check and before the slots are filled, so edits
        // made to the menu file on disk show up the next time the store opens.
        Config.reload(ConfigurationFile.MenuConfiguration);

        Player player = (Player) sender;


        // Sleeping players can't open the store
        if(player.isSleeping())
        {
            return true;
        }

        // The player is added here, before the inventory is created. The SQL and null-pointer
        // returns below leave this entry in place.
        Main.playersInStore.add(new PlayerStoreType(player));

        Inventory store = null;


        // With 10 categories, 10 / 9f = 1.11, which rounds up to 2 rows and gives 18 slots. The
        // title ends with the player's balance as formatted by Main.format, so the balance lookup
        // can throw SQLException here.
        try
        {
            // One slot per category, rounded up to full rows
            store = Bukkit.createInventory(null, (int) Math.ceil(Config.get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories").getKeys(false).size() / 9f) * 9, "§2Points Store §9" + Main.format(SQL.getPointsBalance(player)));
        }

        catch (SQLException ex)
        {
            ex.printStackTrace();
            return true;
        }

        catch(NullPointerException ex)
        {
            sender.sendMessage(Config.getMessage("errors.empty_menu", Main.desc.getVersion(), null, 0L, null, null, null, null));
            return true;
        }

        // Slots are filled left to right from 0, one per category. The inventory size comes from
        // the same key count, so index never goes past the last slot.
        int index = 0;

        for(String key : Config.get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories").getKeys(false))
        {

            // A category with no "items" node at all and one with an empty "items" section both
            // get the same red pane. Its lore has the category description plus a red "Category is
            // Empty." line.
            if(Config.get(ConfigurationFile.MenuConfiguration).get("menu.categories." + key + ".items") == null)
            {
                String[] lore = {Config.get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key + ".description"), "§cCategory is Empty."};

                store.setItem(index, Main.createItem(Material.RED_STAINED_GLASS_PANE, Config.get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key + ".name"), lore));
                index++;
                continue;
            }

            else
            {
                if(Config.get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories." + key + ".items").getKeys(false).size() == 0)
                {
                    String[] lore = {Config.get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key + ".description"), "§cCategory is Empty."};

                    store.setItem(index, Main.createItem(Material.RED_STAINED_GLASS_PANE, Config.get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key + ".name"), lore));
                    index++;
                    continue;
                }
                // A category with items is shown with the material named in its "item" key and has
                // only its description as lore.
                String[] lore = {Config.get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key + ".description")};

                // Material.getMaterial returns null for a name it does not know, and that null is
                // passed straight to Main.createItem.
                store.setItem(index, Main.createItem(Material.getMaterial(Config.get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key + ".item")), Config.get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key + ".name"), lore));
                index++;
                continue;
            }

        }

        player.openInventory(store);
        return true;
    }

    /**
     * Opens a fixed three-row menu: 27 slots, filled first with unnamed light-gray panes. Slots
     * 11, 13 and 15 are then overwritten, which puts them at columns 3, 5 and 7 of the middle row.
     * This method only places the items; it does not handle clicks on them.
     */
    public Boolean pointsMenu(Player p)
    {
        Inventory menu = Bukkit.createInventory(null, 27, "§2Points Menu");

        IntStream.range(0, menu.getSize()).forEachOrdered(i -> menu.setItem(i, Main.createItem(Material.LIGHT_GRAY_STAINED_GLASS_PANE, "", "")));

        menu.setItem(11, Main.createItem(Material.EMERALD_BLOCK, Config.getMessage("points_menu.get_bal", Main.desc.getVersion(), p.getName(), 0L, null, null, null, null), "Get Your Points Balance"));

        menu.setItem(13, Main.createItem(Material.EMERALD_BLOCK, Config.getMessage("points_menu.get_help", Main.desc.getVersion(), p.getName(), 0L, null, null, null, null), "Open the Help Menu"));

        menu.setItem(15, Main.createItem(Material.EMERALD_BLOCK, Config.getMessage("points_menu.open_store", Main.desc.getVersion(), p.getName(), 0L, null, null, null, null), "Open the Points Store"));

        p.openInventory(menu);

        return true;

    }

    /**
     * Help pages are numbered from 1 by the user and held from 0 in code. For example, "/points
     * help 2" gives page 1, which is entries 10 to 19.
     */
    public Boolean helpMessage(CommandSender sender, String[] args)
    {

        // If no page is given, args is replaced with a two-element array whose args[1] is "1".
        // This defaults to the first page; args[0] is left null and is not read after this point.
        if(args.length < 2)
        {
            args = new String[2];
            args[1] = "1";
        }

        int page = 1;

        try
        {
            // For example, "abc" fails to parse and the sender gets the NaN message with that
            // text, and no list is built.
            page = Integer.parseInt(args[1]) - 1;
        }
        catch(NumberFormatException ex)
        {
            sender.sendMessage(Config.getMessage("errors.NaN", Main.desc.getVersion(), sender.getName(), 0L, null, args[1], null, null));
            return true;
        }

        // This call sets the static max that the clamp and title below depend on. It must run
        // before them, which is also why it runs before the negative-page check.
        ArrayList<String> helpList = getHelpList(page, sender);

        // "/points help 0" gives page -1 and gets the no-negative-numbers message, even though the
        // list was already built above.
        if(page < 0)
        {
            sender.sendMessage(Config.getMessage("errors.no_negative_numbers", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, null));
            return true;
        }

        else if(page > max - 1)
        {
            page = max - 1;
        }

        // The page number is put back to its 1-based form for the title, and the %max% placeholder
        // is filled in by replaceAll after Config.getMessage has built the text.
        sender.sendMessage(Config.getMessage("general.help_title", Main.desc.getVersion(), sender.getName(), page + 1, null, null, null, null).replaceAll("%max%", max + ""));

        sender.sendMessage(array(helpList));

        return true;
    }

    /**
     * Builds one formatted line for each command the sender has permission for, always in the same
     * fixed order. It sets max from the total count and returns the slice of lines for the
     * zero-based page.
     */
    public ArrayList<String> getHelpList(int page, CommandSender sender)
    {
        ArrayList<String> helpMessage = new ArrayList<>();
        ArrayList<String> fullHelpMessage = new ArrayList<>();

        if(sender.hasPermission("points.main.menu"))
        {
            fullHelpMessage.add(Config.getMessage("general.help_message", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, null).replaceAll("%command%", "/points").replaceAll("%description%", "The main command for the points plugin."));
        }
        if(sender.hasPermission("points.main.?"))
        {
            fullHelpMessage.add(Config.getMessage("general.help_message", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, null).replaceAll("%command%", "/points ?").replaceAll("%description%", "Open help dialogue."));
        }
        if(sender.hasPermission("points.main.store"))
        {
            fullHelpMessage.add(Config.getMessage("general.help_message", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, null).replaceAll("%command%", "/points store").replaceAll("%description%", "Opens points store."));
        }
        if(sender.hasPermission("points.main.bal"))
        {
            fullHelpMessage.add(Config.getMessage("general.help_message", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, null).replaceAll("%command%", "/points balance").replaceAll("%description%", "Give points balance."));
        }
        if(sender.hasPermission("points.reload"))
        {
            fullHelpMessage.add(Config.getMessage("general.help_message", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, null).replaceAll("%command%", "/points reload").replaceAll("%description%", "Reload config files."));
        }
        if(sender.hasPermission("points.trade"))
        {
            fullHelpMessage.add(Config.getMessage("general.help_message", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, null).replaceAll("%command%", "/points trade <user>").replaceAll("%description%", "Gives a user some of the executor's points."));
        }
        if(sender.hasPermission("points.get"))
        {
            fullHelpMessage.add(Config.getMessage("general.help_message", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, null).replaceAll("%command%", "/points get <user>").replaceAll("%description%", "Get a user's number of points."));
        }
        if(sender.hasPermission("points.give"))
        {
            fullHelpMessage.add(Config.getMessage("general.help_message", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, null).replaceAll("%command%", "/points give <user> <int>").replaceAll("%description%", "Give a user an arbitrary number of points"));
        }
        if(sender.hasPermission("points.set"))
        {
            fullHelpMessage.add(Config.getMessage("general.help_message", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, null).replaceAll("%command%", "/points set <user> <int>").replaceAll("%description%", "Set a user's point balance to an arbitrary number."));
        }
        // One permission unlocks two lines, the create and edit commands, so these entries count
        // twice toward the page total.
        if(sender.hasPermission("points.create.item"))
        {
            fullHelpMessage.add(Config.getMessage("general.help_message", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, null).replaceAll("%command%", "/createitem").replaceAll("%description%", "Creates an item in the points store."));
            fullHelpMessage.add(Config.getMessage("general.help_message", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, null).replaceAll("%command%", "/edititem").replaceAll("%description%", "Edits an item in the points store."));
        }
        if(sender.hasPermission("points.create.category"))
        {
            fullHelpMessage.add(Config.getMessage("general.help_message", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, null).replaceAll("%command%", "/createcategory").replaceAll("%description%", "Creates a category in the points store."));
            fullHelpMessage.add(Config.getMessage("general.help_message", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, null).replaceAll("%command%", "/editcategory").replaceAll("%description%", "Edits a category in the points store."));
        }
        if(sender.hasPermission("points.purchases"))
        {
            fullHelpMessage.add(Config.getMessage("general.help_message", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, null).replaceAll("%command%", "/purchases <user>").replaceAll("%description%", "View a user's purchase history."));
        }

        // For example, 12 lines give ceil(1.2) = 2 pages, 10 lines give exactly 1, and a sender
        // with none of these permissions gives 0.
        max = (int) Math.ceil(fullHelpMessage.size() / 10f);

        if(page > max - 1)
        {
            page = max - 1;
        }

        // The start index is kept at 0 or above, and the end is capped at the list size. For
        // example, with 12 lines and page 1 this copies entries 10 and 11, and with page -1 it
        // copies nothing.
        for(int i = Math.max(page * 10, 0); i < Math.min(fullHelpMessage.size(), (page + 1) * 10); i++)
        {
            helpMessage.add(fullHelpMessage.get(i));
        }

        return helpMessage;
    }

    /**
     * Converts each element with toString so the lines can go to the String[] overload of
     * sendMessage, which sends each line as its own message. A null element would throw here.
     */
    public <T> String[] array(ArrayList<T> list)
    {
        String[] arr = new String[list.size()];

        for(int i = 0; i < arr.length; i++)
        {
            arr[i] = list.get(i).toString();
        }

        return arr;

    }

    /**
     * Reloads all configuration files, then runs Main.mySQLSetup again, then confirms. There is no
     * try block, so anything these calls throw escapes onCommand.
     */
    public Boolean reloadPlugin(CommandSender sender)
    {
        Config.reload();
        Main.mySQLSetup();
        sender.sendMessage(Config.getMessage("general.reload_plugin", Main.desc.getVersion(), null, 0L, null, null, null, null));
        return true;
    }

    /**
     * On an SQL or null-pointer failure, the stack trace goes to the log and the player is sent
     * nothing.
     */
    public Boolean getPlayerBalance(Player p)
    {
        try
        {
            p.sendMessage(Config.getMessage("general.points_message", Main.desc.getVersion(), p.getName(), SQL.getPointsBalance(p), null, null, null, null));
        }
        catch (SQLException | NullPointerException ex)
        {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Expects args as set, a player name, then an amount. The stored balance is replaced with the
     * parsed value, and a long with a minus sign is accepted as it is.
     */
    public Boolean setPoints(CommandSender sender, String[] args) throws SQLException
    {
        if(args.length < 3)
        {
            sender.sendMessage(Config.getMessage("errors.not_enough_args", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, null));
            return true;
        }

        // SQL.getPlayer(String) returns a UUID, and null means there is no stored player with that
        // name. The lookup is repeated just below to get the value.
        if(SQL.getPlayer(args[1]) == null)
        {
            sender.sendMessage(Config.getMessage("errors.invalid_name", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, args[1]));
            return true;
        }

        UUID victim = SQL.getPlayer(args[1]);
        Player victimPlayer = null;

        if(victim != null)
        {
            // Bukkit.getPlayer(UUID) returns null for an offline player, so only a target who is
            // online gets the notice below. The database is written either way.
            victimPlayer = Bukkit.getPlayer(victim);
        }

        long val;

        try
        {
            val = Long.parseLong(args[2]);
        }
        catch(NumberFormatException ex)
        {
            sender.sendMessage(Config.getMessage("errors.NaN", Main.desc.getVersion(), sender.getName(), 0L, null, args[2], null, SQL.getPlayer(victim)));
            return true;
        }

        // The balance is written only after the name and the number have both passed their checks,
        // so a bad argument never changes stored points.
        SQL.setPoints(victim, val);

        sender.sendMessage(Config.getMessage("general.set_points", Main.desc.getVersion(), sender.getName(), val, null, args[2], null, SQL.getPlayer(victim)));

        if(victimPlayer != null)
        {
            victimPlayer.sendMessage(Config.getMessage("general.points_set", Main.desc.getVersion(), sender.getName(), val, null, args[2], null, SQL.getPlayer(victim)));
        }

        return true;
    }

    /**
     * Follows the same flow as setPoints, but adds to the balance through SQL.addPoints instead of
     * replacing it. The parsed amount goes through unchanged whatever its sign.
     */
    public Boolean givePoints(CommandSender sender, String[] args) throws SQLException
    {
        if(args.length < 3)
        {
            sender.sendMessage(Config.getMessage("errors.not_enough_args", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, null));
            return true;
        }

        if(SQL.getPlayer(args[1]) == null)
        {
            sender.sendMessage(Config.getMessage("errors.invalid_name", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, args[1]));
            return true;
        }

        UUID victim = SQL.getPlayer(args[1]);
        Player victimPlayer = null;

        if(victim != null)
        {
            victimPlayer = Bukkit.getPlayer(victim);
        }

        long val;

        try
        {
            val = Long.parseLong(args[2]);
        }
        catch(NumberFormatException ex)
        {
            sender.sendMessage(Config.getMessage("errors.NaN", Main.desc.getVersion(), sender.getName(), 0L, null, args[2], null, SQL.getPlayer(victim)));
            return true;
        }

        SQL.addPoints(victim, val);

        sender.sendMessage(Config.getMessage("general.give_points", Main.desc.getVersion(), sender.getName(), val, null, args[2], null, SQL.getPlayer(victim)));

        if(victimPlayer != null)
        {
            victimPlayer.sendMessage(Config.getMessage("general.points_give", Main.desc.getVersion(), sender.getName(), val, null, args[2], null, SQL.getPlayer(victim)));
        }

        return true;

    }

    /**
     * Moves points from the sending player to a named player. The sender must be a Player, both
     * because the cast below needs one and because the points come from the sender's own balance.
     */
    public Boolean tradePoints(CommandSender sender, String[] args) throws SQLException
    {
        if(!(sender instanceof Player))
        {
            sender.sendMessage(Config.getMessage("errors.console_not_supported", Main.desc.getVersion(), null, 0L, null, null, null, null));
            return true;
        }

        if(args.length < 3)
        {
            sender.sendMessage(Config.getMessage("errors.not_enough_args", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, null));
            return true;
        }

        if(SQL.getPlayer(args[1]) == null)
        {
            sender.sendMessage(Config.getMessage("errors.invalid_name", Main.desc.getVersion(), sender.getName(), 0L, null, null, null, null));
            return true;
        }

        UUID victim = SQL.getPlayer(args[1]);
        Player victimPlayer = null;

        if(victim != null)
        {
            victimPlayer = Bukkit.getPlayer(victim);
        }

        Player culprit = (Player) sender;

        long val;

        try
        {
            val = Long.parseLong(args[2]);
        }
        catch(NumberFormatException ex)
        {
            sender.sendMessage(Config.getMessage("errors.NaN", Main.desc.getVersion(), sender.getName(), 0L, null, args[2], null, null));
            return true;
        }

        // The amount is compared with the sender's current balance before anything is written. For
        // example, with a balance of 50, an amount of 60 is refused.
        if(val > SQL.getPointsBalance(culprit))
        {
            sender.sendMessage(Config.getMessage("errors.too_poor", Main.desc.getVersion(), sender.getName(), 0L, null, args[2], null, null));
            return true;
        }

        // Negative amounts are refused so that a trade cannot pull points from the target into the
        // sender. This check and the balance check both come before either write.
        if(val < 0)
        {
            sender.sendMessage(Config.getMessage("errors.no_negative_numbers", Main.desc.getVersion(), sender.getName(), 0L, null, args[2], null, null));
            return true;
        }

        // The target is credited first and the sender is then debited with the negated amount. For
        // example, trading 20 from a balance of 50 leaves the sender with 30 and gives the target
        // 20 more. The two calls are separate, so a failure in the second leaves only the first
        // applied.
        SQL.addPoints(victim, val);
        SQL.addPoints(culprit, -val);

        sender.sendMessage(Config.getMessage("general.give_points", Main.desc.getVersion(), sender.getName(), val, null, args[2], null, SQL.getPlayer(victim)));

        if(victimPlayer != null)
        {
            victimPlayer.sendMessage(Config.getMessage("general.points_give", Main.desc.getVersion(), sender.getName(), val, null, args[2], null, SQL.getPlayer(victim)));
        }
        return true;
    }

    /**
     * Reads a named player's stored balance and reports it to the sender. It uses no Player
     * methods and sends null as the sender-name argument, so the console can use it too.
     */
    public Boolean getPoints(CommandSender sender, String[] args) throws SQLException
    {

        if(args.length < 2)
        {
            sender.sendMessage(Config.getMessage("errors.not_enough_args", Main.desc.getVersion(), null, 0L, null, null, null, null));
            return true;
        }

        if(SQL.getPlayer(args[1]) == null)
        {
            sender.sendMessage(Config.getMessage("errors.invalid_name", Main.desc.getVersion(), null, 0L, null, null, null, null));
            return true;
        }

        UUID victim = SQL.getPlayer(args[1]);

        // The UUID overload of getPointsBalance is used here, so the target does not need to be
        // online.
        long val = SQL.getPointsBalance(victim);

        sender.sendMessage(Config.getMessage("general.get_points", Main.desc.getVersion(), null, val, null, null, null, SQL.getPlayer(victim)));
        return true;
    }
}
