/*
 * Handles the purchases command by showing one player's purchase history, ten lines per page.
 * onCommand checks the arguments and that the name is known to SQL, then turns the one-based page
 * argument into a zero-based index. pagePurchases builds the display lines from the stored
 * purchase keys and the menu configuration, merges repeats and returns one page. It also sets the
 * shared max field, which onCommand reads afterwards for the title, so it must be called before
 * the title is built.
 */
package mc.metype.points.commands;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

import mc.metype.points.enums.ConfigurationFile;
import mc.metype.points.files.Config;
import mc.metype.points.points.Main;
import mc.metype.points.points.SQL;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class PurchasesCommand implements CommandExecutor {

    /**
     * Page count from the latest pagePurchases call, kept on the executor instance and so shared
     * across all senders; it stays 0 until the first call.
     */
    private int max = 0;

    /**
     * Registers this object as the executor for the purchases command, so the command has to be
     * declared for the plugin.
     */
    public PurchasesCommand(Main plugin) {
        plugin.getCommand("purchases").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("purchases")) {
            // With no arguments there is no player name, so the command reports an error and
            // stops.
            if (args.length < 1) {
                sender.sendMessage(Config.getMessage("errors.not_enough_args", Main.desc.getVersion(), null, 0, null, null, null, null));
                return true;
            }
            String playerName = args[0];
            try {
                // A failed lookup prints the stack trace, tells the sender and ends the command.
                if (SQL.getPlayer(args[0]) == null) {
                    sender.sendMessage(Config.getMessage("errors.invalid_name", Main.desc.getVersion(), args[0], 0, null, null, null, null));
                    return true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                sender.sendMessage(Config.getMessage("errors.query_error", Main.desc.getVersion(), null, 0, null, null, null, null));
                return true;
            }
            // With no page argument the array is rebuilt so that args[1] reads "1" and the first
            // page is shown.
            if (args.length < 2) {
                args = new String[3];
                args[0] = playerName;
                args[1] = "1";
            }
            int page = 1;
            try {
                // The argument is one-based, so "1" gives index 0 and "0" gives -1, which the next
                // check rejects.
                page = Integer.parseInt(args[1]) - 1;
            } catch (NumberFormatException e) {
                sender.sendMessage(Config.getMessage("errors.NaN", Main.desc.getVersion(), sender.getName(), 0, null, args[1], null, null));
                return true;
            }
            if (page < 0) {
                sender.sendMessage(Config.getMessage("errors.no_negative_numbers", Main.desc.getVersion(), sender.getName(), 0, null, null, null, null));
                return true;
            }
            ArrayList<String> purchaseLines = null;
            try {
                purchaseLines = pagePurchases(page, SQL.getPlayer(args[0]));
            } catch (SQLException e) {
                e.printStackTrace();
                sender.sendMessage(Config.getMessage("errors.query_error", Main.desc.getVersion(), null, 0, null, null, null, null));
                return true;
            }
            // Keeps the title's page number within the computed page count; with max 3, a request
            // for page 7 (index 6) becomes index 2 and the title shows 3.
            if (page > max - 1) {
                page = max - 1;
            }
            try {
                // Builds the title from the player lookup and the page number, then puts the page
                // count in place of %max% by hand, since getMessage has no parameter for it.
                sender.sendMessage(Config.getMessage("general.purchases_title", Main.desc.getVersion(), SQL.getPlayer(SQL.getPlayer(args[0])), page + 1, null, null, null, SQL.getPlayer(SQL.getPlayer(args[0]))).replaceAll("%max%", max + ""));
            } catch (SQLException e) {
                e.printStackTrace();
            }
            sender.sendMessage(array(purchaseLines));
            return true;
        }
        return true;
    }

    /**
     * Stored keys have the form category.item; each one becomes a display line taken from the menu
     * names, and returns the lines of the clamped page.
     */
    public ArrayList<String> pagePurchases(int page, UUID uuid) throws SQLException {
        ArrayList<String> purchases = new ArrayList<>();
        ArrayList<String> fullPurchases = new ArrayList<>();
        for (String key : SQL.getPurchases(uuid)) {
            if (key.equals("")) {
                continue;
            }
            String addition;
            // A key with no dot, or one whose item has no name in the menu configuration, is shown
            // as the raw key.
            if (key.split("\\.").length < 2) {
                addition = " [ \u00a7b" + key;
            } else {
                if (Config.get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key.split("\\.")[0] + ".items." + key.split("\\.")[1] + ".name") == null) {
                    addition = " [ \u00a7b" + key;
                } else {
                    addition = " [ \u00a7b" + Config.get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key.split("\\.")[0] + ".name") + " : " + Config.get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key.split("\\.")[0] + ".items." + key.split("\\.")[1] + ".name");
                }
            }
            // A key that renders as the literal text null is dropped.
            if (addition.equalsIgnoreCase(" [ \u00a7bnull")) {
                continue;
            }
            boolean duplicate = false;
            for (int i = 0; i < fullPurchases.size(); i++) {
                // For example, a second copy of an item turns its entry into "name §ax2"; a third
                // copy splits that entry on "§ax", reads 2 and writes 3.
                if (fullPurchases.get(i).equals(addition) || fullPurchases.get(i).startsWith(addition + " \u00a7ax")) {
                    // Repeated purchases are merged into one line with a count
                    fullPurchases.set(i, addition + " \u00a7ax" + (fullPurchases.get(i).split("\u00a7ax").length > 1 ? Integer.parseInt(fullPurchases.get(i).split("\u00a7ax")[1]) + 1 : 2));
                    duplicate = true;
                }
            }
            if (duplicate) continue;
            fullPurchases.add(addition);
        }
        // With nothing to list only this notice is returned; max becomes 0 and the page loop adds
        // nothing.
        if (fullPurchases.size() == 0) {
            purchases.add("This user has no purchases");
        }
        // Pages are rounded up, so 23 entries give 3 pages and 20 give 2.
        max = (int) Math.ceil(fullPurchases.size() / 10f);
        // Clamps the index into 0..max-1, falling back to 0 when there are no pages; index 2 of 23
        // entries returns entries 20 to 22.
        page = Math.max(0, Math.min(page, max - 1));
        for (int i = page * 10; i < Math.min(fullPurchases.size(), (page + 1) * 10); i++) {
            purchases.add(fullPurchases.get(i));
        }
        return purchases;
    }

    /**
     * Calls toString on each element, so a null element throws.
     */
    public <T> String[] array(@NotNull ArrayList<T> list) { // This method will convert my ArrayLists to arrays
        String[] arr = new String[list.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = list.get(i).toString();
        }
        return arr;
    }

}
