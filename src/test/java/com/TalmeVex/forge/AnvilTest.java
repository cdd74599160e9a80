/*
 * Drives the anvil workflow through events fired at a live plugin: right-clicking a smouldering
 * mould onto the anvil, hammering it molten and refining it, taking the alloy back, collapse into
 * slag, and cooling molten alloy in a water cauldron. Each test first calls startAnvil, which
 * boots on the two alloys below and places an anvil block at 0,64,0. session() looks up the
 * plugin's session by that block's location, so it returns null once the work has left the anvil.
 * The fields of the returned session (toughness, molten, entity ids) are read directly to follow
 * each smack.
 */
package com.TalmeVex.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.TalmeVex.forge.anvil.AnvilSession;
import com.TalmeVex.forge.config.AlloyDef;
import com.TalmeVex.forge.items.Items;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Levelled;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class AnvilTest extends ForgeTestBase {
    /** Certain outcomes: steady never fails (0 %), doomed always does (100 %) from its second smack. */
    static final String ALLOYS = """
            alloys:
              steady_alloy:
                metals: [IRON_INGOT, COPPER_INGOT]
                smouldering_material: IRON_INGOT
                alloy_material: IRON_INGOT
                smacks_to_form: 2
                max_refine_smacks: 4
                high_risk_at: 3
                degradation: {3: 0, 4: 0}
              doomed_alloy:
                metals: [GOLD_INGOT, DIAMOND]
                smouldering_material: GOLD_INGOT
                alloy_material: DIAMOND
                smacks_to_form: 1
                max_refine_smacks: 3
                high_risk_at: 2
                degradation: {2: 100, 3: 100}
            """;

    /**
     * The one anvil block every test works on; startAnvil sets it.
     */
    private Block anvil;

    /**
     * This config holds only the alloys, without the shipped config.yml, so nothing else in the
     * plugin's defaults affects these tests.
     */
    private void startAnvil() throws Exception {
        // boot writes the config before enable loads the plugin, so the plugin reads these alloys
        // when it enables.
        boot(ALLOYS);
        enable();
        anvil = world.getBlockAt(0, 64, 0);
        anvil.setType(Material.ANVIL);
    }

    /**
     * Passes whatever the player holds as the event item, so setting the main hand first decides
     * which anvil action the listener takes. The event is returned so a test can check whether it
     * was cancelled.
     */
    private PlayerInteractEvent click(Action action, Block block) {
        return call(new PlayerInteractEvent(player, action, player.getInventory().getItemInMainHand(), block, EquipmentSlot.HAND));
    }

    private AlloyDef alloy(String id) { return plugin.cfg().alloy(id); }
    /**
     * Returns null when no work sits on the anvil.
     */
    private AnvilSession session() { return plugin.anvil().get(anvil.getLocation()); }

    @Test
    void placeSmackToMoltenRefineAndTakeBack() throws Exception {
        startAnvil();
        AlloyDef steady = alloy("steady_alloy");
        // A stack of 2 shows that placing consumes exactly one mould and leaves 1 in the hand.
        player.getInventory().setItemInMainHand(stack(plugin.items().smoulderingMould(steady), 2));
        assertTrue(click(Action.RIGHT_CLICK_BLOCK, anvil).isCancelled());
        AnvilSession session = session();
        assertEquals(1, player.getInventory().getItemInMainHand().getAmount());
        ItemDisplay display = (ItemDisplay) Bukkit.getEntity(session.displayUuid);
        assertEquals(plugin.items().smoulderingMould(steady), display.getItemStack());
        assertNotNull(Bukkit.getEntity(session.interactionUuid));

        player.getInventory().setItemInMainHand(plugin.items().hammer());
        // First smack: toughness 1, still short of smacks_to_form 2.
        click(Action.LEFT_CLICK_BLOCK, anvil);
        assertFalse(session.molten);
        // The hammer also works on the interaction entity.
        assertTrue(call(new EntityDamageByEntityEvent(player, Bukkit.getEntity(session.interactionUuid))).isCancelled());
        // The entity hit is the second smack; toughness 2 makes it molten, and the display
        // switches to a molten alloy at refinement 0.
        assertTrue(session.molten);
        assertEquals(plugin.items().moltenAlloy(steady, 0), display.getItemStack());
        // Two more smacks raise toughness to 3 and 4, which is refinement 4 - 2 = 2.
        click(Action.LEFT_CLICK_BLOCK, anvil);
        click(Action.LEFT_CLICK_BLOCK, anvil);
        assertEquals(2, session.refinement());
        // At the maximum a smack changes nothing.
        click(Action.LEFT_CLICK_BLOCK, anvil);
        assertEquals(4, session.toughness);
        assertEquals("This alloy is at maximum refinement.", player.messages.get(player.messages.size() - 1));

        // An empty-hand right-click takes the work off; the session and both of its entities are
        // removed, and the molten alloy lands in inventory slot 0.
        player.getInventory().setItemInMainHand(null);
        click(Action.RIGHT_CLICK_BLOCK, anvil);
        assertNull(session());
        assertNull(Bukkit.getEntity(session.displayUuid));
        assertNull(Bukkit.getEntity(session.interactionUuid));
        ItemStack molten = player.getInventory().getItem(0);
        assertEquals(plugin.items().moltenAlloy(steady, 2), molten);

        // Molten alloy goes back on the anvil at its refinement; an empty-hand click on the entity takes it back.
        player.getInventory().setItemInMainHand(molten);
        // Placing a refinement 2 molten alloy rebuilds toughness as 2 + smacks_to_form 2 = 4, so
        // refinement survives the round trip.
        click(Action.RIGHT_CLICK_BLOCK, anvil);
        assertEquals(4, session().toughness);
        assertTrue(call(new PlayerInteractEntityEvent(player, Bukkit.getEntity(session().displayUuid), EquipmentSlot.HAND)).isCancelled());
        assertEquals(plugin.items().moltenAlloy(steady, 2), player.getInventory().getItem(0));
    }

    @Test
    void brokenAnvilDropsItsWorkAndTheHammerBreaksNothing() throws Exception {
        startAnvil();
        // The session is placed directly through the plugin, skipping the click path.
        plugin.anvil().place(anvil.getLocation(), alloy("steady_alloy"));
        player.getInventory().setItemInMainHand(plugin.items().hammer());
        Block stone = world.getBlockAt(3, 64, 3);
        // Holding the hammer cancels breaking an unrelated block.
        assertTrue(call(new BlockBreakEvent(stone, player)).isCancelled());

        player.getInventory().setItemInMainHand(null);
        // With an empty hand the anvil break goes ahead. Its session ends, and the mould is
        // dropped as an item entity in the world.
        assertFalse(call(new BlockBreakEvent(anvil, player)).isCancelled());
        assertNull(session());
        assertEquals(1, count(drops(), "smouldering_mould"));
    }

    @Test
    void degradationDecidesSlag() throws Exception {
        startAnvil();
        AnvilSession session = plugin.anvil().place(anvil.getLocation(), alloy("doomed_alloy"));
        player.getInventory().setItemInMainHand(plugin.items().hammer());
        // doomed_alloy forms at 1 smack, so this first smack already makes it molten.
        click(Action.LEFT_CLICK_BLOCK, anvil);
        assertTrue(session.molten);
        // The second smack reaches toughness 2, which is high_risk_at with a 100 degradation. The
        // session ends, its display entity is removed, and the player gets one burnt slag.
        click(Action.LEFT_CLICK_BLOCK, anvil);
        assertNull(session());
        assertNull(Bukkit.getEntity(session.displayUuid));
        assertEquals(1, carried("burnt_slag"));
        assertEquals("The alloy collapsed into burnt slag!", player.messages.get(player.messages.size() - 1));
    }

    @Test
    void waterCauldronCoolsMoltenAlloy() throws Exception {
        startAnvil();
        AlloyDef steady = alloy("steady_alloy");
        Block cauldron = world.getBlockAt(2, 64, 0);
        cauldron.setType(Material.WATER_CAULDRON);
        // Three molten alloys at refinement 2; each cauldron click cools exactly one.
        player.getInventory().setItemInMainHand(stack(plugin.items().moltenAlloy(steady, 2), 3));

        assertTrue(click(Action.RIGHT_CLICK_BLOCK, cauldron).isCancelled());
        // One click lowers the water level to 2 and leaves 2 molten alloys in the hand.
        assertEquals(2, ((Levelled) cauldron.getBlockData()).getLevel());
        assertEquals(2, player.getInventory().getItemInMainHand().getAmount());
        // The solid alloy goes to slot 1, because slot 0 still holds the molten stack.
        ItemStack solid = player.getInventory().getItem(1);
        assertEquals(plugin.items().solidAlloy(steady, 2), solid);
        assertEquals(2, Items.refinementOf(solid));

        // The next two clicks use up the water: the block turns into a plain cauldron, the hand is
        // empty, and the three solid alloys have stacked in slot 1.
        click(Action.RIGHT_CLICK_BLOCK, cauldron);
        click(Action.RIGHT_CLICK_BLOCK, cauldron);
        assertEquals(Material.CAULDRON, cauldron.getType());
        assertNull(player.getInventory().getItemInMainHand());
        assertEquals(3, player.getInventory().getItem(1).getAmount());
    }
}
