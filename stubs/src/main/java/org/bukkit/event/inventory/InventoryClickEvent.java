// Stand-in for the Paper API: a click in an open view, on a raw slot (top inventory first, then the player's).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final InventoryType.SlotType slotType;
    private final int rawSlot;
    private final boolean shiftClick;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType slotType, int rawSlot, boolean shiftClick) {
        super(view);
        this.slotType = slotType;
        this.rawSlot = rawSlot;
        this.shiftClick = shiftClick;
    }

    public InventoryType.SlotType getSlotType() { return slotType; }
    public HumanEntity getWhoClicked() { return getView().getPlayer(); }
    public boolean isShiftClick() { return shiftClick; }

    public Inventory getClickedInventory() {
        Inventory top = getView().getTopInventory();
        return rawSlot < top.getSize() ? top : getView().getBottomInventory();
    }

    /** The slot's index within the clicked inventory. */
    public int getSlot() {
        int topSize = getView().getTopInventory().getSize();
        return rawSlot < topSize ? rawSlot : rawSlot - topSize;
    }

    public ItemStack getCurrentItem() { return getClickedInventory().getItem(getSlot()); }
    public void setCurrentItem(ItemStack item) { getClickedInventory().setItem(getSlot(), item); }
}
