/*
 * Checks that a reload reads each config section the plugin supports (hammer, mould recipe, slag,
 * model data, item ids, custom items, custom and extra recipe lists), and checks the alloy lookup
 * rules. reloadReadsEverySection appends its sections to the shipped config through start.
 * alloyRules starts on the shipped config alone, then rewrites the file and calls reload on the
 * same ForgeConfig instance, so the log shows how a second load handles bad entries.
 */
package com.TalmeVex.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.TalmeVex.forge.config.CustomRecipeDef;
import com.TalmeVex.forge.config.ForgeConfig;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;

class ConfigTest extends ForgeTestBase {
    /**
     * broken_item names a material that does not exist so that it gets skipped, and the cannonball
     * entry reuses a built-in recipe id so that it overrides that recipe.
     */
    static final String CONFIG = """
            hammer:
              display_name: "&cSledge"
              lore: ["&7Heavy."]
              recipe: {shape: ["II ", " S ", " S "], ingredients: {I: IRON_INGOT, S: STICK}, amount: 2}
            mould_recipe: {shape: ["CC", "CC"], ingredients: {C: CLAY_BALL}}
            burnt_slag: {display_name: "&8Ash", lore: ["&7Gone."]}
            custom_model_data:
              enabled: true
              values: {solid_alloy: {iron_alloy: 2001}, hammer: 1001}
            nexo_ids:
              values: {molten_alloy: {default: molten_goo}}
            items:
              steel_plate: {itemname: Steel Plate, material: PAPER, nexo_id: steel_plate, Pack: {custom_model_data: 300}}
              broken_item: {material: NOT_A_MATERIAL}
            custom_recipes:
              cannonball:
                result: "forge_item:steel_plate"
                amount: 2
                shape: ["A  ", "   ", "   "]
                ingredients: {A: "alloy:iron_alloy:1"}
            piratesmc_recipes:
              hull: {result: IRON_INGOT, shape: ["F  ", "   ", "   "], ingredients: {F: FLINT}}
            """;

    /**
     * Serializes with ampersand colour codes, so names compare as plain strings such as
     * "&cSledge".
     */
    private static String plain(net.kyori.adventure.text.Component c) { return LegacyComponentSerializer.legacyAmpersand().serialize(c); }

    @Test
    void reloadReadsEverySection() throws Exception {
        start(CONFIG);
        ForgeConfig cfg = plugin.cfg();

        ItemStack hammer = plugin.items().hammer();
        assertEquals("&cSledge", plain(hammer.getItemMeta().displayName()));
        // 1001 comes from custom_model_data.values.hammer, which takes effect only because enabled
        // is true.
        assertEquals(1001, hammer.getItemMeta().getCustomModelData());
        // Recipes are registered under the plugin's namespace. The hammer recipe keeps its section
        // name, but mould_recipe is registered as mould_base.
        ShapedRecipe hammerRecipe = (ShapedRecipe) server.getRecipe(key("hammer"));
        assertEquals(List.of("II ", " S ", " S "), List.of(hammerRecipe.getShape()));
        assertEquals(2, hammerRecipe.getResult().getAmount());
        assertEquals(List.of("CC", "CC"), List.of(((ShapedRecipe) server.getRecipe(key("mould_base"))).getShape()));
        assertEquals("&8Ash", plain(plugin.items().burntSlag().getItemMeta().displayName()));
        // solid_alloy takes its model data per alloy id: iron_alloy maps to 2001.
        assertEquals(2001, plugin.items().solidAlloy(cfg.alloy("iron_alloy"), 0).getItemMeta().getCustomModelData());
        // iron_alloy has no entry of its own under molten_alloy, so the lookup falls back to the
        // default entry.
        assertEquals("molten_goo", cfg.nexoId("molten_alloy", "iron_alloy", Material.FLINT));

        // Custom item lookup ignores case: STEEL_PLATE finds the steel_plate entry.
        assertEquals("Steel Plate", cfg.customItem("STEEL_PLATE").itemName());
        assertEquals("steel_plate", cfg.customItem("steel_plate").nexoId());
        // An invalid material makes the item unavailable (null) and adds a warning to the log,
        // while the valid items still load.
        assertNull(cfg.customItem("broken_item"));
        assertTrue(server.log.contains("[TalmeVexForge] WARNING: Skipping custom item: broken_item"));

        // The configured cannonball replaces the built-in one; the other five built-ins stay.
        assertEquals(6, cfg.customRecipes().size());
        CustomRecipeDef cannonball = cfg.customRecipes().get(0);
        assertEquals("forge_item:steel_plate", cannonball.result());
        assertEquals(1, cfg.customRecipes().stream().filter(r -> r.id().equals("cannonball")).count());
        // piratesmc_recipes is kept as a separate list and is not counted among the 6 custom
        // recipes.
        assertEquals(1, cfg.piratesmcRecipes().size());
        assertTrue(server.log.contains("[TalmeVexForge] Loaded 7 alloys and 6 custom recipes."));
    }

    @Test
    void alloyRules() throws Exception {
        start("");
        ForgeConfig cfg = plugin.cfg();
        // fortified_iron (the built-in cannonball's alloy) resolves to iron_alloy
        assertSame(cfg.alloy("iron_alloy"), cfg.alloy("fortified_iron"));
        assertSame(cfg.alloy("iron_alloy"), cfg.alloy("FORTIFIED_IRON_ALLOY"));
        assertNull(cfg.alloy("bronze"));
        // metals match in either order
        assertSame(cfg.alloy("auric_steel"), cfg.alloyForMetals(Material.GOLD_INGOT, Material.IRON_INGOT));
        // The shipped iron_alloy degrades by 10 at toughness 5 and 25 at toughness 6.
        assertEquals(Map.of(5, 10, 6, 25), cfg.alloy("iron_alloy").degradation);

        // bad alloys are skipped with a warning, the good ones still load
        writeConfig("TalmeVexForge", defaults("").replace("alloys:\n", """
                alloys:
                  lead_alloy: {metals: [IRON_INGOT, LEAD_INGOT], smouldering_material: IRON_INGOT, alloy_material: IRON_INGOT}
                  lonely_alloy: {metals: [IRON_INGOT], smouldering_material: IRON_INGOT, alloy_material: IRON_INGOT}
                """));
        cfg.reload();
        assertNull(cfg.alloy("lead_alloy"));
        assertNull(cfg.alloy("lonely_alloy"));
        assertTrue(server.log.contains("[TalmeVexForge] WARNING: Alloy lead_alloy has bad material references"));
        assertTrue(server.log.contains("[TalmeVexForge] WARNING: Alloy lonely_alloy has invalid 'metals' list"));
        // The last log line still reports 7 alloys, so skipped alloys are not counted and each
        // reload logs its own totals.
        assertTrue(server.log.get(server.log.size() - 1).endsWith("Loaded 7 alloys and 6 custom recipes."));
    }
}
