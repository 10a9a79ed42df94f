/*
 * Stand-in for the Bukkit API's command sender: a player or the console.
 */
package org.bukkit.command;

public interface CommandSender {
    String getName();

    boolean hasPermission(String permission);

    void sendMessage(String message);

    /** Sends each line as a message of its own. */
    default void sendMessage(String[] messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }
}
