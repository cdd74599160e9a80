/*
 * Covers how forge items meet the vanilla crafting table and furnace: results shown during
 * PrepareItemCraftEvent, forge items kept out of vanilla recipes, minimum alloy refinement on
 * custom recipes, crafting by click and shift-click, labelled moulds made one per click, and
 * smelting a labelled mould. Grids are built with craftingView from the base class. The prepare
 * helper imitates the server's own recipe match before the plugin listeners run.
 */
package com.TalmeVex.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.TalmeVex.forge.config.AlloyDef;
import com.TalmeVex.forge.items.Items;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;

class CraftingTest extends ForgeTestBase {
    /**
     * The ":2" suffix on the ingredient sets the minimum refinement: alloys at 0 and 1 give no
     * result, and refinement 2 gives the ingot.
     */
    static final String BLADE = """
            custom_recipes:
              blade: {result: IRON_INGOT, shape: ["A  ", "   ", "   "], ingredients: {A: "alloy:iron_alloy:2"}}
            """;

    private AlloyDef iron() { return plugin.cfg().alloy("iron_alloy"); }

    /** The built-in cannonball grid: four iron alloys around a flint. */
    private InventoryView cannonballGrid(int refinement, int amount) {
        ItemStack a = stack(plugin.items().solidAlloy(iron(), refinement), amount);
        return craftingView(null, a, null, a.clone(), new ItemStack(Material.FLINT, amount), a.clone(), null, a.clone(), null);
    }

    /**
     * Imitates the server: when a recipe key is given, its result is set before the event fires,
     * and the helper returns whatever result the listeners leave behind (null means none). With a
     * null key the plugin must supply the result by itself.
     */
    private ItemStack prepare(InventoryView view, NamespacedKey matched) {
        CraftingInventory table = (CraftingInventory) view.getTopInventory();
        Recipe recipe = matched == null ? null : server.getRecipe(matched);
        if (recipe != null) table.setResult(recipe.getResult());
        call(new PrepareItemCraftEvent(table, recipe));
        return table.getResult();
    }

    @Test
    void prepareShowsForgeResults() throws Exception {
        start("");
        ItemStack mould = plugin.items().mouldBase();
        // Raw iron counts as iron here, so mould base, raw iron and copper give the iron_alloy
        // labelled mould.
        ItemStack labelled = prepare(craftingView(mould, new ItemStack(Material.RAW_IRON, 1), new ItemStack(Material.COPPER_INGOT, 1),
                null, null, null, null, null, null), null);
        assertEquals(plugin.items().labelledMould(iron()), labelled);

        ItemStack cannonballs = prepare(cannonballGrid(2, 1), null);
        assertTrue(Items.isType(cannonballs, "cannonball"));
        // One cannonball craft yields 16.
        assertEquals(16, cannonballs.getAmount());
    }

    @Test
    void customItemsNeverFeedVanillaRecipes() throws Exception {
        start("");
        NamespacedKey vanilla = NamespacedKey.fromString("minecraft:torch");
        // A single-ingredient vanilla recipe that any item in slot 0 could match.
        server.addRecipe(new ShapedRecipe(vanilla, new ItemStack(Material.STICK, 4)).shape("F"));
        // Forge flesh in the grid leaves no result even though the server matched the vanilla
        // recipe.
        assertNull(prepare(craftingView(plugin.items().forgeFlesh(), null, null, null, null, null, null, null, null), vanilla));
        // The hammer is exempt.
        assertEquals(Material.STICK, prepare(craftingView(plugin.items().hammer(), null, null, null, null, null, null, null, null), vanilla).getType());
    }

    @Test
    void alloyBelowItsMinimumRefinementGivesNoResult() throws Exception {
        start(BLADE);
        AlloyDef iron = iron();
        // The server matches custom_blade on a refinement-0 alloy (its exact choice), the plugin blocks it.
        assertNull(prepare(craftingView(plugin.items().solidAlloy(iron, 0), null, null, null, null, null, null, null, null), key("custom_blade")));
        assertNull(prepare(craftingView(plugin.items().solidAlloy(iron, 1), null, null, null, null, null, null, null, null), null));
        assertEquals(Material.IRON_INGOT, prepare(craftingView(plugin.items().solidAlloy(iron, 2), null, null, null, null, null, null, null, null), null).getType());
    }

    @Test
    void craftingPutsOneCraftOnTheCursorAndShiftClickCraftsAllThatFit() throws Exception {
        start("");
        InventoryView view = cannonballGrid(0, 3);
        // Three of each ingredient allow three crafts. A plain click is cancelled, and the plugin
        // puts one craft (16 cannonballs) on the cursor and takes one from each slot (3 to 2).
        CraftItemEvent click = call(new CraftItemEvent(server.getRecipe(key("custom_cannonball")), view, SlotType.RESULT, 0, false));
        assertTrue(click.isCancelled());
        assertTrue(Items.isType(player.getItemOnCursor(), "cannonball"));
        assertEquals(16, player.getItemOnCursor().getAmount());
        CraftingInventory table = (CraftingInventory) view.getTopInventory();
        assertEquals(2, table.getMatrix()[1].getAmount());
        assertEquals(2, table.getMatrix()[4].getAmount());

        // The shift-click crafts the 2 crafts that remain: 2 x 16 = 32 in storage. carried does
        // not count the 16 still on the cursor.
        call(new CraftItemEvent(server.getRecipe(key("custom_cannonball")), view, SlotType.RESULT, 0, true));
        assertEquals(32, carried("cannonball"));
        assertTrue(Arrays.stream(table.getMatrix()).allMatch(s -> s == null));
        // Checking again after a tick shows that nothing refills the grid later.
        server.tick();
        assertTrue(Arrays.stream(table.getMatrix()).allMatch(s -> s == null));
    }

    @Test
    void labelledMouldsAreCraftedOneAtATime() throws Exception {
        start("");
        InventoryView view = craftingView(stack(plugin.items().mouldBase(), 3), new ItemStack(Material.IRON_INGOT, 3),
                new ItemStack(Material.COPPER_INGOT, 3), null, null, null, null, null, null);
        // Even with 3 of each input, a shift-click makes only one labelled mould and takes one
        // mould base (3 to 2).
        call(new InventoryClickEvent(view, SlotType.RESULT, 0, true));
        assertEquals(1, carried("mould_labelled"));
        assertEquals(2, ((CraftingInventory) view.getTopInventory()).getMatrix()[0].getAmount());

        // A plain click puts one labelled mould on the cursor; copper is down to 1 after the two
        // crafts.
        call(new InventoryClickEvent(view, SlotType.RESULT, 0, false));
        assertEquals(plugin.items().labelledMould(iron()), player.getItemOnCursor());
        assertEquals(1, ((CraftingInventory) view.getTopInventory()).getMatrix()[2].getAmount());
    }

    @Test
    void smeltingALabelledMouldGivesItsSmoulderingMould() throws Exception {
        start("");
        AlloyDef bronze = plugin.cfg().alloy("glistering_bronze_alloy");
        // The furnace result is swapped for the smouldering mould of the same alloy, and the alloy
        // id is kept as its variant.
        FurnaceSmeltEvent smelt = call(new FurnaceSmeltEvent(plugin.items().labelledMould(bronze), new ItemStack(Material.COPPER_INGOT)));
        assertEquals(plugin.items().smoulderingMould(bronze), smelt.getResult());
        assertEquals("glistering_bronze_alloy", Items.variantOf(smelt.getResult()));
    }
}
