/*
 * Builds the plugin's custom ItemStacks: the hammer, the moulds, the alloy stages, slag, flesh,
 * config-defined items and blueprint books. It also reads back the tags it writes. Each builder
 * starts from baseWithNexo, which picks a Nexo-built stack or the plain material, adds a hidden
 * enchant glow and optional model data, and writes a type string and an optional variant into the
 * PersistentDataContainer. The builders then set the name, lore and pack model data. The static
 * readers typeOf, variantOf, refinementOf and isType recover those tags from any stack, and
 * blueprint pages are assembled as legacy '&' strings before being turned into Components.
 */
package com.TalmeVex.forge.items;

import com.TalmeVex.forge.Keys;
import com.TalmeVex.forge.config.AlloyDef;
import com.TalmeVex.forge.config.CustomItemDef;
import com.TalmeVex.forge.config.CustomRecipeDef;
import com.TalmeVex.forge.config.ForgeConfig;
import com.TalmeVex.forge.nexo.NexoHook;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builds every custom item and tags it with a PersistentDataContainer type
 * string so it can be identified later.
 */
public final class Items {
    /**
     * Parses '&'-prefixed legacy codes such as "&f" or "&7" into coloured Adventure Components, so
     * all literal strings in this class use '&' codes.
     */
    private static final LegacyComponentSerializer LEGACY =
            LegacyComponentSerializer.legacyAmpersand();
    /**
     * Supplies names, lore, materials, Nexo ids, model data and the hammer and mould recipe
     * layouts that the builders and blueprint pages read.
     */
    private final ForgeConfig config;
    /**
     * May be null; every use checks both null and isAvailable(), so a null hook simply means plain
     * materials are used.
     */
    private final NexoHook nexo;

    public Items(ForgeConfig config, NexoHook nexo) {
        this.config = config;
        this.nexo = nexo;
    }

    /**
     * Italic is forced off because the client renders custom item names and lore in italics unless
     * told otherwise.
     */
    private static Component name(String legacy) {
        return LEGACY.deserialize(legacy).decoration(TextDecoration.ITALIC, false);
    }

    /**
     * Identical to name(); kept separate only so call sites read as lore lines.
     */
    private static Component lore(String legacy) {
        return LEGACY.deserialize(legacy).decoration(TextDecoration.ITALIC, false);
    }

    /** Shared base: enchanted-looking glow + tag, optionally with a variant id. */
    private ItemStack base(Material m, String type, String variant) {
        // No caller Nexo id is passed, so only a Nexo id found in config for this type, variant
        // and material can replace the material.
        return baseWithNexo(m, type, variant, null);
    }

    /**
     * Builds the base stack, preferring a Nexo item (the caller's id first, then the
     * configured one) and falling back to the plain material.
     */
    private ItemStack baseWithNexo(Material m, String type, String variant, String callerNexoId) {
        // Preference order is the caller's Nexo id, then the configured Nexo id, then a plain
        // stack. Example: if callerNexoId is "x" but buildItem("x") returns null, the config id is
        // tried; if that also fails, new ItemStack(m) is used.
        ItemStack s = null;
        if (nexo != null && nexo.isAvailable()) {
            if (callerNexoId != null && !callerNexoId.isBlank()) s = nexo.buildItem(callerNexoId);
            if (s == null) {
                String configNexoId = config.nexoId(type, variant, m);
                if (configNexoId != null && !configNexoId.isBlank()) s = nexo.buildItem(configNexoId);
            }
        }
        if (s == null) s = new ItemStack(m);
        ItemMeta meta = s.getItemMeta();
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES);
        // Only apply configured model data when no caller-supplied Nexo item replaced the material.
        if (callerNexoId == null || nexo == null || !nexo.isAvailable() || s.getType() == m) {
            Integer modelData = config.customModelData(type, variant, m);
            // Both the global toggle and a per-item value are required; either one missing leaves
            // the model data untouched.
            if (config.customModelDataEnabled() && modelData != null) setCustomModelData(meta, modelData);
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // The type tag is always written and the variant only when non-null; typeOf and variantOf
        // read exactly these keys.
        pdc.set(Keys.ITEM_TYPE, PersistentDataType.STRING, type);
        if (variant != null) pdc.set(Keys.VARIANT, PersistentDataType.STRING, variant);
        // Bukkit's getItemMeta returns a copy, so the edited meta must be written back or none of
        // the above sticks.
        s.setItemMeta(meta);
        return s;
    }

    public static String typeOf(ItemStack s) {
        // Vanilla stacks and stacks without meta return null, which callers such as
        // getRefinedMetal use as "not one of ours".
        if (s == null || !s.hasItemMeta()) return null;
        return s.getItemMeta().getPersistentDataContainer()
                .get(Keys.ITEM_TYPE, PersistentDataType.STRING);
    }

    /**
     * The refined metal a stack is, or null if it isn't a refineable input.
     * Raw metals map to their ingot. Our custom items are excluded so a forge
     * piece never gets treated as a raw metal.
     */
    public static Material getRefinedMetal(ItemStack s) {
        // Any stack carrying the type tag is rejected even if its material is a metal, because
        // Nexo or plain builders may reuse materials like RAW_IRON.
        if (s == null || s.getType().isAir() || typeOf(s) != null) return null;
        Material m = s.getType();
        switch (m) {
            // A raw ore and its ingot refine to the same result, so either one is accepted as
            // input.
            case IRON_INGOT, RAW_IRON -> { return Material.IRON_INGOT; }
            case COPPER_INGOT, RAW_COPPER -> { return Material.COPPER_INGOT; }
            case GOLD_INGOT, RAW_GOLD -> { return Material.GOLD_INGOT; }
            case DIAMOND -> { return Material.DIAMOND; }
            case EMERALD -> { return Material.EMERALD; }
            case ANCIENT_DEBRIS -> { return Material.ANCIENT_DEBRIS; }
            default -> { return null; }
        }
    }

    public static String variantOf(ItemStack s) {
        if (s == null || !s.hasItemMeta()) return null;
        return s.getItemMeta().getPersistentDataContainer()
                .get(Keys.VARIANT, PersistentDataType.STRING);
    }

    /**
     * A missing tag reads as 0, so untagged or non-alloy stacks count as unrefined rather than
     * failing.
     */
    public static int refinementOf(ItemStack s) {
        if (s == null || !s.hasItemMeta()) return 0;
        Integer v = s.getItemMeta().getPersistentDataContainer()
                .get(Keys.REFINEMENT, PersistentDataType.INTEGER);
        return v == null ? 0 : v;
    }

    public static boolean isType(ItemStack s, String type) {
        // Null-safe on the stack because typeOf handles null, but type itself must be non-null.
        return type.equals(typeOf(s));
    }

    // ----------------------------------------------------------- core items

    public ItemStack hammer() {
        // Without a "repair_hammer" definition it falls back to WOODEN_PICKAXE and
        // config.hammerName(); with one, it uses that material and "&f" plus its itemName. Lore
        // always comes from config.hammerLore().
        CustomItemDef hammer = config.customItem("repair_hammer");
        ItemStack i = base(hammer == null ? Material.WOODEN_PICKAXE : hammer.material(), "hammer", null);
        ItemMeta m = i.getItemMeta();
        m.displayName(name(hammer == null ? config.hammerName() : "&f" + hammer.itemName()));
        List<Component> ll = new ArrayList<>();
        for (String s : config.hammerLore()) ll.add(lore(s));
        m.lore(ll);
        // Made truly unbreakable, with HIDE_UNBREAKABLE so the tooltip does not say so.
        m.setUnbreakable(true);
        m.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
        // Does nothing when the definition is absent, so fallback hammers carry only whatever
        // base() applied.
        applyPackMeta(m, hammer);
        i.setItemMeta(m);
        return i;
    }

    public ItemStack mouldBase() {
        CustomItemDef mould = config.customItem("empty_mould");
        // Falls back to CLAY_BALL and the name "Mould" when no "empty_mould" definition exists.
        ItemStack i = base(mould == null ? Material.CLAY_BALL : mould.material(), "mould_base", null);
        ItemMeta m = i.getItemMeta();
        m.displayName(name("&f" + (mould == null ? "Mould" : mould.itemName())));
        m.lore(List.of(lore("&7Combine with two metals in a crafting"),
                lore("&7table to form a labelled mould.")));
        applyPackMeta(m, mould);
        i.setItemMeta(m);
        return i;
    }

    public ItemStack labelledMould(AlloyDef alloy) {
        CustomItemDef mould = config.customItem("empty_mould");
        // The alloy id becomes the variant tag, so labelled moulds for different alloys share the
        // type "mould_labelled" but remain distinguishable.
        ItemStack i = base(mould == null ? Material.CLAY_BALL : mould.material(), "mould_labelled", alloy.id);
        ItemMeta m = i.getItemMeta();
        // Example: firstMetal IRON_INGOT and secondMetal COPPER_INGOT give "Iron + Copper Mould".
        m.displayName(name("&f" + prettyMetal(alloy.firstMetal) + " + "
                + prettyMetal(alloy.secondMetal) + " Mould"));
        m.lore(List.of(lore("&7Smelt to create a Smouldering Mould.")));
        applyPackMeta(m, mould);
        i.setItemMeta(m);
        return i;
    }

    public ItemStack smoulderingMould(AlloyDef alloy) {
        // The configured smouldering material is first mapped to its raw form, for example
        // IRON_ORE to RAW_IRON, and the alloy's own Nexo id is tried before any configured one. No
        // pack metadata is applied to this stack.
        ItemStack i = baseWithNexo(rawSmoulderingMaterial(alloy.smoulderingMaterial),
                "smouldering_mould", alloy.id, alloy.nexoId());
        ItemMeta m = i.getItemMeta();
        m.displayName(name("&cSmouldering " + prettyMetal(alloy.firstMetal) + " and "
                + prettyMetal(alloy.secondMetal) + " Mould"));
        m.lore(List.of(lore("&7Right-click an anvil to place this mould."),
                lore("&7Smack with a Forge Hammer to forge an alloy.")));
        i.setItemMeta(m);
        return i;
    }

    public ItemStack moltenAlloy(AlloyDef alloy, int refinement) {
        // FLINT is only the fallback; the alloy's Nexo id or a configured Nexo id can replace it.
        ItemStack i = baseWithNexo(Material.FLINT, "molten_alloy", alloy.id, alloy.nexoId());
        ItemMeta m = i.getItemMeta();
        m.displayName(name("&cMolten " + ChatColors.strip(alloy.displayName) + " Alloy"));
        List<Component> ll = new ArrayList<>();
        // The maximum shown is maxRefineSmacks minus smacksToForm. Example: max 10 and form 4 with
        // refinement 3 shows "Refinement: 3/6".
        ll.add(lore("&7Refinement: &f" + refinement + "&7/&f"
                + (alloy.maxRefineSmacks - alloy.smacksToForm)));
        ll.add(lore("&7Place on a water cauldron to solidify."));
        m.lore(ll);
        // This value is what refinementOf later reads back; the lore line is display only.
        m.getPersistentDataContainer().set(Keys.REFINEMENT, PersistentDataType.INTEGER, refinement);
        i.setItemMeta(m);
        return i;
    }

    public ItemStack solidAlloy(AlloyDef alloy, int refinement) {
        // Uses the alloy's own display name with its colours kept, whereas the molten stage strips
        // them inside its fixed "&c" wrapper.
        ItemStack i = baseWithNexo(alloy.alloyMaterial, "solid_alloy", alloy.id, alloy.nexoId());
        ItemMeta m = i.getItemMeta();
        m.displayName(name(alloy.displayName));
        List<Component> ll = new ArrayList<>();
        ll.add(lore("&7Refinement: &f" + refinement + "&7/&f"
                + (alloy.maxRefineSmacks - alloy.smacksToForm)));
        ll.add(lore("&8A finished forging product."));
        m.lore(ll);
        m.getPersistentDataContainer().set(Keys.REFINEMENT, PersistentDataType.INTEGER, refinement);
        i.setItemMeta(m);
        return i;
    }

    public ItemStack burntSlag() {
        // A fixed material with the name and lore read from config; no variant and no pack
        // metadata are applied.
        ItemStack i = base(Material.GUNPOWDER, "burnt_slag", null);
        ItemMeta m = i.getItemMeta();
        m.displayName(name(config.slagName()));
        List<Component> ll = new ArrayList<>();
        for (String s : config.slagLore()) ll.add(lore(s));
        m.lore(ll);
        i.setItemMeta(m);
        return i;
    }

    public ItemStack forgeFlesh() {
        // Fully hard-coded; only base() can swap the material, through a configured Nexo id.
        ItemStack i = base(Material.ROTTEN_FLESH, "forge_flesh", null);
        ItemMeta m = i.getItemMeta();
        m.displayName(name("&eForge Flesh"));
        List<Component> ll = new ArrayList<>();
        ll.add(lore("&7A mysterious pulsating flesh"));
        ll.add(lore("&7said to contain the essence of forgotten forges"));
        m.lore(ll);
        i.setItemMeta(m);
        return i;
    }

    /**
     * An additional config-driven item. Tagged and named like the other
     * Forge items, with the same enchanted glow.
     */
    public ItemStack customItem(CustomItemDef def) {
        // The definition's id becomes the type tag, so each config item is identified by its own
        // id, with no variant.
        ItemStack i = baseWithNexo(def.material(), def.id(), null, def.nexoId());
        ItemMeta m = i.getItemMeta();
        m.displayName(name("&f" + def.itemName()));
        applyPackMeta(m, def);
        i.setItemMeta(m);
        return i;
    }

    private void applyPackMeta(ItemMeta m, CustomItemDef def) {
        if (def == null) return;
        // The definition's model data is applied without checking customModelDataEnabled and
        // replaces any value base() set.
        if (def.customModelData() != null) setCustomModelData(m, def.customModelData());
        NamespacedKey itemModel = itemModelKey(def);
        // Skipped when itemModelKey finds neither an explicit model nor a pack model.
        if (itemModel != null) m.setItemModel(itemModel);
    }

    /** A smithing blueprint listing the forging steps for one alloy, plus the hammer and mould recipes. */
    public ItemStack blueprint(AlloyDef alloy) {
        CustomItemDef blueprint = config.customItem("blueprint");
        // The variant is the alloy id, which distinguishes blueprint books of different alloys
        // under the shared type "blueprint".
        ItemStack i = base(Material.WRITTEN_BOOK, "blueprint", alloy.id);
        ItemMeta m = i.getItemMeta();
        m.displayName(name("&9Blueprint: " + ChatColors.strip(alloy.displayName)));
        m.lore(List.of(
                lore("&7Shows the forging steps and known recipes."),
                lore("&8Keep this as a recipe reference.")));
        // The meta is only a BookMeta when the stack is still a written book; a configured Nexo
        // item of another material falls to the else branch and gets no pages.
        if (m instanceof BookMeta book) {
            book.title(name("Blueprint: " + ChatColors.strip(alloy.displayName)));
            book.author(name("TalmeVex"));
            // Pages in order: the alloy's forging page, the hammer recipe, then the mould recipe.
            book.pages(blueprintPages(blueprintPage(alloy)));
            applyPackMeta(book, blueprint);
            i.setItemMeta(book);
        } else {
            applyPackMeta(m, blueprint);
            i.setItemMeta(m);
        }
        return i;
    }

    /** A smithing blueprint listing the ingredients and shape for one configured Forge recipe. */
    public ItemStack blueprint(CustomRecipeDef recipe) {
        CustomItemDef blueprint = config.customItem("blueprint");
        // Example: recipe id "iron_sword_r2" yields the variant "iron_sword", so every numbered
        // revision of a recipe shares one blueprint id.
        String blueprintId = blueprintRecipeId(recipe.id());
        ItemStack i = base(Material.WRITTEN_BOOK, "blueprint", blueprintId);
        ItemMeta m = i.getItemMeta();
        m.displayName(name("&9Blueprint: " + prettyRecipeName(recipe.id())));
        m.lore(List.of(
                lore("&7Recipe type: &f" + prettyRecipeType(recipe.id())),
                lore("&8A configured Forge recipe.")));
        if (m instanceof BookMeta book) {
            book.title(name("Blueprint: " + prettyRecipeName(recipe.id())));
            book.author(name("TalmeVex"));
            book.pages(blueprintPages(blueprintPage(recipe)));
            applyPackMeta(book, blueprint);
            i.setItemMeta(book);
        } else {
            applyPackMeta(m, blueprint);
            i.setItemMeta(m);
        }
        return i;
    }

    /** Mould crafting blueprint: the mould and hammer recipes. */
    public ItemStack blueprintMould() {
        CustomItemDef blueprint = config.customItem("blueprint");
        // The fixed variant "mould" marks this blueprint apart from the alloy and recipe ones.
        ItemStack i = base(Material.WRITTEN_BOOK, "blueprint", "mould");
        ItemMeta m = i.getItemMeta();
        m.displayName(name("&9Blueprint: Mould Crafting"));
        m.lore(List.of(
                lore("&7Shows the recipe for making empty moulds."),
                lore("&8A basic Blacksmith blueprint.")));
        if (m instanceof BookMeta book) {
            book.title(name("Blueprint: Mould"));
            book.author(name("TalmeVex"));
            // This book has only two pages, in the order mould then hammer.
            book.pages(blueprintPagesMould());
            applyPackMeta(book, blueprint);
            i.setItemMeta(book);
        } else {
            applyPackMeta(m, blueprint);
            i.setItemMeta(m);
        }
        return i;
    }

    /** Pages for the mould blueprint: mould crafting, then hammer crafting. */
    private List<Component> blueprintPagesMould() {
        List<Component> pages = new ArrayList<>();
        pages.add(name(mouldBlueprintPage()));
        pages.add(name(hammerBlueprintPage()));
        return pages;
    }

    private String blueprintPage(CustomRecipeDef recipe) {
        StringBuilder page = new StringBuilder();
        page.append("&1&l").append(prettyRecipeName(recipe.id())).append("\n\n");
        appendRecipeGrid(page, recipe.shape());
        page.append("\n");
        // Legend: shape characters first, then any remaining ingredient keys.
        Set<Character> shapeChars = new LinkedHashSet<>();
        for (String row : recipe.shape()) {
            for (char ch : row.toCharArray()) {
                if (ch != ' ') shapeChars.add(ch);
            }
        }
        Map<Character, String> ings = recipe.ingredients();
        Set<Character> printed = new LinkedHashSet<>(shapeChars);
        // Sorting through a TreeMap makes the extra keys print in a stable order; the
        // LinkedHashSet drops keys already taken from the shape.
        printed.addAll(new TreeMap<>(ings).keySet());
        for (Character ch : printed) {
            String def = ings.get(ch);
            // Shape characters that have no ingredient entry are skipped rather than printed as
            // blank.
            if (def == null) continue;
            String shown = prettyIngredient(def);
            page.append("&0").append(ch).append(" = &8").append(shown).append("\n");
        }
        return page.toString();
    }

    private List<Component> blueprintPages(String firstPage) {
        List<Component> pages = new ArrayList<>();
        pages.add(name(firstPage));
        pages.add(name(hammerBlueprintPage()));
        pages.add(name(mouldBlueprintPage()));
        return pages;
    }

    private String hammerBlueprintPage() {
        return craftingBlueprintPage("Blacksmith Hammer", config.hammerShape(), config.hammerIngredients());
    }

    private String mouldBlueprintPage() {
        return craftingBlueprintPage("Mould Crafting", config.mouldShape(), config.mouldIngredients());
    }

    private String craftingBlueprintPage(String title,
                                         List<String> shape,
                                         Map<Character, Material> ingredients) {
        StringBuilder page = new StringBuilder();
        page.append("&1&l").append(title).append("\n\n");
        appendRecipeGrid(page, shape);
        page.append("\n");
        // Ingredients are listed sorted by key character.
        for (Map.Entry<Character, Material> entry : orderedIngredients(ingredients).entrySet()) {
            page.append("&0").append(entry.getKey()).append(" = &8")
                    .append(prettyIngredient(entry.getValue().name())).append("\n");
        }
        return page.toString();
    }

    private static Map<Character, Material> orderedIngredients(Map<Character, Material> ingredients) {
        // The TreeMap sorts by key, and copying it into a LinkedHashMap keeps that order for
        // iteration.
        return new LinkedHashMap<>(new TreeMap<>(ingredients));
    }

    /**
     * Always draws a 3×3 grid. Missing rows or short rows are padded with blank cells, and
     * characters beyond three columns or three rows are not shown. Each cell is "|", two spaces,
     * the character or a space, then two spaces.
     */
    private static void appendRecipeGrid(StringBuilder page, List<String> shape) {
        final String divider = "&8+---+---+---+\n";
        page.append(divider);
        for (int row = 0; row < 3; row++) {
            String rowText = row < shape.size() ? shape.get(row) : "";
            page.append("&8");
            for (int col = 0; col < 3; col++) {
                char ch = col < rowText.length() ? rowText.charAt(col) : ' ';
                page.append("|");
                page.append("  ");
                if (ch == ' ') {
                    page.append(" ");
                } else {
                    // The grid character is switched to "&0" and back to "&8" so it stands out
                    // from the grey frame.
                    page.append("&0").append(ch).append("&8");
                }
                page.append("  ");
            }
            page.append("|\n");
            page.append(divider);
        }
    }

    private String blueprintPage(AlloyDef alloy) {
        StringBuilder page = new StringBuilder();
        page.append("&1&l").append(ChatColors.strip(alloy.displayName)).append("\n\n");
        page.append("&0Metals: &8")
                .append(prettyMetal(alloy.firstMetal)).append(" + ")
                .append(prettyMetal(alloy.secondMetal)).append("\n");
        page.append("&0Mould: &8combine one mould with both metals\n");
        page.append("&0Smelt: &8")
                .append(alloy.smoulderingMaterial.name()).append(" mould\n");
        page.append("&0Forge: &8").append(alloy.smacksToForm).append(" smacks to form, max ")
                .append(alloy.maxRefineSmacks).append("\n\n");
        return page.toString();
    }

    private static boolean usesAlloy(CustomRecipeDef recipe, String alloyId) {
        String needle = "alloy:" + alloyId + ":";
        String exact = "alloy:" + alloyId;
        for (String ingredient : recipe.ingredients().values()) {
            if (ingredient.equalsIgnoreCase(exact)
                    || ingredient.toLowerCase().startsWith(needle.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private static String prettyRecipeName(String id) {
        // Example: "iron_sword_r2" becomes "iron_sword" and then "Iron Sword". Empty segments from
        // doubled underscores are skipped.
        String base = blueprintRecipeId(id);
        String[] parts = base.split("_");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) continue;
            if (!out.isEmpty()) out.append(' ');
            // Only the first letter is upper-cased; the rest of each segment keeps its original
            // case.
            out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        // When every segment is blank, for example "_", the unmodified id is returned.
        return out.isEmpty() ? id : out.toString();
    }

    private static String prettyRecipeType(String id) {
        String base = blueprintRecipeId(id);
        int split = base.lastIndexOf('_');
        // With no underscore the whole id is used, so "shield" shows as "Shield".
        String slot = split >= 0 ? base.substring(split + 1) : base;
        return prettyRecipeName(slot);
    }

    public static String blueprintRecipeId(String id) {
        // Removes only a trailing "_r" plus digits, case-insensitively; "iron_r2x" and "r2" are
        // left unchanged.
        return id.replaceAll("(?i)_r\\d+$", "");
    }

    /** Readable label for an ingredient spec, e.g. "item:iron_plate" → "Iron Plate". */
    private static String prettyIngredient(String ingredient) {
        if (ingredient == null) return "";
        if (ingredient.toLowerCase().startsWith("alloy:")) {
            String[] parts = ingredient.split(":");
            // Only the second colon segment is used, so "alloy:steel:3" shows as "Steel".
            return parts.length >= 2 ? prettyRecipeName(parts[1]) : ingredient;
        }
        if (ingredient.toLowerCase().startsWith("forge_item:")
                || ingredient.toLowerCase().startsWith("item:")) {
            int split = ingredient.indexOf(':');
            // The text after the first colon keeps its case: "forge_item:iron_plate" becomes "Iron
            // Plate".
            return prettyRecipeName(split >= 0 ? ingredient.substring(split + 1) : ingredient);
        }
        // Any other spec is lower-cased first, so a material name such as "IRON_INGOT" becomes
        // "Iron Ingot".
        return prettyRecipeName(ingredient.toLowerCase());
    }

    private static NamespacedKey itemModelKey(CustomItemDef def) {
        // An explicit itemModel wins. Otherwise a non-blank packModel yields "nexo:" plus the
        // lower-cased item id, and if neither is set the result is null.
        NamespacedKey configured = namespacedKey(def.itemModel());
        if (configured != null) return configured;
        if (def.packModel() == null || def.packModel().isBlank()) return null;
        return new NamespacedKey("nexo", def.id().toLowerCase());
    }

    private static NamespacedKey namespacedKey(String configured) {
        if (configured == null || configured.isBlank()) return null;
        String value = configured.trim().toLowerCase();
        // fromString may return a key for a bare value such as "pack/sword" by putting it in the
        // default "minecraft" namespace, so it is only accepted as-is when the text had an
        // explicit colon.
        NamespacedKey parsed = NamespacedKey.fromString(value);
        if (parsed != null && value.contains(":")) return parsed;
        int slash = value.indexOf('/');
        // A slash splits namespace from path, so "pack/sword" becomes pack:sword. A leading or
        // trailing slash does not qualify, and the fromString result, possibly null, is returned
        // instead.
        if (slash > 0 && slash < value.length() - 1) {
            return new NamespacedKey(value.substring(0, slash), value.substring(slash + 1));
        }
        return parsed;
    }

    @SuppressWarnings("deprecation")
    private static void setCustomModelData(ItemMeta meta, int modelData) {
        meta.setCustomModelData(modelData);
        CustomModelDataComponent component = meta.getCustomModelDataComponent();
        component.setFloats(List.of((float) modelData));
        meta.setCustomModelDataComponent(component);
    }

    /** Strips legacy '&' color and format codes. */
    private static final class ChatColors {
        static String strip(String in) {
            // Removes '&' followed by 0–9, a–f, k–o or r in either case; "&cSteel &lBar" becomes
            // "Steel Bar".
            return in.replaceAll("(?i)&[0-9a-fk-or]", "");
        }
    }

    // A readable metal label: "iron_ingot" → "Iron".
    private static String prettyMetal(Material m) {
        // Only the "_ingot" suffix is removed and only the first letter is capitalised, so DIAMOND
        // becomes "Diamond".
        String n = m.name().toLowerCase().replace("_ingot", "");
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    private static Material rawSmoulderingMaterial(Material configured) {
        // Ingots and ores of iron, copper and gold map to their raw item; every other material is
        // returned unchanged.
        return switch (configured) {
            case IRON_INGOT, IRON_ORE, DEEPSLATE_IRON_ORE -> Material.RAW_IRON;
            case COPPER_INGOT, COPPER_ORE, DEEPSLATE_COPPER_ORE -> Material.RAW_COPPER;
            case GOLD_INGOT, GOLD_ORE, DEEPSLATE_GOLD_ORE -> Material.RAW_GOLD;
            default -> configured;
        };
    }

}
