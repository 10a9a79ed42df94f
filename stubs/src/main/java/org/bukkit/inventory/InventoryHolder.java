/*
 * Stand-in for the Bukkit API's inventory holder; the plug-in's views have none.
 */
package org.bukkit.inventory;

public interface InventoryHolder {
}
