// Stand-in for Paper's org.bukkit.scheduler.BukkitScheduler: runs tasks on server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    /** Runs on the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 1, -1);
    }

    /** First run after delay ticks (at least one), then every period ticks; a period below 1 runs it once. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, tick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    /** One server tick: each due task runs; tasks scheduled meanwhile wait for a later tick. */
    public void tick() {
        tick++;
        for (BukkitTask t : List.copyOf(tasks)) {
            if (t.cancelled || t.next > tick) continue;
            t.task.run();
            if (t.period > 0) t.next = tick + t.period;
            else t.cancelled = true;
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
