/*
 * Static helpers that keep one row per player, keyed by the uuid string, in the table named by
 * Main.table with uuid, name, points and purchases columns. Each method except createTable first
 * asks the shared connection from Main whether it is closed and calls Main.mySQLSetup before
 * preparing its statement. Reads loop over every matching row and keep the last value, so a
 * missing row gives 0, "" or null rather than an error. Purchases live in one "/"-separated text
 * column that addPurchase rebuilds from getPurchasesAsString and the getPurchases overloads split
 * back into a list. The table must exist first, which createTable ensures.
 */
package mc.metype.points.points;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Level;

import mc.metype.points.enums.ConfigurationFile;
import mc.metype.points.files.Config;

import org.bukkit.entity.Player;

public class SQL {


    /**
     * Inserts a row holding the player's current name and the given starting points, unless the
     * uuid already has one.
     */
    public static void createPlayer(final UUID uuid, final Player p, final long points) throws SQLException {
        if(Main.getConnection().isClosed()){
            Main.mySQLSetup();
        }
        PreparedStatement statement = Main.getConnection().prepareStatement("SELECT * FROM " + Main.table + " WHERE uuid=?");
        statement.setString(1, uuid.toString());

        ResultSet results = statement.executeQuery();
        // The insert runs only when no row for this uuid exists yet.
        if (!results.next()) {
            PreparedStatement insert = Main.getConnection().prepareStatement("INSERT INTO " + Main.table + " (uuid,name,points) VALUE (?,?,?)");
            insert.setString(1, uuid.toString());
            insert.setString(2, p.getName());
            insert.setLong(3, points);
            insert.executeUpdate();
            insert.close();
        }
        statement.close();
    }

    /**
     * Looks up the row by the player's uuid and returns its points; with no row the result stays
     * 0, and with several rows the last one read wins.
     */
    public static long getPointsBalance(Player p) throws SQLException{
        if(Main.getConnection().isClosed()){
            Main.logger.log(Level.SEVERE, Config.get(ConfigurationFile.MessageConfiguration).getString("errors.query_error"));
            Main.mySQLSetup();
        }
        long score = 0;
        PreparedStatement statement = Main.getConnection().prepareStatement("SELECT points FROM " + Main.table + " WHERE uuid=?");

        statement.setString(1, p.getUniqueId().toString());
        ResultSet results = statement.executeQuery();
        while (results.next()){
            score = results.getLong("points");
        }
        statement.close();
        return score;

    }

    /**
     * Splits the stored purchases string on "/"; for example "/hat/sword" gives ["", "hat",
     * "sword"], because String.split keeps the leading empty piece, while an empty string gives
     * [""].
     */
    public static ArrayList<String> getPurchases(Player p) throws SQLException {

        if (Main.getConnection().isClosed()) {
            Main.logger.log(Level.SEVERE, Config.get(ConfigurationFile.MessageConfiguration).getString("errors.query_error"));
            Main.mySQLSetup();
        }
        String purchases = "";
        PreparedStatement statement = Main.getConnection().prepareStatement("SELECT purchases FROM " + Main.table + " WHERE uuid=?");

        statement.setString(1, p.getUniqueId().toString());
        ResultSet results = statement.executeQuery();
        while (results.next()) {
            // Matching rows are joined with no separator between them; a purchases column that
            // is still NULL adds nothing.
            purchases = purchases + Objects.toString(results.getString("purchases"), "");
        }

        return Main.toArrayList(purchases.split("/"));
    }

    /**
     * Builds the new value in Java from the current string: a NULL or empty column with name "hat"
     * becomes "/hat", and a later "sword" makes it "/hat/sword". With no row for the uuid the
     * UPDATE changes nothing.
     */
    public static void addPurchase(Player p, String name) throws SQLException {
        if(Main.getConnection().isClosed()){
            Main.mySQLSetup();
        }
        // Purchases are kept as one "/"-separated string
        PreparedStatement update = Main.getConnection().prepareStatement("UPDATE " + Main.table + " SET purchases = ? WHERE uuid=?");
        // The current purchases are read in a separate query before this update runs, so the
        // appended value depends on that earlier read.
        update.setString(1,getPurchasesAsString(p.getUniqueId()) + "/" + name);
        update.setString(2, p.getUniqueId().toString());
        update.executeUpdate();
    }

    /**
     * Same lookup and splitting as the Player overload, but it needs only a uuid, not a Player
     * object.
     */
    public static ArrayList<String> getPurchases(UUID uuid) throws SQLException {

        if (Main.getConnection().isClosed()) {
            Main.logger.log(Level.SEVERE, Config.get(ConfigurationFile.MessageConfiguration).getString("errors.query_error"));
            Main.mySQLSetup();
        }
        String purchases = "";
        PreparedStatement statement = Main.getConnection().prepareStatement("SELECT purchases FROM " + Main.table + " WHERE uuid=?");

        statement.setString(1, uuid.toString());
        ResultSet results = statement.executeQuery();
        while (results.next()) {
            purchases = purchases + Objects.toString(results.getString("purchases"), "");
        }

        return Main.toArrayList(purchases.split("/"));
    }

    /**
     * Returns the raw joined column text without splitting; "" when no row exists or the column is
     * NULL.
     */
    public static String getPurchasesAsString(UUID uuid) throws SQLException {

        if (Main.getConnection().isClosed()) {
            Main.logger.log(Level.SEVERE, Config.get(ConfigurationFile.MessageConfiguration).getString("errors.query_error"));
            Main.mySQLSetup();
        }
        String purchases = "";
        PreparedStatement statement = Main.getConnection().prepareStatement("SELECT purchases FROM " + Main.table + " WHERE uuid=?");

        statement.setString(1, uuid.toString());
        ResultSet results = statement.executeQuery();
        while (results.next()) {
            // A purchases column that is still NULL adds nothing.
            purchases = purchases + Objects.toString(results.getString("purchases"), "");
        }

        return purchases;
    }

    /**
     * Same as the Player overload: 0 when no row exists, otherwise the last matching row's points.
     */
    public static long getPointsBalance(UUID uuid) throws SQLException {
        if (Main.getConnection().isClosed()) {
            Main.logger.log(Level.SEVERE, Config.get(ConfigurationFile.MessageConfiguration).getString("errors.query_error"));
            Main.mySQLSetup();
        }
        long score = 0;
        PreparedStatement statement = Main.getConnection().prepareStatement("SELECT points FROM " + Main.table + " WHERE uuid=?");

        statement.setString(1, uuid.toString());
        ResultSet results = statement.executeQuery();
        while (results.next()) {
            score = results.getLong("points");
        }
        statement.close();
        return score;

    }

    /**
     * Finds a uuid by the stored name column and keeps the last match when several rows share a
     * name.
     */
    public static UUID getPlayer(String name) throws SQLException {
        if (Main.getConnection().isClosed()) {
            Main.mySQLSetup();
        }
        String uuid = "";
        PreparedStatement statement = Main.getConnection().prepareStatement("SELECT uuid FROM " + Main.table + " WHERE name=?");

        statement.setString(1, name);
        ResultSet results = statement.executeQuery();
        while (results.next()) {
            uuid = results.getString("uuid");
        }
        // With no matching row uuid is still "", so UUID.fromString throws and null is returned; a
        // stored value that is not a valid uuid also gives null.
        try {
            return UUID.fromString(uuid);
        } catch (IllegalArgumentException e){
            return null;
        }
    }

    /**
     * Returns "" when no row exists; a row whose name column is NULL gives null, since getString
     * returns null for SQL NULL.
     */
    public static String getPlayer(UUID uuid) throws SQLException {
        if (Main.getConnection().isClosed()) {
            Main.mySQLSetup();
        }
        String name = "";
        PreparedStatement statement = Main.getConnection().prepareStatement("SELECT name FROM " + Main.table + " WHERE uuid=?");

        statement.setString(1, uuid.toString());
        ResultSet results = statement.executeQuery();
        while (results.next()) {
            name = results.getString("name");
        }
        return name;
    }

    /**
     * Rewrites the name of every row with this uuid, which keeps getPlayer(String) lookups
     * current; a missing row is left missing.
     */
    public static void changeName(String newName, UUID uuid) throws SQLException{
        if (Main.getConnection().isClosed()) {
            Main.mySQLSetup();
        }
        PreparedStatement update = Main.getConnection().prepareStatement("UPDATE " + Main.table + " SET name = ? WHERE uuid=?");
        update.setString(1,newName);
        update.setString(2, uuid.toString());
        update.executeUpdate();

    }

    /**
     * Skips the closed-connection check the other methods make. IF NOT EXISTS makes repeated calls
     * harmless, and purchases has no default, so rows inserted by createPlayer start with it NULL.
     */
    public static void createTable() throws SQLException{
        PreparedStatement statement = Main.getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS " + Main.table + " (uuid varchar(200), name varchar(16), points BIGINT, purchases text)");
        statement.execute();
    }

    /**
     * The addition happens inside the UPDATE, so the new balance is computed by the database
     * rather than read and rewritten here; a negative amount subtracts, e.g. 50 plus -20 leaves
     * 30.
     */
    public static void addPoints(Player p, long points) throws SQLException {
        if(Main.getConnection().isClosed()){
            Main.mySQLSetup();
        }
        PreparedStatement update = Main.getConnection().prepareStatement("UPDATE " + Main.table + " SET points = points+? WHERE uuid=?");
        update.setLong(1,points);
        update.setString(2, p.getUniqueId().toString());
        update.executeUpdate();
        update.close();
    }

    public static void addPoints(UUID uuid, long points) throws SQLException {
        if(Main.getConnection().isClosed()){
            Main.mySQLSetup();
        }
        PreparedStatement update = Main.getConnection().prepareStatement("UPDATE " + Main.table + " SET points = points+? WHERE uuid=?");
        update.setLong(1,points);
        update.setString(2, uuid.toString());
        update.executeUpdate();
        update.close();
    }

    /**
     * Overwrites the balance outright instead of adding to it.
     */
    public static void setPoints(UUID uuid, long points) throws SQLException {
        if(Main.getConnection().isClosed()){
            Main.mySQLSetup();
        }
        PreparedStatement update = Main.getConnection().prepareStatement("UPDATE " + Main.table + " SET points = ? WHERE uuid=?");
        update.setLong(1,points);
        update.setString(2, uuid.toString());
        update.executeUpdate();
    }

    /**
     * True as soon as one row for the uuid exists; only the first result row is checked.
     */
    public static boolean playerExists(UUID uuid) throws SQLException {
        if (Main.getConnection().isClosed()){
            Main.mySQLSetup();
        }
        PreparedStatement statement = Main.getConnection().prepareStatement("SELECT * FROM " + Main.table + " WHERE uuid=?");
        statement.setString(1,uuid.toString());
        ResultSet results = statement.executeQuery();
        boolean exists = results.next();
        statement.close();
        return exists;
    }
}
