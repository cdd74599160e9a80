// Stand-in for the Nexo plugin: registers the items its config.yml lists (id: material) while it is enabled.
package com.nexomc.nexo;

import com.nexomc.nexo.api.NexoItems;
import com.nexomc.nexo.items.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

public final class NexoPlugin extends JavaPlugin {
    @Override
    public void onEnable() {
        saveDefaultConfig();
        ConfigurationSection items = getConfig().getConfigurationSection("items");
        if (items != null) for (String id : items.getKeys(false)) {
            Material material = Material.matchMaterial(items.getString(id, ""));
            if (material != null) NexoItems.register(new ItemBuilder(id, material));
            else getLogger().warning("Unknown material for item " + id);
        }
        getLogger().info("Registered " + NexoItems.itemNames().size() + " items.");
    }

    @Override
    public void onDisable() { NexoItems.clear(); }
}
