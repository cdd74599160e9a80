/*
 * Checks the plugin's life cycle: what enabling registers and logs, and that it purges anvil
 * entities left from before. It also checks that disabling removes the anvil entities a session
 * spawned. Further tests cover the reload command, which must register each recipe once however
 * often it runs, and the answers the forge command gives to bad input from the console.
 */
package com.TalmeVex.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.TalmeVex.forge.anvil.AnvilManager;
import com.TalmeVex.forge.anvil.AnvilSession;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.inventory.Recipe;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class StartAndReloadTest extends ForgeTestBase {

    /**
     * Collects the key paths of every registered recipe in the talmevexforge namespace, used to
     * count the plugin's own recipes.
     */
    private List<String> pluginRecipeKeys() {
        List<String> keys = new ArrayList<>();
        for (var it = Bukkit.recipeIterator(); it.hasNext(); ) {
            Recipe r = it.next();
            if (r instanceof Keyed k && k.getKey().getNamespace().equals("talmevexforge")) keys.add(k.getKey().getKey());
        }
        return keys;
    }

    @Test
    void startRegistersEverythingPurgesStaleEntitiesAndStopRemovesAnvilEntities() throws Exception {
        boot(defaults(""));
        // Spawned after boot but before enable, tagged the way anvil entities are, so the plugin
        // finds it as left over from an earlier run.
        ItemDisplay stale = world.spawn(new Location(world, 5, 64, 5), ItemDisplay.class,
                e -> e.getPersistentDataContainer().set(Keys.ITEM_TYPE, PersistentDataType.STRING, AnvilManager.ENTITY_TAG));
        enable();

        assertTrue(server.log.contains("[TalmeVexForge] Loaded 7 alloys and 6 custom recipes."), server.log.toString());
        assertTrue(Files.exists(root.resolve("plugins/TalmeVexForge/config.yml")));
        // 2 + 7 * 3 + 6 = 29: the hammer and mould base, three recipes for each of the 7 alloys,
        // and the 6 custom recipes named in the log line above.
        assertEquals(2 + 7 * 3 + 6, pluginRecipeKeys().size(), pluginRecipeKeys().toString());
        assertTrue(call(new PlayerItemDamageEvent(plugin.items().hammer())).isCancelled());
        // The stale entity is only checked after a tick, which runs the tasks queued while the
        // plugin was enabled.
        server.tick();
        assertTrue(stale.isDead());

        AnvilSession session = plugin.anvil().place(new Location(world, 0, 64, 0), plugin.cfg().alloy("iron_alloy"));
        assertNotNull(Bukkit.getEntity(session.displayUuid));
        // A session owns a display and an interaction entity, and disabling is expected to remove
        // both.
        server.disablePlugins();
        assertNull(Bukkit.getEntity(session.displayUuid));
        assertNull(Bukkit.getEntity(session.interactionUuid));
    }

    @Test
    void reloadReadsTheConfigAgainAndRegistersRecipesOnce() throws Exception {
        start("");
        List<String> before = pluginRecipeKeys();
        Files.writeString(root.resolve("plugins/TalmeVexForge/config.yml"), defaults(
                "piratesmc_recipes:\n  hull_plate:\n    result: IRON_INGOT\n    shape: ['F  ', '   ', '   ']\n    ingredients: {F: FLINT}\n"));

        // Run twice. The result must have exactly one more key than before, with no duplicates, so
        // each reload has to clear the recipes it registered last time.
        assertTrue(server.dispatchCommand(server.getConsoleSender(), "forge reload"));
        assertTrue(server.dispatchCommand(server.getConsoleSender(), "forge reload"));

        List<String> after = pluginRecipeKeys();
        assertEquals(before.size() + 1, after.size());
        assertTrue(after.contains("piratesmc_hull_plate"));
        assertEquals(after.size(), after.stream().distinct().count());
        assertEquals("TalmeVex Forge reloaded.", server.log.get(server.log.size() - 1));
    }

    @Test
    void forgeCommandAnswersUsageForAWrongSubcommandAndCraftOnlyForPlayers() throws Exception {
        start("");
        server.dispatchCommand(server.getConsoleSender(), "forge smelt");
        assertEquals("Usage: /forge <craft|reload>", server.log.get(server.log.size() - 1));
        server.dispatchCommand(server.getConsoleSender(), "forge");
        assertEquals("Usage: /forge <craft|reload>", server.log.get(server.log.size() - 1));
        // From the console, craft is expected to answer with a refusal and open no inventory.
        server.dispatchCommand(server.getConsoleSender(), "forge craft");
        assertEquals("Only a player can use /forge craft.", server.log.get(server.log.size() - 1));
        assertNull(player.getOpenInventory());
    }
}
