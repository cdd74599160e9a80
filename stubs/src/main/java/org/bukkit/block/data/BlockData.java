// Stand-in for the Paper API: the data of a block (a copy; set it back with Block.setBlockData).
package org.bukkit.block.data;

public class BlockData {}
