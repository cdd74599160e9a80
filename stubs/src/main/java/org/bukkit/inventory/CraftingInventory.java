// Stand-in for the Paper API: a crafting grid: slot 0 is the result, slots 1-9 the matrix.
package org.bukkit.inventory;

public class CraftingInventory extends Inventory {
    public CraftingInventory(InventoryHolder holder) { super(holder, 10); }

    public ItemStack[] getMatrix() {
        ItemStack[] matrix = new ItemStack[9];
        for (int i = 0; i < 9; i++) matrix[i] = getItem(i + 1);
        return matrix;
    }

    /**
     * A matrix shorter than nine throws here; Paper clears the missing slots and rejects only
     * longer arrays.
     */
    public void setMatrix(ItemStack[] matrix) { for (int i = 0; i < 9; i++) setItem(i + 1, matrix[i]); }

    public ItemStack getResult() { return getItem(0); }
    public void setResult(ItemStack result) { setItem(0, result); }
}
