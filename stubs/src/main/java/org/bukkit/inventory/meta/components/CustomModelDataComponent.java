// Stand-in for the Paper API: the custom model data component's float list.
package org.bukkit.inventory.meta.components;

import java.util.List;

public final class CustomModelDataComponent {
    private List<Float> floats;

    public CustomModelDataComponent(List<Float> floats) { this.floats = List.copyOf(floats); }

    public List<Float> getFloats() { return floats; }
    public void setFloats(List<Float> floats) { this.floats = List.copyOf(floats); }
}
