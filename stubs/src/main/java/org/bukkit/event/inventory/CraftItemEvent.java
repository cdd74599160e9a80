// Stand-in for the Paper API: a click on a crafting result, for the recipe the server matched.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class CraftItemEvent extends InventoryClickEvent {
    private final Recipe recipe;

    public CraftItemEvent(Recipe recipe, InventoryView view, InventoryType.SlotType slotType, int rawSlot, boolean shiftClick) {
        super(view, slotType, rawSlot, shiftClick);
        this.recipe = recipe;
    }

    public Recipe getRecipe() { return recipe; }
    @Override public CraftingInventory getInventory() { return (CraftingInventory) super.getInventory(); }
}
