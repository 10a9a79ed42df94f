/*
 * Stand-in for the Bukkit API's click in a view.
 */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

/**
 * Holds no click type or action, which Bukkit's click event also carries.
 */
public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int slot;
    private final InventoryType.SlotType slotType;

    public InventoryClickEvent(InventoryView view, int slot, InventoryType.SlotType slotType) {
        this.view = view;
        this.slot = slot;
        this.slotType = slotType;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public InventoryView getView() {
        return view;
    }

    public int getSlot() {
        return slot;
    }

    public InventoryType.SlotType getSlotType() {
        return slotType;
    }
}
