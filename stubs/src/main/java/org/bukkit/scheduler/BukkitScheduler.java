// Stand-in for Bukkit's BukkitScheduler on ticks: a task runs on the first tick at or after its
// delay (at least one tick away), timers again every period. Async tasks run on the tick too.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int lastId;

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(task, delay, 0); }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(task, 0, 0); }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, period);
    }

    public void cancelTask(int id) {
        for (BukkitTask t : tasks) if (t.getTaskId() == id) t.cancel();
    }

    // What the stand-in uses.

    public BukkitTask schedule(Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(++lastId, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** Runs one tick: every task that is due, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.isCancelled() || task.nextTick > currentTick) continue;
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                Bukkit.getServer().print("WARNING Task #" + task.getTaskId() + " generated an exception: " + e);
                e.printStackTrace();
            }
            if (task.period > 0) task.nextTick = currentTick + task.period;
            else task.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
