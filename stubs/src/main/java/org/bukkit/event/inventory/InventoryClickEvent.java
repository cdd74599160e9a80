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
    private final InventoryAction action;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType slotType, int rawSlot, boolean shiftClick) {
        this(view, slotType, rawSlot, shiftClick, InventoryAction.UNKNOWN);
    }

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType slotType, int rawSlot, boolean shiftClick, InventoryAction action) {
        super(view);
        this.slotType = slotType;
        this.rawSlot = rawSlot;
        this.shiftClick = shiftClick;
        this.action = action;
    }

    public InventoryType.SlotType getSlotType() { return slotType; }
    public HumanEntity getWhoClicked() { return getView().getPlayer(); }
    public boolean isShiftClick() { return shiftClick; }
    public InventoryAction getAction() { return action; }

    /**
     * A negative raw slot gives the top inventory here, whereas Bukkit gives null for a click
     * outside the view.
     */
    public Inventory getClickedInventory() {
        Inventory top = getView().getTopInventory();
        return rawSlot < top.getSize() ? top : getView().getBottomInventory();
    }

    /** The slot's index within the clicked inventory. */
    public int getSlot() {
        int topSize = getView().getTopInventory().getSize();
        // Bottom slots map straight on here, whereas Bukkit puts the player's main rows at 9-35
        // and the hotbar at 0-8.
        return rawSlot < topSize ? rawSlot : rawSlot - topSize;
    }

    public ItemStack getCurrentItem() { return getClickedInventory().getItem(getSlot()); }
    public void setCurrentItem(ItemStack item) { getClickedInventory().setItem(getSlot(), item); }
}
