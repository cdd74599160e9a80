// Stand-in for the Paper API: something with a NamespacedKey.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
