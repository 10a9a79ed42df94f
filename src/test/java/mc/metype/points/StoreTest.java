/*
 * Covers the points store and purchase history. Category and item views are built from menu.yml
 * and the player's balance. Buying goes through a confirmation view in which slot 12 accepts and
 * slot 14 cancels; accepting takes the cost, runs the item's command as the console and records
 * the purchase. /purchases lists what a player has bought and merges repeats.
 */
package mc.metype.points;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StoreTest {
    /**
     * Two categories. "tools" holds four items costing 10, 0, 1000 and 0, in slots 0 to 3, and
     * only "pick" cannot be bought again. "empty" has no items section at all.
     */
    static final String MENU = """
            menu:
              categories:
                tools:
                  name: Tools
                  description: Things to use
                  item: DIAMOND
                  items:
                    pick: {name: Pick, description: Digs well, item: DIAMOND_SWORD, command: points give %user% 5, cost: 10, rebuyable: false}
                    gift: {name: Gift, description: A present, item: APPLE, command: points give %user% 1, cost: 0, rebuyable: true}
                    crown: {name: Crown, description: Too dear, item: GOLD_BLOCK, command: points give %user% 1, cost: 1000, rebuyable: true}
                    axe: {name: Pickaxe, description: Digs more, item: IRON_INGOT, command: points give %user% 1, cost: 0, rebuyable: true}
                empty: {name: Empty, description: Nothing yet, item: STONE}
            """;

    @Test
    void theStoreShowsTheBalanceAndACategoryInEachSlot() throws Exception {
        try (Host host = new Host("menu.yml", MENU)) {
            // The store title carries the formatted balance, and each category takes one slot. A
            // category without items is shown as a red pane with an extra lore line.
            host.run("join Alice", "console points set Alice 1200", "Alice: /points store");
            host.waitFor("[Alice] opens view '§2Points Store §91,200', 9 slots");
            host.waitFor("[Alice]   0: DIAMOND 'Tools' [Things to use]");
            host.waitFor("[Alice]   1: RED_STAINED_GLASS_PANE 'Empty' [Nothing yet, §cCategory is Empty.]");
        }
        try (Host host = new Host()) {
            host.run("join Alice", "Alice: /points store");
            host.waitFor("[Alice] §7[§6Points§7]§r §cEmpty menu.yml.");
        }
    }

    @Test
    void aCategoryShowsItsItemsAndBackReturnsToTheStore() throws Exception {
        try (Host host = new Host("menu.yml", MENU)) {
            // With 20 points, Pick (10) is affordable, Gift (0) shows as free, and Crown (1000) is
            // a red pane. Back sits in the last of the 27 slots.
            host.run("join Alice", "console points set Alice 20", "Alice: /points store", "click Alice 0");
            host.waitFor("[Alice] opens view '§2Points Store (§eTools§2)', 27 slots");
            host.waitFor("[Alice]   0: DIAMOND_SWORD 'Pick' [Digs well, Cost : 10]");
            host.waitFor("[Alice]   1: APPLE 'Gift' [A present, Cost : Free!]");
            host.waitFor("[Alice]   2: RED_STAINED_GLASS_PANE 'Crown' [Too dear, Cost : 1000, §cYou cannot afford this item]");
            host.waitFor("[Alice]   26: ARROW 'Back' []");
            host.run("click Alice 26");
            host.waitFor("[Alice] opens view '§2Points Store §920', 9 slots");
            host.run("click Alice 1");
            host.waitFor("[Alice] §7[§6Points§7]§r §cThat category is empty!");
        }
    }

    @Test
    void acceptingBuysTheItemAndRunsItsCommandAsTheConsole() throws Exception {
        try (Host host = new Host("menu.yml", MENU)) {
            host.run("join Alice", "console points set Alice 20", "Alice: /points store", "click Alice 0", "click Alice 0");
            host.waitFor("[Alice] opens view '§2Confirm Purchase', 27 slots");
            // Slot 14 cancels, and the balance stays 20.
            host.run("click Alice 14");
            host.waitFor("[Alice] §7[§6Points§7]§r §cPurchase cancelled.");
            assertEquals(20, Host.balance("Alice"));
            // Slot 12 accepts. The cost is taken and the command gives 5 as the console, so 20 -
            // 10 + 5 = 15. The purchase is stored as "/tools.pick", meaning category and item key
            // after a slash.
            host.run("Alice: /points store", "click Alice 0", "click Alice 0", "click Alice 12");
            host.waitFor("[Alice] §7[§6Points§7]§r §aYou have been given §95§a points by §eCONSOLE§a.");
            host.waitFor("[Alice] §7[§6Points§7]§r §aSuccessfully purchased §ePick§a.");
            assertEquals(15, Host.balance("Alice"));
            assertEquals("/tools.pick", Host.query("SELECT purchases FROM points"));
            // A non-rebuyable item already bought shows as a red pane, and clicking it is refused.
            host.run("Alice: /points store", "click Alice 0");
            host.waitFor("[Alice]   0: RED_STAINED_GLASS_PANE 'Pick' [Digs well, Cost : 10, §cYou cannot buy this item again.]");
            host.run("click Alice 0");
            host.waitFor("[Alice] §7[§6Points§7]§r §cThat item cannot be purchased multiple times.");
            // Crown costs 1000 against 15 and is refused without changing the balance.
            host.run("Alice: /points store", "click Alice 0", "click Alice 2");
            host.waitFor("[Alice] §7[§6Points§7]§r §cYou don't have enough points for that!");
            assertEquals(15, Host.balance("Alice"));
        }
    }

    @Test
    void purchasesListsWhatAPlayerBoughtWithRepeatsMerged() throws Exception {
        try (Host host = new Host("menu.yml", MENU)) {
            host.run("join Alice op", "console points set Alice 20");
            // Pickaxe is bought before Pick, whose name begins its own.
            for (int slot : new int[] {3, 0, 1, 1}) {
                // Slot 3 is Pickaxe at 0, slot 0 is Pick at 10, and slot 1 is Gift at 0, bought
                // twice, with 12 accepting each time.
                host.run("Alice: /points store", "click Alice 0", "click Alice " + slot, "click Alice 12");
            }
            host.run("Alice: /purchases Alice");
            host.waitFor("[Alice] §aPurchases for Alice §e(Page : 1/1)");
            host.waitFor("[Alice]  [ §bTools : Pickaxe");
            host.waitFor("[Alice]  [ §bTools : Pick");
            // The two Gift purchases are merged into one line marked x2.
            host.waitFor("[Alice]  [ §bTools : Gift §ax2");
            host.run("join Bob", "Alice: /purchases Bob");
            // A player who joined but bought nothing gets this line instead of a list.
            host.waitFor("[Alice] This user has no purchases");
            host.run("Alice: /purchases");
            host.waitFor("[Alice] §7[§6Points§7]§r §cNot enough arguments.");
            host.run("Alice: /purchases Nobody");
            host.waitFor("[Alice] §7[§6Points§7]§r §cFailed to find user!");
            host.run("Alice: /purchases Alice x");
            host.waitFor("[Alice] §7[§6Points§7]§r §c'x' is not a valid number!");
            host.run("Alice: /purchases Alice 0");
            host.waitFor("[Alice] §7[§6Points§7]§r §cThis command does not support negative numbers!");
            // Dropping the purchases column makes the lookup query fail, and the command reports
            // the error.
            Host.query("ALTER TABLE points DROP COLUMN purchases");
            host.run("Alice: /purchases Alice");
            host.waitFor("[Alice] §4There was an error completing the query.");
        }
    }
}
