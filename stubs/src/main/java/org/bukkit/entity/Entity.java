// Stand-in for the Paper API: an entity in a world, with its own data container and scheduler.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final Location location;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private boolean dead;

    public Entity(Location location) { this.location = location.clone(); }

    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public EntityScheduler getScheduler() { return new EntityScheduler(this); }

    /** Removes the entity from its world. */
    public void remove() { dead = true; }
    public boolean isDead() { return dead; }

    /** Saving with the world and combat are not rebuilt here. */
    public void setPersistent(boolean persistent) {}
    public void setInvulnerable(boolean invulnerable) {}
}
