// Stand-in for the Paper API: a fixed number of item slots with a holder.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size) {
        this.holder = holder;
        this.slots = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return slots.length; }

    /** The stack in a slot, or null when it is empty. */
    public ItemStack getItem(int slot) {
        ItemStack item = slots[slot];
        return item == null || item.getType().isAir() ? null : item;
    }

    public void setItem(int slot, ItemStack item) { slots[slot] = item; }

    /** The slots that addItem fills. */
    public ItemStack[] getStorageContents() {
        // Every slot counts as storage here; in Paper a player inventory leaves out its armour and
        // off-hand slots.
        ItemStack[] out = new ItemStack[slots.length];
        for (int i = 0; i < out.length; i++) out[i] = getItem(i);
        return out;
    }

    /** Adds the stacks, topping up similar stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        int storage = getStorageContents().length;
        for (int k = 0; k < items.length; k++) {
            ItemStack item = items[k];
            int left = item.getAmount();
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int i = 0; i < storage && left > 0; i++) {
                    ItemStack at = getItem(i);
                    if (pass == 0 ? at == null || !at.isSimilar(item) : at != null) continue;
                    int add = Math.min(left, item.getMaxStackSize() - (at == null ? 0 : at.getAmount()));
                    if (add <= 0) continue;
                    if (at == null) {
                        at = item.clone();
                        at.setAmount(0);
                        slots[i] = at;
                    }
                    at.setAmount(at.getAmount() + add);
                    left -= add;
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(k, rest);
            }
        }
        return leftover;
    }
}
