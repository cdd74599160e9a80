// Stand-in for the Paper API: a mob or player.
package org.bukkit.entity;

import org.bukkit.Location;

public class LivingEntity extends Entity {
    private final EntityType type;

    public LivingEntity(Location location, EntityType type) {
        super(location);
        this.type = type;
    }

    public EntityType getType() { return type; }
}
