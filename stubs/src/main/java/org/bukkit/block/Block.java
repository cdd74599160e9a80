// Stand-in for the Paper API: a block with a type and, for a water cauldron, a water level.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;

public class Block {
    private final Location location;
    private Material type = Material.AIR;
    private int level;

    public Block(Location location) { this.location = location; }

    public Material getType() { return type; }

    /** Sets the type with its default data: a water cauldron is full. */
    public void setType(Material type) {
        this.type = type;
        level = type == Material.WATER_CAULDRON ? 3 : 0;
    }

    public BlockData getBlockData() { return type == Material.WATER_CAULDRON ? new Levelled(level) : new BlockData(); }

    public void setBlockData(BlockData data) { if (data instanceof Levelled levelled) level = levelled.getLevel(); }

    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
}
