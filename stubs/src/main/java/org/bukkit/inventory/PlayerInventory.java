// Stand-in for the Paper API: a player's inventory: storage slots 0-35 (slot 0 held in the main hand) and the off hand.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.entity.Player;

public class PlayerInventory extends Inventory {
    private static final int STORAGE = 36;
    private static final int OFF_HAND = 36;

    public PlayerInventory(Player player) { super(player, STORAGE + 1); }

    @Override public ItemStack[] getStorageContents() { return Arrays.copyOf(super.getStorageContents(), STORAGE); }

    public ItemStack getItemInMainHand() { return getItem(0); }
    public void setItemInMainHand(ItemStack item) { setItem(0, item); }
    public ItemStack getItemInOffHand() { return getItem(OFF_HAND); }
    public void setItemInOffHand(ItemStack item) { setItem(OFF_HAND, item); }
}
