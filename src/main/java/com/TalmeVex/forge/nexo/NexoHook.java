/*
 * Wraps Nexo item lookups so callers get null or false instead of errors when the Nexo plugin is
 * missing or its API throws. Each public method checks the availability flag first, and methods
 * taking an id pass it through a case-correcting lookup before querying Nexo.
 */
package com.TalmeVex.forge.nexo;

import com.nexomc.nexo.api.NexoItems;
import com.nexomc.nexo.items.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

/**
 * Resolves and reads Nexo custom items. Degrades to a no-op when Nexo is absent.
 */
public final class NexoHook {

    /**
     * Evaluated once when the hook is constructed, so a Nexo plugin that loads later is not seen
     * by this instance.
     */
    private final boolean available = Bukkit.getPluginManager().getPlugin("Nexo") != null;

    public boolean isAvailable() {
        return available;
    }

    public ItemStack buildItem(String nexoId) {
        if (!available || nexoId == null) return null;
        try {
            ItemBuilder builder = NexoItems.itemFromId(resolveId(nexoId));
            return builder == null ? null : builder.build();
        } catch (Throwable t) {
            return null;
        }
    }

    public boolean exists(String nexoId) {
        if (!available || nexoId == null || nexoId.isBlank()) return false;
        try {
            return NexoItems.exists(resolveId(nexoId));
        } catch (Throwable t) {
            return false;
        }
    }

    public String idFromItem(ItemStack item) {
        if (!available || item == null || item.getType().isAir()) return null;
        try {
            return NexoItems.idFromItem(item);
        } catch (Throwable t) {
            return null;
        }
    }

    public boolean isItem(ItemStack item, String nexoId) {
        nexoId = resolveId(nexoId);
        String id = idFromItem(item);
        return id != null && id.equalsIgnoreCase(nexoId);
    }

    /** Resolves a configured Nexo id to the exact casing Nexo registered it under. */
    private String resolveId(String nexoId) {
        if (nexoId == null) return null;
        try {
            // An exact match is tried first, so the full name scan runs only when the casing
            // differs, e.g. "ruby_sword" resolving to a registered "Ruby_Sword".
            if (NexoItems.exists(nexoId)) return nexoId;
            for (String known : NexoItems.itemNames()) {
                if (known.equalsIgnoreCase(nexoId)) return known;
            }
        } catch (Throwable ignored) {
            // fall through with the configured value
        }
        return nexoId;
    }
}
