/*
 * Exercises /points and /purchases from a player, an operator and the console. It covers the menu
 * buttons, paged help filtered by permission, balance, reload, set, give, get, trade, refusals for
 * bad arguments or missing permissions, and tab completion. Stored balances are checked in the
 * database through Host.
 */
package mc.metype.points;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class PointsCommandTest {
    @Test
    void thePointsMenuButtonsRunBalanceHelpAndStore() throws Exception {
        try (Host host = new Host()) {
            host.run("join Alice", "Alice: /points");
            // The menu's three buttons sit in slots 11, 13 and 15, and the clicks below use those
            // slots.
            host.waitFor("[Alice] opens view '§2Points Menu', 27 slots");
            host.waitFor("[Alice]   11: EMERALD_BLOCK '§aBalance' [Get Your Points Balance]");
            host.waitFor("[Alice]   13: EMERALD_BLOCK '§aHelp' [Open the Help Menu]");
            host.waitFor("[Alice]   15: EMERALD_BLOCK '§aStore' [Open the Points Store]");
            host.run("click Alice 11");
            host.waitFor("[Alice] §7[§6Points§7]§r §aYou have §90§a points.");
            host.run("Alice: /points menu", "click Alice 13");
            // A player without op sees a single help page. The console sees two pages, so the list
            // grows with what the sender may run.
            host.waitFor("[Alice] §aHelp §e(Page : 1/1)");
            host.run("Alice: /points menu", "click Alice 15");
            host.waitFor("[Alice] §7[§6Points§7]§r §cEmpty menu.yml.");
            // Run with no subcommand, /points from the console shows help.
            host.run("console points");
            host.waitFor("§aHelp §e(Page : 1/2)");
        }
    }

    @Test
    void helpListsWhatTheSenderMayRunAPageAtATime() throws Exception {
        try (Host host = new Host()) {
            host.run("join Alice op", "Alice: /points help");
            // "h" and "?" work as aliases of help. Asking for page 99 of 2 shows the last page.
            host.waitFor("[Alice] §aHelp §e(Page : 1/2)");
            host.run("Alice: /points h 2");
            host.waitFor("[Alice] §aHelp §e(Page : 2/2)");
            host.waitFor("[Alice]   §6/purchases <user> - §fView a user's purchase history.");
            host.run("Alice: /points ? 99");
            host.waitFor("[Alice] §aHelp §e(Page : 2/2)");
            // The non-op player's single page lists trade but not reload.
            host.run("join Bob", "Bob: /points ?");
            host.waitFor("[Bob] §aHelp §e(Page : 1/1)");
            String list = host.rest();
            assertTrue(list.contains("[Bob]   §6/points trade <user>"));
            assertFalse(list.contains("/points reload"));
            host.run("Bob: /points help abc");
            host.waitFor("[Bob] §7[§6Points§7]§r §c'abc' is not a valid number!");
            // Page 0 is refused with the same message as a negative number.
            host.run("Bob: /points help 0");
            host.waitFor("[Bob] §7[§6Points§7]§r §cThis command does not support negative numbers!");
        }
    }

    @Test
    void balanceShowsTheSendersPointsAndRefusesTheConsole() throws Exception {
        try (Host host = new Host()) {
            // "bal" is an alias of balance, and 1500 is printed as 1,500.
            host.run("join Alice", "console points set Alice 1500", "Alice: /points bal");
            host.waitFor("[Alice] §7[§6Points§7]§r §aYou have §91,500§a points.");
            host.run("console points balance");
            host.waitFor("§4The console is not supported for this action.");
        }
    }

    @Test
    void reloadReadsTheFilesAgain() throws Exception {
        try (Host host = new Host()) {
            Path messages = host.folder.resolve("plugins/Points_By_Metype/messages.yml");
            Files.writeString(messages, Files.readString(messages).replace("Successfully reloaded the plugin.", "Read again."));
            host.run("console points reload");
            host.waitFor("§7[§6Points§7]§r §aRead again.");
        }
    }

    @Test
    void setGiveAndGetChangeOrReadAStoredBalance() throws Exception {
        try (Host host = new Host()) {
            // The second player joins and quits so a stored row exists while they are offline. Set
            // and give work on that row: 50 + 5 = 55.
            host.run("join Bob", "quit Bob", "join Alice", "console points set Bob 50", "console points give Bob 5", "console points get Bob");
            host.waitFor("§7[§6Points§7]§r §aBob has §955§a points.");
            host.run("console points give Alice 7");
            host.waitFor("[Alice] §7[§6Points§7]§r §aYou have been given §97§a points by §eCONSOLE§a.");
            // Set without an amount and get without a name are both refused for missing arguments.
            host.run("console points set Bob");
            host.waitFor("§cNot enough arguments.");
            host.run("console points get");
            host.waitFor("§cNot enough arguments.");
            // A name that never joined has no stored row.
            host.run("console points give Nobody 5");
            host.waitFor("§cFailed to find user!");
            host.run("console points set Bob x");
            host.waitFor("§c'x' is not a valid number!");
            // The refused "x" leaves the earlier 55 in place.
            assertEquals(55, Host.balance("Bob"));
        }
    }

    @Test
    void tradeMovesPointsFromTheSenderToTheTarget() throws Exception {
        try (Host host = new Host()) {
            // 50 - 20 = 30 is left, so the next attempt to trade 31 is more than the sender holds
            // and is refused.
            host.run("join Alice", "join Bob", "console points set Bob 50", "Bob: /points trade Alice 20");
            host.waitFor("[Alice] §7[§6Points§7]§r §aYou have been given §920§a points by §eBob§a.");
            host.run("Bob: /points trade Alice 31");
            host.waitFor("[Bob] §7[§6Points§7]§r §cYou don't have enough points for that!");
            // Negative and non-numeric amounts are refused before any transfer. The console is
            // refused because a trade needs a sending player.
            host.run("Bob: /points trade Alice -3");
            host.waitFor("[Bob] §7[§6Points§7]§r §cThis command does not support negative numbers!");
            host.run("Bob: /points trade Alice abc");
            host.waitFor("[Bob] §7[§6Points§7]§r §c'abc' is not a valid number!");
            host.run("console points trade Alice 1");
            host.waitFor("§4The console is not supported for this action.");
            assertEquals(30, Host.balance("Bob"));
            assertEquals(20, Host.balance("Alice"));
        }
    }

    @Test
    void unknownSubcommandsAndMissingPermissionsAreRefused() throws Exception {
        try (Host host = new Host()) {
            // An unknown subcommand gets its own message. Each listed subcommand is refused for
            // the non-op player. /purchases is refused with a different message, without the
            // plug-in prefix.
            host.run("join Bob", "Bob: /points frob");
            host.waitFor("[Bob] §7[§6Points§7]§r §cUnknown subcommand");
            for (String subcommand : new String[] {"reload", "set Bob 1", "get Bob", "give Bob 1"}) {
                host.run("Bob: /points " + subcommand);
                host.waitFor("[Bob] §7[§6Points§7]§r §cPermission denied.");
            }
            host.run("Bob: /purchases Bob");
            host.waitFor("[Bob] §cYou do not have permission to use /purchases.");
        }
    }

    @Test
    void tabCompletionOffersWhatTheSenderMayRun() throws Exception {
        try (Host host = new Host()) {
            // The operator is offered nine subcommands and the non-op player five. For the prefix
            // "s", the non-op player gets only "store", since "set" is hidden. The give and
            // purchases arguments complete to online player names.
            host.run("join Alice op", "join Bob", "tab Alice points ", "tab Bob points ", "tab Bob points s", "tab Alice points give ", "tab Bob purchases ");
            host.waitFor("Completions: [help, reload, store, balance, trade, get, set, give, menu]");
            host.waitFor("Completions: [help, store, balance, trade, menu]");
            host.waitFor("Completions: [store]");
            host.waitFor("Completions: [Alice, Bob]");
            host.waitFor("Completions: [Alice, Bob]");
        }
    }
}
