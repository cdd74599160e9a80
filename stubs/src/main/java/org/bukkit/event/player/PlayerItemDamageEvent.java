// Stand-in for the Paper API: a player's tool is about to take damage.
package org.bukkit.event.player;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class PlayerItemDamageEvent extends Event implements Cancellable {
    private final ItemStack item;

    public PlayerItemDamageEvent(ItemStack item) { this.item = item; }

    public ItemStack getItem() { return item; }
}
