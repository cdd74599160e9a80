// Stand-in for the Paper API: which hand.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
