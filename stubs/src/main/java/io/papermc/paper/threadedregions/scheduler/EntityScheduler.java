// Stand-in for the Paper API: an entity's task scheduler; tasks queue on the server and run on its next tick,
// or run their retired callback when the entity is gone by then.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public final class EntityScheduler {
    private final Entity entity;

    public EntityScheduler(Entity entity) { this.entity = entity; }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        ScheduledTask scheduled = new ScheduledTask();
        Bukkit.getServer().schedule(() -> {
            if (!entity.isDead()) task.accept(scheduled);
            else if (retired != null) retired.run();
        });
        return scheduled;
    }
}
