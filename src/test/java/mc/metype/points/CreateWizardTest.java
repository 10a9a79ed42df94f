/*
 * Drives the category and item creation wizards as an operator, answering each prompt with chat
 * lines, inventory clicks or a dropped item, then reloads menu.yml to check what was written. Each
 * test starts a fresh Host, sometimes seeded with a menu.yml. Host.waitFor only searches after the
 * last line it matched, so expected messages must be awaited in the order the server prints them.
 */
package mc.metype.points;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class CreateWizardTest {
    @Test
    void createCategoryAsksNameDescriptionKeyAndItemThenWritesTheCategory() throws Exception {
        try (Host host = new Host()) {
            // The fourth answer is the key, and it holds a space, so the wizard refuses it and
            // asks again; the next answer, "tools", becomes the section name under
            // menu.categories.
            host.run("join Alice op", "Alice: /createcategory", "Alice: Tools", "Alice: Things to use", "Alice: my tools");
            host.waitFor("[Alice] §7[§6Points§7]§r §cKeys cannot have spaces.");
            // Dropping an item answers the item question with its material. The host later prints
            // "keeps" rather than "drops" for it, unlike the cancelled case further down.
            host.run("Alice: tools", "drop Alice DIAMOND");
            host.waitFor("[Alice] §7[§6Points§7]§r §aSuccessfully created the category!");
            host.waitFor("[Alice] keeps DIAMOND");
            YamlConfiguration menu = host.file("menu.yml");
            assertEquals("Tools", menu.getString("menu.categories.tools.name"));
            assertEquals("Things to use", menu.getString("menu.categories.tools.description"));
            assertEquals("DIAMOND", menu.getString("menu.categories.tools.item"));
        }
    }

    @Test
    void createItemAsksEachFieldAndTheCategoryThenWritesTheItem() throws Exception {
        // Seeded with StoreTest.MENU, so the selection view lists "tools" in slot 0 and "empty" in
        // slot 1.
        try (Host host = new Host("menu.yml", StoreTest.MENU)) {
            host.run("join Alice op", "Alice: /createitem", "Alice: Sword", "Alice: Sharp", "Alice: sword");
            host.waitFor("[Alice] opens view '§2Select Category', 9 slots");
            // Slot 1 picks the "empty" category. The answers then go to the command, the rebuyable
            // flag and the cost. "ten" is refused as a number and asked again, so "10" becomes the
            // stored cost.
            host.run("click Alice 1", "Alice: points give %user% 5", "Alice: true", "Alice: ten");
            host.waitFor("[Alice] §7[§6Points§7]§r §c'ten' is not a valid number!");
            host.run("Alice: 10", "drop Alice DIAMOND_SWORD");
            host.waitFor("[Alice] §7[§6Points§7]§r §aSuccessfully created the item!");
            YamlConfiguration menu = host.file("menu.yml");
            assertEquals("Sword", menu.getString("menu.categories.empty.items.sword.name"));
            assertEquals("Sharp", menu.getString("menu.categories.empty.items.sword.description"));
            assertEquals("DIAMOND_SWORD", menu.getString("menu.categories.empty.items.sword.item"));
            assertEquals("points give %user% 5", menu.getString("menu.categories.empty.items.sword.command"));
            assertEquals(10, menu.getInt("menu.categories.empty.items.sword.cost"));
            assertEquals(true, menu.getBoolean("menu.categories.empty.items.sword.rebuyable"));
        }
    }

    @Test
    void theWizardsStopOnCancelAndRefuseTheConsoleAnEmptyMenuAndAFullCategory() throws Exception {
        try (Host host = new Host()) {
            // The console is refused by both wizards before any player has joined.
            host.run("console createcategory");
            host.waitFor("§4The console is not supported for this action.");
            host.run("console createitem");
            host.waitFor("§4The console is not supported for this action.");
            // With no menu.yml seeded, the item wizard reports the empty menu after the three text
            // answers instead of opening a category view.
            host.run("join Alice op", "Alice: /createitem", "Alice: Sword", "Alice: Sharp", "Alice: sword");
            host.waitFor("[Alice] §7[§6Points§7]§r §cEmpty menu.yml.");
            // "cancel" ends the category wizard at the description step. "CANCEL" on the item
            // wizard ends it too, so the word is matched regardless of case.
            host.run("Alice: /createcategory", "Alice: Tools", "Alice: cancel");
            host.waitFor("[Alice] §7[§6Points§7]§r §cCancelled creation process.");
            host.run("Alice: /createitem", "Alice: CANCEL");
            host.waitFor("[Alice] §7[§6Points§7]§r §cCancelled creation process.");
            // Once both wizards are cancelled, chat and drops are no longer captured: the line
            // goes out as normal chat, the item is really dropped, and menu.yml still has no menu
            // section.
            host.run("Alice: hello", "drop Alice DIAMOND");
            host.waitFor("[Alice] <Alice> hello");
            host.waitFor("[Alice] drops DIAMOND");
            assertNull(host.file("menu.yml").get("menu"));
        }
        // Builds one category holding 26 items in inline YAML maps, which is enough for the item
        // wizard to refuse it as full.
        StringBuilder full = new StringBuilder("menu:\n  categories:\n    full:\n      name: Full\n      item: STONE\n      items:\n");
        for (int i = 0; i < 26; i++) {
            full.append("        i").append(i).append(": {name: I, description: D, item: STONE, command: c, cost: 1, rebuyable: true}\n");
        }
        try (Host host = new Host("menu.yml", full.toString())) {
            host.run("join Alice op", "Alice: /createitem", "Alice: Sword", "Alice: Sharp", "Alice: sword");
            host.waitFor("[Alice] opens view '§2Select Category', 9 slots");
            // Slot 0 is the only category, "full".
            host.run("click Alice 0");
            host.waitFor("[Alice] §7[§6Points§7]§r §cThat category is full!");
        }
    }
}
