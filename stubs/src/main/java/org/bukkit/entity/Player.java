/*
 * Stand-in for the Bukkit API's player: one object per online player, with the offline-mode UUID derived from the
 * name. What the player is sent and each view it opens are printed on the console behind "[NAME] ".
 */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player implements HumanEntity {
    private final Server server;
    private final String name;
    private final UUID id;
    private final boolean op;
    private InventoryView view;

    public Player(Server server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.isPermitted(permission, op);
    }

    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n", -1)) {
            server.print("[" + name + "] " + line);
        }
    }

    /** Players on the stand-in server never sleep. */
    public boolean isSleeping() {
        return false;
    }

    /** Runs a command when the text starts with "/", else says it in chat. */
    public void chat(String message) {
        server.chat(this, message);
    }

    /** The open view, or null when none is open. */
    public InventoryView getOpenInventory() {
        return view;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        view = new InventoryView(this, inventory);
        sendMessage("opens " + view);
        return view;
    }

    @Override
    public void closeInventory() {
        InventoryView closing = view;
        if (closing != null) {
            view = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        }
    }
}
