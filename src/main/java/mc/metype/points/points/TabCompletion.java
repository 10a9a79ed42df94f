/*
 * Supplies tab-completion suggestions for the "points" and "purchases" commands. For "points" the
 * first argument is completed from sub-command names the sender holds permission for, and the
 * second from online player names when the first names a player-targeting sub-command. For
 * "purchases", online player names are offered at any position.
 */
package mc.metype.points.points;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class TabCompletion implements TabCompleter {

    /**
     * Builds a fresh list each call; an empty list offers no suggestions, which is the result for
     * any other command or argument position.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args){
        List<String> l = new ArrayList<>();
        if (cmd.getName().equalsIgnoreCase("points")){
            // Each sub-command is offered only when the sender has its permission and the name
            // starts with the typed text. The check is case-sensitive and an empty argument
            // matches all, so "g" with points.get and points.give yields ["get", "give"] in code
            // order.
            if (args.length == 1) {
                if (sender.hasPermission("points.main.?") && ("help".startsWith(args[0]))) {
                    l.add("help");
                }
                if (sender.hasPermission("points.reload") && ("reload".startsWith(args[0]))) {
                    l.add("reload");
                }
                if (sender.hasPermission("points.main.store") && ("store".startsWith(args[0]))) {
                    l.add("store");
                }
                if (sender.hasPermission("points.main.bal") && ("balance".startsWith(args[0]))) {
                    l.add("balance");
                }
                if (sender.hasPermission("points.trade") && ("trade".startsWith(args[0]))) {
                    l.add("trade");
                }
                if (sender.hasPermission("points.get") && ("get".startsWith(args[0]))) {
                    l.add("get");
                }
                if (sender.hasPermission("points.set") && ("set".startsWith(args[0]))) {
                    l.add("set");
                }
                if (sender.hasPermission("points.give") && ("give".startsWith(args[0]))) {
                    l.add("give");
                }
                if (sender.hasPermission("points.main.menu") && ("menu".startsWith(args[0]))) {
                    l.add("menu");
                }
            }
            // The switch compares the first argument case-sensitively, so "GIVE" or "balance" get
            // no names. The names are not filtered by what has been typed so far.
            if (args.length == 2){
                switch (args[0]){
                    case "give":
                    case "set":
                    case "trade":
                    case "get":
                        for (Player p : Bukkit.getOnlinePlayers()){
                            l.add(p.getName());
                        }
                }
            }
        } else if (cmd.getName().equalsIgnoreCase("purchases")){

            // Every online player name is offered regardless of how many arguments have been typed
            // or what they contain.
            for (Player p : Bukkit.getOnlinePlayers()){
                l.add(p.getName());
            }
        }

        return l;
    }
}
