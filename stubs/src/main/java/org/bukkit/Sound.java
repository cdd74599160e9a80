// Stand-in for the Paper API: the sounds the plugin plays (no sound device here).
package org.bukkit;

public enum Sound { BLOCK_ANVIL_LAND, BLOCK_FIRE_EXTINGUISH, BLOCK_LAVA_POP, ENTITY_BLAZE_HURT }
