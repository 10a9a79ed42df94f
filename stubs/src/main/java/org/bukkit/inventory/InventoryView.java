/*
 * Stand-in for the Bukkit API's inventory view: the inventory a player has open. It prints as its title, its size
 * and one line per filled slot.
 */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final HumanEntity player;
    private final Inventory top;

    public InventoryView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public String getTitle() {
        return top.getTitle();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("view '" + getTitle() + "', " + top.getSize() + " slots");
        for (int slot = 0; slot < top.getSize(); slot++) {
            if (top.getItem(slot) != null) {
                text.append("\n  ").append(slot).append(": ").append(top.getItem(slot));
            }
        }
        return text.toString();
    }
}
