// Stand-in for the Paper API: a recipe the server holds.
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
