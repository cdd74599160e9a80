// Stand-in for the Paper API: a player that a run or a test creates; chat and action-bar messages
// are printed as a line naming the player and kept so they can be read back.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends HumanEntity implements CommandSender, InventoryHolder {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private ItemStack cursor;
    private InventoryView openInventory;
    /** Every message and action bar the player was sent. */
    public final List<String> messages = new ArrayList<>();

    public Player(String name, Location location) {
        super(location);
        this.name = name;
    }

    @Override public String getName() { return name; }
    @Override public PlayerInventory getInventory() { return inventory; }
    public ItemStack getItemOnCursor() { return cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = item; }

    /** Sends the inventory to the client; there is none here. */
    public void updateInventory() {}

    public InventoryView openInventory(Inventory top) { return openInventory = new InventoryView(top, inventory, this); }
    public InventoryView getOpenInventory() { return openInventory; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to " + name + "] " + message);
    }

    public void sendActionBar(Component message) { sendMessage(LegacyComponentSerializer.legacySection().serialize(message)); }
}
