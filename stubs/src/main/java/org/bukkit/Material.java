// Stand-in for the Paper API: the materials the plugin and its shipped config name, with their stack sizes.
package org.bukkit;

import java.util.Locale;

public enum Material {
    /**
     * Anvils, chipped and damaged too, stack to 64 in Minecraft, but here they stack to 1.
     */
    AIR, ANCIENT_DEBRIS, ANVIL(1), ARROW, BLAZE_ROD, BREEZE_ROD, CAULDRON, CHAIN, CHIPPED_ANVIL(1), CLAY_BALL,
    COPPER_INGOT, COPPER_ORE, DAMAGED_ANVIL(1), DEEPSLATE_COPPER_ORE, DEEPSLATE_GOLD_ORE, DEEPSLATE_IRON_ORE, DIAMOND,
    EMERALD, FIRE_CHARGE, FLINT, GOLD_INGOT, GOLD_ORE, GRAY_STAINED_GLASS_PANE, GUNPOWDER, IRON_INGOT, IRON_ORE,
    PAPER, RAW_COPPER, RAW_GOLD, RAW_IRON, ROTTEN_FLESH, SAND, SNOWBALL(16), STICK, TNT, WATER_BUCKET(1),
    WATER_CAULDRON, WOODEN_PICKAXE(1), WRITTEN_BOOK(16);

    private final int maxStackSize;

    Material() { this(64); }
    Material(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public boolean isAir() { return this == AIR; }
    public int getMaxStackSize() { return maxStackSize; }

    /** Looks a material up by name, any case, with or without "minecraft:"; null when there is none. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
