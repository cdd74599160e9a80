/*
 * Holds one custom item definition read from a plugin configuration section; instances never
 * change after construction. `parse` reads the name, material, an optional "Pack" subsection and
 * an optional "Components" subsection, and returns null when the material cannot be resolved.
 * `withNexoId` copies every field but the Nexo id into a new instance. `fallback` builds a
 * definition directly from code, leaving the Nexo id, pack texture and item model null.
 */
package com.TalmeVex.forge.config;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

/** A custom item definition from the plugin configuration. */
public final class CustomItemDef {
    private final String id;
    private final String itemName;
    private final Material material;
    private final String nexoId;
    /**
     * Null when the config gives no positive custom model data.
     */
    private final Integer customModelData;
    private final String packModel;
    private final String packTexture;
    private final String itemModel;

    private CustomItemDef(String id, String itemName, Material material, String nexoId,
                          Integer customModelData, String packModel, String packTexture,
                          String itemModel) {
        this.id = id;
        this.itemName = itemName;
        this.material = material;
        this.nexoId = nexoId;
        this.customModelData = customModelData;
        this.packModel = packModel;
        this.packTexture = packTexture;
        this.itemModel = itemModel;
    }

    public String id() { return id; }
    public String itemName() { return itemName; }
    public Material material() { return material; }
    public String nexoId() { return nexoId; }
    public Integer customModelData() { return customModelData; }
    public String packModel() { return packModel; }
    public String packTexture() { return packTexture; }
    public String itemModel() { return itemModel; }

    /**
     * Returns a new instance and leaves this one unchanged, so a definition can be shared while a
     * changed copy is handed out.
     */
    public CustomItemDef withNexoId(String newNexoId) {
        return new CustomItemDef(id, itemName, material, newNexoId,
                customModelData, packModel, packTexture, itemModel);
    }

    public static CustomItemDef parse(String id, ConfigurationSection section) {
        // The name comes from "itemname" first, then "display_name", and finally the id itself.
        String name = section.getString("itemname", section.getString("display_name", id));
        // The empty default makes `matchMaterial` return null for a missing key, so an absent or
        // unknown material rejects the whole definition.
        Material material = Material.matchMaterial(section.getString("material", ""));
        if (material == null) return null;

        ConfigurationSection pack = section.getConfigurationSection("Pack");
        Integer cmd = null;
        String model = null;
        String texture = null;
        if (pack != null) {
            // Zero or negative values count as unset; for example, custom_model_data: 0 leaves cmd
            // null rather than 0.
            int value = pack.getInt("custom_model_data", 0);
            if (value > 0) cmd = value;
            model = pack.getString("model");
            texture = pack.getString("texture");
        }

        ConfigurationSection components = section.getConfigurationSection("Components");
        // The underscore key wins; the hyphenated spelling is read only when "item_model" is
        // absent.
        String itemModel = components == null ? null : components.getString("item_model",
                components.getString("item-model"));

        // The Nexo id follows the same order: "nexo_id" first, then "nexo-id".
        return new CustomItemDef(id, name, material,
                section.getString("nexo_id", section.getString("nexo-id")),
                cmd, model, texture, itemModel);
    }

    public static CustomItemDef fallback(String id, String itemName, Material material,
                                         Integer customModelData, String packModel) {
        return new CustomItemDef(id, itemName, material, null, customModelData, packModel, null, null);
    }
}
