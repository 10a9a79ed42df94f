/*
 * Holds per-player state for a multi-step category creation: a step counter starting at 0 and the
 * name, description and key, which start empty.
 */
package mc.metype.points.files;

import org.bukkit.entity.Player;

public class CreateCategoryStep {
    public int step = 0;
    public Player p;
    public String name = "";
    public String description = "";
    public String key = "";

    public CreateCategoryStep(Player p) {
        this.p = p;
    }
}
