// Stand-in for the Paper API (org.bukkit.Bukkit): static access to the one running stand-in Server.
package org.bukkit;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    /**
     * A plain field that any class in this package can reassign, unlike Bukkit.setServer, which
     * throws once a server is set.
     */
    static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static boolean addRecipe(Recipe recipe) { return server.addRecipe(recipe); }
    public static boolean removeRecipe(NamespacedKey key) { return server.removeRecipe(key); }
    public static Iterator<Recipe> recipeIterator() { return server.recipeIterator(); }
    public static Entity getEntity(UUID id) { return server.getEntity(id); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static Inventory createInventory(InventoryHolder owner, int size, Component title) { return server.createInventory(owner, size, title); }
}
