/*
 * Stand-in for the Bukkit API's event. The stand-in keeps the cancelled flag here, for the events the plug-in
 * cancels (clicks, chat and drops); the server acts on it after the handlers have run.
 */
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
