/*
 * Holds a shaped crafting recipe read from configuration: rows of the shape, a map from
 * single-character keys to ingredient strings, a result string and an amount of at least 1.
 * `parse` returns null when the result, shape or ingredients are missing. `of` builds a recipe
 * directly from code with no Nexo id.
 */
package com.TalmeVex.forge.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public final class CustomRecipeDef {
    private final String id;
    private final String nexoId;
    private final String result;
    private final int amount;
    private final List<String> shape;
    private final Map<Character, String> ingredients;

    private CustomRecipeDef(String id, String nexoId, String result, int amount, List<String> shape,
                            Map<Character, String> ingredients) {
        this.id = id;
        this.nexoId = nexoId;
        this.result = result;
        this.amount = amount;
        // These are read-only views over the caller's list and map, not copies.
        this.shape = Collections.unmodifiableList(shape);
        this.ingredients = Collections.unmodifiableMap(ingredients);
    }

    public String id() { return id; }
    public String nexoId() { return nexoId; }
    public String result() { return result; }
    public int amount() { return amount; }
    public List<String> shape() { return shape; }
    public Map<Character, String> ingredients() { return ingredients; }

    public static CustomRecipeDef parse(String id, ConfigurationSection section) {
        String nexoId = section.getString("nexo_id");
        // Without an explicit "result", it is derived from the Nexo id; for example, nexo_id:
        // ruby_sword gives "nexo:ruby_sword".
        String result = section.getString("result", nexoId == null ? null : "nexo:" + nexoId);
        // Clamped so that an amount of 0 or -3 becomes 1.
        int amount = Math.max(1, section.getInt("amount", 1));
        List<String> shape = section.getStringList("shape");
        ConfigurationSection ingredientsSection = section.getConfigurationSection("ingredients");

        // Null tells the caller the section is unusable.
        if (result == null || shape.isEmpty() || ingredientsSection == null) return null;

        Map<Character, String> parsed = new LinkedHashMap<>();
        for (String key : ingredientsSection.getKeys(false)) {
            if (key.isEmpty()) continue;
            // Only each key's first character is used, so a later key with the same first letter
            // overwrites an earlier one. A missing value maps to "".
            parsed.put(key.charAt(0), ingredientsSection.getString(key, ""));
        }
        return new CustomRecipeDef(id, nexoId, result, amount, shape, parsed);
    }

    public static CustomRecipeDef of(String id, String result, int amount, List<String> shape,
                                     Map<Character, String> ingredients) {
        // The amount is clamped just as in `parse`.
        return new CustomRecipeDef(id, null, result, Math.max(1, amount), shape, ingredients);
    }
}
