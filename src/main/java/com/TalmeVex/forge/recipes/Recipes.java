/*
 * Builds and registers the forge's server recipes, and separately matches 3x3 crafting grids
 * against the configured recipes. registerAll first removes every recipe under the plugin's
 * namespace and clears the refinement map, then adds the hammer and mould-base shaped recipes, a
 * labelled-mould recipe and smelt recipes per alloy, and shaped recipes for the two configured
 * lists. Configured ingredients share one string syntax: "alloy:id" or "alloy:id:min",
 * "FORGE_FLESH", a nexo: or nexo_id: prefix, a forge_item: or item: prefix, or a material name. A
 * server recipe only carries the refinement-0 alloy item, so each minimum refinement is kept per
 * recipe key in recipeRefinementRequirements. The try and max methods re-check a grid directly
 * against config and prefer the labelled mould, then the matching configured recipe with the
 * highest minimum refinement.
 */
package com.TalmeVex.forge.recipes;

import com.TalmeVex.forge.ForgePlugin;
import com.TalmeVex.forge.Keys;
import com.TalmeVex.forge.config.AlloyDef;
import com.TalmeVex.forge.config.CustomItemDef;
import com.TalmeVex.forge.config.CustomRecipeDef;
import com.TalmeVex.forge.config.ForgeConfig;
import com.TalmeVex.forge.items.Items;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class Recipes {

    private final ForgePlugin plugin;
    /**
     * Recipe key to (shape character to minimum alloy refinement), filled only for configured
     * recipes that use at least one alloy ingredient and emptied on every registerAll.
     */
    private final Map<NamespacedKey, Map<Character, Integer>> recipeRefinementRequirements = new HashMap<>();
    
    /**
     * Returns null for keys that never had an alloy ingredient, since HashMap.get yields null for
     * absent keys.
     */
    public Map<Character, Integer> getRecipeRefinementRequirements(NamespacedKey recipeKey) {
        return recipeRefinementRequirements.get(recipeKey);
    }

    public Recipes(ForgePlugin plugin) { this.plugin = plugin; }

    /**
     * Order matters: old plugin recipes are removed before any key is re-added, so a reload
     * re-registers the same keys without clashing with the previous set.
     */
    public void registerAll() {
        unregisterPluginRecipes();
        recipeRefinementRequirements.clear();
        registerHammerRecipe();
        registerMouldBaseRecipe();
        registerLabelledMouldRecipes();
        registerSmeltRecipes();
        registerCustomRecipes();
        registerPiratesMcRecipes();
    }

    private void registerHammerRecipe() {
        ForgeConfig cfg = plugin.cfg();
        NamespacedKey key = new NamespacedKey(plugin, "hammer");
        ItemStack result = plugin.items().hammer();
        result.setAmount(cfg.hammerAmount());
        ShapedRecipe recipe = new ShapedRecipe(key, result);
        List<String> shape = cfg.hammerShape();
        // The shape must be set before setIngredient, because Bukkit's ShapedRecipe rejects an
        // ingredient symbol that does not appear in the shape.
        recipe.shape(shape.toArray(new String[0]));
        // Each config character maps to a plain Material, so any item of that material fills the
        // slot.
        cfg.hammerIngredients().forEach((ch, mat) -> recipe.setIngredient(ch, mat));
        Bukkit.addRecipe(recipe);
    }

    private void registerMouldBaseRecipe() {
        ForgeConfig cfg = plugin.cfg();
        NamespacedKey key = new NamespacedKey(plugin, "mould_base");
        ItemStack result = plugin.items().mouldBase();
        result.setAmount(cfg.mouldAmount());
        ShapedRecipe recipe = new ShapedRecipe(key, result);
        List<String> shape = cfg.mouldShape();
        recipe.shape(shape.toArray(new String[0]));
        cfg.mouldIngredients().forEach((ch, mat) -> recipe.setIngredient(ch, mat));
        Bukkit.addRecipe(recipe);
    }

    /**
     * Adds one shapeless recipe per alloy, keyed "labelled_mould_<alloy id>", that turns a mould
     * base plus the alloy's two metals into that alloy's labelled mould.
     */
    private void registerLabelledMouldRecipes() {
        ForgeConfig cfg = plugin.cfg();
        for (var alloy : cfg.allAlloys()) {
            NamespacedKey key = new NamespacedKey(plugin, "labelled_mould_" + alloy.id);
            ShapelessRecipe recipe = new ShapelessRecipe(key, plugin.items().labelledMould(alloy));
            ItemStack mould = plugin.items().mouldBase();
            // A copy with the same meta but type CLAY_BALL, so ExactChoice accepts a mould base of
            // either item type.
            ItemStack legacyMould = mould.clone();
            legacyMould.setType(Material.CLAY_BALL);
            recipe.addIngredient(new RecipeChoice.ExactChoice(mould, legacyMould));
            // Metals are matched by Material only here, while tryLabelledMould additionally
            // requires each metal to be refined.
            recipe.addIngredient(new RecipeChoice.MaterialChoice(alloy.firstMetal));
            recipe.addIngredient(new RecipeChoice.MaterialChoice(alloy.secondMetal));
            Bukkit.addRecipe(recipe);
        }
    }
    
    /**
     * Turns each configured custom recipe into a shaped recipe keyed "custom_<id>", recording
     * alloy refinement minimums on the way.
     */
    private void registerCustomRecipes() {
        ForgeConfig cfg = plugin.cfg();
        
        // Check if custom recipes are configured
        if (cfg.customRecipes().isEmpty()) {
            return;
        }
        
        // Process each custom recipe
        for (CustomRecipeDef recipe : cfg.customRecipes()) {
            List<String> shape = recipe.shape();
            
            // Validate shape (must have exactly 3 rows)
            if (shape.size() != 3) {
                // A shape without exactly three rows is skipped without a log message.
                continue;
            }
            
            // Every non-space shape character needs an ingredient entry, otherwise the recipe is
            // logged and skipped.
            if (!hasAllShapeIngredients(recipe)) {
                plugin.getLogger().warning("Skipping custom recipe with missing ingredient keys: " + recipe.id());
                continue;
            }
            
            // Create recipe
            NamespacedKey key = new NamespacedKey(plugin, "custom_" + recipe.id());
            ItemStack result = createRecipeResult(recipe);
            if (result == null) {
                plugin.getLogger().warning("Could not create result item for custom recipe: " + recipe.id());
                continue;
            }

            ShapedRecipe shapedRecipe = new ShapedRecipe(key, result);
            shapedRecipe.shape(shape.toArray(new String[0]));
            
            // Set ingredients
            Map<Character, Integer> refinementRequirements = new HashMap<>();
            boolean validIngredients = true;
            for (var entry : recipe.ingredients().entrySet()) {
                char keyChar = entry.getKey();
                String ingredientDef = entry.getValue();
                
                RecipeChoice ingredientChoice = null;
                
                if (ingredientDef.startsWith("alloy:")) {
                    // Handle alloy syntax: "alloy:bronze" or "alloy:bronze:3" (min refinement 3)
                    String[] parts = ingredientDef.split(":");
                    if (parts.length >= 2) {
                        String alloyId = parts[1];
                        AlloyDef alloyDef = cfg.alloy(alloyId);
                        // An unknown alloy id leaves ingredientChoice null, which marks the recipe
                        // invalid below.
                        if (alloyDef != null) {
                            // Check if refinement requirement is specified
                            int minRefinement = 0;
                            if (parts.length >= 3) {
                                minRefinement = Integer.parseInt(parts[2]);
                            }
                            refinementRequirements.put(keyChar, minRefinement);
                            
                            // Base alloy item; the minimum refinement is stored separately per recipe key.
                            ItemStack alloyItem = plugin.items().solidAlloy(alloyDef, 0);
                            if (alloyItem != null) {
                                ingredientChoice = new RecipeChoice.ExactChoice(alloyItem);
                            }
                        }
                    }
                } else if (ingredientDef.equals("FORGE_FLESH")) {
                    // Handle Forge Flesh item
                    ingredientChoice = new RecipeChoice.ExactChoice(plugin.items().forgeFlesh());
                } else if (isNexoIngredient(ingredientDef)) {
                    ItemStack nexoItem = plugin.nexo().buildItem(nexoIdFromIngredient(ingredientDef));
                    if (nexoItem != null) {
                        ingredientChoice = new RecipeChoice.ExactChoice(nexoItem);
                    }
                } else if (isForgeItemIngredient(ingredientDef)) {
                    ItemStack forgeItem = createCustomItem(forgeItemIdFromIngredient(ingredientDef));
                    if (forgeItem != null) {
                        ingredientChoice = new RecipeChoice.ExactChoice(forgeItem);
                    }
                } else {
                    // Handle vanilla material
                    Material material = materialFromIngredient(ingredientDef);
                    if (material != null) {
                        ingredientChoice = new RecipeChoice.MaterialChoice(material);
                    }
                }
                
                // A failed ingredient does not stop the loop, so every bad ingredient of a recipe
                // is logged before the recipe is dropped.
                if (ingredientChoice != null) {
                    shapedRecipe.setIngredient(keyChar, ingredientChoice);
                } else {
                    validIngredients = false;
                    plugin.getLogger().warning("Invalid ingredient '" + ingredientDef + "' in custom recipe: " + recipe.id());
                }
            }
            
            // Store refinement requirements for this recipe
            if (!refinementRequirements.isEmpty()) {
                recipeRefinementRequirements.put(key, refinementRequirements);
            }
            
            // Register recipe if valid
            if (validIngredients) {
                Bukkit.addRecipe(shapedRecipe);
            }
        }
    }

    /**
     * For each alloy, registers a furnace recipe and a blast-furnace recipe that both turn that
     * alloy's labelled mould into its smouldering mould.
     */
    private void registerSmeltRecipes() {
        ForgeConfig cfg = plugin.cfg();
        for (var alloy : cfg.allAlloys()) {
            NamespacedKey key = new NamespacedKey(plugin, "smelt_" + alloy.id);
            ItemStack input = plugin.items().labelledMould(alloy);
            ItemStack output = plugin.items().smoulderingMould(alloy);
            // ExactChoice on the labelled mould means a mould labelled for another alloy does not
            // match this alloy's recipe.
            FurnaceRecipe fr = new FurnaceRecipe(key, output, new RecipeChoice.ExactChoice(input),
                    cfg.smeltExperience(), cfg.smeltTimeTicks());
            Bukkit.addRecipe(fr);
            NamespacedKey bfKey = new NamespacedKey(plugin, "blast_" + alloy.id);
            BlastingRecipe bf = new BlastingRecipe(bfKey, output, new RecipeChoice.ExactChoice(input),
                    cfg.smeltExperience(), Math.max(1, cfg.smeltTimeTicks()/2));
            Bukkit.addRecipe(bf);
        }
    }

    /**
     * Same pipeline as registerCustomRecipes for the PiratesMC list, with keys "piratesmc_<id>",
     * so the same id in both lists still yields two distinct keys.
     */
    private void registerPiratesMcRecipes() {
        ForgeConfig cfg = plugin.cfg();

        if (cfg.piratesmcRecipes().isEmpty()) {
            return;
        }

        for (CustomRecipeDef recipe : cfg.piratesmcRecipes()) {
            List<String> shape = recipe.shape();

            if (shape.size() != 3) {
                continue;
            }

            if (!hasAllShapeIngredients(recipe)) {
                plugin.getLogger().warning("Skipping PiratesMC recipe with missing ingredient keys: " + recipe.id());
                continue;
            }

            // Refinement requirements for these recipes go into the same shared map under this
            // prefixed key.
            NamespacedKey key = new NamespacedKey(plugin, "piratesmc_" + recipe.id());
            ItemStack result = createRecipeResult(recipe);
            if (result == null) {
                plugin.getLogger().warning("Could not create result item for PiratesMC recipe: " + recipe.id());
                continue;
            }

            ShapedRecipe shapedRecipe = new ShapedRecipe(key, result);
            shapedRecipe.shape(shape.toArray(new String[0]));

            Map<Character, Integer> refinementRequirements = new HashMap<>();
            boolean validIngredients = true;

            for (var entry : recipe.ingredients().entrySet()) {
                char keyChar = entry.getKey();
                String ingredientDef = entry.getValue();

                RecipeChoice ingredientChoice = null;

                if (ingredientDef.startsWith("alloy:")) {
                    String[] parts = ingredientDef.split(":");
                    if (parts.length >= 2) {
                        String alloyId = parts[1];
                        AlloyDef alloyDef = cfg.alloy(alloyId);
                        if (alloyDef != null) {
                            int minRefinement = 0;
                            if (parts.length >= 3) {
                                minRefinement = Integer.parseInt(parts[2]);
                            }
                            refinementRequirements.put(keyChar, minRefinement);

                            ItemStack alloyItem = plugin.items().solidAlloy(alloyDef, 0);
                            if (alloyItem != null) {
                                ingredientChoice = new RecipeChoice.ExactChoice(alloyItem);
                            }
                        }
                    }
                } else if (ingredientDef.equals("FORGE_FLESH")) {
                    ingredientChoice = new RecipeChoice.ExactChoice(plugin.items().forgeFlesh());
                } else if (isNexoIngredient(ingredientDef)) {
                    ItemStack nexoItem = plugin.nexo().buildItem(nexoIdFromIngredient(ingredientDef));
                    if (nexoItem != null) {
                        ingredientChoice = new RecipeChoice.ExactChoice(nexoItem);
                    }
                } else if (isForgeItemIngredient(ingredientDef)) {
                    ItemStack forgeItem = createCustomItem(forgeItemIdFromIngredient(ingredientDef));
                    if (forgeItem != null) {
                        ingredientChoice = new RecipeChoice.ExactChoice(forgeItem);
                    }
                } else {
                    Material material = materialFromIngredient(ingredientDef);
                    if (material != null) {
                        ingredientChoice = new RecipeChoice.MaterialChoice(material);
                    }
                }

                if (ingredientChoice != null) {
                    shapedRecipe.setIngredient(keyChar, ingredientChoice);
                } else {
                    validIngredients = false;
                    plugin.getLogger().warning("Invalid ingredient '" + ingredientDef + "' in PiratesMC recipe: " + recipe.id());
                }
            }

            if (!refinementRequirements.isEmpty()) {
                recipeRefinementRequirements.put(key, refinementRequirements);
            }

            if (validIngredients) {
                Bukkit.addRecipe(shapedRecipe);
            }
        }
    }
    
    
    
    /**
     * Builds an item through Nexo; returns null if Nexo is not available.
     */
    private ItemStack createNexoItem(String nexoId) {
        // Both a missing Nexo hook and an unavailable Nexo give null, which callers treat as "try
        // the next source".
        return plugin.nexo() != null && plugin.nexo().isAvailable() ? plugin.nexo().buildItem(nexoId) : null;
    }

    /**
     * Resolves a recipe's result string with the same prefixes as ingredients; a blank result
     * falls back to the recipe's nexoId as "nexo:<id>", and with neither set the result is null.
     */
    private ItemStack createRecipeResult(CustomRecipeDef recipe) {
        ItemStack result = null;
        String def = recipe.result();
        if (def == null || def.isBlank()) {
            def = recipe.nexoId() == null ? null : "nexo:" + recipe.nexoId();
        }
        if (def != null) {
            if (isNexoIngredient(def)) {
                // When Nexo cannot build the item, nexoFallbackResult is used instead of giving up
                // on the recipe.
                result = createNexoItem(nexoIdFromIngredient(def));
                if (result == null) {
                    result = nexoFallbackResult(recipe, nexoIdFromIngredient(def));
                }
            } else if (isForgeItemIngredient(def)) {
                result = createCustomItem(forgeItemIdFromIngredient(def));
            } else {
                // A plain or "minecraft:" prefixed material name becomes a fresh single item of
                // that material.
                Material material = materialFromIngredient(def);
                if (material != null) {
                    result = new ItemStack(material);
                }
            }
        }
        // The configured amount is applied last and overrides the amount of whatever item was
        // built.
        if (result != null) result.setAmount(recipe.amount());
        return result;
    }

    /**
     * Prefers a configured custom item whose id equals the Nexo id; otherwise builds a paper item
     * named from the recipe id with underscores turned into spaces, so "iron_hook" shows as "iron
     * hook".
     */
    private ItemStack nexoFallbackResult(CustomRecipeDef recipe, String nexoId) {
        CustomItemDef configuredItem = plugin.cfg().customItem(nexoId);
        if (configuredItem != null) {
            ItemStack configuredFallback = plugin.items().customItem(configuredItem);
            configuredFallback.setAmount(recipe.amount());
            return configuredFallback;
        }

        ItemStack fallback = new ItemStack(Material.PAPER);
        ItemMeta meta = fallback.getItemMeta();
        meta.displayName(Component.text(recipe.id().replace("_", " ")));
        // The ITEM_TYPE "nexo_fallback" and VARIANT tags keep the Nexo id on the item so it can be
        // identified later.
        meta.getPersistentDataContainer().set(Keys.ITEM_TYPE, PersistentDataType.STRING, "nexo_fallback");
        meta.getPersistentDataContainer().set(Keys.VARIANT, PersistentDataType.STRING, nexoId);
        fallback.setItemMeta(meta);
        return fallback;
    }

    /**
     * Tries the definition's explicit Nexo id, then its own id as a Nexo id, then the plugin's
     * built item; null only when the id is not configured.
     */
    private ItemStack createCustomItem(String itemId) {
        CustomItemDef def = plugin.cfg().customItem(itemId);
        if (def == null) return null;

        if (def.nexoId() != null && !def.nexoId().isBlank()) {
            ItemStack nexoItem = createNexoItem(def.nexoId());
            if (nexoItem != null) return nexoItem;
        }

        ItemStack nexoItem = createNexoItem(def.id());
        if (nexoItem != null) return nexoItem;

        return plugin.items().customItem(def);
    }
    
    
    
    /**
     * Keys are collected first and removed after the loop, so the recipe collection is not changed
     * while recipeIterator walks it.
     */
    private void unregisterPluginRecipes() {
        List<NamespacedKey> toRemove = new ArrayList<>();
        Iterator<Recipe> it = Bukkit.recipeIterator();
        while (it.hasNext()) {
            Recipe r = it.next();
            if (r instanceof Keyed k) {
                // NamespacedKey built from a plugin uses the lower-cased plugin name, hence the
                // case-insensitive comparison.
                if (k.getKey().getNamespace().equalsIgnoreCase(plugin.getName())) {
                    toRemove.add(k.getKey());
                }
            }
        }
        for (NamespacedKey key : toRemove) Bukkit.removeRecipe(key);
    }

    /**
     * Detect 2 metal and 1 mould to produce a labelled mould; returns null if not a valid forge recipe.
     */
    public ItemStack tryLabelledMould(ItemStack[] matrix) {
        Material m1 = null; Material m2 = null; int metalCount = 0; int mouldCount = 0;
        for (ItemStack s : matrix) {
            if (s == null || s.getType().isAir()) continue;
            if (Items.isType(s, "mould_base")) {
                if (++mouldCount > 1) return null;
                continue;
            }
            Material refined = Items.getRefinedMetal(s);
            if (refined == null) return null; // non-refined metals not allowed in forge recipe
            // m1 takes the first metal in grid order and m2 the second; the two may be the same
            // material, and alloyForMetals decides whether that pair forms an alloy.
            if (m1 == null) m1 = refined; else if (m2 == null) m2 = refined; else return null; // more than 2 metals
            metalCount++;
        }
        if (mouldCount == 1 && metalCount == 2) {
            AlloyDef def = plugin.cfg().alloyForMetals(m1, m2);
            if (def == null) return null;
            return plugin.items().labelledMould(def);
        }
        return null;
    }

    /**
     * Tests if any custom recipe matches the given crafting matrix.
     * Returns the result ItemStack if a match is found, null otherwise.
     * 
     * This checks the labelled mould recipe, then the custom and PiratesMC recipes.
     */
    public ItemStack tryForgeRecipe(ItemStack[] matrix) {
        // First check the simple labelled mould recipe
        ItemStack labelled = tryLabelledMould(matrix);
        // The labelled mould wins over any configured recipe that might match the same grid.
        if (labelled != null) return labelled;

        return tryConfiguredRecipe(matrix);
    }

    /**
     * Custom recipes come before PiratesMC ones; the strict comparison keeps the earlier recipe on
     * equal minimums, and starting at -1 lets a minimum-0 recipe match. A refinement-3 bronze
     * matching both "alloy:bronze" and "alloy:bronze:3" picks the latter.
     */
    public ItemStack tryConfiguredRecipe(ItemStack[] matrix) {
        List<CustomRecipeDef> all = new ArrayList<>(plugin.cfg().customRecipes());
        all.addAll(plugin.cfg().piratesmcRecipes());
        CustomRecipeDef match = null;
        int bestMinRef = -1;
        for (CustomRecipeDef recipe : all) {
            if (recipe.shape().size() != 3) continue;
            if (recipeMatches(matrix, recipe)) {
                int minRef = recipeMinRefinement(recipe);
                if (minRef > bestMinRef) {
                    bestMinRef = minRef;
                    match = recipe;
                }
            }
        }
        if (match == null) return null;
        return createRecipeResult(match);
    }

    /**
     * Matching is by exact slot, with no shifting or mirroring, and the matrix needs at least nine
     * entries in row-major order.
     */
    private boolean recipeMatches(ItemStack[] matrix, CustomRecipeDef recipe) {
        char[] shapeChars = new char[9];
        for (int row = 0; row < 3; row++) {
            String rowStr = recipe.shape().get(row);
            for (int col = 0; col < 3; col++) {
                // Rows shorter than three characters are padded with spaces, so row "AB" reads as
                // "AB ", and characters past the third are ignored.
                shapeChars[row * 3 + col] = col < rowStr.length() ? rowStr.charAt(col) : ' ';
            }
        }
        for (int i = 0; i < 9; i++) {
            char ch = shapeChars[i];
            ItemStack item = matrix[i];
            boolean empty = item == null || item.getType().isAir();
            // A space demands an empty slot, so extra items anywhere in the grid fail the match.
            if (ch == ' ') {
                if (!empty) return false;
                continue;
            }
            if (empty) return false;
            // A character with no ingredient entry fails the match instead of matching anything.
            String def = recipe.ingredients().get(ch);
            if (def == null || !ingredientMatches(item, def)) return false;
        }
        return true;
    }

    /**
     * Checks one grid item against one ingredient string using the same syntax as registration,
     * but checks alloy refinement directly.
     */
    private boolean ingredientMatches(ItemStack item, String def) {
        if (def.startsWith("alloy:")) {
            String[] parts = def.split(":");
            if (parts.length < 2) return false;
            String alloyId = parts[1];
            AlloyDef alloy = plugin.cfg().alloy(alloyId);
            int minRef;
            // A non-numeric minimum such as "alloy:bronze:x" is caught here and simply fails the
            // match.
            try { minRef = parts.length >= 3 ? Integer.parseInt(parts[2]) : 0; } catch (NumberFormatException e) { return false; }
            if (alloy == null || !Items.isType(item, "solid_alloy")) return false;
            if (!alloy.id.equals(Items.variantOf(item))) return false;
            // Refinement at or above the minimum matches, so a level-5 item satisfies
            // "alloy:bronze:3".
            return Items.refinementOf(item) >= minRef;
        }
        if (def.equals("FORGE_FLESH")) {
            return Items.isType(item, "forge_flesh");
        }
        if (isNexoIngredient(def)) {
            return plugin.nexo() != null && plugin.nexo().isItem(item, nexoIdFromIngredient(def));
        }
        if (isForgeItemIngredient(def)) {
            CustomItemDef customItem = plugin.cfg().customItem(forgeItemIdFromIngredient(def));
            // The item's type tag must equal the custom item's id.
            return customItem != null && Items.isType(item, customItem.id());
        }
        Material mat = materialFromIngredient(def);
        // Requiring no plugin type tag keeps plugin items built on the same base material from
        // counting as plain vanilla items.
        return mat != null && item.getType() == mat && Items.typeOf(item) == null;
    }

    /**
     * Returns the maximum number of times a craft can be performed simultaneously
     */
    public int maxCrafts(ItemStack[] matrix, CustomRecipeDef recipe) {
        // Check if recipe matches first
        if (!recipeMatches(matrix, recipe)) return 0;
        
        // Calculate max crafts based on ingredient quantities
        int max = Integer.MAX_VALUE;
        
        // For each position in the shape
        for (int i = 0; i < 9; i++) {
            char ch = shapeChar(recipe, i);
            if (ch == ' ') continue; // Skip empty spaces
            
            ItemStack item = matrix[i];
            int amount = (item == null) ? 0 : item.getAmount();
            
            // The maximum number of crafts is limited by the smallest stack in required positions
            max = Math.min(max, amount);
        }
        
        // If no items were required, return 0
        return max == Integer.MAX_VALUE ? 0 : max;
    }

    /**
     * Mirrors tryForgeRecipe's precedence so the count refers to the same recipe the grid would
     * produce.
     */
    public int maxForgeCrafts(ItemStack[] matrix) {
        if (tryLabelledMould(matrix) != null) {
            return maxLabelledMouldCrafts(matrix);
        }
        CustomRecipeDef recipe = matchConfiguredRecipe(matrix);
        return recipe == null ? 0 : maxCrafts(matrix, recipe);
    }

    /**
     * Mould amounts are summed and only the first two refined metal stacks are read; a mould of 4,
     * copper of 10 and tin of 2 allow 2 crafts.
     */
    public int maxLabelledMouldCrafts(ItemStack[] matrix) {
        if (tryLabelledMould(matrix) == null) return 0;
        int moulds = 0;
        int firstMetal = -1;
        int secondMetal = -1;
        for (ItemStack item : matrix) {
            if (item == null || item.getType().isAir()) continue;
            if (Items.isType(item, "mould_base")) {
                moulds += item.getAmount();
            } else if (Items.getRefinedMetal(item) != null) {
                if (firstMetal < 0) firstMetal = item.getAmount();
                else if (secondMetal < 0) secondMetal = item.getAmount();
            }
        }
        // Any zero count means no craft is possible.
        if (moulds <= 0 || firstMetal <= 0 || secondMetal <= 0) return 0;
        return Math.min(moulds, Math.min(firstMetal, secondMetal));
    }

    /**
     * Same selection as tryConfiguredRecipe, returning the chosen definition instead of its result
     * item.
     */
    private CustomRecipeDef matchConfiguredRecipe(ItemStack[] matrix) {
        List<CustomRecipeDef> all = new ArrayList<>(plugin.cfg().customRecipes());
        all.addAll(plugin.cfg().piratesmcRecipes());
        CustomRecipeDef best = null;
        int bestMinRef = -1;
        for (CustomRecipeDef recipe : all) {
            if (recipe.shape().size() != 3 || !recipeMatches(matrix, recipe)) continue;
            int minRef = recipeMinRefinement(recipe);
            if (minRef > bestMinRef) {
                bestMinRef = minRef;
                best = recipe;
            }
        }
        return best;
    }

    /**
     * Maps a row-major index 0 to 8 to its shape character, padded like recipeMatches; index 5 is
     * row 1, column 2.
     */
    private char shapeChar(CustomRecipeDef recipe, int index) {
        int row = index / 3;
        int col = index % 3;
        String rowStr = recipe.shape().get(row);
        return col < rowStr.length() ? rowStr.charAt(col) : ' ';
    }

    /**
     * The prefix check ignores case, so "NEXO:" and "Nexo_Id:" both count.
     */
    private static boolean isNexoIngredient(String def) {
        String lower = def.toLowerCase();
        return lower.startsWith("nexo:") || lower.startsWith("nexo_id:");
    }

    private static boolean isForgeItemIngredient(String def) {
        String lower = def.toLowerCase();
        return lower.startsWith("forge_item:") || lower.startsWith("item:");
    }

    /**
     * Everything after the first colon is kept, with its case, so "item:a:b" gives "a:b"; text
     * with no colon is returned whole.
     */
    private static String forgeItemIdFromIngredient(String def) {
        int split = def.indexOf(':');
        return split < 0 ? def : def.substring(split + 1);
    }

    /**
     * Cuts after the first colon, so both "nexo:ruby" and "nexo_id:ruby" give "ruby".
     */
    private static String nexoIdFromIngredient(String def) {
        int split = def.indexOf(':');
        return split < 0 ? def : def.substring(split + 1);
    }

    private static Material materialFromIngredient(String def) {
        Material material = Material.matchMaterial(def);
        // If the first lookup fails and the text starts with "minecraft:", the lookup is repeated
        // on the rest of the text.
        if (material == null && def.toLowerCase().startsWith("minecraft:")) {
            material = Material.matchMaterial(def.substring("minecraft:".length()));
        }
        return material;
    }

    /**
     * Only characters used in the shape are checked; ingredient entries whose character is absent
     * from the shape do not fail this test.
     */
    private boolean hasAllShapeIngredients(CustomRecipeDef recipe) {
        for (String row : recipe.shape()) {
            for (int i = 0; i < row.length(); i++) {
                char ch = row.charAt(i);
                if (ch != ' ' && !recipe.ingredients().containsKey(ch)) return false;
            }
        }
        return true;
    }

    /**
     * Highest minimum refinement over the recipe's alloy ingredients, used to rank matches;
     * "alloy:bronze:2" with "alloy:steel:4" gives 4, and none or malformed minimums give 0.
     */
    private int recipeMinRefinement(CustomRecipeDef recipe) {
        int max = 0;
        for (String def : recipe.ingredients().values()) {
            if (def.startsWith("alloy:")) {
                String[] parts = def.split(":");
                if (parts.length >= 3) {
                    try { max = Math.max(max, Integer.parseInt(parts[2])); } catch (NumberFormatException ignored) {}
                }
            }
        }
        return max;
    }
}
