/*
 * Starts the plugin and checks the recipes it registers. These are the hammer and mould base, a
 * labelled-mould, smelting and blasting recipe for every alloy, and configured shaped recipes.
 * Those recipes may use alloy:, forge_item:, material and minecraft: ingredients, and they come
 * from both the custom_recipes and piratesmc_recipes sections. It also checks that registerAll
 * removes only recipes in the plugin's own namespace.
 */
package com.TalmeVex.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.TalmeVex.forge.config.AlloyDef;
import com.TalmeVex.forge.items.Items;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.junit.jupiter.api.Test;

class RecipesTest extends ForgeTestBase {

    @Test
    void registersHammerMouldAlloyAndConfiguredRecipes() throws Exception {
        // mixed uses each supported ingredient form once. needs_nexo relies on Nexo, which is not
        // enabled in this test. hull comes from the piratesmc_recipes section, so its key is
        // expected to carry the piratesmc_ prefix.
        start("""
                custom_recipes:
                  mixed:
                    result: DIAMOND
                    shape: ["AFI", "V  ", "   "]
                    ingredients: {A: "alloy:auric_steel:2", F: FORGE_FLESH, I: "forge_item:cannonball", V: "minecraft:stick"}
                  needs_nexo:
                    result: DIAMOND
                    shape: ["N  ", "   ", "   "]
                    ingredients: {N: "nexo:steel_plate"}
                piratesmc_recipes:
                  hull: {result: "forge_item:chainshot", amount: 3, shape: ["F  ", "   ", "   "], ingredients: {F: FLINT}}
                """);
        Items items = plugin.items();
        assertInstanceOf(ShapedRecipe.class, server.getRecipe(key("hammer")));
        assertTrue(Items.isType(server.getRecipe(key("mould_base")).getResult(), "mould_base"));

        // Each alloy has three keys. labelled_mould_<id> is shapeless with the mould base, first
        // metal and second metal in that order. smelt_<id> is a 200-tick furnace recipe, and
        // blast_<id> is a 100-tick blasting recipe that yields the smouldering mould.
        for (AlloyDef alloy : plugin.cfg().allAlloys()) {
            ShapelessRecipe labelled = (ShapelessRecipe) server.getRecipe(key("labelled_mould_" + alloy.id));
            assertEquals(items.labelledMould(alloy), labelled.getResult());
            assertTrue(labelled.getChoiceList().get(0).test(items.mouldBase()));
            assertTrue(labelled.getChoiceList().get(1).test(new ItemStack(alloy.firstMetal)));
            assertTrue(labelled.getChoiceList().get(2).test(new ItemStack(alloy.secondMetal)));
            FurnaceRecipe smelt = (FurnaceRecipe) server.getRecipe(key("smelt_" + alloy.id));
            BlastingRecipe blast = (BlastingRecipe) server.getRecipe(key("blast_" + alloy.id));
            assertTrue(smelt.getInputChoice().test(items.labelledMould(alloy)));
            assertEquals(items.smoulderingMould(alloy), blast.getResult());
            assertEquals(200, smelt.getCookingTime());
            assertEquals(100, blast.getCookingTime());
        }

        Map<Character, RecipeChoice> mixed = ((ShapedRecipe) server.getRecipe(key("custom_mixed"))).getChoiceMap();
        // The A choice also accepts an alloy at refinement 0. The level 2 from
        // "alloy:auric_steel:2" is therefore not checked by the RecipeChoice; it is kept in the
        // separate requirement map checked below.
        assertTrue(mixed.get('A').test(items.solidAlloy(plugin.cfg().alloy("auric_steel"), 0)));
        assertTrue(mixed.get('F').test(items.forgeFlesh()));
        assertTrue(mixed.get('I').test(items.customItem(plugin.cfg().customItem("cannonball"))));
        assertTrue(mixed.get('V').test(new ItemStack(Material.STICK)));
        assertEquals(Map.of('A', 2), plugin.recipes().getRecipeRefinementRequirements(key("custom_mixed")));
        // Without Nexo a nexo: ingredient can't be built, so that recipe is left out with a warning.
        assertNull(server.getRecipe(key("custom_needs_nexo")));
        assertTrue(server.log.contains("[TalmeVexForge] WARNING: Invalid ingredient 'nexo:steel_plate' in custom recipe: needs_nexo"));

        ItemStack hull = server.getRecipe(key("piratesmc_hull")).getResult();
        assertTrue(Items.isType(hull, "chainshot"));
        assertEquals(3, hull.getAmount());
        // cannonball is not in this test's config, so its amount of 16 comes from the default
        // config.
        assertEquals(16, server.getRecipe(key("custom_cannonball")).getResult().getAmount());
    }

    @Test
    void registerAllRemovesOnlyThePluginsOldRecipes() throws Exception {
        start("");
        // stale is in the plugin's namespace but is not a recipe the config produces. vanilla uses
        // the minecraft namespace, which registerAll is expected to leave alone.
        NamespacedKey stale = key("labelled_mould_retired_alloy");
        NamespacedKey vanilla = NamespacedKey.fromString("minecraft:stick");
        Bukkit.addRecipe(new ShapedRecipe(stale, new ItemStack(Material.FLINT)).shape("F"));
        Bukkit.addRecipe(new ShapedRecipe(vanilla, new ItemStack(Material.STICK)).shape("F"));

        // Called a second time after start, so the plugin's current recipes must be registered
        // again without clashing with the copies already present.
        plugin.recipes().registerAll();

        assertNull(server.getRecipe(stale));
        assertNotNull(server.getRecipe(vanilla));
        assertNotNull(server.getRecipe(key("hammer")));
    }
}
