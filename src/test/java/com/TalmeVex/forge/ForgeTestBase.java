/*
 * Gives each test a fresh server rooted in a JUnit temp directory, with one world, one player and
 * the plugin loaded from the build output. The calls must run in order: boot creates the server,
 * world and player and writes the config, and enable then loads and enables the plugin. start does
 * both on the shipped config plus extra sections. The remaining helpers fire events, copy stacks,
 * build crafting views and count tagged forge items, and stop disables the plugins after each
 * test.
 */
package com.TalmeVex.forge;

import com.TalmeVex.forge.items.Items;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Boots the stand-in server with the built plugin (target/classes) on a config the test writes. */
abstract class ForgeTestBase {
    /**
     * Relative to the working directory; the shipped config.yml is read from here as well.
     */
    static final Path PLUGIN = Path.of("target/classes");
    static final Path NEXO = Path.of("../stubs/nexo");

    /**
     * JUnit creates a new directory for each test, so no config or world state carries over
     * between tests.
     */
    @TempDir Path root;
    Server server;
    World world;
    Player player;
    ForgePlugin plugin;

    /** The shipped config.yml with extra top-level sections appended. */
    static String defaults(String extra) throws Exception { return Files.readString(PLUGIN.resolve("config.yml")) + "\n" + extra; }

    void boot(String config) throws Exception {
        server = new Server(root.toFile());
        world = server.getWorlds().get(0);
        player = server.addPlayer("Steve");
        // The config is written to plugins/TalmeVexForge before any plugin loads, so the plugin
        // finds it when it enables.
        writeConfig("TalmeVexForge", config);
    }

    /**
     * Overwrites any earlier file, which lets a test change the config and then call reload.
     */
    void writeConfig(String pluginName, String config) throws Exception {
        Path folder = root.resolve("plugins").resolve(pluginName);
        Files.createDirectories(folder);
        Files.writeString(folder.resolve("config.yml"), config);
    }

    void enable(Path... before) throws Exception {
        // Plugins given here load before the forge plugin, so they are already present when all
        // plugins enable together.
        for (Path p : before) server.loadPlugin(p);
        plugin = (ForgePlugin) server.loadPlugin(PLUGIN);
        server.enablePlugins();
    }

    void start(String extra) throws Exception {
        boot(defaults(extra));
        enable();
    }

    @AfterEach
    void stop() { if (server != null) server.disablePlugins(); }

    <E extends Event> E call(E event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    static ItemStack stack(ItemStack item, int amount) {
        // Works on a clone, so the item passed in keeps its own amount.
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }

    NamespacedKey key(String key) { return new NamespacedKey(plugin, key); }

    /** A crafting table view for the player holding the nine matrix stacks (null for empty). */
    InventoryView craftingView(ItemStack... matrix) {
        CraftingInventory table = new CraftingInventory(player);
        table.setMatrix(matrix);
        return new InventoryView(table, player.getInventory(), player);
    }

    List<ItemStack> drops() {
        // Takes every item entity in the world, wherever it lies.
        return world.getEntities().stream().filter(Item.class::isInstance).map(e -> ((Item) e).getItemStack()).toList();
    }

    int count(Iterable<ItemStack> items, String type) {
        int n = 0;
        // Adds up stack amounts, not stacks, and skips empty slots and items without a matching
        // forge type tag.
        for (ItemStack s : items) if (s != null && type.equals(Items.typeOf(s))) n += s.getAmount();
        return n;
    }

    /** How many items of a forge type the player carries. */
    int carried(String type) { return count(Arrays.asList(player.getInventory().getStorageContents()), type); }
}
