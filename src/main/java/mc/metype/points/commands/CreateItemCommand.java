/*
 * Starts item creation the same way: consoles are refused, and a player is prompted and tracked by
 * adding a CreateItemStep for them to Main.playersMakingItems.
 */
package mc.metype.points.commands;

import mc.metype.points.files.Config;
import mc.metype.points.files.CreateItemStep;
import mc.metype.points.points.Main;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CreateItemCommand implements CommandExecutor {

    public CreateItemCommand(Main plugin) {
        // Registration happens in the constructor, so this object must be built once during plugin
        // startup for the command to work.
        plugin.getCommand("createitem").setExecutor(this);
    }


    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("createitem")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(Config.getMessage("errors.console_not_supported", Main.desc.getVersion(), null, 0, null, null, null, null));
                return true;
            }
            Player player = (Player) sender;
            player.sendMessage(Config.getMessage("general.create_item_add_name", Main.desc.getVersion(), null, 0, null, null, null, null));
            // A new step is added on every use, so running the command twice adds two entries for
            // the same player.
            Main.playersMakingItems.add(new CreateItemStep(player));
        }
        return true;
    }
}
