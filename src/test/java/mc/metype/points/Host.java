package mc.metype.points;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import standin.Console;
import standin.UpdateApi;

/**
 * Starts the stand-in server with the plug-in in a new folder, against MariaDB with an empty table, and the stand-in
 * update API, and reads what the server prints and what the plug-in stores.
 */
class Host implements AutoCloseable {
    static final Path VERSIONS = Path.of("target/update-api.properties");
    private static UpdateApi api;

    final Path folder;
    final Console console;
    private int found;

    /** Files given as name and text are written into the plug-in's folder before it starts. */
    Host(String... files) throws Exception {
        if (api == null) {
            Files.writeString(VERSIONS, "75447=1.1\n");
            api = new UpdateApi(VERSIONS.toFile(), 0);
            System.setProperty("points.update_url", api.getUrl());
        }
        try (Connection db = db()) {
            db.createStatement().execute("DROP TABLE IF EXISTS points");
        }
        folder = Files.createTempDirectory("server");
        Path data = Files.createDirectories(folder.resolve("plugins/Points_By_Metype"));
        for (int i = 0; i < files.length; i += 2) {
            Files.writeString(data.resolve(files[i]), files[i + 1]);
        }
        console = new Console(folder.toFile());
        console.getServer().start();
        // The first payout runs at the first tick; players join after it, as they do on a server just started.
        console.run("wait 2");
    }

    static Connection db() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/points", "user", "pass");
    }

    void run(String... lines) throws InterruptedException {
        for (String line : lines) {
            console.run(line);
        }
    }

    /** Waits up to 10 s for a line holding the text, after the line found last, and returns it. */
    String waitFor(String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            List<String> output = console.getServer().getOutput();
            for (int i = found; i < output.size(); i++) {
                if (output.get(i).contains(text)) {
                    found = i + 1;
                    return output.get(i);
                }
            }
        }
        return fail("No line holds " + text + " after:\n" + rest());
    }

    /** What was printed after the line found last. */
    String rest() {
        List<String> output = console.getServer().getOutput();
        return String.join("\n", output.subList(Math.min(found, output.size()), output.size()));
    }

    /** Runs the SQL with the values and gives the first value of its first row, or null. */
    static String query(String sql, Object... values) throws SQLException {
        try (Connection db = db(); PreparedStatement statement = db.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            if (!statement.execute()) {
                return null;
            }
            ResultSet result = statement.getResultSet();
            return result.next() ? result.getString(1) : null;
        }
    }

    /** The stored balance of the player of that name. */
    static long balance(String name) throws SQLException {
        return Long.parseLong(query("SELECT points FROM points WHERE name=?", name));
    }

    /** Waits up to 10 s for the stored balance to become the one given. */
    static void waitForBalance(String name, long expected) throws Exception {
        for (long end = System.currentTimeMillis() + 10_000; balance(name) != expected; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                fail(name + " has " + balance(name) + ", not " + expected);
            }
        }
    }

    YamlConfiguration file(String name) {
        return YamlConfiguration.loadConfiguration(folder.resolve("plugins/Points_By_Metype/" + name).toFile());
    }

    @Override
    public void close() throws InterruptedException {
        console.run("stop");
    }
}
