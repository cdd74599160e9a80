// Stand-in for the Nexo API: builds a registered Nexo item, tagged with its id.
package com.nexomc.nexo.items;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class ItemBuilder {
    public static final NamespacedKey ID_KEY = new NamespacedKey("nexo", "id");

    private final String id;
    private final Material material;

    public ItemBuilder(String id, Material material) {
        this.id = id;
        this.material = material;
    }

    public String id() { return id; }

    public ItemStack build() {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(ID_KEY, PersistentDataType.STRING, id);
        item.setItemMeta(meta);
        return item;
    }
}
