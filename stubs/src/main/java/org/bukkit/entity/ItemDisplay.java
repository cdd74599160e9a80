// Stand-in for the Paper API: a display entity showing an item.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ItemDisplay extends Display {
    private ItemStack item;

    public ItemDisplay(Location location) { super(location); }

    public void setItemStack(ItemStack item) { this.item = item == null ? null : item.clone(); }
    public ItemStack getItemStack() { return item == null ? null : item.clone(); }
}
