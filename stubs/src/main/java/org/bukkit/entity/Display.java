// Stand-in for the Paper API: a display entity; nothing is rendered here, so how it looks is not kept.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Transformation;

public abstract class Display extends Entity {
    protected Display(Location location) { super(location); }

    public void setBillboard(Billboard billboard) {}
    public void setTransformation(Transformation transformation) {}

    public enum Billboard { FIXED }
}
