// Stand-in for the Paper API: a human entity, as inventory events name who clicked.
package org.bukkit.entity;

import org.bukkit.Location;

public abstract class HumanEntity extends LivingEntity {
    protected HumanEntity(Location location) { super(location, EntityType.PLAYER); }
}
