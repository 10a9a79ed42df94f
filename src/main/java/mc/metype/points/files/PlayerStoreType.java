/*
 * Holds one player's position in the shop as two flags and two keys. The single-argument
 * constructor keeps the defaults, with neither flag set and both keys set to "default"; the full
 * constructor sets all of them at once.
 */
package mc.metype.points.files;

import org.bukkit.entity.Player;

/**
 * This class is used to store a player's current viewing pane in the shop
 */

public class PlayerStoreType {

    public boolean inCategory = false;
    public boolean buyingItem = false; // If the player has chosen to view an item

    public String catKey = "default";
    public String itemKey = "default";

    public Player p = null;

    public PlayerStoreType(Player p, boolean inCategory, boolean buyingItem, String catKey, String itemKey) {
        this.inCategory = inCategory;
        this.buyingItem = buyingItem;
        this.catKey = catKey;
        this.itemKey = itemKey;
        this.p = p;
    }

    public PlayerStoreType(Player p) {
        this.p = p;
    }

}
