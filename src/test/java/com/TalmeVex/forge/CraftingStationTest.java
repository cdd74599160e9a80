/*
 * Exercises the 27-slot crafting station opened by the "forge craft" command: grey pane filler,
 * shift-click routing into the grid, taking the result, which clicks and drags get cancelled, and
 * the grid going back to the player on close. Inputs placed in the grid produce a result only
 * after a server tick.
 */
package com.TalmeVex.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CraftingStationTest extends ForgeTestBase {
    /**
     * Index of the result slot in the station's top inventory.
     */
    private static final int RESULT = 6;

    @Test
    void stationCraftsFromItsGridAndReturnsTheGridOnClose() throws Exception {
        start("");
        server.dispatchCommand(player, "forge craft");
        InventoryView view = player.getOpenInventory();
        Inventory station = view.getTopInventory();
        assertEquals(27, station.getSize());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, station.getItem(0).getType());

        // Shift-click from the player's inventory routes into the first empty grid slot.
        station.setItem(1, stack(plugin.items().mouldBase(), 2));
        station.setItem(2, new ItemStack(Material.IRON_INGOT, 2));
        player.getInventory().setItem(5, new ItemStack(Material.COPPER_INGOT, 2));
        // In the view, the 27 station slots come first, so raw index 27 + 5 is the player's
        // inventory slot 5.
        assertTrue(call(new InventoryClickEvent(view, SlotType.CONTAINER, 27 + 5, true)).isCancelled());
        assertEquals(Material.COPPER_INGOT, station.getItem(3).getType());
        assertNull(player.getInventory().getItem(5));
        // The result is worked out on a later tick, so one tick must pass before it appears.
        server.tick();
        assertEquals(plugin.items().labelledMould(plugin.cfg().alloy("iron_alloy")), station.getItem(RESULT));

        // Taking the result consumes one of each and keeps the result in step.
        assertTrue(call(new InventoryClickEvent(view, SlotType.RESULT, RESULT, false)).isCancelled());
        assertEquals(1, carried("mould_labelled"));
        assertEquals(1, station.getItem(2).getAmount());
        assertEquals(plugin.items().labelledMould(plugin.cfg().alloy("iron_alloy")), station.getItem(RESULT));

        // A grid click is left to the player; filler and arrow slots are not.
        assertFalse(call(new InventoryClickEvent(view, SlotType.CONTAINER, 10, false)).isCancelled());
        assertTrue(call(new InventoryClickEvent(view, SlotType.CONTAINER, 0, false)).isCancelled());
        // A drag that touches slot 13 is cancelled, while the drag at 320 over 10, 11 and player
        // slot 30 is allowed.
        assertTrue(call(new InventoryDragEvent(view, Set.of(10, 13))).isCancelled());
        // A double-click collecting to the cursor would pull the result and filler out, from either inventory.
        assertTrue(call(new InventoryClickEvent(view, SlotType.CONTAINER, 27 + 5, false, InventoryAction.COLLECT_TO_CURSOR)).isCancelled());
        assertTrue(call(new InventoryClickEvent(view, SlotType.CONTAINER, 10, false, InventoryAction.COLLECT_TO_CURSOR)).isCancelled());
        assertFalse(call(new InventoryDragEvent(view, Set.of(10, 11, 30))).isCancelled());

        // Closing hands back what is left in the grid: the remaining mould base and one copper
        // ingot, which goes into the emptied player slot 3.
        call(new InventoryCloseEvent(view));
        assertNull(station.getItem(1));
        assertEquals(new ItemStack(Material.COPPER_INGOT, 1), player.getInventory().getItem(3));
        assertEquals(1, carried("mould_base"));
    }
}
