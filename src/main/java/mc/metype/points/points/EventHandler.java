/*
 * Runs a points store and the in-game editors for store categories and items as one Bukkit
 * listener that keeps no state of its own. Each player's progress lives in the shared lists
 * imported from Main: store entries in playersInStore and one step object per player in the create
 * and edit lists. Clicks, chat lines and item drops each read the player's entry, act on its step
 * counter, then advance it or reset it, so one flow moves across all three event types. The click
 * handler picks its branch by the title of the open view. Store changes are written to the menu
 * configuration and saved through Config.save, while balances and purchases go through SQL.
 * Closing a view clears store entries, and closing an Options view also clears edit state, so any
 * handler that moves between views must register state again after openInventory.
 */
package mc.metype.points.points;

import static mc.metype.points.files.Config.get;
import static mc.metype.points.files.Config.reload;
import static mc.metype.points.points.Main.createItem;
import static mc.metype.points.points.Main.defaultPoints;
import static mc.metype.points.points.Main.desc;
import static mc.metype.points.points.Main.getPlugin;
import static mc.metype.points.points.Main.playersEditingCategories;
import static mc.metype.points.points.Main.playersEditingItems;
import static mc.metype.points.points.Main.playersInStore;
import static mc.metype.points.points.Main.playersMakingCategories;
import static mc.metype.points.points.Main.playersMakingItems;

import java.sql.SQLException;
import java.util.stream.IntStream;

import mc.metype.points.enums.ConfigurationFile;
import mc.metype.points.files.Config;
import mc.metype.points.files.CreateCategoryStep;
import mc.metype.points.files.CreateItemStep;
import mc.metype.points.files.EditCategoryStep;
import mc.metype.points.files.EditItemStep;
import mc.metype.points.files.PlayerStoreType;
import mc.metype.points.files.UpdateChecker;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

/**
 * Every annotated method is a Bukkit event handler. The one plain helper is getItem, and all state
 * is held in Main's static collections.
 */
public class EventHandler implements Listener {
    /**
     * Prepares the joining player's database row, then sends a greeting and starts an update
     * check. An SQLException from any of these calls is not caught here.
     */
    @org.bukkit.event.EventHandler
    public void onJoin(PlayerJoinEvent event) throws SQLException {

        // Reopens the database before any SQL call, because every later step in this method
        // queries it.
        if (Main.getConnection().isClosed()) {
            Main.mySQLSetup();
        }

        Player player = event.getPlayer();

        // A player without a row gets one holding defaultPoints, so starting points are granted
        // only when the row is first created.
        if (!SQL.playerExists(player.getUniqueId())) {
            SQL.createPlayer(player.getUniqueId(), player, defaultPoints);
        }

        // The stored name is keyed by UUID. When it differs from the current name, for example
        // stored "OldName" against current "NewName", the row is renamed.
        if (!SQL.getPlayer(player.getUniqueId()).equals(player.getName())) {
            SQL.changeName(player.getName(), player.getUniqueId());
        }

        player.sendMessage(Config.getMessage("general.points_message", desc.getVersion(), player.getName(), 0L, null, null, null, null));

        // The comparison in the callback ignores case, and any mismatch at all, in either
        // direction, sends the update warning. Only an exact match sends the plain version
        // message.
        new UpdateChecker(getPlugin(Main.class), 75447).getVersion(version -> {
            if (!desc.getVersion().equalsIgnoreCase(version)) {
                player.sendMessage(Config.getMessage("warnings.updates_available", desc.getVersion(), player.getName(), 0L, version, null, null, null));
            }
            else {
                player.sendMessage(Config.getMessage("general.version_message", desc.getVersion(), player.getName(), 0L, version, null, null, null));
            }
        });
    }

    /**
     * Cleans up per-player state when the player closes any inventory view. Opening a new view
     * also closes the previous one, so this runs in the middle of the click handlers' view
     * changes.
     */
    @org.bukkit.event.EventHandler
    public void invClose(InventoryCloseEvent event) {
        // Entries are compared by object identity. Each close removes every store entry the player
        // has, so store views must add their entry after openInventory, never before it.
        playersInStore.removeIf(pst -> pst.p == event.getPlayer());
        // Edit state is dropped only when an Options view closes. Pressing Escape in an options
        // menu ends the edit, and the buttons that leave the menu for chat or a confirm view add
        // the state back. The create lists are not touched here.
        if (event.getView().getTitle().startsWith("§2Options")) {
            playersEditingCategories.removeIf(ecs -> ecs.p == event.getPlayer());
            playersEditingItems.removeIf(eis -> eis.p == event.getPlayer());
        }
    }

    /**
     * Routes every click by view title. The prefixes include colour codes, so a title changed here
     * or where the views are built must still match on both sides. The Points Store checks are
     * ordered so that the longer "(" prefix is tested first.
     */
    @org.bukkit.event.EventHandler
    public void InvenClick(InventoryClickEvent event) throws SQLException {
        Player player = (Player) event.getWhoClicked();
        // The main menu title must match exactly. Slots 11, 13 and 15 run a command as the player,
        // and every other slot only cancels the click.
        if (event.getView().getTitle().equals("§2Points Menu")) {
            switch (event.getSlot()) {
                case 11 -> {
                    // The click is cancelled first so the button cannot be taken. A blank
                    // inventory is then opened and closed to end the menu view, and player.chat
                    // makes the player issue the command.
                    event.setCancelled(true);
                    event.getWhoClicked().openInventory(Bukkit.createInventory(null, 27));
                    event.getWhoClicked().closeInventory();
                    player.chat("/points balance");
                }
                case 13 -> {
                    event.setCancelled(true);
                    event.getWhoClicked().openInventory(Bukkit.createInventory(null, 27));
                    event.getWhoClicked().closeInventory();
                    player.chat("/points help");
                }
                case 15 -> {
                    event.setCancelled(true);
                    event.getWhoClicked().openInventory(Bukkit.createInventory(null, 27));
                    event.getWhoClicked().closeInventory();
                    player.chat("/points store");
                }
                // Cancelling every other slot keeps the filler items in the menu.
                default -> event.setCancelled(true);
            }
        }
        // This check is a separate if, not part of the else-if chain. Slots 12 and 14 return, and
        // any other slot falls through to title checks that cannot match this title.
        if (event.getView().getTitle().startsWith("§2Confirm Purchase")) {
            event.setCancelled(true);
            String cat = "";
            String itemKey = "";

            // The loop finds the player's store entry and reads the category and item keys chosen
            // on the item page. An entry that is not marked as in a category and buying ends the
            // purchase with store_error.
            for (PlayerStoreType pst : playersInStore) {
                if (pst.p == player) {
                    cat = pst.catKey;
                    itemKey = pst.itemKey;
                    if (!pst.inCategory) {
                        player.sendMessage(Config.getMessage("errors.store_error", desc.getVersion(), player.getName(), 0L, null, null, null, null));
                        player.openInventory(Bukkit.createInventory(null, 27));
                        player.closeInventory();
                        return;
                    }
                    if (!pst.buyingItem) {
                        player.sendMessage(Config.getMessage("errors.store_error", desc.getVersion(), player.getName(), 0L, null, null, null, null));
                        player.openInventory(Bukkit.createInventory(null, 27));
                        player.closeInventory();
                        return;
                    }
                }
            }
            // With no entry for the player both keys stay empty, so no purchase is attempted.
            if (cat.equals("") || itemKey.equals("")) {
                player.sendMessage(Config.getMessage("errors.store_error", desc.getVersion(), player.getName(), 0L, null, null, null, null));
                player.openInventory(Bukkit.createInventory(null, 27));
                player.closeInventory();
                return;
            }

            // Accept runs in this order: record the purchase, deduct the cost, run the reward
            // command, then confirm. The cost is read from the menu configuration at this moment.
            if (event.getSlot() == 12) {
                SQL.addPurchase(player, cat+"."+itemKey);
                // The cost is deducted by adding its negative, so a cost of 50 becomes
                // addPoints(player, -50). A missing cost reads as 0 through getInt.
                SQL.addPoints(player, -get(ConfigurationFile.MenuConfiguration).getInt("menu.categories."+cat+".items."+itemKey+".cost"));
                // The console runs the item's command after every %user% is replaced with the
                // buyer's name. For example, "give %user% diamond 1" runs as "give <name> diamond
                // 1".
                Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), get(ConfigurationFile.MenuConfiguration).getString("menu.categories."+cat+".items."+itemKey+".command").replaceAll("%user%", player.getName()));
                player.sendMessage(Config.getMessage("general.player_purchase_item", desc.getVersion(), player.getName(), 0L, null, null, get(ConfigurationFile.MenuConfiguration).getString("menu.categories."+cat+".items."+itemKey+".name"), null));
                player.openInventory(Bukkit.createInventory(null, 27));
                player.closeInventory();
                return;
            } else if (event.getSlot() == 14) {
                player.sendMessage(Config.getMessage("general.player_purchase_cancel", desc.getVersion(), player.getName(), 0L, null, null, get(ConfigurationFile.MenuConfiguration).getString("menu.categories."+cat+".items."+itemKey+".name"), null));
                player.openInventory(Bukkit.createInventory(null, 27));
                player.closeInventory();
                return;
            }
        }
        // This branch is the item page of one category. It must be tested before the plain
        // "§2Points Store" prefix, which also matches this title.
        if (event.getView().getTitle().startsWith("§2Points Store (")) {
            event.setCancelled(true);
            String cat = "";
            // Only the category key is taken from the entry here. The entry must be marked as in a
            // category.
            for (PlayerStoreType pst : playersInStore) {
                if (pst.p == player) {
                    cat = pst.catKey;
                    if (!pst.inCategory) {
                        player.sendMessage(Config.getMessage("errors.store_error", desc.getVersion(), player.getName(), 0L, null, null, null, null));
                        player.openInventory(Bukkit.createInventory(null, 27));
                        player.closeInventory();
                        return;
                    }
                }
            }

            // Slot 26 holds Back and is handled before the category check, so Back still returns
            // to the category list when no entry exists.
            if (event.getSlot() == 26) {
                player.openInventory(Bukkit.createInventory(null, 27));
                player.closeInventory();
                player.chat("/points store");
                return;
            }

            if (cat.equals("")) {
                player.sendMessage(Config.getMessage("errors.store_error", desc.getVersion(), player.getName(), 0L, null, null, null, null));
                player.openInventory(Bukkit.createInventory(null, 27));
                player.closeInventory();
                return;
            }

            // The clicked slot is used as an index into the item keys, in configuration order.
            // This matches the layout code, which places item n at slot n. Reordering the keys in
            // the file changes which slot maps to which item. As in the category list, a slot that
            // is not a container slot is ignored.
            Object[] items = get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories."+cat+".items").getKeys(false).toArray();

            // A click is used only when its slot is between 0 and the item count minus one and is
            // a container slot. Any other click stays cancelled.
            if ((event.getSlot() < (items.length)) && event.getSlot() >= 0 && event.getSlotType() == InventoryType.SlotType.CONTAINER) {
                String itemKey = items[event.getSlot()]+"";
                // Buying needs a balance at least equal to the cost. A balance of 100 against a
                // cost of 100 passes, and 99 goes to too_poor.
                if (SQL.getPointsBalance(player) >= get(ConfigurationFile.MenuConfiguration).getInt("menu.categories." + cat + ".items." + itemKey + ".cost")) {

                    boolean bought = false;

                    try {
                        // Only an exact "cat.item" entry counts as bought. A database error is
                        // printed and treated as not bought.
                        bought = SQL.getPurchases(player).contains(cat+"."+itemKey);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    // Worked cases: bought and rebuyable opens the confirm view, bought and not
                    // rebuyable gives not_rebuyable, and not bought opens the confirm view. A
                    // missing rebuyable flag reads as false, so such items can be bought once.
                    if (!(bought && !get(ConfigurationFile.MenuConfiguration).getBoolean("menu.categories." + cat + ".items." + itemKey + ".rebuyable"))) {
                        // The confirm view fills all 27 slots with panes and places Accept at 12
                        // and Deny at 14, the two slots the Confirm Purchase branch checks.
                        Inventory store = Bukkit.createInventory(null, 27, "§2Confirm Purchase");
                        IntStream.range(0, store.getSize())
                                .forEachOrdered(slot -> store.setItem(slot,
                                        createItem(Material.LIGHT_GRAY_STAINED_GLASS_PANE, "", "")));

                        store.setItem(12, createItem(Material.EMERALD_BLOCK, "§2Accept"));
                        store.setItem(14, createItem(Material.REDSTONE_BLOCK, "§cDeny"));

                        player.openInventory(store);
                        // This runs after openInventory because opening the confirm view closes
                        // the item page, and that close removes the player's store entries. The
                        // new entry carries both keys to the Confirm Purchase branch.
                        playersInStore.add(new PlayerStoreType(player, true, true, cat, itemKey));
                    } else {
                        // The item was bought before and is marked one-time, so the confirm view
                        // is skipped.
                        player.sendMessage(Config.getMessage("errors.not_rebuyable", desc.getVersion(), player.getName(), 0L, null, null, get(ConfigurationFile.MenuConfiguration).getString("menu.categories."+cat+".items."+itemKey+".name"), null));
                        player.openInventory(Bukkit.createInventory(null, 27));
                        player.closeInventory();
                    }
                } else {
                    player.sendMessage(Config.getMessage("errors.too_poor", desc.getVersion(), player.getName(), 0L, null, null, get(ConfigurationFile.MenuConfiguration).getString("menu.categories."+cat+".items."+itemKey+".name"), null));
                    player.openInventory(Bukkit.createInventory(null, 27));
                    player.closeInventory();
                }
            } else {
                // This covers clicks outside the item range, including slots in the player's own
                // inventory that do not index an item.
                event.setCancelled(true);
            }
        }
        else if (event.getView().getTitle().startsWith("§2Points Store")) {
            Object[] cat = get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories").getKeys(false).toArray();

            // Both guards run before cat[event.getSlot()] is read. A slot past the last category,
            // or a slot whose type is not CONTAINER, is cancelled and never used as an index.
            if (event.getSlot() >= cat.length) {
                event.setCancelled(true);
                return;
            }

            if (event.getSlotType() != InventoryType.SlotType.CONTAINER) {
                event.setCancelled(true);
                return;
            }

            // A category with no items path cannot be shown, so the player gets empty_category and
            // the view closes.
            if (get(ConfigurationFile.MenuConfiguration).get("menu.categories." + cat[event.getSlot()] + ".items") == null) {
                player.sendMessage(Config.getMessage("errors.empty_category", desc.getVersion(), player.getName(), 0L, null, null, null, null));
                player.openInventory(Bukkit.createInventory(null, 27));
                player.closeInventory();
                return;
            }

            // The category's display name goes inside "§2Points Store (" and a closing bracket.
            // That prefix sends later clicks on this page to the item branch above.
            Inventory store = Bukkit.createInventory(null, 27, "§2Points Store (§e" + get(ConfigurationFile.MenuConfiguration).getString("menu.categories."+cat[event.getSlot()] + ".name")+ "§2)");

            IntStream.range(0, store.getSize())
                    .forEachOrdered(slot -> store.setItem(slot,
                            createItem(Material.LIGHT_GRAY_STAINED_GLASS_PANE, "", "")));

            // Items are packed from slot 0 upward. A 27th item would reach slot 26 and be
            // overwritten by Back. The create flow refuses to add a 27th item.
            int index = 0;

            // Each item goes in the next free slot. The purchase list and balance are queried
            // again for each item, so a category of n items runs about 2n queries.
            for (String key : get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories." + cat[event.getSlot()] + ".items").getKeys(false)) {
                boolean bought = false;

                try {
                    bought = SQL.getPurchases(player).contains(cat[event.getSlot()]+"."+key);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // getItem returns the raw configured value, and these casts unbox it. The
                // rebuyable and cost values must therefore be stored as a boolean and an integer.
                // A one-time item already bought is shown as a red pane.
                if (bought && !((boolean) getItem((String) cat[event.getSlot()], key, "rebuyable"))) {
                    // The cost line shows "Free!" for 0 and the number otherwise, so cost 25 gives
                    // "Cost : 25".
                    store.setItem(index, createItem(Material.RED_STAINED_GLASS_PANE, (String) getItem((String) cat[event.getSlot()], key, "name"), (String) getItem((String) cat[event.getSlot()], key, "description"), "Cost : " + (((int) getItem((String) cat[event.getSlot()], key, "cost") == 0) ? "Free!" : getItem((String) cat[event.getSlot()], key, "cost")), "§cYou cannot buy this item again."));
                    index++;
                } else if (SQL.getPointsBalance(player) < (int) getItem((String) cat[event.getSlot()], key, "cost")) {
                    store.setItem(index, createItem(Material.RED_STAINED_GLASS_PANE, (String) getItem((String) cat[event.getSlot()], key, "name"), (String) getItem((String) cat[event.getSlot()], key, "description"), "Cost : " + (((int) getItem((String) cat[event.getSlot()], key, "cost") == 0) ? "Free!" : getItem((String) cat[event.getSlot()], key, "cost")), "§cYou cannot afford this item"));
                    index++;
                }
                else {
                    // Items that can be bought show the material named in their item field.
                    store.setItem(index, createItem(Material.getMaterial((String) getItem((String) cat[event.getSlot()], key, "item")), (String) getItem((String) cat[event.getSlot()], key, "name"), (String) getItem((String) cat[event.getSlot()], key, "description"), "Cost : " + (((int) getItem((String) cat[event.getSlot()], key, "cost") == 0) ? "Free!" : getItem((String) cat[event.getSlot()], key, "cost"))));
                    index++;
                }
            }

            // Back sits at slot 26, the slot the item branch handles before anything else.
            store.setItem(26, createItem(Material.ARROW, "Back"));

            player.openInventory(store);
            // The entry is added after openInventory for the same reason as on the item page:
            // opening this view closed the list and removed earlier entries. Its item key stays
            // empty until an item is picked.
            playersInStore.add(new PlayerStoreType(player, true, false, (String) cat[event.getSlot()], ""));
        }
        else if (event.getView().getTitle().startsWith("§4Are you sure?")) {
            for (EditCategoryStep ecs : playersEditingCategories) {
                if (ecs.p == player) {
                    event.setCancelled(true);
                    // Delete sets the whole category section to null, which removes the category
                    // and all its items, then saves the file.
                    if (event.getSlot() == 12) {
                        get(ConfigurationFile.MenuConfiguration).set("menu.categories." + ecs.key, null);
                        Config.save();
                        player.sendMessage("\n" + Config.getMessage("general.category_deleted", desc.getVersion(), null, ecs.name, null, null, null, null));
                        player.openInventory(Bukkit.createInventory(null, 27));
                        player.closeInventory();
                        // The method returns right after removing the entry, so the loop's
                        // iterator is not used again once the list has changed.
                        playersEditingCategories.remove(ecs);
                        return;
                    }
                    else if (event.getSlot() == 14) {
                        Inventory options = Bukkit.createInventory(null, 9, "§2Options (§e" + get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + ecs.key + ".name") + "§2)");
                        options.setItem(0, createItem(Material.NAME_TAG, "Name", "§fChange the name of the category.", "§fCurrently : " + ecs.name));
                        options.setItem(1, createItem(Material.NAME_TAG, "Description", "§fChange the description of the category.", "§fCurrently : " + ecs.description));
                        options.setItem(2, createItem(Material.getMaterial(ecs.item), "Display", "§fChange the item the category displays as.", "§fCurrently : " + ecs.item));
                        options.setItem(6, createItem(Material.REDSTONE_BLOCK, "§4Delete", "§cDelete Category."));
                        options.setItem(7, createItem(Material.FEATHER, "Save", "§fSave changes."));
                        options.setItem(8, createItem(Material.ARROW, "Back", "§fBack to category selection."));

                        player.openInventory(options);
                        return;
                    }
                }
            }

            for (EditItemStep eis : playersEditingItems) {
                if (eis.p == player) {
                    event.setCancelled(true);
                    if (event.getSlot() == 12) {
                        get(ConfigurationFile.MenuConfiguration).set("menu.categories." + eis.catKey + ".items." + eis.key, null);
                        Config.save();
                        player.sendMessage("\n" + Config.getMessage("general.item_deleted", desc.getVersion(), null, eis.name, null, null, null, null));
                        player.openInventory(Bukkit.createInventory(null, 27));
                        player.closeInventory();
                        playersEditingItems.remove(eis);
                        return;
                    }
                    else if (event.getSlot() == 14) {
                        Inventory options = Bukkit.createInventory(null, 18, "§2Options (§e" + get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".name") + " : " + get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".items." + eis.key + ".name") + "§2)");
                        options.setItem(0, createItem(Material.NAME_TAG, "§fName", "§fChange the name of the item.", "§fCurrently : " + eis.name));
                        options.setItem(1, createItem(Material.NAME_TAG, "§fDescription", "§fChange the description of the item.", "§fCurrently : " + eis.description));
                        options.setItem(2, createItem(Material.getMaterial(eis.item), "§fDisplay", "§fChange the item the item displays as.", "§fCurrently : " + eis.item));
                        options.setItem(8, createItem(Material.getMaterial(get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".item")), "§fCategory", "§fChange the category the item is in.", "§fCurrently : " + get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".name")));
                        options.setItem(9, createItem(Material.COMMAND_BLOCK, "§fCommand", "§fChange associated command for the item.", "§fCurrently : " + eis.command));
                        options.setItem(10, createItem(Material.GOLD_INGOT, "§fCost", "§fChange the cost of the item.", "§fCurrently : " + eis.price));
                        options.setItem(11, createItem(eis.rebuyable ? Material.TORCH : Material.REDSTONE_TORCH, "§fRebuyable", "§fChange the rebuyable state of the item.", "§fCurrently : " + eis.rebuyable));
                        options.setItem(15, createItem(Material.REDSTONE_BLOCK, "§4Delete", "§cDelete Item."));
                        options.setItem(16, createItem(Material.FEATHER, "§aSave", "§fSave changes."));
                        options.setItem(17, createItem(Material.ARROW, "§aBack", "§fBack to item selection."));

                        player.openInventory(options);
                        return;
                    }
                }
            }
        }
        else if (event.getView().getTitle().startsWith("§2Options")) {
            for (EditCategoryStep ecs : playersEditingCategories) {
                if (ecs.p == player) {
                    event.setCancelled(true);
                    // Category options accept clicks only in step 1, the state set when the menu
                    // was opened. In any other step the click is cancelled and ignored.
                    if (ecs.step != 1) {
                        return;
                    }
                    switch (event.getSlot()) {
                        // The step records which text the next chat line supplies: 2 for the name,
                        // 3 for the description, 4 for a display item supplied by dropping it.
                        // openInventory closes the Options view and invClose drops this entry, so
                        // add re-registers it. The method then returns because the list changed
                        // during the loop.
                        case 0 -> {
                            ecs.step = 2;
                            player.sendMessage("\n" + Config.getMessage("general.edit_category_add_name", desc.getVersion(), null, null, null, null, null, null));
                            player.openInventory(Bukkit.createInventory(null, 9));
                            player.closeInventory();
                            playersEditingCategories.add(ecs);
                            return;
                        }
                        case 1 -> {
                            ecs.step = 3;
                            player.sendMessage("\n" + Config.getMessage("general.edit_category_add_description", desc.getVersion(), null, null, null, null, null, null));
                            player.openInventory(Bukkit.createInventory(null, 9));
                            player.closeInventory();
                            playersEditingCategories.add(ecs);
                            return;
                        }
                        case 2 -> {
                            ecs.step = 4;
                            player.sendMessage("\n" + Config.getMessage("general.edit_category_add_item", desc.getVersion(), null, null, null, null, null, null));
                            player.openInventory(Bukkit.createInventory(null, 9));
                            player.closeInventory();
                            playersEditingCategories.add(ecs);
                            return;
                        }
                        // Opening the confirm view closes Options and drops the entry, so it is
                        // added again. While the confirm view is open the entry keeps step 1.
                        case 6 -> {
                            Inventory confirm = Bukkit.createInventory(null, 27, "§4Are you sure?");

                            IntStream.range(0, confirm.getSize())
                                    .forEachOrdered(slot -> confirm.setItem(slot,
                                            createItem(Material.LIGHT_GRAY_STAINED_GLASS_PANE, "", "")));

                            confirm.setItem(12, createItem(Material.REDSTONE_BLOCK, "§cDelete"));
                            confirm.setItem(14, createItem(Material.EMERALD_BLOCK, "§2Cancel"));

                            player.openInventory(confirm);
                            playersEditingCategories.add(ecs);
                            return;
                        }
                        // Save writes the three pending fields under the existing key. The entry
                        // is not added back, so the closing Options view ends the edit.
                        case 7 -> {
                            get(ConfigurationFile.MenuConfiguration).set("menu.categories." + ecs.key + ".name", ecs.name);
                            get(ConfigurationFile.MenuConfiguration).set("menu.categories." + ecs.key + ".item", ecs.item);
                            get(ConfigurationFile.MenuConfiguration).set("menu.categories." + ecs.key + ".description", ecs.description);

                            Config.save();

                            player.sendMessage("\n" + Config.getMessage("general.edit_category_success", desc.getVersion(), null, null, null, null, null, null));
                            player.openInventory(Bukkit.createInventory(null, 9));
                            player.closeInventory();
                            return;
                        }
                        // Back lets the close drop the edit state, then starts selection over with
                        // /editcategory.
                        case 8 -> {
                            player.openInventory(Bukkit.createInventory(null, 9));
                            player.closeInventory();
                            player.chat("/editcategory");
                            return;
                        }
                        default -> {
                            return;
                        }
                    }
                }
            }

            for (EditItemStep eis : playersEditingItems) {
                if (eis.p == player) {
                    event.setCancelled(true);
                    // Item options accept clicks only in step 2. Step 2 is also the value the Name
                    // button sets, so while this menu is in use any chat line is read as a new
                    // item name.
                    if (eis.step != 2) {
                        return;
                    }
                    switch (event.getSlot()) {
                        // Each text button sets the step that the chat handler reads: 2 for name,
                        // 3 for description, 5 for command, 6 for cost and 7 for rebuyable. Step 4
                        // waits for an item drop. Each button re-adds the entry because closing
                        // Options removed it.
                        case 0 -> {
                            eis.step = 2;
                            player.sendMessage("\n" + Config.getMessage("general.edit_item_add_name", desc.getVersion(), null, null, null, null, null, null));
                            player.openInventory(Bukkit.createInventory(null, 9));
                            player.closeInventory();
                            playersEditingItems.add(eis);
                            return;
                        }
                        case 1 -> {
                            eis.step = 3;
                            player.sendMessage("\n" + Config.getMessage("general.edit_item_add_description", desc.getVersion(), null, null, null, null, null, null));
                            player.openInventory(Bukkit.createInventory(null, 9));
                            player.closeInventory();
                            playersEditingItems.add(eis);
                            return;
                        }
                        case 2 -> {
                            eis.step = 4;
                            player.sendMessage("\n" + Config.getMessage("general.edit_item_add_item", desc.getVersion(), null, null, null, null, null, null));
                            player.openInventory(Bukkit.createInventory(null, 9));
                            player.closeInventory();
                            playersEditingItems.add(eis);
                            return;
                        }
                        // Category moves the item through a picker. Step 8 tells the Select
                        // Category branch to set only the new category key.
                        case 8 -> {
                            eis.step = 8;

                            Inventory store = null;
                            try {
                                // The picker has as many whole 9-slot rows as there are
                                // categories; 10 categories give ceil(10/9f) = 2 rows, or 18
                                // slots. When menu.categories is absent, getConfigurationSection
                                // returns null and the NullPointerException is caught.
                                store = Bukkit.createInventory(null, ((int) Math.ceil((get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories").getKeys(false).size() / 9f))) * 9, "§2Select Category");
                            } catch (NullPointerException e) {
                                player.sendMessage(Config.getMessage("errors.empty_menu", desc.getVersion(), null, 0L, null, null, null, null));
                                playersEditingItems.remove(eis);
                                return;
                            }
                            int index = 0;
                            for (String key : get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories").getKeys(false)) {
                                // The lore shows the category's description and its configuration
                                // key.
                                String[] lore = {get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key + ".description"), "Key:" + key};
                                store.setItem(index, createItem(Material.getMaterial(get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key + ".item")), get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key + ".name"), lore));
                                index++;
                            }

                            player.openInventory(store);
                            // Re-registered after openInventory because closing the Options view
                            // removed the entry.
                            playersEditingItems.add(eis);
                            return;
                        }
                        case 9 -> {
                            eis.step = 5;
                            player.sendMessage("\n" + Config.getMessage("general.edit_item_add_command", desc.getVersion(), null, null, null, null, null, null));
                            player.openInventory(Bukkit.createInventory(null, 9));
                            player.closeInventory();
                            playersEditingItems.add(eis);
                            return;
                        }
                        case 10 -> {
                            eis.step = 6;
                            player.sendMessage("\n" + Config.getMessage("general.edit_item_add_cost", desc.getVersion(), null, null, null, null, null, null));
                            player.openInventory(Bukkit.createInventory(null, 9));
                            player.closeInventory();
                            playersEditingItems.add(eis);
                            return;
                        }
                        case 11 -> {
                            eis.step = 7;
                            player.sendMessage("\n" + Config.getMessage("general.edit_item_add_rebuyable", desc.getVersion(), null, null, null, null, null, null));
                            player.openInventory(Bukkit.createInventory(null, 9));
                            player.closeInventory();
                            playersEditingItems.add(eis);
                            return;
                        }
                        // Delete opens the shared confirmation view, whose Delete and Cancel slots
                        // are 12 and 14, and keeps the entry at step 2.
                        case 15 -> {
                            Inventory confirm = Bukkit.createInventory(null, 27, "§4Are you sure?");

                            IntStream.range(0, confirm.getSize())
                                    .forEachOrdered(slot -> confirm.setItem(slot,
                                            createItem(Material.LIGHT_GRAY_STAINED_GLASS_PANE, " ", " ")));

                            confirm.setItem(12, createItem(Material.REDSTONE_BLOCK, "§cDelete"));
                            confirm.setItem(14, createItem(Material.EMERALD_BLOCK, "§2Cancel"));

                            player.openInventory(confirm);
                            playersEditingItems.add(eis);
                            return;
                        }
                        // The item is deleted from originalCatKey first and then written under
                        // catKey, so a category move becomes one save. For example, originalCatKey
                        // "ranks", catKey "perks" and key "vip" remove
                        // menu.categories.ranks.items.vip and write
                        // menu.categories.perks.items.vip. Only the six edited fields are written
                        // back.
                        case 16 -> {
                            get(ConfigurationFile.MenuConfiguration).set("menu.categories." + eis.originalCatKey + ".items." + eis.key, null);
                            get(ConfigurationFile.MenuConfiguration).set("menu.categories." + eis.catKey + ".items." + eis.key + ".name", eis.name);
                            get(ConfigurationFile.MenuConfiguration).set("menu.categories." + eis.catKey + ".items." + eis.key + ".item", eis.item);
                            get(ConfigurationFile.MenuConfiguration).set("menu.categories." + eis.catKey + ".items." + eis.key + ".description", eis.description);
                            get(ConfigurationFile.MenuConfiguration).set("menu.categories." + eis.catKey + ".items." + eis.key + ".command", eis.command);
                            get(ConfigurationFile.MenuConfiguration).set("menu.categories." + eis.catKey + ".items." + eis.key + ".cost", eis.price);
                            get(ConfigurationFile.MenuConfiguration).set("menu.categories." + eis.catKey + ".items." + eis.key + ".rebuyable", eis.rebuyable);

                            Config.save();

                            player.sendMessage("\n" + Config.getMessage("general.edit_item_success", desc.getVersion(), null, null, null, null, null, null));

                            player.openInventory(Bukkit.createInventory(null, 9));
                            player.closeInventory();
                            return;
                        }
                        // Back behaves like the category Back: the close drops the state, and
                        // /edititem starts over.
                        case 17 -> {
                            player.openInventory(Bukkit.createInventory(null, 9));
                            player.closeInventory();
                            player.chat("/edititem");
                            return;
                        }
                    }
                }
            }
        }
        else if (event.getView().getTitle().startsWith("§2Select Category")) {
            // Slot n maps to the n-th category key, the same order the picker used to place the
            // categories.
            Object[] cat = get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories").getKeys(false).toArray();

            if (event.getSlot() >= cat.length) {
                event.setCancelled(true);
                return;
            }

            if (event.getSlotType() != InventoryType.SlotType.CONTAINER) {
                event.setCancelled(true);
                return;
            }

            // The create-item branch comes first, so a player who is also in an edit list is
            // treated as creating an item.
            for (CreateItemStep cis : playersMakingItems) {
                if (cis.p == player) {
                    // Categories are capped at 26 items, because the store view has 27 slots and the last
                    // one holds Back.
                    if (get(ConfigurationFile.MenuConfiguration).get("menu.categories." + cat[event.getSlot()] + ".items") != null && get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories." + cat[event.getSlot()] + ".items").getKeys(false).size() >= 26) {
                        player.sendMessage("\n" + Config.getMessage("errors.full_category", desc.getVersion(), null, 0L, null, null, null, null));
                        event.setCancelled(true);
                        return;
                    }
                    // Picking a category moves the step from 3 to 4, so the next chat line is read
                    // as the item's command.
                    cis.catKey = (String) cat[event.getSlot()];

                    event.setCancelled(true);

                    player.sendMessage("\n" + Config.getMessage("general.create_item_set_catkey", desc.getVersion(), null, cis.catKey, null, null, null, null));
                    player.sendMessage("\n" + Config.getMessage("general.create_item_add_command", desc.getVersion(), null, 0L, null, null, null, null));
                    cis.step++;
                    player.openInventory(Bukkit.createInventory(null, 27));
                    player.closeInventory();
                    return;
                }
            }

            // Category editing uses this picker only in step 0. A click in any other step is
            // cancelled and does nothing.
            for (EditCategoryStep ecs : playersEditingCategories) {
                if (ecs.p == player) {
                    event.setCancelled(true);
                    if (ecs.step == 0) {
                        ecs.key = (String) cat[event.getSlot()];

                        // The saved name, description and display item are copied into the entry.
                        // From here on, edits change the copies until Save writes them back.
                        ecs.name = get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + ecs.key + ".name");
                        ecs.description = get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + ecs.key + ".description");
                        ecs.item = get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + ecs.key + ".item");
                        Inventory options = Bukkit.createInventory(null, 9, "§2Options (§e" + get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + ecs.key + ".name") + "§2)");
                        options.setItem(0, createItem(Material.NAME_TAG, "Name", "§fChange the name of the category.", "§fCurrently : " + ecs.name));
                        options.setItem(1, createItem(Material.NAME_TAG, "Description", "§fChange the description of the category.", "§fCurrently : " + ecs.description));
                        options.setItem(2, createItem(Material.getMaterial(ecs.item), "Display", "§fChange the item the category displays as.", "§fCurrently : " + ecs.item));
                        options.setItem(6, createItem(Material.REDSTONE_BLOCK, "§4Delete", "§cDelete Category."));
                        options.setItem(7, createItem(Material.FEATHER, "Save", "§fSave changes."));
                        options.setItem(8, createItem(Material.ARROW, "Back", "§fBack to category selection."));

                        player.openInventory(options);
                        // Step 1 is the value the category Options branch requires.
                        ecs.step++;
                        return;
                    }
                }
            }

            for (EditItemStep eis : playersEditingItems) {
                if (eis.p == player) {
                    event.setCancelled(true);
                    // Step 0 chooses the item's category. Step 8 comes from the Category button in
                    // the item options menu.
                    if (eis.step == 0) {
                        if (event.getSlotType() != InventoryType.SlotType.CONTAINER) {
                            return;
                        }
                        // Both keys start equal. originalCatKey keeps where the item was loaded
                        // from, so Save can delete it there.
                        eis.catKey = (String) cat[event.getSlot()];
                        eis.originalCatKey = (String) cat[event.getSlot()];

                        // An empty category closes the view with a message. The entry stays in
                        // step 0, so the picker can be used again.
                        if (get(ConfigurationFile.MenuConfiguration).get("menu.categories." + cat[event.getSlot()] + ".items") == null) {
                            player.sendMessage(Config.getMessage("errors.empty_category", desc.getVersion(), player.getName(), 0L, null, null, null, null));
                            player.openInventory(Bukkit.createInventory(null, 27));
                            player.closeInventory();
                            return;
                        }

                        // The item picker uses the same layout as the store: items from slot 0 and
                        // Back at 26.
                        Inventory store = Bukkit.createInventory(null, 27, "§2Select Item");

                        IntStream.range(0, store.getSize())
                                .forEachOrdered(slot -> store.setItem(slot,
                                        createItem(Material.LIGHT_GRAY_STAINED_GLASS_PANE, "", "")));

                        int index = 0;

                        for (String key : get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories." + cat[event.getSlot()] + ".items").getKeys(false)) {
                            store.setItem(index, createItem(Material.getMaterial((String) getItem((String) cat[event.getSlot()], key, "item")), (String) getItem((String) cat[event.getSlot()], key, "name"), (String) getItem((String) cat[event.getSlot()], key, "description"), "Cost : " + (((int) getItem((String) cat[event.getSlot()], key, "cost") == 0) ? "Free!" : getItem((String) cat[event.getSlot()], key, "cost"))));
                            index++;
                        }

                        store.setItem(26, createItem(Material.ARROW, "Back"));

                        player.openInventory(store);
                        // Step 1 is the value the Select Item branch requires.
                        eis.step++;
                        return;
                    }
                    else if (eis.step == 8) {
                        // Only catKey changes, and originalCatKey keeps the item's old category
                        // for Save. Setting step 2 re-enables the item options buttons.
                        eis.catKey = (String) cat[event.getSlot()];

                        Inventory options = Bukkit.createInventory(null, 18, "§2Options (§e" + get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".name") + " : " + get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".items." + eis.key + ".name") + "§2)");

                        options.setItem(0, createItem(Material.NAME_TAG, "§fName", "§fChange the name of the item.", "§fCurrently : " + eis.name));
                        options.setItem(1, createItem(Material.NAME_TAG, "§fDescription", "§fChange the description of the item.", "§fCurrently : " + eis.description));
                        options.setItem(2, createItem(Material.getMaterial(eis.item), "§fDisplay", "§fChange the item the item displays as.", "§fCurrently : " + eis.item));
                        options.setItem(8, createItem(Material.getMaterial(get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".item")), "§fCategory", "§fChange the category the item is in.", "§fCurrently : " + get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".name")));
                        options.setItem(9, createItem(Material.COMMAND_BLOCK, "§fCommand", "§fChange associated command for the item.", "§fCurrently : " + eis.command));
                        options.setItem(10, createItem(Material.GOLD_INGOT, "§fCost", "§fChange the cost of the item.", "§fCurrently : " + eis.price));
                        options.setItem(11, createItem(eis.rebuyable ? Material.TORCH : Material.REDSTONE_TORCH, "§fRebuyable", "§fChange the rebuyable state of the item.", "§fCurrently : " + eis.rebuyable));
                        options.setItem(15, createItem(Material.REDSTONE_BLOCK, "§4Delete", "§cDelete Item."));
                        options.setItem(16, createItem(Material.FEATHER, "§aSave", "§fSave changes."));
                        options.setItem(17, createItem(Material.ARROW, "§aBack", "§fBack to item selection."));

                        player.openInventory(options);
                        eis.step = 2;
                        return;
                    }
                }
            }
        }
        else if (event.getView().getTitle().startsWith("§2Select Item")) {
            for (EditItemStep eis : playersEditingItems) {
                if (eis.p == player) {
                    event.setCancelled(true);
                    if (eis.step != 1) {
                        return;
                    }

                    // Back removes the edit state and returns right after running /edititem,
                    // because the list has changed.
                    if (event.getSlot() == 26) {
                        playersEditingItems.remove(eis);
                        player.chat("/edititem");
                        return;
                    }

                    // Slot n maps to the n-th item key. Slots past the last item, including the
                    // filler panes, are ignored.
                    Object[] items = get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories." + eis.catKey + ".items").getKeys(false).toArray();
                    if (event.getSlot() >= items.length) {
                        return;
                    }

                    eis.key = (String) items[event.getSlot()];

                    // The saved values are copied into the entry. getInt and getBoolean give 0 and
                    // false when a key is missing.
                    eis.name = get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".items." + eis.key + ".name");
                    eis.description = get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".items." + eis.key + ".description");
                    eis.item = get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".items." + eis.key + ".item");
                    eis.price = get(ConfigurationFile.MenuConfiguration).getInt("menu.categories." + eis.catKey + ".items." + eis.key + ".cost");
                    eis.command = get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".items." + eis.key + ".command");
                    eis.rebuyable = get(ConfigurationFile.MenuConfiguration).getBoolean("menu.categories." + eis.catKey + ".items." + eis.key + ".rebuyable");

                    Inventory options = Bukkit.createInventory(null, 18, "§2Options (§e" + get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".name") + " : " + get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".items." + eis.key + ".name") + "§2)");

                    options.setItem(0, createItem(Material.NAME_TAG, "§fName", "§fChange the name of the item.", "§fCurrently : " + eis.name));
                    options.setItem(1, createItem(Material.NAME_TAG, "§fDescription", "§fChange the description of the item.", "§fCurrently : " + eis.description));
                    options.setItem(2, createItem(Material.getMaterial(eis.item), "§fDisplay", "§fChange the item the item displays as.", "§fCurrently : " + eis.item));
                    options.setItem(8, createItem(Material.getMaterial(get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".item")), "§fCategory", "§fChange the category the item is in.", "§fCurrently : " + get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".name")));
                    options.setItem(9, createItem(Material.COMMAND_BLOCK, "§fCommand", "§fChange associated command for the item.", "§fCurrently : " + eis.command));
                    options.setItem(10, createItem(Material.GOLD_INGOT, "§fCost", "§fChange the cost of the item.", "§fCurrently : " + eis.price));
                    options.setItem(11, createItem(eis.rebuyable ? Material.TORCH : Material.REDSTONE_TORCH, "§fRebuyable", "§fChange the rebuyable state of the item.", "§fCurrently : " + eis.rebuyable));
                    options.setItem(15, createItem(Material.REDSTONE_BLOCK, "§4Delete", "§cDelete Item."));
                    options.setItem(16, createItem(Material.FEATHER, "§aSave", "§fSave changes."));
                    options.setItem(17, createItem(Material.ARROW, "§aBack", "§fBack to item selection."));

                    player.openInventory(options);
                    // Step 1 becomes 2, the value the item Options branch requires.
                    eis.step++;
                }
            }
        }
    }

    // Reads one attribute of a store item from the menu configuration.
    public Object getItem(String category, String item, String attr) {
        return get(ConfigurationFile.MenuConfiguration).get("menu.categories." + category + ".items." + item + "." + attr);
    }

    /**
     * Feeds chat lines into the text steps of the flows, checking create category, create item,
     * edit category and edit item in that order. A player's message is consumed by the first list
     * that holds an entry for them.
     */
    @org.bukkit.event.EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        for (CreateCategoryStep ccs : playersMakingCategories) {
            if (ccs.p == player) {
                // "cancel" in any letter case ends category creation. The method returns right
                // after the removal so the loop does not continue over the changed list.
                if (event.getMessage().equalsIgnoreCase("cancel")) {
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_category_cancelled", desc.getVersion(), null, ccs.name, null, null, null, null));
                    playersMakingCategories.remove(ccs);
                    event.setCancelled(true);
                    return;
                }

                // Text is read in three steps: 0 for the name, 1 for the description and 2 for the
                // key. Each accepted line is cancelled so it does not appear in public chat, and
                // the step is advanced.
                if (ccs.step == 0) {
                    ccs.name = event.getMessage();
                    event.setCancelled(true);
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_category_set_name", desc.getVersion(), null, ccs.name, null, null, null, null));
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_category_add_description", desc.getVersion(), null, 0L, null, null, null, null));
                    ccs.step++;
                    return;
                }
                if (ccs.step == 1) {
                    ccs.description = event.getMessage();
                    event.setCancelled(true);
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_category_set_description", desc.getVersion(), null, ccs.description, null, null, null, null));
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_category_add_key", desc.getVersion(), null, 0L, null, null, null, null));
                    ccs.step++;
                    return;
                }

                if (ccs.step == 2) {
                    // A key with a space between words, such as "vip ranks", splits into two parts
                    // and is refused. The step does not advance, so the next line is tried as the
                    // key again.
                    if(event.getMessage().split(" ").length > 1)
                    {
                        event.setCancelled(true);
                        event.getPlayer().sendMessage("\n" + Config.getMessage("errors.key_no_spaces", desc.getVersion(), null, 0L, null, null, null, null));
                        return;
                    }
                    ccs.key = event.getMessage();
                    event.setCancelled(true);
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_category_set_key", desc.getVersion(), null, ccs.key, null, null, null, null));
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_category_add_item", desc.getVersion(), null, 0L, null, null, null, null));
                    ccs.step++;
                }
                // The return covers every step. In step 3 the flow waits for an item drop, and the
                // chat line is neither read nor cancelled.
                return;
            }
        }

        for (CreateItemStep cis : playersMakingItems) {
            if (cis.p == player) {
                // All chat from a player creating an item is cancelled, including lines in steps 3
                // and 7 where nothing is read.
                event.setCancelled(true);
                if (event.getMessage().equalsIgnoreCase("cancel")) {
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_item_cancelled", desc.getVersion(), null, cis.name, null, null, null, null));
                    playersMakingItems.remove(cis);
                    return;
                }
                // Steps 0 and 1 read the name and the description. Step 3 is set by picking a
                // category, and step 7 is completed by dropping an item.
                if (cis.step == 0) {
                    cis.name = event.getMessage();
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_item_set_name", desc.getVersion(), null, cis.name, null, null, null, null));
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_item_add_description", desc.getVersion(), null, 0L, null, null, null, null));
                    cis.step++;
                    return;
                }

                if (cis.step == 1) {
                    cis.description = event.getMessage();
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_item_set_description", desc.getVersion(), null, cis.description, null, null, null, null));
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_item_add_key", desc.getVersion(), null, 0L, null, null, null, null));
                    cis.step++;
                    return;
                }

                if (cis.step == 2) {
                    // The same single-word rule applies to the item key. A refused key leaves the
                    // step at 2.
                    if(event.getMessage().split(" ").length > 1)
                    {
                        event.getPlayer().sendMessage("\n" + Config.getMessage("errors.key_no_spaces", desc.getVersion(), null, 0L, null, null, null, null));
                        return;
                    }
                    cis.key = event.getMessage();
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_item_set_key", desc.getVersion(), null, cis.key, null, null, null, null));
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_item_add_catkey", desc.getVersion(), null, 0L, null, null, null, null));
                    cis.step++;

                    // The menu configuration is reloaded before the category picker is built from
                    // it.
                    reload(ConfigurationFile.MenuConfiguration);

                    // No categories section means there is nothing to choose. The player gets
                    // empty_menu and the creation is dropped.
                    Inventory store = null;
                    try {
                        store = Bukkit.createInventory(null, ((int) Math.ceil((get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories").getKeys(false).size() / 9f))) * 9, "§2Select Category");
                    } catch (NullPointerException e) {
                        player.sendMessage(Config.getMessage("errors.empty_menu", desc.getVersion(), null, 0L, null, null, null, null));
                        playersMakingItems.remove(cis);
                        return;
                    }
                    int index = 0;

                    // Each category is placed in the next slot, with its description and key as
                    // lore, in the same order the Select Category branch indexes.
                    for (String key : get(ConfigurationFile.MenuConfiguration).getConfigurationSection("menu.categories").getKeys(false)) {
                        String[] lore = {get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + key + ".description"), "Key:" + key};
                        store.setItem(index, createItem(Material.getMaterial(get(ConfigurationFile.MenuConfiguration).getString("menu.categories."+key+".item")), get(ConfigurationFile.MenuConfiguration).getString("menu.categories."+key+".name"), lore));
                        index++;
                    }

                    // Chat events are asynchronous, so the inventory is opened from a scheduled task.
                    Inventory finalStore = store;
                    new BukkitRunnable() {
                        public void run() {
                            player.openInventory(finalStore);
                        }
                    }.runTaskLater(getPlugin(Main.class), 0);
                }

                // The command is stored as typed. %user% stays in it and is replaced at purchase
                // time.
                if (cis.step == 4) {
                    cis.command = event.getMessage();
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_item_set_command", desc.getVersion(), null, cis.command, null, null, null, null));
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_item_add_rebuyable", desc.getVersion(), null, 0L, null, null, null, null));
                    cis.step++;
                    return;
                }
                if (cis.step == 5) {
                    // parseBoolean returns true only for "true" in any letter case. "yes" or "1"
                    // make the item one-time.
                    cis.rebuyable = Boolean.parseBoolean(event.getMessage());
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_item_set_rebuyable", desc.getVersion(), null, cis.rebuyable+"", null, null, null, null));
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_item_add_price", desc.getVersion(), null, 0L, null, null, null, null));
                    cis.step++;
                    return;
                }
                // Prices that do not parse as an int, such as "ten" or "3000000000", which exceeds
                // int range, send NaN and leave the step at 6, so the next line is tried again.
                if (cis.step == 6) {
                    try {
                        Integer.parseInt(event.getMessage());
                    } catch (Exception e) {
                        event.getPlayer().sendMessage("\n" + Config.getMessage("errors.NaN", desc.getVersion(), null, 0L, null, event.getMessage(), null, null));
                        return;
                    }

                    cis.price = Integer.parseInt(event.getMessage());
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_item_set_price", desc.getVersion(), null, cis.price, null, null, null, null));
                    event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_item_add_item", desc.getVersion(), null, 0L, null, null, null, null));
                    cis.step++;
                    return;
                }
            }
        }

        // Every chat line from a category editor is cancelled. The options menu is rebuilt with
        // the pending values and the matching field is replaced.
        for (EditCategoryStep ecs : playersEditingCategories) {
            if (ecs.p == player) {
                event.setCancelled(true);
                Inventory options = Bukkit.createInventory(null, 9, "§2Options (§e" + get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + ecs.key + ".name") + "§2)");
                options.setItem(0, createItem(Material.NAME_TAG, "Name", "§fChange the name of the category.", "§fCurrently : " + ecs.name));
                options.setItem(1, createItem(Material.NAME_TAG, "Description", "§fChange the description of the category.", "§fCurrently : " + ecs.description));
                options.setItem(2, createItem(Material.getMaterial(ecs.item), "Display", "§fChange the item the category displays as.", "§fCurrently : " + ecs.item));
                options.setItem(6, createItem(Material.REDSTONE_BLOCK, "§4Delete", "§cDelete Category."));
                options.setItem(7, createItem(Material.FEATHER, "Save", "§fSave changes."));
                options.setItem(8, createItem(Material.ARROW, "Back", "§fBack to category selection."));
                // Only steps 2 and 3 take text. In other steps the line is swallowed and nothing
                // changes.
                switch (ecs.step) {
                    case 2 -> {
                        ecs.name = event.getMessage();
                        options.setItem(0, createItem(Material.NAME_TAG, "Name", "§fChange the name of the category.", "§fCurrently : " + ecs.name));

                        // Going back to step 1 lets the reopened options menu accept clicks again.
                        ecs.step = 1;
                        player.sendMessage("\n" + Config.getMessage("general.edit_category_set_name", desc.getVersion(), null, event.getMessage(), null, null, null, null));

                        // The menu is reopened from a main-thread task because this handler runs
                        // off the main thread.
                        new BukkitRunnable() {
                            public void run() {
                                player.openInventory(options);
                            }
                        }.runTaskLater(getPlugin(Main.class), 0);
                        return;
                    }
                    case 3 -> {
                        ecs.description = event.getMessage();
                        options.setItem(1, createItem(Material.NAME_TAG, "Description", "§fChange the description of the category.", "§fCurrently : " + ecs.description));

                        ecs.step = 1;
                        player.sendMessage("\n" + Config.getMessage("general.edit_category_set_description", desc.getVersion(), null, event.getMessage(), null, null, null, null));

                        new BukkitRunnable() {
                            public void run() {
                                player.openInventory(options);
                            }
                        }.runTaskLater(getPlugin(Main.class), 0);
                        return;
                    }
                }
            }
        }

        // Item editors are handled like category editors, but with five text fields and step 2 as
        // the menu state.
        for (EditItemStep eis : playersEditingItems) {
            if (eis.p == player) {
                event.setCancelled(true);
                Inventory options = Bukkit.createInventory(null, 18, "§2Options (§e" + get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".name") + " : " + get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".items." + eis.key + ".name") + "§2)");
                options.setItem(0, createItem(Material.NAME_TAG, "§fName", "§fChange the name of the item.", "§fCurrently : " + eis.name));
                options.setItem(1, createItem(Material.NAME_TAG, "§fDescription", "§fChange the description of the item.", "§fCurrently : " + eis.description));
                options.setItem(2, createItem(Material.getMaterial(eis.item), "§fDisplay", "§fChange the item the item displays as.", "§fCurrently : " + eis.item));
                options.setItem(8, createItem(Material.getMaterial(get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".item")), "§fCategory", "§fChange the category the item is in.", "§fCurrently : " + get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".name")));
                options.setItem(9, createItem(Material.COMMAND_BLOCK, "§fCommand", "§fChange associated command for the item.", "§fCurrently : " + eis.command));
                options.setItem(10, createItem(Material.GOLD_INGOT, "§fCost", "§fChange the cost of the item.", "§fCurrently : " + eis.price));
                options.setItem(11, createItem(eis.rebuyable ? Material.TORCH : Material.REDSTONE_TORCH, "§fRebuyable", "§fChange the rebuyable state of the item.", "§fCurrently : " + eis.rebuyable));
                options.setItem(15, createItem(Material.REDSTONE_BLOCK, "§4Delete", "§cDelete Item."));
                options.setItem(16, createItem(Material.FEATHER, "§aSave", "§fSave changes."));
                options.setItem(17, createItem(Material.ARROW, "§aBack", "§fBack to item selection."));
                // Cases 2, 3, 5, 6 and 7 match the steps set by the Name, Description, Command,
                // Cost and Rebuyable buttons. Any other step swallows the line.
                switch (eis.step) {
                    case 2 -> {
                        eis.name = event.getMessage();
                        options.setItem(0, createItem(Material.NAME_TAG, "§fName", "§fChange the name of the item.", "§fCurrently : " + eis.name));

                        // Step 2 is both the Name step and the menu state, so it is written back
                        // unchanged.
                        eis.step = 2;
                        player.sendMessage("\n" + Config.getMessage("general.edit_item_set_name", desc.getVersion(), null, event.getMessage(), null, null, null, null));

                        new BukkitRunnable() {
                            public void run() {
                                player.openInventory(options);
                            }
                        }.runTaskLater(getPlugin(Main.class), 0);
                        return;
                    }
                    case 3 -> {
                        eis.description = event.getMessage();
                        options.setItem(1, createItem(Material.NAME_TAG, "§fDescription", "§fChange the description of the item.", "§fCurrently : " + eis.description));

                        eis.step = 2;
                        player.sendMessage("\n" + Config.getMessage("general.edit_item_set_description", desc.getVersion(), null, event.getMessage(), null, null, null, null));

                        new BukkitRunnable() {
                            public void run() {
                                player.openInventory(options);
                            }
                        }.runTaskLater(getPlugin(Main.class), 0);
                        return;
                    }
                    case 5 -> {
                        eis.command = event.getMessage();
                        options.setItem(9, createItem(Material.COMMAND_BLOCK, "§fCommand", "§fChange associated command for the item.", "§fCurrently : " + eis.command));

                        eis.step = 2;
                        player.sendMessage("\n" + Config.getMessage("general.edit_item_set_command", desc.getVersion(), null, event.getMessage(), null, null, null, null));

                        new BukkitRunnable() {
                            public void run() {
                                player.openInventory(options);
                            }
                        }.runTaskLater(getPlugin(Main.class), 0);
                        return;
                    }
                    // The cost uses the same int check as item creation. A bad value leaves the
                    // step at 6 and the menu closed, waiting for another line.
                    case 6 -> {
                        try {
                            Integer.parseInt(event.getMessage());
                        } catch (Exception e) {
                            event.getPlayer().sendMessage("\n" + Config.getMessage("errors.NaN", desc.getVersion(), null, 0L, null, event.getMessage(), null, null));
                            return;
                        }

                        eis.price = Integer.parseInt(event.getMessage());
                        options.setItem(10, createItem(Material.GOLD_INGOT, "§fCost", "§fChange the cost of the item.", "§fCurrently : " + eis.price));

                        eis.step = 2;
                        player.sendMessage("\n" + Config.getMessage("general.edit_item_set_cost", desc.getVersion(), null, event.getMessage(), null, null, null, null));

                        new BukkitRunnable() {
                            public void run() {
                                player.openInventory(options);
                            }
                        }.runTaskLater(getPlugin(Main.class), 0);
                        return;
                    }
                    case 7 -> {
                        // As in creation, only "true" in any letter case gives true. The torch
                        // icon follows the new value.
                        eis.rebuyable = Boolean.parseBoolean(event.getMessage());
                        options.setItem(11, createItem(eis.rebuyable ? Material.TORCH : Material.REDSTONE_TORCH, "§fRebuyable", "§fChange the rebuyable state of the item.", "§fCurrently : " + eis.rebuyable));

                        eis.step = 2;
                        player.sendMessage("\n" + Config.getMessage("general.edit_item_set_rebuyable", desc.getVersion(), null, eis.rebuyable+"", null, null, null, null));

                        new BukkitRunnable() {
                            public void run() {
                                player.openInventory(options);
                            }
                        }.runTaskLater(getPlugin(Main.class), 0);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Dropping an item picks a display material for the flows that are waiting for one. Each
     * matched drop is cancelled, so the item stays with the player.
     */
    @org.bukkit.event.EventHandler
    public void onDrop(@NotNull PlayerDropItemEvent event) {
        Player player = event.getPlayer();

        for (CreateCategoryStep ccs : playersMakingCategories) {
            // A category being created takes its material only in step 3, after its name,
            // description and key are set.
            if (ccs.p == player && ccs.step == 3) {
                event.setCancelled(true);

                get(ConfigurationFile.MenuConfiguration).set("menu.categories."+ccs.key+".name", ccs.name);
                get(ConfigurationFile.MenuConfiguration).set("menu.categories."+ccs.key+".item", event.getItemDrop().getItemStack().getType().name());
                get(ConfigurationFile.MenuConfiguration).set("menu.categories." + ccs.key + ".description", ccs.description);

                Config.save();

                event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_category_success", desc.getVersion(), null, 0L, null, null, null, null));
                // Removing the entry ends the creation. The method returns at once because the
                // list has changed.
                playersMakingCategories.remove(ccs);
                return;
            }
        }

        for (CreateItemStep cis : playersMakingItems) {
            // Step 7 comes after the price is set. The drop completes the item, which is written
            // with all six fields and saved.
            if (cis.p == player && cis.step == 7) {
                event.setCancelled(true);

                get(ConfigurationFile.MenuConfiguration).set("menu.categories." + cis.catKey + ".items." + cis.key + ".name", cis.name);
                get(ConfigurationFile.MenuConfiguration).set("menu.categories." + cis.catKey + ".items." + cis.key + ".item", event.getItemDrop().getItemStack().getType().name());
                get(ConfigurationFile.MenuConfiguration).set("menu.categories." + cis.catKey + ".items." + cis.key + ".description", cis.description);
                get(ConfigurationFile.MenuConfiguration).set("menu.categories." + cis.catKey + ".items." + cis.key + ".command", cis.command);
                get(ConfigurationFile.MenuConfiguration).set("menu.categories." + cis.catKey + ".items." + cis.key + ".cost", cis.price);
                get(ConfigurationFile.MenuConfiguration).set("menu.categories." + cis.catKey + ".items." + cis.key + ".rebuyable", cis.rebuyable);

                Config.save();

                event.getPlayer().sendMessage("\n" + Config.getMessage("general.create_item_success", desc.getVersion(), null, 0L, null, null, null, null));
                playersMakingItems.remove(cis);
                return;
            }
        }

        // A category editor's drop is taken as the new display material in any step, not only step
        // 4. The value is pending until Save.
        for (EditCategoryStep ecs : playersEditingCategories) {
            if (ecs.p == player) {
                event.setCancelled(true);
                ecs.item = event.getItemDrop().getItemStack().getType().name();

                Inventory options = Bukkit.createInventory(null, 9, "§2Options (§e" + get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + ecs.key + ".name") + "§2)");
                options.setItem(0, createItem(Material.NAME_TAG, "Name", "§fChange the name of the category.", "§fCurrently : " + ecs.name));
                options.setItem(1, createItem(Material.NAME_TAG, "Description", "§fChange the description of the category.", "§fCurrently : " + ecs.description));
                options.setItem(2, createItem(Material.getMaterial(ecs.item), "Display", "§fChange the item the category displays as.", "§fCurrently : " + ecs.item));
                options.setItem(6, createItem(Material.REDSTONE_BLOCK, "§4Delete", "§cDelete Category."));
                options.setItem(7, createItem(Material.FEATHER, "Save", "§fSave changes."));
                options.setItem(8, createItem(Material.ARROW, "Back", "§fBack to category selection."));

                player.sendMessage("\n" + Config.getMessage("general.edit_category_set_item", desc.getVersion(), null, event.getItemDrop().getItemStack().getType().name(), null, null, null, null));
                // Step 1 puts the options menu back in its click-accepting state. The drop event
                // runs on the main thread, so the menu opens directly.
                ecs.step = 1;

                player.openInventory(options);
            }
        }

        // An item editor's drop sets the pending display material in any step. The item options
        // menu is reopened in step 2.
        for (EditItemStep eis : playersEditingItems) {
            if (eis.p == player) {
                event.setCancelled(true);
                eis.item = event.getItemDrop().getItemStack().getType().name();

                Inventory options = Bukkit.createInventory(null, 18, "§2Options (§e" + get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".name") + " : " + get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".items." + eis.key + ".name") + "§2)");
                options.setItem(0, createItem(Material.NAME_TAG, "§fName", "§fChange the name of the item.", "§fCurrently : " + eis.name));
                options.setItem(1, createItem(Material.NAME_TAG, "§fDescription", "§fChange the description of the item.", "§fCurrently : " + eis.description));
                options.setItem(2, createItem(Material.getMaterial(eis.item), "§fDisplay", "§fChange the item the item displays as.", "§fCurrently : " + eis.item));
                options.setItem(8, createItem(Material.getMaterial(get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".item")), "§fCategory", "§fChange the category the item is in.", "§fCurrently : " + get(ConfigurationFile.MenuConfiguration).getString("menu.categories." + eis.catKey + ".name")));
                options.setItem(9, createItem(Material.COMMAND_BLOCK, "§fCommand", "§fChange associated command for the item.", "§fCurrently : " + eis.command));
                options.setItem(10, createItem(Material.GOLD_INGOT, "§fCost", "§fChange the cost of the item.", "§fCurrently : " + eis.price));
                options.setItem(11, createItem(eis.rebuyable ? Material.TORCH : Material.REDSTONE_TORCH, "§fRebuyable", "§fChange the rebuyable state of the item.", "§fCurrently : " + eis.rebuyable));
                options.setItem(15, createItem(Material.REDSTONE_BLOCK, "§4Delete", "§cDelete Item."));
                options.setItem(16, createItem(Material.FEATHER, "§aSave", "§fSave changes."));
                options.setItem(17, createItem(Material.ARROW, "§aBack", "§fBack to item selection."));

                player.sendMessage("\n" + Config.getMessage("general.edit_item_set_item", desc.getVersion(), null, event.getItemDrop().getItemStack().getType().name(), null, null, null, null));
                eis.step = 2;

                player.openInventory(options);
            }
        }
    }
}
