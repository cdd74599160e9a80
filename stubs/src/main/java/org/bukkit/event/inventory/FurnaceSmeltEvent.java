// Stand-in for the Paper API: a furnace finishes smelting its source into the result.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class FurnaceSmeltEvent extends Event implements Cancellable {
    private final ItemStack source;
    private ItemStack result;

    public FurnaceSmeltEvent(ItemStack source, ItemStack result) {
        this.source = source;
        this.result = result;
    }

    public ItemStack getSource() { return source; }
    public ItemStack getResult() { return result; }
    public void setResult(ItemStack result) { this.result = result; }
}
