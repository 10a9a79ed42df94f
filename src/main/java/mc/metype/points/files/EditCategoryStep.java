/*
 * Holds per-player state for a multi-step category edit, with the step counter at 0 and the text
 * fields, including the item key, starting empty.
 */
package mc.metype.points.files;

import org.bukkit.entity.Player;

public class EditCategoryStep {
    public int step = 0;
    public Player p;
    public String name = "";
    public String description = "";
    public String key = "";
    public String item = "";

    public EditCategoryStep(Player p) {
        this.p = p;
    }
}
