/*
 * Declares three fixed keys in one namespace; every part must stay lowercase letters, digits,
 * dots, underscores or hyphens, or initializing this class throws.
 */
package com.TalmeVex.forge;

import org.bukkit.NamespacedKey;

/** PersistentDataContainer keys, in the plugin's namespace. */
public final class Keys {
    private static final String NAMESPACE = "talmevexforge";

    public static final NamespacedKey ITEM_TYPE = new NamespacedKey(NAMESPACE, "item_type");
    public static final NamespacedKey VARIANT = new NamespacedKey(NAMESPACE, "variant");
    public static final NamespacedKey REFINEMENT = new NamespacedKey(NAMESPACE, "refinement");

    private Keys() {}
}
