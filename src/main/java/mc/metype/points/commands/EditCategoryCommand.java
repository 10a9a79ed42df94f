/*
 * Lets a player pick a category to edit by showing every key under the menu configuration's
 * categories section as an icon in a chest menu. The player is told to select, an EditCategoryStep
 * is registered in Main.playersEditingCategories, and the menu is opened. If the section is
 * missing, the player gets an error and nothing is registered.
 */
package mc.metype.points.commands;

import mc.metype.points.enums.ConfigurationFile;
import mc.metype.points.files.Config;
import mc.metype.points.files.EditCategoryStep;
import mc.metype.points.points.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class EditCategoryCommand implements CommandExecutor {

    public EditCategoryCommand(Main plugin) {
        plugin.getCommand("editcategory").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("editcategory")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(Config.getMessage("errors.console_not_supported", Main.desc.getVersion(), null, 0, null, null, null, null));
                return true;
            }
            Player player = (Player) sender;
            player.sendMessage(Config.getMessage("general.edit_category_select", Main.desc.getVersion(), null, 0, null, null, null, null));
            Inventory store = null;
            // With 10 categories, 10/9 ≈ 1.11 rounds up to 2 rows, so the menu has 18 slots;
            // exactly 9 categories stay at one row of 9.
            try {
                // Size rounded up to whole rows of nine slots; a missing section means an empty menu
                store = Bukkit.createInventory(null, (int) (Math.ceil((float) Config.get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories").getKeys(false).size() / 9) * 9), ChatColor.DARK_GREEN+"Select Category");
            } catch (NullPointerException e) {
                player.sendMessage(Config.getMessage("errors.empty_menu", Main.desc.getVersion(), null, 0, null, null, null, null));
                return true;
            }
            // Registered only after the menu could be built, so the early return above leaves no
            // entry behind.
            Main.playersEditingCategories.add(new EditCategoryStep(player));
            // Slots fill from 0 in the section's key order; rounding up to whole rows makes sure
            // every key has a slot.
            int index = 0;
            for (String key : Config.get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories").getKeys(false)) {
                // The second lore line holds the raw config key as "Key:<key>", so each icon
                // carries the key of the category it shows.
                String[] lore = {Config.get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key + ".description"), "Key:" + key};
                // Material.getMaterial returns null for a name it does not recognise, so each
                // category's item value must be a valid material name.
                store.setItem(index, Main.createItem(Material.getMaterial(Config.get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key + ".item")), Config.get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key + ".name"), lore));
                index++;
            }
            player.openInventory(store);
        }
        return true;
    }

}
