// Stand-in for Paper's org.bukkit.scheduler.BukkitTask: a task that runs once or every period, until cancelled.
package org.bukkit.scheduler;

public final class BukkitTask {

    final Runnable task;
    final long period;
    long next;
    boolean cancelled;

    BukkitTask(Runnable task, long next, long period) {
        this.task = task;
        this.next = next;
        this.period = period;
    }

    public void cancel() { cancelled = true; }
}
