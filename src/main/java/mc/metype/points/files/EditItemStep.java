/*
 * Holds per-player state for a multi-step item edit; besides the creation fields it keeps the item
 * key and an originalCatKey separate from the chosen catKey.
 */
package mc.metype.points.files;

import org.bukkit.entity.Player;

public class EditItemStep {
    public int step = 0;
    public Player p;
    public String name = "";
    public String description = "";
    public String key = "";
    public String catKey = "";
    public String command = "";
    public String item = "";
    public String originalCatKey = "";
    public int price = 0;
    public boolean rebuyable = false;

    public EditItemStep(Player p) {
        this.p = p;
    }
}
