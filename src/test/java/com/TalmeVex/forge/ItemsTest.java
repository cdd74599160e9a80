/*
 * Checks how the plugin builds its items: type, variant and refinement tags, display names and
 * lore, unbreakable hammer flags, model data from both the custom_model_data section and custom
 * item entries, and blueprint books for alloys, custom recipes and the mould. Items are read back
 * through the static Items helpers, and formatted text is compared with ampersand colour codes.
 */
package com.TalmeVex.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.TalmeVex.forge.config.AlloyDef;
import com.TalmeVex.forge.items.Items;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class ItemsTest extends ForgeTestBase {
    /**
     * solid_alloy gets a default model value of 3001 with an override of 3002 for auric_steel. The
     * three items declare their model in different ways: a Components item_model, a Pack entry,
     * and a hyphenated item-model key.
     */
    static final String CONFIG = """
            custom_model_data:
              enabled: true
              values: {solid_alloy: {default: 3001, auric_steel: 3002}}
            items:
              repair_hammer: {itemname: Repair Hammer, material: STICK, Components: {item_model: "forge:repair_hammer"}}
              rivet: {itemname: Rivet, material: FLINT, Pack: {custom_model_data: 77, model: pack/rivet}}
              bolt: {itemname: Bolt, material: FLINT, Components: {item-model: "piratesmc/bolt"}}
            """;

    private static String text(Component c) { return LegacyComponentSerializer.legacyAmpersand().serialize(c); }

    @Test
    void itemsAreTaggedNamedAndModelled() throws Exception {
        start(CONFIG);
        Items items = plugin.items();
        AlloyDef iron = plugin.cfg().alloy("iron_alloy");

        ItemStack hammer = items.hammer();
        ItemMeta hm = hammer.getItemMeta();
        assertEquals(Material.STICK, hammer.getType());
        assertEquals("hammer", Items.typeOf(hammer));
        // The hammer takes its name and item model from the repair_hammer custom item, with &f put
        // in front of the name.
        assertEquals("&fRepair Hammer", text(hm.displayName()));
        assertTrue(hm.isUnbreakable() && hm.hasItemFlag(ItemFlag.HIDE_UNBREAKABLE) && hm.hasItemFlag(ItemFlag.HIDE_ENCHANTS));
        assertEquals(NamespacedKey.fromString("forge:repair_hammer"), hm.getItemModel());

        ItemStack solid = items.solidAlloy(iron, 2);
        assertEquals(List.of("solid_alloy", "iron_alloy", 2), List.of(Items.typeOf(solid), Items.variantOf(solid), Items.refinementOf(solid)));
        // The first lore line shows the refinement against the alloy's maximum, here 2 of 3.
        assertEquals("&7Refinement: &f2&7/&f3", text(solid.getItemMeta().lore().get(0)));
        assertEquals(3001, solid.getItemMeta().getCustomModelData());
        // The same value is set both as the legacy integer and as a float in the model data
        // component.
        assertEquals(List.of(3001f), solid.getItemMeta().getCustomModelDataComponent().getFloats());
        // The per-alloy value wins over the default.
        assertEquals(3002, items.solidAlloy(plugin.cfg().alloy("auric_steel"), 0).getItemMeta().getCustomModelData());
        assertTrue(Items.isType(items.moltenAlloy(iron, 1), "molten_alloy"));
        assertEquals(Material.RAW_IRON, items.smoulderingMould(iron).getType());
        assertEquals("&fIron + Copper Mould", text(items.labelledMould(iron).getItemMeta().displayName()));
        // Forge items are no raw metals, raw metals are refined to their ingot.
        assertNull(Items.getRefinedMetal(solid));
        // Raw gold maps to its ingot, while a forge item maps to nothing even when it is built on
        // a metal material.
        assertEquals(Material.GOLD_INGOT, Items.getRefinedMetal(new ItemStack(Material.RAW_GOLD)));

        ItemMeta rivet = items.customItem(plugin.cfg().customItem("rivet")).getItemMeta();
        assertEquals(77, rivet.getCustomModelData());
        // The Pack entry gives an item model under its own namespace named by the item id, not by
        // the pack/rivet path.
        assertEquals(NamespacedKey.fromString("nexo:rivet"), rivet.getItemModel());
        // The hyphenated key is read too, and its slash-separated value becomes a namespaced key.
        assertEquals(NamespacedKey.fromString("piratesmc:bolt"), items.customItem(plugin.cfg().customItem("bolt")).getItemMeta().getItemModel());
    }

    @Test
    void blueprintsAreBooksOfTheirRecipes() throws Exception {
        start("");
        Items items = plugin.items();
        ItemStack alloyPrint = items.blueprint(plugin.cfg().alloy("auric_steel"));
        BookMeta alloyBook = assertInstanceOf(BookMeta.class, alloyPrint.getItemMeta());
        assertEquals(List.of("blueprint", "auric_steel"), List.of(Items.typeOf(alloyPrint), Items.variantOf(alloyPrint)));
        // An alloy blueprint has three pages, listing the metals and the hammer.
        assertEquals(3, alloyBook.pages().size());
        assertTrue(text(alloyBook.pages().get(0)).contains("Metals: &8Iron + Gold"));
        assertTrue(text(alloyBook.pages().get(1)).contains("Blacksmith Hammer"));

        // With the shipped config only, index 0 is the built-in cannonball recipe.
        ItemStack recipePrint = items.blueprint(plugin.cfg().customRecipes().get(0));
        BookMeta recipeBook = (BookMeta) recipePrint.getItemMeta();
        assertEquals("cannonball", Items.variantOf(recipePrint));
        assertEquals("Blueprint: Cannonball", text(recipeBook.title()));
        String page = text(recipeBook.pages().get(0));
        assertTrue(page.contains("A = &8Fortified Iron") && page.contains("F = &8Flint"), page);
        // The page draws the crafting grid as a text table, with the A ingredient in the top
        // middle cell.
        assertTrue(page.contains("+---+---+---+\n|     |  &0A&8  |     |\n"), page);

        ItemStack mouldPrint = items.blueprintMould();
        assertEquals("mould", Items.variantOf(mouldPrint));
        assertTrue(text(((BookMeta) mouldPrint.getItemMeta()).pages().get(0)).contains("Mould Crafting"));
        assertEquals(2, ((BookMeta) mouldPrint.getItemMeta()).pages().size());
        // The _R2 suffix is removed to recover the recipe id.
        assertEquals("cannonball", Items.blueprintRecipeId("cannonball_R2"));
    }
}
