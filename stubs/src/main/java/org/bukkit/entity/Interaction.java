// Stand-in for the Paper API: an invisible hitbox entity that receives clicks; its size is the client's concern.
package org.bukkit.entity;

import org.bukkit.Location;

public class Interaction extends Entity {
    public Interaction(Location location) { super(location); }

    public void setInteractionWidth(float width) {}
    public void setInteractionHeight(float height) {}
    public void setResponsive(boolean responsive) {}
}
