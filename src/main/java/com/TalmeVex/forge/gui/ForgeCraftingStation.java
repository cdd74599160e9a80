/*
 * Builds a three-row chest GUI with a 3x3 crafting grid, an arrow marker and a result slot, with
 * glass panes filling every other slot. After each change to the grid, the result slot is
 * recomputed from the plugin's recipe service. Clicking the result gives the player a copy and
 * removes one item from each occupied grid slot. Holder marks these inventories, so every handler
 * ignores all other inventories, and closing the GUI returns the grid contents to the player. A
 * separate routine matches grid positions against configured shaped recipes and picks the match
 * with the highest alloy refinement.
 */
package com.TalmeVex.forge.gui;

import com.TalmeVex.forge.ForgePlugin;
import com.TalmeVex.forge.config.CustomRecipeDef;
import com.TalmeVex.forge.items.Items;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Opens a simple 3x3 crafting grid. The result slot is filled from the
 * plugin's forge recipes whenever the grid changes.
 * Clicking the result consumes one of each grid ingredient and hands the player the item.
 */
public final class ForgeCraftingStation implements Listener {

    /**
     * The inventory is nine slots wide, so 1-3, 10-12 and 19-21 are columns 1-3 of rows 0-2. The
     * array is in row-major order, which matches the grid index used by getGrid and by shapeChars
     * (row * 3 + col).
     */
    private static final int[] GRID_SLOTS = {1, 2, 3, 10, 11, 12, 19, 20, 21};
    private static final int   ARROW_SLOT  = 5;
    private static final int   RESULT_SLOT = 6;

    private final ForgePlugin plugin;

    public ForgeCraftingStation(ForgePlugin plugin) {
        this.plugin = plugin;
    }

    public void openGui(Player player) {
        Holder holder = new Holder();
        // The holder is created before the inventory, so its field is set afterwards. The size 27
        // gives three rows of nine.
        Inventory inv = Bukkit.createInventory(holder, 27, Component.text("TalmeVex Crafting")
                .color(NamedTextColor.GOLD).decoration(TextDecoration.BOLD, true)
                .decoration(TextDecoration.ITALIC, false));
        holder.inventory = inv;

        ItemStack filler = makeFiller();
        // Only the grid stays usable. The result slot stays empty until the first refresh.
        for (int i = 0; i < 27; i++) {
            if (!isGridSlot(i) && i != RESULT_SLOT && i != ARROW_SLOT) {
                inv.setItem(i, filler);
            }
        }

        ItemStack arrow = new ItemStack(Material.ARROW);
        ItemMeta am = arrow.getItemMeta();
        am.displayName(Component.text("⟶").color(NamedTextColor.YELLOW)
                .decoration(TextDecoration.ITALIC, false));
        arrow.setItemMeta(am);
        inv.setItem(ARROW_SLOT, arrow);

        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Holder identity is the only thing that ties an event to this GUI.
        if (!(event.getInventory().getHolder() instanceof Holder)) return;
        Inventory forgeInv = event.getInventory();
        Player    player   = (Player) event.getWhoClicked();

        // Double-click collecting to the cursor would pull the result or filler out of the GUI
        if (event.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
            event.setCancelled(true);
            return;
        }

        // Shift-click from player inventory — route into first empty grid slot
        if (event.getClickedInventory() != null && event.getClickedInventory() != forgeInv) {
            if (event.isShiftClick()) {
                event.setCancelled(true);
                ItemStack clicked = event.getCurrentItem();
                if (clicked == null || clicked.getType().isAir()) return;
                for (int slot : GRID_SLOTS) {
                    ItemStack existing = forgeInv.getItem(slot);
                    if (existing == null || existing.getType().isAir()) {
                        forgeInv.setItem(slot, clicked.clone());
                        clicked.setAmount(0);
                        scheduleRefresh(player, forgeInv);
                        return;
                    }
                }
            }
            return;
        }

        int slot = event.getSlot();

        // Cancelling keeps the result off the cursor. Items that addItem cannot fit come back as
        // leftovers and are dropped at the player's feet. The grid is consumed and the result
        // recomputed at once, because this code made the changes itself.
        if (slot == RESULT_SLOT) {
            event.setCancelled(true);
            ItemStack result = forgeInv.getItem(RESULT_SLOT);
            if (result == null || result.getType().isAir()) return;
            Map<Integer, ItemStack> leftover = player.getInventory().addItem(result.clone());
            for (ItemStack drop : leftover.values())
                player.getWorld().dropItemNaturally(player.getLocation(), drop);
            consumeGrid(forgeInv);
            refreshResult(forgeInv);
            return;
        }

        // Arrow and filler slots can never be taken or replaced.
        if (slot == ARROW_SLOT || !isGridSlot(slot)) {
            event.setCancelled(true);
            return;
        }

        // The grid change from an allowed click lands only after this event, so the result is
        // recomputed in a later task.
        scheduleRefresh(player, forgeInv);
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getInventory().getHolder() instanceof Holder)) return;
        // Raw slots below 27 belong to this GUI. A drag that touches any non-grid GUI slot is
        // cancelled whole. Drags that stay in the player inventory still schedule a refresh.
        for (int slot : event.getRawSlots()) {
            if (!isGridSlot(slot) && slot < 27) {
                event.setCancelled(true);
                return;
            }
        }
        scheduleRefresh((Player) event.getWhoClicked(), event.getInventory());
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder() instanceof Holder)) return;
        Player player = (Player) event.getPlayer();
        // Only grid items go back to the player, and each slot is then cleared. The result slot is
        // not returned, because nothing was crafted yet.
        for (int slot : GRID_SLOTS) {
            ItemStack item = event.getInventory().getItem(slot);
            if (item == null || item.getType().isAir()) continue;
            Map<Integer, ItemStack> leftover = player.getInventory().addItem(item.clone());
            for (ItemStack drop : leftover.values())
                player.getWorld().dropItemNaturally(player.getLocation(), drop);
            event.getInventory().setItem(slot, null);
        }
    }

    private void refreshResult(Inventory inv) {
        // A null from the recipe service clears the result slot.
        inv.setItem(RESULT_SLOT, plugin.recipes().tryForgeRecipe(getGrid(inv)));
    }

    private ItemStack[] getGrid(Inventory inv) {
        ItemStack[] grid = new ItemStack[GRID_SLOTS.length];
        for (int i = 0; i < GRID_SLOTS.length; i++) grid[i] = inv.getItem(GRID_SLOTS[i]);
        return grid;
    }

    /**
     * Exactly one item is taken from each occupied slot: a stack of 3 becomes 2, and a stack of 1
     * empties the slot.
     */
    private void consumeGrid(Inventory inv) {
        for (int slot : GRID_SLOTS) {
            ItemStack item = inv.getItem(slot);
            if (item == null || item.getType().isAir()) continue;
            if (item.getAmount() > 1) {
                item.setAmount(item.getAmount() - 1);
                inv.setItem(slot, item);
            } else {
                inv.setItem(slot, null);
            }
        }
    }

    // ── Recipe matching ──────────────────────────────────────────────────────

    private ItemStack matchRecipe(ItemStack[] grid) {
        // With no Nexo service available, nothing matches.
        if (plugin.nexo() == null || !plugin.nexo().isAvailable()) return null;

        List<CustomRecipeDef> all = new ArrayList<>(plugin.cfg().customRecipes());
        all.addAll(plugin.cfg().piratesmcRecipes());

        CustomRecipeDef best = null;
        int bestMinRef = -1;

        for (CustomRecipeDef recipe : all) {
            List<String> shape = recipe.shape();
            // Exactly three rows are required. Short rows are padded with spaces, so "AB" becomes
            // 'A', 'B', ' '.
            if (shape.size() != 3) continue;

            char[] shapeChars = new char[9];
            for (int row = 0; row < 3; row++) {
                String rowStr = shape.get(row);
                for (int col = 0; col < 3; col++) {
                    shapeChars[row * 3 + col] = col < rowStr.length() ? rowStr.charAt(col) : ' ';
                }
            }

            boolean matches = true;
            // Matching is by exact position with no shifting. A space requires an empty cell, and
            // a letter requires an ingredient entry that the item satisfies.
            for (int i = 0; i < 9; i++) {
                char ch = shapeChars[i];
                ItemStack item = grid[i];
                boolean empty = (item == null || item.getType().isAir());

                if (ch == ' ') {
                    if (!empty) { matches = false; break; }
                } else {
                    if (empty) { matches = false; break; }
                    String def = recipe.ingredients().get(ch);
                    if (def == null || !ingredientMatches(item, def)) { matches = false; break; }
                }
            }

            // The highest minimum refinement wins, and the strict comparison means the earlier
            // recipe keeps a tie. Because bestMinRef starts at -1, the first match with refinement
            // 0 is still taken. If recipes needing 0 and 2 both match, the one needing 2 wins.
            if (matches) {
                int minRef = recipeMinRefinement(recipe);
                if (minRef > bestMinRef) {
                    bestMinRef = minRef;
                    best = recipe;
                }
            }
        }

        if (best == null) return null;
        return plugin.nexo().buildItem(best.nexoId());
    }

    private boolean ingredientMatches(ItemStack item, String def) {
        // Format "alloy:<id>[:<min>]". For example, "alloy:x:2" needs a solid_alloy item of
        // variant x with refinement of at least 2. Without the third part, the minimum is 0.
        if (def.startsWith("alloy:")) {
            String[] parts = def.split(":");
            if (parts.length < 2) return false;
            String alloyId = parts[1];
            int minRef = parts.length >= 3 ? Integer.parseInt(parts[2]) : 0;
            if (!Items.isType(item, "solid_alloy")) return false;
            if (!alloyId.equals(Items.variantOf(item))) return false;
            return Items.refinementOf(item) >= minRef;
        }
        if (def.equals("FORGE_FLESH")) return Items.isType(item, "forge_flesh");
        Material mat = materialFromIngredient(def);
        if (mat == null) return false;
        // Plain material ingredients only accept items with no custom type, so plugin items built
        // on that material are rejected.
        return item.getType() == mat && Items.typeOf(item) == null;
    }

    private static Material materialFromIngredient(String def) {
        // If the name does not match as given, it is retried with a "minecraft:" prefix removed
        // (the prefix check ignores case).
        Material material = Material.matchMaterial(def);
        if (material == null && def.toLowerCase().startsWith("minecraft:")) {
            material = Material.matchMaterial(def.substring("minecraft:".length()));
        }
        return material;
    }

    /**
     * Returns the largest minimum refinement among the alloy ingredients, or 0 if there are none.
     * Parts that cannot be parsed are skipped.
     */
    private int recipeMinRefinement(CustomRecipeDef recipe) {
        int max = 0;
        for (String def : recipe.ingredients().values()) {
            if (def.startsWith("alloy:")) {
                String[] parts = def.split(":");
                if (parts.length >= 3) {
                    try { max = Math.max(max, Integer.parseInt(parts[2])); }
                    catch (NumberFormatException ignored) {}
                }
            }
        }
        return max;
    }

    // ── Utilities ────────────────────────────────────────────────────────────

    private void scheduleRefresh(Player player, Inventory inv) {
        // The task runs on the player's entity scheduler. The null retired callback means nothing
        // runs in its place if the player is no longer valid.
        player.getScheduler().run(plugin,
                task -> refreshResult(inv),
                null);
    }

    /**
     * A linear scan over the nine grid slots.
     */
    private static boolean isGridSlot(int slot) {
        for (int s : GRID_SLOTS) if (s == slot) return true;
        return false;
    }

    private static ItemStack makeFiller() {
        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta  meta = pane.getItemMeta();
        // The empty display name keeps the pane from showing a label.
        meta.displayName(Component.empty());
        pane.setItemMeta(meta);
        return pane;
    }

    // ── Holder ───────────────────────────────────────────────────────────────

    private static final class Holder implements InventoryHolder {
        /**
         * Set by openGui right after the inventory is created.
         */
        Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
