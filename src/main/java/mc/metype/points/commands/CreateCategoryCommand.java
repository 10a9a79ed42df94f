/*
 * Starts category creation for an in-game player: console senders get an error, while a player
 * gets a prompt and a new CreateCategoryStep added to Main.playersMakingCategories, which is where
 * this command's own work ends.
 */
package mc.metype.points.commands;

import mc.metype.points.files.Config;
import mc.metype.points.files.CreateCategoryStep;
import mc.metype.points.points.Main;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CreateCategoryCommand implements CommandExecutor {

    public CreateCategoryCommand(Main plugin) {
        // Binds this executor at construction; the command must be declared in the plugin
        // description, or getCommand returns null.
        plugin.getCommand("createcategory").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("createcategory")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(Config.getMessage("errors.console_not_supported", Main.desc.getVersion(), null, 0, null, null, null, null));
                return true;
            }
            Player player = (Player) sender;
            player.sendMessage(Config.getMessage("general.create_category_add_name", Main.desc.getVersion(), null, 0, null, null, null, null));
            Main.playersMakingCategories.add(new CreateCategoryStep(player));
        }
        // Returning true even for an unmatched name means Bukkit never prints the command's usage
        // text.
        return true;
    }
}
