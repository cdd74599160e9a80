/*
 * Listens to server events to run a forging mechanic on top of vanilla play. Crafting events let
 * the plugin's recipe registry replace or clear the shown result, and the click and craft events
 * then consume the grid themselves. Anvil clicks, hits on anvil entities and water cauldrons move
 * moulds and molten alloy through placement, hammering, retrieval and cooling. Mob kills roll rare
 * drops, and two per-player cooldown maps share one random source. The prepare events decide what
 * the result slot shows, and the later click or craft events decide what is actually given and
 * consumed.
 */
package com.TalmeVex.forge.listeners;

import com.TalmeVex.forge.ForgePlugin;
import com.TalmeVex.forge.anvil.AnvilSession;
import com.TalmeVex.forge.config.AlloyDef;
import com.TalmeVex.forge.config.CustomRecipeDef;
import com.TalmeVex.forge.items.Items;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/**
 * Main listener: crafting interception, anvil + molten alloy, item protection,
 * and entity death drops (Forge Flesh, Mould and blueprints).
 */
public final class ForgeListeners implements Listener {

    /**
     * Gives access to the recipe registry, anvil sessions, config and item factories used by every
     * handler.
     */
    private final ForgePlugin plugin;
    /**
     * Shared by the hammer failure rolls and all death-drop rolls.
     */
    private final Random rng = new Random();
    /**
     * Maps a player's UUID to the epoch-millisecond time before which no further mould drop can be
     * claimed. A missing entry reads as 0, which means a drop is available now.
     */
    private final Map<UUID, Long> nextMouldDropAt = new HashMap<>();
    /**
     * Same scheme as the mould map, but both blueprint drops read and write this one map.
     */
    private final Map<UUID, Long> nextBlueprintDropAt = new HashMap<>();

    public ForgeListeners(ForgePlugin plugin) { this.plugin = plugin; }

    // ---- Crafting interception --------------------------------------------

    @EventHandler(ignoreCancelled = true)
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        ItemStack[] matrix = event.getInventory().getMatrix();
        // Null means no forge recipe matches the grid, and vanilla's own result is then left to
        // the else branch.
        ItemStack forgeResult = plugin.recipes().tryForgeRecipe(matrix);
        if (forgeResult != null) {
            // Labelled moulds from the plugin's own recipes keep their normal result.
            if (Items.isType(forgeResult, "mould_labelled") && isPluginRecipe(event.getRecipe(), "labelled_mould_")) return;
            // A forge match replaces whatever vanilla computed for the grid, even when vanilla
            // found nothing.
            event.getInventory().setResult(forgeResult);
        } else if (event.getInventory().getResult() != null && hasCustomItem(matrix)) {
            // Custom items (other than the hammer) must not feed vanilla recipes.
            event.getInventory().setResult(null);
        }
    }

    /**
     * True as soon as any slot has a non-null plugin type other than the hammer, so a grid holding
     * only hammers and vanilla items still counts as plain.
     */
    private boolean hasCustomItem(ItemStack[] matrix) {
        for (ItemStack s : matrix) {
            String t = Items.typeOf(s);
            if (t != null && !t.equals("hammer")) return true;
        }
        return false;
    }

    /**
     * A recipe that is null or not Keyed fails the pattern match and returns false. The namespace
     * is compared to the plugin name ignoring case, but the key prefix is case-sensitive.
     */
    private boolean isPluginRecipe(Recipe recipe, String keyPrefix) {
        if (recipe instanceof Keyed keyed && keyed.getKey().getNamespace().equalsIgnoreCase(plugin.getName())) {
            return keyed.getKey().getKey().startsWith(keyPrefix);
        }
        return false;
    }

    // ---- Anvil interaction and cauldron cooling ---------------------------

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        // Only main-hand events pass, so the off-hand copy of the same click cannot place or smack
        // a second time.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Block block = event.getClickedBlock();
        if (block == null) return;
        Player player = event.getPlayer();
        ItemStack hand = event.getItem();

        // Anvil handling
        if (isAnvil(block.getType())) {
            // Sessions are keyed by the anvil block's location, and null means nothing is on this
            // anvil.
            AnvilSession session = plugin.anvil().get(block.getLocation());
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                // A mould can only go on an empty anvil, and its variant must name a configured
                // alloy. Otherwise the event is left alone for vanilla handling.
                if (session == null && Items.isType(hand, "smouldering_mould")) {
                    AlloyDef alloy = plugin.cfg().alloy(Items.variantOf(hand));
                    if (alloy == null) return;
                    // When place returns null the event stays uncancelled and the mould is not
                    // consumed.
                    AnvilSession created = plugin.anvil().place(block.getLocation(), alloy);
                    if (created != null) {
                        event.setCancelled(true);
                        consumeOne(player, event.getHand(), "smouldering_mould");
                        player.sendActionBar(net.kyori.adventure.text.Component
                                .text("Mould placed on anvil."));
                    }
                    return;
                }

                // Unlike the mould branch, this cancels before placing, so a refused placement
                // still blocks vanilla anvil handling while the player keeps the item. The item's
                // refinement is carried into the new session.
                if (session == null && Items.isType(hand, "molten_alloy")) {
                    AlloyDef alloy = plugin.cfg().alloy(Items.variantOf(hand));
                    if (alloy == null) return;
                    event.setCancelled(true);
                    AnvilSession created = plugin.anvil().placeMolten(
                            block.getLocation(), alloy, Items.refinementOf(hand));
                    if (created != null) {
                        consumeOne(player, event.getHand(), "molten_alloy");
                        player.sendActionBar(net.kyori.adventure.text.Component
                                .text("Molten alloy placed on anvil."));
                    }
                    return;
                }

                // Take the item back with an empty hand
                if (session != null && (hand == null || hand.getType().isAir())) {
                    // Ends the session and hands back whatever it held. giveItem drops anything
                    // that does not fit at the player's feet.
                    ItemStack yielded = plugin.anvil().removeAndYield(session);
                    giveItem(player, yielded);
                    event.setCancelled(true);
                    return;
                }
                if (session != null) {
                    // Clicking with something else on a session: swallow to avoid
                    // vanilla anvil GUI opening.
                    event.setCancelled(true);
                }
            } else if (event.getAction() == Action.LEFT_CLICK_BLOCK
                    && session != null && Items.isType(hand, "hammer")) {
                // Only a left click with the hammer on an occupied anvil strikes. Other left
                // clicks reach vanilla untouched.
                smack(player, session);
                event.setCancelled(true);
            }
        }

        // Cauldron cooling (molten -> solid)
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK
                && block.getType() == Material.WATER_CAULDRON
                && Items.isType(hand, "molten_alloy")) {
            // Cancelled before the alloy lookup, so molten alloy with an unknown variant still
            // cannot use the cauldron in the vanilla way.
            event.setCancelled(true);
            AlloyDef alloy = plugin.cfg().alloy(Items.variantOf(hand));
            if (alloy == null) return;
            int refinement = Items.refinementOf(hand);
            // The solid item is built from the held stack's variant and refinement before that
            // stack is reduced.
            ItemStack solid = plugin.items().solidAlloy(alloy, refinement);
            consumeOne(player, event.getHand(), "molten_alloy");
            // Decrement water level.
            org.bukkit.block.data.Levelled lvl =
                    (org.bukkit.block.data.Levelled) block.getBlockData();
            // Example: at level 3 the cauldron drops to level 2 and keeps its water. At level 1
            // the new level is 0, and the block becomes an empty cauldron.
            int newLvl = lvl.getLevel() - 1;
            if (newLvl <= 0) block.setType(Material.CAULDRON);
            else { lvl.setLevel(newLvl); block.setBlockData(lvl); }
            // Adding 0.5 moves the effect from the block's corner to its centre.
            block.getWorld().playSound(block.getLocation().add(0.5, 0.5, 0.5),
                    Sound.BLOCK_FIRE_EXTINGUISH, 1f, 1f);
            block.getWorld().spawnParticle(Particle.CLOUD,
                    block.getLocation().add(0.5, 1.1, 0.5), 12, 0.2, 0.05, 0.2, 0.02);
            // The cooled item is handed over only after one water level has been spent.
            giveItem(player, solid);
            return;
        }

    }

    // ---- Entity-on-anvil interaction (display + hitbox) -------------------

    @EventHandler(ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        // The clicked entity is looked up by UUID among the session displays and hitboxes. An
        // empty hand or the hammer takes the item back. Any other held item leaves the event
        // uncancelled.
        if (event.getHand() != EquipmentSlot.HAND) return;
        AnvilSession session = plugin.anvil().getByEntity(event.getRightClicked().getUniqueId());
        if (session == null) return;
        Player player = event.getPlayer();
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand == null || hand.getType().isAir() || Items.isType(hand, "hammer")) {
            ItemStack yielded = plugin.anvil().removeAndYield(session);
            giveItem(player, yielded);
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // All damage to a session entity is cancelled whatever the damager is, so only a player
        // hitting with the hammer changes the session.
        AnvilSession session = plugin.anvil().getByEntity(event.getEntity().getUniqueId());
        if (session == null) return;
        event.setCancelled(true);
        if (event.getDamager() instanceof Player player) {
            ItemStack hand = player.getInventory().getItemInMainHand();
            if (Items.isType(hand, "hammer")) smack(player, session);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // Prevent block-breaking with our custom hammer.
        ItemStack hand = event.getPlayer().getInventory().getItemInMainHand();
        // Breaking blocks with the hammer is blocked outright.
        if (Items.isType(hand, "hammer")) event.setCancelled(true);

        // Drop any session sitting on this anvil if the anvil was broken.
        AnvilSession s = plugin.anvil().get(event.getBlock().getLocation());
        if (s != null) {
            // The session's item is dropped at the broken anvil instead of going to a player.
            ItemStack yield = plugin.anvil().removeAndYield(s);
            event.getBlock().getWorld().dropItemNaturally(
                    event.getBlock().getLocation(), yield);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        // Only clicks on the result slot of an inventory whose top is a crafting grid go on.
        if (event.getSlotType() != InventoryType.SlotType.RESULT) return;
        if (!(event.getView().getTopInventory() instanceof CraftingInventory inventory)) return;

        // This tests the grid for a labelled mould on its own terms, whatever recipe vanilla
        // matched, and null means the grid is not one.
        ItemStack forgeResult = plugin.recipes().tryLabelledMould(inventory.getMatrix());
        if (forgeResult == null) return;
        // CraftItemEvent is itself an InventoryClickEvent, so crafts from the plugin's own
        // labelled-mould recipes also reach this handler and are returned here so vanilla crafts
        // them.
        if (event instanceof CraftItemEvent craftEvent
                && isPluginRecipe(craftEvent.getRecipe(), "labelled_mould_")) return;

        // Vanilla crafting is cancelled and done by hand, and afterwards the clicked slot and the
        // result are cleared whether or not the craft went through.
        event.setCancelled(true);
        if (event.getWhoClicked() instanceof Player player) {
            completeLabelledMouldCraft(inventory, player, forgeResult, event.isShiftClick());
        }
        event.setCurrentItem(null);
        inventory.setResult(null);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCraftItem(CraftItemEvent event) {
        ItemStack[] matrix = event.getInventory().getMatrix();
        ItemStack forgeResult = plugin.recipes().tryForgeRecipe(matrix);
        if (forgeResult == null) return;

        // Labelled moulds from the plugin's own recipes are crafted normally.
        if (Items.isType(forgeResult, "mould_labelled") && isPluginRecipe(event.getRecipe(), "labelled_mould_")) return;

        // Every other forge result is crafted here, so vanilla never consumes the grid itself.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // This is how many whole crafts the grid can supply, and 0 clears the result and stops.
        int maxCrafts = plugin.recipes().maxForgeCrafts(matrix);
        if (maxCrafts <= 0) {
            event.getInventory().setResult(null);
            return;
        }

        if (event.isShiftClick()) {
            if (Items.isType(forgeResult, "mould_labelled")) {
                completeLabelledMouldCraft(event.getInventory(), player, forgeResult, true);
                return;
            }
            // Example: the grid allows 10 crafts and the inventory fits 4 results, so 4 crafts are
            // made at once.
            int fit = maxInventoryFit(player, forgeResult);
            int crafts = Math.min(maxCrafts, fit);
            if (crafts <= 0) return;
            // Null means some occupied slot holds fewer items than the craft count.
            ItemStack[] consumed = consumedMatrix(event.getInventory().getMatrix(), crafts);
            if (consumed == null) {
                event.getInventory().setResult(null);
                return;
            }
            ItemStack toGive = forgeResult.clone();
            // Example: 4 crafts of a 2-item result gives a stack of 8.
            toGive.setAmount(crafts * forgeResult.getAmount());
            event.getInventory().setResult(null);
            // The grid is set now and again on the player's scheduler after this event, followed
            // by an inventory update, so the grid and result stay as written here on both server
            // and client.
            event.getInventory().setMatrix(consumed);
            giveItem(player, toGive);
            player.getScheduler().run(plugin, task -> {
                event.getInventory().setResult(null);
                event.getInventory().setMatrix(consumed);
                player.updateInventory();
            }, null);
            return;
        }

        if (Items.isType(forgeResult, "mould_labelled")) {
            completeLabelledMouldCraft(event.getInventory(), player, forgeResult, false);
            return;
        }

        // Normal click: put exactly one result on the cursor, then consume one craft.
        ItemStack cursor = player.getItemOnCursor();
        int resultAmount = forgeResult.getAmount();
        // An empty cursor takes a full copy of the result. A similar cursor with room grows by one
        // result. Any other cursor leaves the grid unconsumed and the craft cancelled.
        if (cursor == null || cursor.getType().isAir()) {
            player.setItemOnCursor(forgeResult.clone());
        } else if (cursor.isSimilar(forgeResult) && cursor.getAmount() + resultAmount <= cursor.getMaxStackSize()) {
            cursor.setAmount(cursor.getAmount() + resultAmount);
            player.setItemOnCursor(cursor);
        } else {
            return;
        }

        if (!hasEnoughCraftingIngredients(event.getInventory().getMatrix(), 1)) {
            event.getInventory().setResult(null);
            return;
        }
        // Takes one item from every occupied slot and clears the result.
        consumeCrafts(event.getInventory().getMatrix(), event, 1);
    }

    /**
     * Called by the click and craft handlers. It consumes exactly one craft, even on a shift
     * click.
     */
    private void completeLabelledMouldCraft(CraftingInventory inventory, Player player,
                                            ItemStack forgeResult, boolean shiftClick) {
        ItemStack[] matrix = inventory.getMatrix();
        // Needs at least one labelled-mould craft in the grid and room on the cursor or in the
        // inventory for the result.
        if (plugin.recipes().maxLabelledMouldCrafts(matrix) <= 0 || !fitsCursorOrInventory(player, forgeResult)) {
            inventory.setResult(null);
            return;
        }
        ItemStack[] consumed = consumedMatrix(matrix, 1);
        if (consumed == null) {
            inventory.setResult(null);
            return;
        }

        ItemStack cursor = player.getItemOnCursor();
        if (shiftClick) {
            // On a shift click the result goes into the inventory. A non-empty leftover map
            // returns before the grid is changed.
            Map<Integer, ItemStack> leftover = player.getInventory().addItem(forgeResult.clone());
            if (!leftover.isEmpty()) return;
        } else if (cursor == null || cursor.getType().isAir()) {
            player.setItemOnCursor(forgeResult.clone());
        } else if (cursor.isSimilar(forgeResult) && cursor.getAmount() + forgeResult.getAmount() <= cursor.getMaxStackSize()) {
            cursor.setAmount(cursor.getAmount() + forgeResult.getAmount());
            player.setItemOnCursor(cursor);
        } else {
            return;
        }

        // The grid is written now and again after the event, the same way as a shift-clicked forge
        // craft.
        inventory.setResult(null);
        inventory.setMatrix(consumed);
        player.getScheduler().run(plugin, task -> {
            inventory.setResult(null);
            inventory.setMatrix(consumed);
            player.updateInventory();
        }, null);
    }

    @EventHandler
    public void onItemDamage(PlayerItemDamageEvent event) {
        // The hammer never loses durability.
        if (Items.isType(event.getItem(), "hammer")) event.setCancelled(true);
    }

    // ---- Smacking -----------------------------------------------------

    private void smack(Player player, AnvilSession session) {
        AlloyDef alloy = session.alloy;
        Location loc = session.anvilLoc.clone().add(0.5, 1.1, 0.5);
        // A session already at maximum refinement is never rolled, so it cannot burn.
        if (session.atMaxRefine()) {
            player.sendActionBar(net.kyori.adventure.text.Component
                    .text("This alloy is at maximum refinement."));
            return;
        }
        // Failure is rolled for the toughness the smack would reach. Example: toughness 2 rolls
        // for 3.
        int next = session.toughness + 1;
        if (alloy.rollFailure(next, rng)) {
            // On failure the session is burnt and ends, and its slag goes to the player.
            ItemStack slag = plugin.anvil().burnAndYield(session);
            loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1f, 0.6f);
            loc.getWorld().playSound(loc, Sound.ENTITY_BLAZE_HURT, 1f, 0.6f);
            loc.getWorld().spawnParticle(Particle.LARGE_SMOKE, loc, 20, 0.3, 0.3, 0.3, 0.05);
            giveItem(player, slag);
            player.sendActionBar(net.kyori.adventure.text.Component
                    .text("The alloy collapsed into burnt slag!"));
            return;
        }
        session.toughness = next;
        // The alloy turns molten once toughness reaches smacksToForm and never turns back.
        // Example: with smacksToForm 5, the fifth successful smack makes it molten.
        if (!session.molten && session.toughness >= alloy.smacksToForm) session.molten = true;
        // Refreshed after toughness and molten are updated, so the display shows the new state.
        plugin.anvil().refreshVisual(session);
        loc.getWorld().playSound(loc, Sound.BLOCK_ANVIL_LAND, 0.6f, 1.6f);
        loc.getWorld().spawnParticle(Particle.CRIT, loc, 6, 0.15, 0.05, 0.15, 0.0);
        if (session.molten) {
            loc.getWorld().spawnParticle(Particle.LAVA, loc, 2, 0.1, 0.05, 0.1, 0.0);
        }
        // The action bar shows progress as toughness over maxRefineSmacks.
        player.sendActionBar(net.kyori.adventure.text.Component
                .text((session.molten ? "Molten " + alloy.id : "Forging\u2026")
                        + "  toughness: " + session.toughness + "/" + alloy.maxRefineSmacks));
    }

    // ---- Helpers ------------------------------------------------------

    private static boolean isAnvil(Material m) {
        // All three damage stages of an anvil count as an anvil.
        return m == Material.ANVIL || m == Material.CHIPPED_ANVIL || m == Material.DAMAGED_ANVIL;
    }

    /**
     * Takes one item from the hand the event used. The type check is repeated, so a stack that is
     * no longer the expected plugin item is left alone, and stacks without meta are skipped.
     */
    private static void consumeOne(Player player, EquipmentSlot slot, String expectedType) {
        ItemStack hand = slot == EquipmentSlot.OFF_HAND
                ? player.getInventory().getItemInOffHand()
                : player.getInventory().getItemInMainHand();
        if (hand == null || !hand.hasItemMeta() || !Items.isType(hand, expectedType)) return;
        if (hand.getAmount() > 1) hand.setAmount(hand.getAmount() - 1);
        else if (slot == EquipmentSlot.OFF_HAND) player.getInventory().setItemInOffHand(null);
        else player.getInventory().setItemInMainHand(null);
        player.updateInventory();
    }

    private static void giveItem(Player player, ItemStack stack) {
        // addItem returns whatever did not fit, and each such stack is dropped at the player's
        // feet.
        var leftover = player.getInventory().addItem(stack);
        for (ItemStack s : leftover.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), s);
        }
    }

    /**
     * Edits the grid's stacks in place and writes the array back. Example: with crafts 1, a slot
     * holding 1 becomes empty and a slot holding 3 keeps 2.
     */
    private static void consumeCrafts(ItemStack[] matrix, CraftItemEvent event, int crafts) {
        if (!hasEnoughCraftingIngredients(matrix, crafts)) {
            event.getInventory().setResult(null);
            return;
        }
        for (int i = 0; i < matrix.length; i++) {
            ItemStack item = matrix[i];
            if (item == null || item.getType().isAir()) continue;
            int remaining = item.getAmount() - crafts;
            if (remaining > 0) {
                item.setAmount(remaining);
                matrix[i] = item;
            } else {
                matrix[i] = null;
            }
        }
        event.getInventory().setMatrix(matrix);
        event.getInventory().setResult(null);
        // Because the method is static, the plugin is looked up by class. onCraftItem calls this
        // only after its clicker has matched as a Player, which the cast relies on.
        event.getWhoClicked().getScheduler().run(ForgePlugin.getPlugin(ForgePlugin.class),
                task -> ((Player) event.getWhoClicked()).updateInventory(), null);
    }

    /**
     * Every occupied slot must hold at least crafts items. An all-empty grid passes for any
     * positive count, and a count of 0 or less always fails.
     */
    private static boolean hasEnoughCraftingIngredients(ItemStack[] matrix, int crafts) {
        if (crafts <= 0) return false;
        for (ItemStack item : matrix) {
            if (item == null || item.getType().isAir()) continue;
            if (item.getAmount() < crafts) return false;
        }
        return true;
    }

    /**
     * Returns a new array of clones and leaves the input grid unchanged. Example: with crafts 2, a
     * slot of 5 becomes 3 and a slot of 2 becomes empty.
     */
    private static ItemStack[] consumedMatrix(ItemStack[] matrix, int crafts) {
        if (!hasEnoughCraftingIngredients(matrix, crafts)) return null;
        ItemStack[] out = new ItemStack[matrix.length];
        for (int i = 0; i < matrix.length; i++) {
            ItemStack item = matrix[i];
            if (item == null || item.getType().isAir()) continue;
            int remaining = item.getAmount() - crafts;
            if (remaining > 0) {
                ItemStack clone = item.clone();
                clone.setAmount(remaining);
                out[i] = clone;
            }
        }
        return out;
    }

    /**
     * An empty cursor always fits. A filled cursor fits if it stacks with the result and has room;
     * otherwise the inventory must take at least one full result.
     */
    private static boolean fitsCursorOrInventory(Player player, ItemStack result) {
        ItemStack cursor = player.getItemOnCursor();
        if (cursor != null && !cursor.getType().isAir()) {
            if (cursor.isSimilar(result) && cursor.getAmount() + result.getAmount() <= cursor.getMaxStackSize()) {
                return true;
            }
            return maxInventoryFit(player, result) > 0;
        }
        return true;
    }

    /**
     * Counts how many whole results the storage slots can take. Example: two empty slots with max
     * stack 64 plus a similar stack at 60/64, for a result amount of 4, gives (64 + 64 + 4) / 4 =
     * 33. Math.max keeps a zero result amount from dividing by zero.
     */
    private static int maxInventoryFit(Player player, ItemStack result) {
        int resultAmount = Math.max(1, result.getAmount());
        int fitItems = 0;
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (item == null || item.getType().isAir()) {
                fitItems += result.getMaxStackSize();
            } else if (item.isSimilar(result)) {
                fitItems += Math.max(0, item.getMaxStackSize() - item.getAmount());
            }
        }
        return fitItems / resultAmount;
    }

    // ---- Entity death (Forge Flesh, Mould and blueprints) -----------------

    @EventHandler
    public void onEntityDeath(org.bukkit.event.entity.EntityDeathEvent event) {
        // Player deaths give nothing, and the damage source's causing entity must be a player.
        if (event.getEntity() instanceof Player) return;
        if (!(event.getDamageSource().getCausingEntity() instanceof Player killer)) return;

        LivingEntity entity = event.getEntity();
        World world = entity.getWorld();
        Location location = entity.getLocation();

        // 0.5% chance to drop Forge Flesh
        if (rng.nextDouble() < 0.005) {
            ItemStack forgeFlesh = plugin.items().forgeFlesh();
            world.dropItemNaturally(location, forgeFlesh);
            
            for (Player player : world.getPlayers()) {
                // 10000 is 100 squared, so players within 100 blocks of the death are told.
                if (player.getLocation().distanceSquared(location) < 10000) { // 100 blocks
                    String entityName = entity.getType().name().toLowerCase();
                    player.sendMessage("§e§l[Forge] §eA mysterious Forge Flesh has appeared where the " + entityName.replace("_", " ") + " fell!");
                }
            }
        }

        // The roll comes first, so a failed 5% roll never starts the cooldown, thanks to &&
        // short-circuiting.
        if (rng.nextDouble() < 0.05 && claimRareDrop(killer, nextMouldDropAt)) {
            ItemStack mould = plugin.items().mouldBase();
            world.dropItemNaturally(location, mould);

            for (Player player : world.getPlayers()) {
                if (player.getLocation().distanceSquared(location) < 10000) {
                    String entityName = entity.getType().name().toLowerCase();
                    player.sendMessage("§e§l[Forge] §eA strange Mould has appeared where the " + entityName.replace("_", " ") + " fell!");
                }
            }
        }

        // The cooldown is only checked here. The blueprint roll runs only while the cooldown is
        // clear, and the cooldown is claimed only when a recipe is chosen.
        CustomRecipeDef blueprintRecipe = canClaimRareDrop(killer, nextBlueprintDropAt)
                ? rollBlueprint()
                : null;
        if (blueprintRecipe != null) {
            claimRareDrop(killer, nextBlueprintDropAt);
            ItemStack blueprint = plugin.items().blueprint(blueprintRecipe);
            world.dropItemNaturally(location, blueprint);
            
            for (Player player : world.getPlayers()) {
                if (player.getLocation().distanceSquared(location) < 10000) {
                    player.sendMessage("§9§l[Forge] §9A " + blueprintRecipe.id().replace("_", " ") + " blueprint dropped!");
                }
            }
        }

        // 0.5% chance to drop a Mould & Hammer blueprint (shares the blueprint cooldown)
        if (canClaimRareDrop(killer, nextBlueprintDropAt) && rng.nextDouble() < 0.005) {
            // Because this map may have just been claimed above, one kill cannot give both
            // blueprint kinds.
            claimRareDrop(killer, nextBlueprintDropAt);
            ItemStack mouldBlueprint = plugin.items().blueprintMould();
            world.dropItemNaturally(location, mouldBlueprint);
            
            for (Player player : world.getPlayers()) {
                if (player.getLocation().distanceSquared(location) < 10000) {
                    player.sendMessage("§9§l[Forge] §9A Mould & Hammer blueprint dropped!");
                }
            }
        }
    }

    /**
     * True once the current time reaches the stored expiry, and a player with no entry is always
     * eligible.
     */
    private boolean canClaimRareDrop(Player player, Map<UUID, Long> cooldowns) {
        return System.currentTimeMillis() >= cooldowns.getOrDefault(player.getUniqueId(), 0L);
    }

    /**
     * Returns false and changes nothing while the cooldown runs. Otherwise it sets the expiry to
     * now plus the configured seconds converted to milliseconds.
     */
    private boolean claimRareDrop(Player player, Map<UUID, Long> cooldowns) {
        if (!canClaimRareDrop(player, cooldowns)) return false;
        long cooldownMillis = plugin.cfg().rareDropCooldownSeconds() * 1000L;
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis() + cooldownMillis);
        return true;
    }

    /**
     * There are two stages: a global drop chance, then a pick weighted by blueprintWeight.
     * Example: weights 0.2, 0.05 and 0.01 total 0.26. A roll of 0.22 leaves 0.02 after the first
     * recipe and goes below zero at the second, so the second is picked.
     */
    private CustomRecipeDef rollBlueprint() {
        if (rng.nextDouble() >= plugin.cfg().blueprintDefaultDropChance()) return null;
        List<CustomRecipeDef> recipes = blueprintRecipesByCraftType();
        double totalWeight = 0;
        for (CustomRecipeDef recipe : recipes) totalWeight += blueprintWeight(recipe);
        if (totalWeight <= 0) return null;
        double roll = rng.nextDouble() * totalWeight;
        for (CustomRecipeDef recipe : recipes) {
            roll -= blueprintWeight(recipe);
            if (roll <= 0) return recipe;
        }
        // Reached only when the list is empty or rounding leaves a tiny positive remainder.
        return null;
    }

    /**
     * Merges both config recipe lists and keeps only the first recipe for each lowercased
     * blueprint id. LinkedHashMap keeps that first-seen order, so a given roll always picks the
     * same recipe.
     */
    private List<CustomRecipeDef> blueprintRecipesByCraftType() {
        Map<String, CustomRecipeDef> grouped = new LinkedHashMap<>();
        List<CustomRecipeDef> recipes = new ArrayList<>(plugin.cfg().customRecipes());
        recipes.addAll(plugin.cfg().piratesmcRecipes());
        for (CustomRecipeDef recipe : recipes) {
            grouped.putIfAbsent(Items.blueprintRecipeId(recipe.id()).toLowerCase(), recipe);
        }
        return new ArrayList<>(grouped.values());
    }

    /**
     * The weight is the smallest positive blueprint drop chance among the recipe's "alloy:"
     * ingredients. The prefix match ignores case, and the alloy id is the text after the first
     * colon. Recipes without such an ingredient weigh 0.01.
     */
    private double blueprintWeight(CustomRecipeDef recipe) {
        double weight = 0;
        for (String ingredient : recipe.ingredients().values()) {
            if (!ingredient.toLowerCase().startsWith("alloy:")) continue;
            String[] parts = ingredient.split(":");
            AlloyDef alloy = parts.length >= 2 ? plugin.cfg().alloy(parts[1]) : null;
            if (alloy != null && alloy.blueprintDropChance > 0) {
                weight = weight <= 0 ? alloy.blueprintDropChance : Math.min(weight, alloy.blueprintDropChance);
            }
        }
        return weight > 0 ? weight : 0.01;
    }

    @EventHandler
    public void onAtEntity(PlayerInteractAtEntityEvent event) {
        // This event fires for ArmorStands when they're right-clicked.
    }

    // ---- PiratesMC + custom Recipe Validation (Refinement Enforcement) -----

    /**
     * Additional validation for PiratesMC and custom recipes to ensure alloy
     * inputs meet their minimum refinement requirements.
     */
    @EventHandler
    public void onPrepareItemCraft(PrepareItemCraftEvent event) {
        // Unlike onPrepareCraft, this handler also runs for events that are already cancelled.
        Recipe recipe = event.getRecipe();
        if (!(recipe instanceof Keyed keyed)) return;
        String namespace = keyed.getKey().getNamespace();
        if (!namespace.equalsIgnoreCase(plugin.getName())) return;
        
        String key = keyed.getKey().getKey();
        // Only the plugin's own recipes whose keys start with one of these two prefixes are
        // checked.
        if (!key.startsWith("piratesmc_") && !key.startsWith("custom_")) return;

        // Validate all recipes starting with piratesmc_ or custom_ and block
        // output if it requires refined alloys that aren't met.
        validateRecipeRequirements(event, keyed);
    }

    private void validateRecipeRequirements(PrepareItemCraftEvent event, Keyed keyed) {
        // Maps shape characters to minimum refinement, and a null or empty map means nothing to
        // enforce.
        Map<Character, Integer> requirements = plugin.recipes().getRecipeRefinementRequirements(keyed.getKey());
        if (requirements == null || requirements.isEmpty()) return;

        ItemStack[] matrix = event.getInventory().getMatrix();
        
        boolean allRequirementsMet = true;
        int maxRefinement = 0;
        boolean hasAlloyInput = false;
        // Grid index i maps to shape row i / 3 and column i % 3. Example: index 5 is row 1, column
        // 2. A row or column beyond the shape gives no requirement.
        String[] shape = ((org.bukkit.inventory.ShapedRecipe) keyed).getShape();
        for (int i = 0; i < matrix.length; i++) {
            ItemStack item = matrix[i];
            // Stacks without meta cannot be plugin alloys and are skipped.
            if (item == null || !item.hasItemMeta()) continue;
            String itemType = Items.typeOf(item);
            if (itemType != null && (itemType.equals("solid_alloy") || itemType.equals("molten_alloy"))) {
                int refinement = Items.refinementOf(item);
                if (refinement > maxRefinement) maxRefinement = refinement;
                hasAlloyInput = true;
                // Each alloy must meet the requirement of its own slot in the shape
                String row = i / 3 < shape.length ? shape[i / 3] : "";
                Integer required = i % 3 < row.length() ? requirements.get(row.charAt(i % 3)) : null;
                if (required != null && refinement < required) allRequirementsMet = false;
            }
        }

        // The output is blocked when an alloy sits below its own slot's requirement, or when the
        // highest alloy refinement is below the lowest requirement. Example: with requirements A=2
        // and B=3, an alloy of refinement 1 in an A slot blocks. A grid with no alloy input is
        // never blocked.
        if (hasAlloyInput && !requirements.isEmpty()) {
            int minRequiredOverall = requirements.values().stream().min(Integer::compare).orElse(0);
            if (!allRequirementsMet || maxRefinement < minRequiredOverall) {
                event.getInventory().setResult(null);
            }
        }
    }

    /**
     * Smelting a labelled mould yields a smouldering mould for the alloy
     * named on its label.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFurnaceSmelt(org.bukkit.event.inventory.FurnaceSmeltEvent event) {
        // Only a labelled mould whose variant names a configured alloy has its result replaced
        // with that alloy's smouldering mould. Anything else keeps the furnace's normal result.
        ItemStack source = event.getSource();
        if (!Items.isType(source, "mould_labelled")) return;
        String variant = Items.variantOf(source);
        if (variant == null) return;
        AlloyDef alloy = plugin.cfg().alloy(variant);
        if (alloy == null) return;
        event.setResult(plugin.items().smoulderingMould(alloy));
    }
}
