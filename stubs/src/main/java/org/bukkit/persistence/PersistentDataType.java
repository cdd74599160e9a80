// Stand-in for the Paper API: the types a data container stores.
package org.bukkit.persistence;

public final class PersistentDataType<T> {
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);

    private final Class<T> type;

    private PersistentDataType(Class<T> type) { this.type = type; }

    T cast(Object value) { return type.isInstance(value) ? type.cast(value) : null; }
}
