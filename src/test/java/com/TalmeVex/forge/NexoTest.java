/*
 * Boots the plugin with Nexo ids set for the hammer, the iron_alloy and a custom steel_plate item,
 * and runs it twice. With Nexo enabled, these items are expected to come from Nexo with their ids,
 * and recipe results and ingredients named nexo: are expected to resolve to them. Without Nexo,
 * items fall back to their configured or default materials, and the recipe with a Nexo ingredient
 * is expected to be dropped.
 */
package com.TalmeVex.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.TalmeVex.forge.items.Items;
import com.nexomc.nexo.api.NexoItems;

import org.bukkit.Material;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class NexoTest extends ForgeTestBase {
    /**
     * The plate's id is written Steel_Plate and STEEL_PLATE here while Nexo registers steel_plate,
     * and the assertions expect both to resolve to steel_plate. Nothing registers mystery_gear,
     * and from_plate's only ingredient is a Nexo item.
     */
    static final String CONFIG = """
            nexo_ids:
              values: {hammer: forge_hammer}
            items:
              steel_plate: {itemname: Steel Plate, material: PAPER, nexo_id: Steel_Plate}
            custom_recipes:
              plate: {result: "nexo:Steel_Plate", amount: 2, shape: ["F  ", "   ", "   "], ingredients: {F: FLINT}}
              gear: {result: "nexo:mystery_gear", shape: ["FF ", "   ", "   "], ingredients: {F: FLINT}}
              from_plate: {result: DIAMOND, shape: ["N  ", "N  ", "   "], ingredients: {N: "nexo:STEEL_PLATE"}}
            """;

    private void startForge(boolean withNexo) throws Exception {
        // Puts nexo_id: refined_iron under the iron_alloy entry of the defaults. If the defaults
        // lack that exact line, the replace changes nothing and the alloy gets no Nexo id.
        boot(defaults(CONFIG).replace("  iron_alloy:\n", "  iron_alloy:\n    nexo_id: refined_iron\n"));
        // Written before enabling, since NexoPlugin reads its items section in onEnable; each id
        // is mapped to the material Nexo builds it from.
        writeConfig("Nexo", "items: {forge_hammer: STICK, steel_plate: IRON_INGOT, refined_iron: DIAMOND}\n");
        if (withNexo) enable(NEXO);
        else enable();
    }

    private ItemStack craft(ItemStack... matrix) {
        CraftingInventory table = (CraftingInventory) craftingView(matrix).getTopInventory();
        // The table's result is read once the event's handlers have run; a null result means no
        // recipe matched.
        call(new PrepareItemCraftEvent(table, null));
        return table.getResult();
    }

    @Test
    void withNexoItsItemsAreUsedAndMatched() throws Exception {
        startForge(true);
        ItemStack hammer = plugin.items().hammer();
        // STICK is Nexo's material for forge_hammer; without Nexo the hammer is a WOODEN_PICKAXE.
        assertEquals(Material.STICK, hammer.getType());
        assertEquals("forge_hammer", NexoItems.idFromItem(hammer));
        assertTrue(Items.isType(hammer, "hammer"));

        ItemStack alloy = plugin.items().solidAlloy(plugin.cfg().alloy("iron_alloy"), 1);
        assertEquals(Material.DIAMOND, alloy.getType());
        assertEquals("refined_iron", NexoItems.idFromItem(alloy));
        assertEquals(1, Items.refinementOf(alloy));

        ItemStack plateItem = plugin.items().customItem(plugin.cfg().customItem("steel_plate"));
        assertEquals("steel_plate", NexoItems.idFromItem(plateItem));
        assertTrue(Items.isType(plateItem, "steel_plate"));

        // Flint in slot 0 matches plate. The result is Nexo's steel_plate, resolved from
        // nexo:Steel_Plate, in the recipe's amount of 2.
        ItemStack plate = craft(new ItemStack(Material.FLINT), null, null, null, null, null, null, null, null);
        assertEquals("steel_plate", NexoItems.idFromItem(plate));
        assertEquals(2, plate.getAmount());
        assertEquals(stack(plate, 2), server.getRecipe(key("custom_plate")).getResult());

        // Slots 0 and 3 form from_plate's N column. The Nexo-built plate matches there, but a bare
        // IRON_INGOT of the same material does not, so the match goes by Nexo id and not by
        // material.
        ItemStack nexoPlate = NexoItems.itemFromId("steel_plate").build();
        assertEquals(Material.DIAMOND, craft(nexoPlate, null, null, nexoPlate, null, null, null, null, null).getType());
        assertNull(craft(new ItemStack(Material.IRON_INGOT), null, null, new ItemStack(Material.IRON_INGOT), null, null, null, null, null));
    }

    @Test
    void withoutNexoTheConfiguredItemOrATaggedPaperStandsIn() throws Exception {
        startForge(false);
        assertEquals(Material.WOODEN_PICKAXE, plugin.items().hammer().getType());
        assertEquals(Material.IRON_INGOT, plugin.items().solidAlloy(plugin.cfg().alloy("iron_alloy"), 0).getType());

        ItemStack plate = craft(new ItemStack(Material.FLINT), null, null, null, null, null, null, null, null);
        assertEquals(Material.PAPER, plate.getType());
        assertTrue(Items.isType(plate, "steel_plate"));
        assertEquals(2, plate.getAmount());

        // Two flints in slots 0 and 1 match gear. Its unknown Nexo result becomes a paper tagged
        // nexo_fallback that keeps the id as its variant.
        ItemStack gear = craft(new ItemStack(Material.FLINT), new ItemStack(Material.FLINT), null, null, null, null, null, null, null);
        assertEquals(Material.PAPER, gear.getType());
        assertEquals("nexo_fallback", Items.typeOf(gear));
        assertEquals("mystery_gear", Items.variantOf(gear));
        assertNull(server.getRecipe(key("custom_from_plate")));
    }
}
