// Stand-in for Bukkit's BukkitTask: a scheduled task, run by the stand-in's tick.
package org.bukkit.scheduler;

public class BukkitTask {
    private final int id;
    final Runnable runnable;
    final long period;
    long nextTick;
    private boolean cancelled;

    BukkitTask(int id, Runnable runnable, long nextTick, long period) {
        this.id = id;
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
    }

    public int getTaskId() { return id; }

    public boolean isCancelled() { return cancelled; }

    public void cancel() { cancelled = true; }
}
