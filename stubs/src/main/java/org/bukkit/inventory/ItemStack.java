// Stand-in for the Paper API: a stack of items with its meta. An emptied stack (amount 0) reads as air.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return amount > 0 ? type : Material.AIR; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    /** A copy of the meta, to change and set back. */
    public ItemMeta getItemMeta() { return meta != null ? meta.clone() : emptyMeta(); }

    /**
     * Only a written book gets a typed meta here; Paper gives many materials their own meta class,
     * such as a potion's.
     */
    private ItemMeta emptyMeta() { return type == Material.WRITTEN_BOOK ? new BookMeta() : new ItemMeta(); }

    public boolean setItemMeta(ItemMeta meta) {
        // Any meta is accepted and stored as a copy here; Bukkit returns false when the meta does
        // not fit the item's type.
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    public boolean hasItemMeta() { return meta != null && !meta.equals(emptyMeta()); }

    /** Same type and meta; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.getType() == getType() && other.getItemMeta().equals(getItemMeta());
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }
    @Override public int hashCode() { return Objects.hash(type, amount, getItemMeta()); }
    @Override public String toString() { return amount + "x" + type + (meta == null ? "" : " " + meta); }
}
