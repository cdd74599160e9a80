// Stand-in for the Nexo API: the registry of Nexo custom items, filled by the stand-in Nexo plugin from its config.
package com.nexomc.nexo.api;

import com.nexomc.nexo.items.ItemBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public final class NexoItems {
    private static final Map<String, ItemBuilder> ITEMS = new LinkedHashMap<>();

    private NexoItems() {}

    public static void register(ItemBuilder builder) { ITEMS.put(builder.id(), builder); }
    public static void clear() { ITEMS.clear(); }

    public static ItemBuilder itemFromId(String id) { return ITEMS.get(id); }
    public static boolean exists(String id) { return ITEMS.containsKey(id); }
    public static Set<String> itemNames() { return ITEMS.keySet(); }

    /** The Nexo id an item carries, or null for an item Nexo did not build. */
    public static String idFromItem(ItemStack item) {
        return item.getItemMeta().getPersistentDataContainer().get(ItemBuilder.ID_KEY, PersistentDataType.STRING);
    }
}
