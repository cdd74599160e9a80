/*
 * Loads forge settings from the plugin configuration into in-memory lookups and defaults, and
 * answers queries about alloys, moulds, hammers, slag, model data, string ids, custom items and
 * recipes. Callers must run reload() before relying on anything beyond the field defaults, and
 * again after the config file changes; every getter reads the state that the last reload() left.
 * Alloys are indexed twice, by id and by an unordered metal pair. Model data and string ids are
 * stored under normalized dotted keys and resolved through a fallback chain from most to least
 * specific. Built-in shot recipes are appended after the configured ones.
 */
package com.TalmeVex.forge.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/** All configurable forge data loaded from the plugin config. */
public final class ForgeConfig {
    private final Plugin plugin;
    /**
     * Keeps config iteration order, so allAlloys() lists alloys in the order they appear in the
     * file.
     */
    private final Map<String, AlloyDef> alloysById = new LinkedHashMap<>();
    /**
     * Each alloy is stored here under both metal orders, so a lookup with either order finds it.
     */
    private final Map<String, AlloyDef> alloysByPair = new HashMap<>();
    private List<String> mouldShape = List.of("SCS", "CWC", "SCS");
    private Map<Character, Material> mouldIngredients = Map.of('C', Material.CLAY_BALL, 'S', Material.SAND, 'W', Material.WATER_BUCKET);
    private int mouldAmount = 1;
    private int smeltTimeTicks = 200;
    private float smeltExperience = 1.0F;
    private String hammerName = "&6Forge Hammer";
    private List<String> hammerLore = List.of("&7Used to smack moulds resting on an anvil.");
    private List<String> hammerShape = List.of(" F ", " S ", " S ");
    private Map<Character, Material> hammerIngredients = Map.of('F', Material.FLINT, 'S', Material.STICK);
    private int hammerAmount = 1;
    private String slagName = "&8Burnt Slag";
    private List<String> slagLore = List.of("&7A worthless lump of carbonised metal.");
    private double blueprintDefaultDropChance = 0.03D;
    private long rareDropCooldownSeconds = 15 * 60L;
    private boolean customModelDataEnabled = false;
    private final Map<String, Integer> customModelData = new HashMap<>();
    private final Map<String, String> nexoIds = new HashMap<>();
    private final Map<String, CustomItemDef> customItems = new LinkedHashMap<>();
    private final List<CustomRecipeDef> customRecipes = new ArrayList<>();
    private final List<CustomRecipeDef> piratesmcRecipes = new ArrayList<>();

    /**
     * Only stores the plugin; nothing is loaded until reload() is called.
     */
    public ForgeConfig(Plugin plugin) { this.plugin = plugin; }
    /** Rebuild all alloy, item and recipe data from the plugin config. */
    public void reload() {
        plugin.reloadConfig(); FileConfiguration c = plugin.getConfig();
        // Only the collections and the model-data flag are reset. Scalar settings such as
        // hammerName or mouldAmount keep their previous values when their section is absent,
        // because they are only assigned inside the matching if blocks.
        alloysById.clear(); alloysByPair.clear(); customModelData.clear(); nexoIds.clear(); customItems.clear(); customModelDataEnabled = false; customRecipes.clear(); piratesmcRecipes.clear();
        ConfigurationSection mr = c.getConfigurationSection("mould_recipe");
        if (mr != null) {
            // getStringList gives an empty list when the key is missing, which the next line
            // replaces with the default shape.
            mouldShape = mr.getStringList("shape");
            if (mouldShape.isEmpty()) mouldShape = List.of("SCS", "CWC", "SCS");
            Map<Character, Material> ing = new HashMap<>();
            ConfigurationSection ings = mr.getConfigurationSection("ingredients");
            // Only the first character of each key is used as the recipe symbol, so keys "Clay"
            // and "C" both map to 'C' and the later one overwrites the earlier. Unknown material
            // names are dropped silently.
            if (ings != null) for (String k : ings.getKeys(false)) { if (!k.isEmpty()) { Material m = Material.matchMaterial(ings.getString(k, "")); if (m != null) ing.put(k.charAt(0), m); } }
            mouldIngredients = ing.isEmpty() ? Map.of('C', Material.CLAY_BALL, 'S', Material.SAND, 'W', Material.WATER_BUCKET) : ing;
            // Amounts below one are raised to one, so 0 or -3 both yield a single item.
            mouldAmount = Math.max(1, mr.getInt("amount", 1));
        }
        // Ticks are clamped to at least one. Experience is not clamped and may be negative.
        smeltTimeTicks = Math.max(1, c.getInt("smelt_time_ticks", 200)); smeltExperience = (float) c.getDouble("smelt_experience", 1.0D);
        blueprintDefaultDropChance = clampChance(c.getDouble("blueprints.default_drop_chance", 0.03D));
        // The default of 900 seconds is the same 15 minutes as the field initializer.
        rareDropCooldownSeconds = Math.max(0L, c.getLong("drops.rare_cooldown_seconds", 900L));
        ConfigurationSection h = c.getConfigurationSection("hammer");
        if (h != null) {
            // Lore is only replaced when the key holds a list, so a scalar string value leaves the
            // previous lore in place.
            hammerName = h.getString("display_name", hammerName); if (h.isList("lore")) hammerLore = h.getStringList("lore");
            ConfigurationSection recipe = h.getConfigurationSection("recipe");
            if (recipe != null) {
                hammerShape = recipe.getStringList("shape");
                if (hammerShape.isEmpty()) hammerShape = List.of(" F ", " S ", " S ");
                Map<Character, Material> ing = new HashMap<>();
                ConfigurationSection ings = recipe.getConfigurationSection("ingredients");
                if (ings != null) for (String k : ings.getKeys(false)) { if (!k.isEmpty()) { Material m = Material.matchMaterial(ings.getString(k, "")); if (m != null) ing.put(k.charAt(0), m); } }
                hammerIngredients = ing.isEmpty() ? Map.of('F', Material.FLINT, 'S', Material.STICK) : ing;
                hammerAmount = Math.max(1, recipe.getInt("amount", 1));
            }
        }
        ConfigurationSection s = c.getConfigurationSection("burnt_slag");
        if (s != null) { slagName = s.getString("display_name", slagName); if (s.isList("lore")) slagLore = s.getStringList("lore"); }
        ConfigurationSection cmd = c.getConfigurationSection("custom_model_data");
        if (cmd != null) {
            customModelDataEnabled = cmd.getBoolean("enabled", false);
            ConfigurationSection values = cmd.getConfigurationSection("values");
            // An empty prefix makes the top-level keys become paths without a leading dot.
            if (values != null) loadCustomModelDataValues("", values);
        }
        ConfigurationSection nexoIdsSection = c.getConfigurationSection("nexo_ids");
        if (nexoIdsSection != null) {
            ConfigurationSection values = nexoIdsSection.getConfigurationSection("values");
            if (values != null) loadNexoIdValues("", values);
        }
        ConfigurationSection alloys = c.getConfigurationSection("alloys");
        if (alloys != null) for (String id : alloys.getKeys(false)) {
            ConfigurationSection a = alloys.getConfigurationSection(id); if (a == null) continue;
            // A later alloy with the same metal pair replaces the earlier one in the pair map but
            // both stay in the id map.
            AlloyDef def = parseAlloy(id, a); if (def != null) { alloysById.put(id, def); alloysByPair.put(def.pairId(), def); alloysByPair.put(AlloyDef.pairIdOf(def.secondMetal, def.firstMetal), def); }
        }
        ConfigurationSection itemSection = c.getConfigurationSection("items");
        if (itemSection != null) {
            for (String id : itemSection.getKeys(false)) {
                ConfigurationSection itemConfig = itemSection.getConfigurationSection(id);
                if (itemConfig == null) continue;
                CustomItemDef def = CustomItemDef.parse(id, itemConfig);
                // Keys are lowercased, so "Cannonball" and "cannonball" collide and the later
                // entry wins.
                if (def != null) customItems.put(id.toLowerCase(), def);
                else plugin.getLogger().warning("Skipping custom item: " + id);
            }
        }
        ConfigurationSection rs = c.getConfigurationSection("custom_recipes");
        // Recipes that fail to parse are skipped without a log line, unlike items above.
        if (rs != null) for (String id : rs.getKeys(false)) { ConfigurationSection r = rs.getConfigurationSection(id); if (r == null) continue; CustomRecipeDef def = CustomRecipeDef.parse(id, r); if (def != null) customRecipes.add(def); }
        ConfigurationSection prs = c.getConfigurationSection("piratesmc_recipes");
        if (prs != null) for (String id : prs.getKeys(false)) { ConfigurationSection r = prs.getConfigurationSection(id); if (r == null) continue; CustomRecipeDef def = CustomRecipeDef.parse(id, r); if (def != null) piratesmcRecipes.add(def); }
        // Must run after the configured recipes are loaded so the id check in addBuiltInRecipe can
        // see them.
        addBuiltInCannonballRecipes();
        // The recipe count includes any built-in shot recipes added just above.
        plugin.getLogger().info("Loaded " + alloysById.size() + " alloys and " + customRecipes.size() + " custom recipes.");
    }
    /**
     * Returns null, after logging a warning, on missing or unknown materials or on any exception,
     * so one bad alloy never aborts the whole reload.
     */
    private AlloyDef parseAlloy(String id, ConfigurationSection a) {
        try {
            // Only the first two entries of the metals list are used. Extra entries are ignored.
            String displayName = a.getString("display_name", id); List<String> metals = a.getStringList("metals"); if (metals.size() < 2) { plugin.getLogger().warning("Alloy " + id + " has invalid 'metals' list"); return null; }
            Material first = Material.matchMaterial(metals.get(0)); Material second = Material.matchMaterial(metals.get(1));
            Material smould = Material.matchMaterial(a.getString("smouldering_material", "")); Material alloyMat = Material.matchMaterial(a.getString("alloy_material", ""));
            if (first == null || second == null || smould == null || alloyMat == null) { plugin.getLogger().warning("Alloy " + id + " has bad material references"); return null; }
            // Smack counts are kept ordered: with smacks_to_form 0 and max_refine_smacks 0, sf
            // becomes 1, mr becomes max(1, 0) = 1, and high_risk_at defaults to 2. An explicit
            // high_risk_at is taken as is, without clamping. The id falls back from "nexo_id" to
            // "nexo-id", and is null if neither key is present.
            int sf = Math.max(1, a.getInt("smacks_to_form", 1)); int mr = Math.max(sf, a.getInt("max_refine_smacks", sf)); int hr = a.getInt("high_risk_at", mr + 1); double blueprintDropChance = clampChance(a.getDouble("blueprint_drop_chance", blueprintDefaultDropChance)); String nexoId = a.getString("nexo_id", a.getString("nexo-id")); Map<Integer, Integer> deg = new LinkedHashMap<>();
            // Only integer keys count as levels. A key such as "x" is skipped, and a chance of 150
            // is stored as 100.
            ConfigurationSection ds = a.getConfigurationSection("degradation"); if (ds != null) for (String key : ds.getKeys(false)) try { int level = Integer.parseInt(key); int chance = Math.max(0, Math.min(100, ds.getInt(key))); deg.put(level, chance); } catch (NumberFormatException ignored) {}
            return new AlloyDef(id, displayName, first, second, smould, alloyMat, sf, mr, hr, blueprintDropChance, deg, nexoId);
        } catch (Exception ex) { plugin.getLogger().log(Level.WARNING, "Failed to parse alloy " + id, ex); return null; }
    }
    /**
     * Returns a live view of the id map, so it reflects the next reload().
     */
    public Collection<AlloyDef> allAlloys() { return alloysById.values(); }
    public AlloyDef alloy(String id) {
        AlloyDef alloy = alloysById.get(id);
        if (alloy != null) return alloy;
        // Two legacy ids resolve to the iron_alloy entry when no alloy with the exact id exists.
        // The built-in cannonball recipe refers to fortified_iron.
        if ("fortified_iron".equalsIgnoreCase(id) || "fortified_iron_alloy".equalsIgnoreCase(id)) return alloysById.get("iron_alloy");
        return null;
    }
    /**
     * Tries the (a, b) pair key first and then (b, a). Returns null when no alloy uses this pair.
     */
    public AlloyDef alloyForMetals(Material a, Material b) { AlloyDef d = alloysByPair.get(AlloyDef.pairIdOf(a, b)); return d != null ? d : alloysByPair.get(AlloyDef.pairIdOf(b, a)); }
    public List<String> mouldShape() { return mouldShape; }
    public Map<Character, Material> mouldIngredients() { return mouldIngredients; }
    public int mouldAmount() { return mouldAmount; }
    public int smeltTimeTicks() { return smeltTimeTicks; }
    public float smeltExperience() { return smeltExperience; }
    public String hammerName() { return hammerName; }
    public List<String> hammerLore() { return hammerLore; }
    public List<String> hammerShape() { return hammerShape; }
    public Map<Character, Material> hammerIngredients() { return hammerIngredients; }
    public int hammerAmount() { return hammerAmount; }
    public String slagName() { return slagName; }
    public List<String> slagLore() { return slagLore; }
    public boolean customModelDataEnabled() { return customModelDataEnabled; }
    /**
     * The key is normalized, so "Ingot.Iron-Bar" looks up "ingot.iron_bar".
     */
    public Integer customModelData(String itemKey) { return itemKey == null ? null : customModelData.get(normalizeModelKey(itemKey)); }
    /**
     * Builds candidate keys from most to least specific and returns the first match. For itemType
     * "ingot", no variant and IRON_INGOT, the order is ingot.IRON_INGOT, ingot.IRON,
     * ingot.default, ingot, each lowercased by the single-key lookup.
     */
    public Integer customModelData(String itemType, String variant, Material material) {
        List<String> keys = new ArrayList<>();
        if (variant != null && !variant.isBlank()) keys.add(itemType + "." + variant);
        if (material != null) {
            // Stripping "_INGOT" and "_BLOCK" lets a single key such as "ingot.gold" cover
            // GOLD_INGOT, and "block.gold" cover GOLD_BLOCK.
            keys.add(itemType + "." + material.name()); keys.add(itemType + "." + material.name().replace("_INGOT", "").replace("_BLOCK", ""));
        }
        keys.add(itemType + ".default"); keys.add(itemType);
        for (String key : keys) {
            Integer value = customModelData(key);
            if (value != null) return value;
        }
        return null;
    }
    public String nexoId(String key) { return key == null ? null : nexoIds.get(normalizeModelKey(key)); }
    /**
     * Uses the same candidate order as customModelData, but resolves against the string id map.
     */
    public String nexoId(String itemType, String variant, Material material) {
        List<String> keys = new ArrayList<>();
        if (variant != null && !variant.isBlank()) keys.add(itemType + "." + variant);
         if (material != null) {
             keys.add(itemType + "." + material.name());
             keys.add(itemType + "." + material.name().replace("_INGOT", "").replace("_BLOCK", ""));
         }
        keys.add(itemType + ".default"); keys.add(itemType);
        for (String key : keys) { String value = nexoId(key); if (value != null) return value; }
        return null;
    }
    /**
     * Works only when the id is stored directly under the top-level "hammer" key.
     */
    public String hammerNexoId() { return nexoId("hammer"); }
    /**
     * Returns the live list that reload() clears and refills.
     */
    public List<CustomRecipeDef> customRecipes() { return customRecipes; }
    public CustomItemDef customItem(String id) {
        if (id == null) return null;
        CustomItemDef configured = customItems.get(id.toLowerCase());
        // Configured items win. Otherwise one of six built-in shot definitions is returned, or
        // null for any other id.
        return configured != null ? configured : fallbackCustomItem(id.toLowerCase());
    }
    public Collection<CustomItemDef> customItems() { return customItems.values(); }
    public List<CustomRecipeDef> piratesmcRecipes() { return piratesmcRecipes; }
    public double blueprintDefaultDropChance() { return blueprintDefaultDropChance; }
    public long rareDropCooldownSeconds() { return rareDropCooldownSeconds; }
    /**
     * Flattens nested sections into dotted paths, so values: {ingot: {iron: 5}} stores
     * "ingot.iron" -> 5. Non-numeric leaves read as 0, and those and non-positive numbers are
     * skipped.
     */
    private void loadCustomModelDataValues(String prefix, ConfigurationSection section) {
        for (String key : section.getKeys(false)) {
            String path = prefix.isEmpty() ? key : prefix + "." + key;
            if (section.isConfigurationSection(key)) loadCustomModelDataValues(path, section.getConfigurationSection(key));
            else {
                int value = section.getInt(key, 0);
                if (value > 0) customModelData.put(normalizeModelKey(path), value);
            }
        }
    }
    /**
     * Uses the same flattening as the model-data loader. Blank or non-string leaves are skipped.
     */
    private void loadNexoIdValues(String prefix, ConfigurationSection section) {
        for (String key : section.getKeys(false)) {
            String path = prefix.isEmpty() ? key : prefix + "." + key;
            if (section.isConfigurationSection(key)) loadNexoIdValues(path, section.getConfigurationSection(key));
            else {
                String value = section.getString(key);
                if (value != null && !value.isBlank()) nexoIds.put(normalizeModelKey(path), value);
            }
        }
    }
    /**
     * Applied to both stored and queried keys so they match: "Fire-Shot Big" becomes
     * "fire_shot_big".
     */
    private static String normalizeModelKey(String key) { return key.toLowerCase().replace('-', '_').replace(' ', '_'); }
    /**
     * Limits probabilities to the 0..1 range, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
     */
    private static double clampChance(double value) { return Math.max(0.0D, Math.min(1.0D, value)); }
    /**
     * Expects a lowercased id, which customItem supplies.
     */
    private static CustomItemDef fallbackCustomItem(String id) {
        return switch (id) {
            case "cannonball" -> CustomItemDef.fallback(id, "Cannonball", Material.SNOWBALL, 101, "piratesmc/cannonball");
            case "fireshot" -> CustomItemDef.fallback(id, "Fire Shot", Material.SNOWBALL, 102, "piratesmc/flameshot");
            case "lightningshot" -> CustomItemDef.fallback(id, "Lightning Shot", Material.SNOWBALL, 103, "piratesmc/lightningshot");
            case "explosiveshot" -> CustomItemDef.fallback(id, "Explosive Shot", Material.SNOWBALL, 104, "piratesmc/explosiveshot");
            case "spectralshot" -> CustomItemDef.fallback(id, "Spectral Shot", Material.SNOWBALL, 105, "piratesmc/spectralshot");
            case "chainshot" -> CustomItemDef.fallback(id, "Chain Shot", Material.SNOWBALL, 106, "piratesmc/chainshot");
            default -> null;
        };
    }
    private void addBuiltInCannonballRecipes() {
        // Built-in shot recipes; a configured recipe with the same id takes precedence.
        addBuiltInRecipe(CustomRecipeDef.of("cannonball", "forge_item:cannonball", 16, List.of(" A ", "AFA", " A "), Map.of('A', "alloy:fortified_iron:0", 'F', "FLINT")));
        // Each built-in recipe yields 16 items from a 3x3 shape. Alloy ingredients use the form
        // "alloy:<id>:0", and plain materials are given by name.
        addBuiltInRecipe(CustomRecipeDef.of("lightningshot", "forge_item:lightningshot", 16, List.of("A  ", "N  ", "B  "), Map.of('A', "alloy:auric_steel:0", 'N', "alloy:netherite_alloy:0", 'B', "BREEZE_ROD")));
        addBuiltInRecipe(CustomRecipeDef.of("chainshot", "forge_item:chainshot", 16, List.of("A  ", "G  ", "C  "), Map.of('A', "alloy:auric_steel:0", 'G', "alloy:glistering_bronze_alloy:0", 'C', "CHAIN")));
        addBuiltInRecipe(CustomRecipeDef.of("fireshot", "forge_item:fireshot", 16, List.of("G  ", "O  ", "F  "), Map.of('G', "alloy:glistering_crystal_alloy:0", 'O', "alloy:oxidised_jadestone_alloy:0", 'F', "FIRE_CHARGE")));
        addBuiltInRecipe(CustomRecipeDef.of("spectralshot", "forge_item:spectralshot", 16, List.of("C  ", "J  ", "B  "), Map.of('C', "alloy:glistering_crystal_alloy:0", 'J', "alloy:glistering_jadestone_alloy:0", 'B', "BLAZE_ROD")));
        addBuiltInRecipe(CustomRecipeDef.of("explosiveshot", "forge_item:explosiveshot", 16, List.of("A  ", "G  ", "T  "), Map.of('A', "alloy:auric_steel:0", 'G', "alloy:glistering_bronze_alloy:0", 'T', "TNT")));
    }
    private void addBuiltInRecipe(CustomRecipeDef recipe) {
        // The id comparison ignores case, so a configured recipe "Cannonball" suppresses the
        // built-in "cannonball".
        for (CustomRecipeDef configured : customRecipes) if (configured.id().equalsIgnoreCase(recipe.id())) return;
        customRecipes.add(recipe);
    }
}
