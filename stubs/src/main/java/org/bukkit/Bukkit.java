// Stand-in for the Bukkit API: an async task runs on a thread of its own.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    public static BukkitScheduler getScheduler() {
        return (plugin, task) -> new Thread(task).start();
    }
}
