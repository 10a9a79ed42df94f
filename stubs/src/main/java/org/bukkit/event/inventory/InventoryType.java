/*
 * Stand-in for the Bukkit API's inventory types and the kinds of slot a click can land in.
 */
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST;

    public enum SlotType {
        CONTAINER
    }
}
