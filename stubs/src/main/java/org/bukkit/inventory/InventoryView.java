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

    /** Runs of slots that hold the same item print as one line, such as "0-10: ...". */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("view '" + getTitle() + "', " + top.getSize() + " slots");
        for (int first = 0, last; first < top.getSize(); first = last + 1) {
            String item = String.valueOf(top.getItem(first));
            for (last = first; last + 1 < top.getSize() && String.valueOf(top.getItem(last + 1)).equals(item); last++) {
            }
            if (top.getItem(first) != null) {
                text.append("\n  ").append(first).append(first == last ? "" : "-" + last).append(": ").append(item);
            }
        }
        return text.toString();
    }
}
