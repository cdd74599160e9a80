// Stand-in for the Paper API: a namespace:key pair, validated as the server does.
package org.bukkit;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // A null part throws NullPointerException here, where Bukkit throws
        // IllegalArgumentException.
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+"))
            throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key);
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(Locale.ROOT), key); }

    /** Parses "namespace:key" or "key" (minecraft namespace); null when it is no valid key. */
    public static NamespacedKey fromString(String value) {
        int split = value.indexOf(':');
        try {
            // A value such as ":stone" gives null here, while Bukkit reads the empty namespace as
            // minecraft.
            return split < 0 ? new NamespacedKey("minecraft", value)
                    : new NamespacedKey(value.substring(0, split), value.substring(split + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }

    @Override public boolean equals(Object o) { return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key); }
    @Override public int hashCode() { return Objects.hash(namespace, key); }
    @Override public String toString() { return namespace + ":" + key; }
}
