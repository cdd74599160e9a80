// Stand-in for the Paper API: what caused damage.
package org.bukkit.damage;

import org.bukkit.entity.Entity;

public final class DamageSource {
    private final Entity causingEntity;

    public DamageSource(Entity causingEntity) { this.causingEntity = causingEntity; }

    public Entity getCausingEntity() { return causingEntity; }
}
