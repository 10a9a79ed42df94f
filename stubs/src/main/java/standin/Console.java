/*
 * Stand-in for the server's console. main starts the stand-in server with the plug-in in the working folder (and,
 * when the system property standin.update_api names a data file, the stand-in update API, with the plug-in's
 * points.update_url pointed at it), then carries out one line of standard input at a time until "stop" or the end.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class Console {
    private static final String HELP = "Lines: join NAME [op] | quit NAME | NAME: /command args | NAME: text | click NAME SLOT"
            + " | close NAME | drop NAME MATERIAL | tab NAME command args | console command args | wait TICKS | stop";
    private static final Pattern SAID = Pattern.compile("(\\w+): (.*)");

    private final Server server;

    public Console(File folder) {
        server = new Server(folder);
    }

    public Server getServer() {
        return server;
    }

    public static void main(String[] args) throws Exception {
        String versions = System.getProperty("standin.update_api");
        UpdateApi api = versions == null ? null : new UpdateApi(new File(versions), 0);
        if (api != null) {
            System.setProperty("points.update_url", api.getUrl());
        }
        Console console = new Console(new File("."));
        console.server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        do {
            line = in.readLine();
        } while (console.run(line == null ? "stop" : line));
        if (api != null) {
            api.stop();
        }
    }

    /** Carries out one console line; false once it has stopped the server. */
    public boolean run(String line) throws InterruptedException {
        Matcher said = SAID.matcher(line);
        String[] words = line.trim().split(" ");
        try {
            switch (said.matches() ? ":" : words[0]) {
                case ":" -> player(said.group(1), player -> player.chat(said.group(2)));
                case "join" -> server.call(() -> {
                    if (server.getPlayerExact(words[1]) == null) {
                        server.join(words[1], words.length > 2 && words[2].equals("op"));
                    }
                });
                case "quit" -> player(words[1], server::quit);
                case "click" -> player(words[1], player -> click(player, Integer.parseInt(words[2])));
                case "close" -> player(words[1], Player::closeInventory);
                case "drop" -> player(words[1], player -> drop(player, words[2]));
                case "tab" -> player(words[1], player -> server.print("Completions: " + server.tabComplete(player, line.stripLeading().split(" ", 3)[2])));
                case "console" -> server.call(() -> server.dispatchCommand(server.getConsoleSender(), line.trim().substring("console ".length())));
                case "wait" -> server.waitTicks(Long.parseLong(words[1]));
                case "stop" -> {
                    server.stop();
                    return false;
                }
                default -> server.print(HELP);
            }
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            server.print(HELP);
        }
        return true;
    }

    private void player(String name, Consumer<Player> action) {
        server.call(() -> {
            Player player = server.getPlayerExact(name);
            if (player == null) {
                server.print(name + " is not online");
            } else {
                action.accept(player);
            }
        });
    }

    /** A click in the open view; unless cancelled or the view has changed, the player takes what lies in the slot. */
    private void click(Player player, int slot) {
        InventoryView view = player.getOpenInventory();
        if (view == null || slot < 0 || slot >= view.getTopInventory().getSize()) {
            server.print(player.getName() + " has no view open with slot " + slot);
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(view, slot, InventoryType.SlotType.CONTAINER);
        server.getPluginManager().callEvent(event);
        ItemStack item = view.getTopInventory().getItem(slot);
        if (!event.isCancelled() && item != null && player.getOpenInventory() == view) {
            view.getTopInventory().setItem(slot, null);
            player.sendMessage("takes " + item);
        }
    }

    /** A drop of one item of the material; unless cancelled, it leaves the player. */
    private void drop(Player player, String name) {
        Material material = Material.getMaterial(name.toUpperCase());
        if (material == null) {
            server.print("Unknown material " + name);
            return;
        }
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, new Item(new ItemStack(material)));
        server.getPluginManager().callEvent(event);
        player.sendMessage((event.isCancelled() ? "keeps " : "drops ") + material);
    }
}
