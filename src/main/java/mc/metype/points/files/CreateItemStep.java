/*
 * Holds per-player state for a multi-step item creation: step counter, text fields that start
 * empty, the target category key, a command, a price of 0 and a rebuyable flag.
 */
package mc.metype.points.files;

import org.bukkit.entity.Player;

public class CreateItemStep {
    public int step = 0;
    public Player p;
    public String name = "";
    public String description = "";
    public String key = "";
    public String catKey = "";
    public String command = "";
    public int price = 0;
    public boolean rebuyable = false;

    public CreateItemStep(Player p) {
        this.p = p;
    }
}
