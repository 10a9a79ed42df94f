/*
 * Stand-in for the Bukkit API's scheduler. Sync tasks run on the server thread, at the tick their delay names (20
 * ticks a second) and again every period; async tasks run at once on a thread of their own.
 */
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final Logger logger;
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private volatile long tick;
    private int lastId;

    private static class Task {
        final int id;
        final Runnable runnable;
        final long period;
        long next;

        Task(int id, Runnable runnable, long next, long period) {
            this.id = id;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    public BukkitScheduler(Logger logger) {
        this.logger = logger;
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, period);
    }

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        schedule(task, delay, -1);
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        Thread thread = new Thread(task, "Async task");
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized int schedule(Runnable runnable, long delay, long period) {
        tasks.add(new Task(++lastId, runnable, tick + Math.max(1, delay), period));
        return lastId;
    }

    /** The number of ticks so far. */
    public long getTick() {
        return tick;
    }

    /** Called by the stand-in server on its thread 20 times a second: runs the tasks that are due. */
    public void tick() {
        tick++;
        for (Task task : tasks) {
            if (task.next <= tick) {
                if (task.period < 0) {
                    tasks.remove(task);
                } else {
                    task.next = tick + Math.max(1, task.period);
                }
                try {
                    task.runnable.run();
                } catch (Throwable e) {
                    logger.log(Level.WARNING, "Task #" + task.id + " generated an exception", e);
                }
            }
        }
    }

    /** Called by the stand-in server when it disables the plug-in. */
    public void cancelTasks() {
        tasks.clear();
    }
}
