// Stand-in for the Paper API: the enchantments the plugin applies.
package org.bukkit.enchantments;

public enum Enchantment { UNBREAKING }
