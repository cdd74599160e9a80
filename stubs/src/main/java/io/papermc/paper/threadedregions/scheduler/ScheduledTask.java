// Stand-in for the Paper API: a task queued by a scheduler.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.Plugin;

public final class ScheduledTask {
    private final Plugin owner;

    public ScheduledTask(Plugin owner) { this.owner = owner; }

    public Plugin getOwningPlugin() { return owner; }
}
