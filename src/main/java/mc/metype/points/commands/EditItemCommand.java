/*
 * Opens a category chooser as the first stage of item editing. It builds the same category menu as
 * the category editor from the menu configuration, registers an EditItemStep in
 * Main.playersEditingItems and opens the menu. Unlike the category editor, it sends no prompt
 * before opening. A missing categories section produces an error message and an early return.
 */
package mc.metype.points.commands;

import mc.metype.points.enums.ConfigurationFile;
import mc.metype.points.files.Config;
import mc.metype.points.files.EditItemStep;
import mc.metype.points.points.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class EditItemCommand implements CommandExecutor {

    public EditItemCommand(Main plugin) {
        plugin.getCommand("edititem").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("edititem")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(Config.getMessage("errors.console_not_supported", Main.desc.getVersion(), null, 0, null, null, null, null));
                return true;
            }
            Player player = (Player) sender;
            Inventory store = null;
            // With 3 categories, 3/9 rounds up to 1 row of 9 slots; with 19 categories it rounds
            // up to 3 rows, giving 27 slots.
            try {
                // Size rounded up to whole rows of nine slots; a missing section means an empty menu
                store = Bukkit.createInventory(null, (int) (Math.ceil((float) Config.get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories").getKeys(false).size() / 9) * 9), ChatColor.DARK_GREEN+"Select Category");
            } catch (NullPointerException e) {
                player.sendMessage(Config.getMessage("errors.empty_menu", Main.desc.getVersion(), null, 0, null, null, null, null));
                return true;
            }
            // Added after the inventory exists, so a failed build never leaves the player marked
            // as editing.
            Main.playersEditingItems.add(new EditItemStep(player));
            int index = 0;
            // Each category key gets the next free slot, starting at 0.
            for (String key : Config.get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories").getKeys(false)) {
                // The "Key:<key>" lore line keeps the config key on the icon, next to the
                // description.
                String[] lore = {Config.get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key + ".description"), "Key:" + key};
                store.setItem(index, Main.createItem(Material.getMaterial(Config.get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key + ".item")), Config.get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key + ".name"), lore));
                index++;
            }
            player.openInventory(store);
        }
        // Always true, so Bukkit never shows usage text for this command.
        return true;
    }

}
