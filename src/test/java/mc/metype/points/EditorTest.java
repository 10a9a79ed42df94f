/*
 * Drives the category and item editors through selection views, an options view, chat answers and
 * dropped items, then reads menu.yml back. Edits are kept in the open options view and written
 * only when the save slot is clicked. Deleting goes through an "Are you sure?" view, where slot 12
 * confirms and slot 14 declines and returns to the options view. Options-view lore shows each
 * pending value, and the tests await it before sending the next step.
 */
package mc.metype.points;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class EditorTest {
    @Test
    void editCategoryChangesNameDescriptionAndDisplayAndSavesThem() throws Exception {
        try (Host host = new Host("menu.yml", StoreTest.MENU)) {
            // The first click picks the "tools" category and the second picks the Name option. The
            // name is then answered in chat.
            host.run("join Alice op", "Alice: /editcategory", "click Alice 0", "click Alice 0", "Alice: Gear");
            host.waitFor("[Alice]   0: NAME_TAG 'Name' [§fChange the name of the category., §fCurrently : Gear]");
            host.run("click Alice 1", "Alice: All gear");
            host.waitFor("[Alice]   1: NAME_TAG 'Description' [§fChange the description of the category., §fCurrently : All gear]");
            // Slot 2 asks for the display item, which is answered by dropping one. Slot 7 saves
            // every pending change at once.
            host.run("click Alice 2", "drop Alice EMERALD", "click Alice 7");
            host.waitFor("[Alice] §7[§6Points§7]§r §aSuccessfully updated the category!");
            YamlConfiguration menu = host.file("menu.yml");
            assertEquals("Gear", menu.getString("menu.categories.tools.name"));
            assertEquals("All gear", menu.getString("menu.categories.tools.description"));
            assertEquals("EMERALD", menu.getString("menu.categories.tools.item"));
            // Editing the category leaves its four items in place.
            assertEquals(4, menu.getConfigurationSection("menu.categories.tools.items").getKeys(false).size());
        }
    }

    @Test
    void editCategoryDeletesOnlyWhenSureAndEndsWhenOptionsClose() throws Exception {
        try (Host host = new Host("menu.yml", StoreTest.MENU)) {
            // Slot 1 picks "empty" and its name is changed to Void. Slot 6 then opens the delete
            // confirmation.
            host.run("join Alice op", "Alice: /editcategory", "click Alice 1", "click Alice 0", "Alice: Void", "wait 2", "click Alice 6");
            host.waitFor("[Alice] opens view '§4Are you sure?', 27 slots");
            // Declining returns to the options view with the pending name still shown. The file
            // still holds "Empty", which proves nothing was saved.
            host.run("click Alice 14");
            host.waitFor("[Alice]   0: NAME_TAG 'Name' [§fChange the name of the category., §fCurrently : Void]");
            assertEquals("Empty", host.file("menu.yml").getString("menu.categories.empty.name"));
            // Slot 12 confirms, which removes the category's whole section.
            host.run("click Alice 6", "click Alice 12");
            host.waitFor("[Alice] §7[§6Points§7]§r §cThe category has been deleted.");
            assertNull(host.file("menu.yml").get("menu.categories.empty"));
            // Slot 8 goes back from the options view, so two selection views are awaited: one from
            // the command and one from going back.
            host.run("Alice: /editcategory", "click Alice 0", "click Alice 8");
            host.waitFor("[Alice] opens view '§2Select Category', 9 slots");
            host.waitFor("[Alice] opens view '§2Select Category', 9 slots");
            // After the view is closed, chat is no longer taken as an answer.
            host.run("click Alice 0", "close Alice", "Alice: hello");
            host.waitFor("[Alice] <Alice> hello");
        }
        // With no menu.yml, both editors refuse to start.
        try (Host host = new Host()) {
            host.run("join Alice op", "Alice: /editcategory");
            host.waitFor("[Alice] §7[§6Points§7]§r §cEmpty menu.yml.");
            host.run("Alice: /edititem");
            host.waitFor("[Alice] §7[§6Points§7]§r §cEmpty menu.yml.");
        }
    }

    @Test
    void editItemChangesEveryFieldMovesItAndSavesIt() throws Exception {
        try (Host host = new Host("menu.yml", StoreTest.MENU)) {
            // The clicks pick category "tools", its first item "pick", and the Name option.
            host.run("join Alice op", "Alice: /edititem", "click Alice 0", "click Alice 0", "click Alice 0", "Alice: Axe");
            host.waitFor("[Alice]   0: NAME_TAG '§fName' [§fChange the name of the item., §fCurrently : Axe]");
            host.run("click Alice 1", "Alice: Chops");
            // Only the end of the lore line is matched, because waitFor checks whether a line
            // contains the text.
            host.waitFor("§fCurrently : Chops]");
            // Slot 2 takes a dropped item for the display, and slot 9 asks for the command.
            host.run("click Alice 2", "drop Alice IRON_INGOT", "click Alice 9", "Alice: points give %user% 9");
            host.waitFor("§fCurrently : points give %user% 9]");
            // Slot 10 asks for the cost. "lots" is refused and asked again, so the next answer,
            // 25, is taken.
            host.run("click Alice 10", "Alice: lots");
            host.waitFor("[Alice] §7[§6Points§7]§r §c'lots' is not a valid number!");
            host.run("Alice: 25");
            host.waitFor("[Alice]   10: GOLD_INGOT '§fCost' [§fChange the cost of the item., §fCurrently : 25]");
            host.run("click Alice 11", "Alice: true");
            host.waitFor("[Alice]   11: TORCH '§fRebuyable'");
            // Slot 8 opens the category selection to move the item, slot 1 picks "empty", and slot
            // 16 saves. The assertions show key "pick" leaving "tools" and arriving under "empty"
            // with every new field.
            host.run("click Alice 8", "click Alice 1", "click Alice 16");
            host.waitFor("[Alice] §7[§6Points§7]§r §aSuccessfully updated the item!");
            YamlConfiguration menu = host.file("menu.yml");
            assertNull(menu.get("menu.categories.tools.items.pick"));
            assertEquals("Axe", menu.getString("menu.categories.empty.items.pick.name"));
            assertEquals("Chops", menu.getString("menu.categories.empty.items.pick.description"));
            assertEquals("IRON_INGOT", menu.getString("menu.categories.empty.items.pick.item"));
            assertEquals("points give %user% 9", menu.getString("menu.categories.empty.items.pick.command"));
            assertEquals(25, menu.getInt("menu.categories.empty.items.pick.cost"));
            assertEquals(true, menu.getBoolean("menu.categories.empty.items.pick.rebuyable"));
        }
    }

    @Test
    void editItemDeletesOnlyWhenSureGoesBackAndRefusesAnEmptyCategory() throws Exception {
        try (Host host = new Host("menu.yml", StoreTest.MENU)) {
            // The clicks pick "tools", its second item "gift" and the Name option. Slot 15 then
            // opens the delete confirmation.
            host.run("join Alice op", "Alice: /edititem", "click Alice 0", "click Alice 1", "click Alice 0", "Alice: Present", "wait 2", "click Alice 15");
            host.waitFor("[Alice] opens view '§4Are you sure?', 27 slots");
            host.run("click Alice 14");
            host.waitFor("[Alice]   0: NAME_TAG '§fName' [§fChange the name of the item., §fCurrently : Present]");
            // Confirming deletes only "gift", so the category's items section stays non-empty.
            host.run("click Alice 15", "click Alice 12");
            host.waitFor("[Alice] §7[§6Points§7]§r §cThe item has been deleted.");
            YamlConfiguration menu = host.file("menu.yml");
            assertNull(menu.get("menu.categories.tools.items.gift"));
            assertFalse(menu.getConfigurationSection("menu.categories.tools.items").getKeys(false).isEmpty());
            // Slot 17 goes back from the item options to the category selection. Slot 26 goes back
            // from the item selection. Picking "empty" after that is refused, because it has no
            // items.
            host.run("Alice: /edititem", "click Alice 0", "click Alice 0", "click Alice 17");
            host.waitFor("[Alice] opens view '§2Select Category', 9 slots");
            host.waitFor("[Alice] opens view '§2Select Category', 9 slots");
            host.run("click Alice 0", "click Alice 26");
            host.waitFor("[Alice] opens view '§2Select Category', 9 slots");
            host.run("click Alice 1");
            host.waitFor("[Alice] §7[§6Points§7]§r §cThat category is empty!");
        }
    }
}
