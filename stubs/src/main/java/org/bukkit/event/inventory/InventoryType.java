// Stand-in for the Paper API: kinds of inventory slot.
package org.bukkit.event.inventory;

public final class InventoryType {
    private InventoryType() {}

    public enum SlotType { RESULT, CRAFTING, CONTAINER }
}
