/*
 * Checks start-up and shut-down. On enable, the default config, messages and menu files are
 * written, the database connects and the points table is created. A wrong password is logged while
 * commands still answer. Stopping the server closes the connection.
 */
package mc.metype.points;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

class EnableTest {
    @Test
    void enablingWritesTheFilesConnectsAndCreatesTheTable() throws Exception {
        try (Host host = new Host()) {
            host.waitFor("[INFO] [Points_By_Metype] §2MYSQL Connected");
            assertEquals(",", host.file("config.yml").getString("points.value_separator"));
            assertEquals("points", host.file("config.yml").getString("sql.database"));
            assertEquals("§7[§6Points§7]§r", host.file("messages.yml").getString("prefix"));
            assertTrue(host.folder.resolve("plugins/Points_By_Metype/menu.yml").toFile().isFile());
            try (Connection db = Host.db()) {
                // The query throws and fails the test unless the table exists with all four
                // columns.
                db.createStatement().executeQuery("SELECT uuid, name, points, purchases FROM points");
            }
        }
    }

    @Test
    void aWrongPasswordIsLoggedAndThePluginStillEnables() throws Exception {
        // Only the password is overridden. The console command is still answered after the
        // connection fails, which shows the plug-in stayed enabled.
        try (Host host = new Host("config.yml", "sql:\n  password: wrong\n")) {
            host.waitFor("[SEVERE] [Points_By_Metype] §4Invalid MYSQL credentials / MYSQL server is down.");
            host.run("console createitem");
            host.waitFor("§4The console is not supported for this action.");
        }
    }

    @Test
    void disablingClosesTheConnection() throws Exception {
        Host host = new Host();
        Object plugin = host.console.getServer().getPluginManager().getPlugin("Points_By_Metype");
        // The method is invoked with a null target, so getConnection is static. The test holds the
        // plug-in only as Object and reaches it by reflection.
        Connection connection = (Connection) plugin.getClass().getMethod("getConnection").invoke(null);
        assertFalse(connection.isClosed());
        // Host is closed by hand rather than by try-with-resources, so the same connection can be
        // checked after "stop".
        host.close();
        assertTrue(connection.isClosed());
    }
}
