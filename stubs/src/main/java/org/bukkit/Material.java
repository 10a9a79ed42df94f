/*
 * Stand-in for the Bukkit API's materials: the ones the plug-in names, and a few common items to drop.
 */
package org.bukkit;

public enum Material {
    ARROW, COMMAND_BLOCK, EMERALD_BLOCK, FEATHER, GOLD_INGOT, LIGHT_GRAY_STAINED_GLASS_PANE, NAME_TAG,
    RED_STAINED_GLASS_PANE, REDSTONE_BLOCK, REDSTONE_TORCH, TORCH,
    APPLE, BREAD, CHEST, DIAMOND, DIAMOND_SWORD, DIRT, EMERALD, GOLD_BLOCK, IRON_INGOT, STONE;

    /** The material of exactly that name, or null for a name it does not know. */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
