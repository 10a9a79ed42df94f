/*
 * Covers what joining does. The first join stores a row with the configured default balance, and
 * every join shows the balance with thousands separators. A returning player's stored name is
 * updated, and the update notice compares the running version with the one the update API serves.
 * It also covers the timed payout to online players and how a negative balance is handled.
 */
package mc.metype.points;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class JoinTest {
    @Test
    void aFirstJoinStoresTheDefaultAndEveryJoinShowsTheFormattedBalance() throws Exception {
        try (Host host = new Host("config.yml", "points:\n  default: 1234566\n")) {
            host.run("join Alice");
            host.waitFor("[Alice] §7[§6Points§7]§r §aYou have §91,234,566§a points.");
            // Quitting and joining again must reuse the stored row: one point is added to it, and
            // COUNT stays at 1.
            host.run("console points give Alice 1", "quit Alice", "join Alice");
            host.waitFor("[Alice] §7[§6Points§7]§r §aYou have §91,234,567§a points.");
            assertEquals("1", Host.query("SELECT COUNT(*) FROM points"));
        }
    }

    @Test
    void aPlayerBackUnderANewNameHasTheStoredNameChanged() throws Exception {
        try (Host host = new Host()) {
            host.run("join Bob", "quit Bob");
            // Renames the stored row directly in the database, so the next join has to write the
            // current name back.
            Host.query("UPDATE points SET name=? WHERE name=?", "OldBob", "Bob");
            host.run("join Bob");
            host.waitFor("[Bob] §7[§6Points§7]§r §aYou have §90§a points.");
            assertEquals("Bob", Host.query("SELECT name FROM points"));
        }
    }

    @Test
    void theUpdateNoticeTellsOfANewerVersionOrOfTheCurrentOne() throws Exception {
        try (Host host = new Host()) {
            // Host serves the update API from this file, so rewriting it between joins changes the
            // latest version. 1.1 is newer than the running 1.0 and gives the notice of a newer
            // version, while 1.0 gives the notice of the current one.
            Files.writeString(Host.VERSIONS, "75447=1.1\n");
            host.run("join Alice");
            host.waitFor("[Alice] §7[§6Points§7]§r §eYou're currently running version §91.0§e, however version §91.1§e is available");
            Files.writeString(Host.VERSIONS, "75447=1.0\n");
            host.run("join Bob");
            host.waitFor("[Bob] §7[§6Points§7]§r §aYou're currently running version §91.0§a.");
        }
    }

    @Test
    void everyIntervalEachOnlinePlayerEarnsPoints() throws Exception {
        // With interval 0 and 7 per interval, a player starting from the default of 0 reaches 7
        // after one payout.
        try (Host host = new Host("config.yml", "points:\n  interval: 0\n  per_interval: 7\n")) {
            host.run("join Alice");
            Host.waitForBalance("Alice", 7);
        }
    }

    @Test
    void aNegativeBalanceIsPutBackToZeroUnlessNegativesAreAllowed() throws Exception {
        try (Host host = new Host()) {
            host.run("join Alice", "console points set Alice -5");
            Host.waitForBalance("Alice", 0);
        }
        try (Host host = new Host("config.yml", "points:\n  allow_negative: true\n")) {
            // With negatives allowed, -5 is still stored after the wait.
            host.run("join Alice", "console points set Alice -5", "wait 110");
            assertEquals(-5, Host.balance("Alice"));
        }
    }
}
