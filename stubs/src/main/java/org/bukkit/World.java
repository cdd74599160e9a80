// Stand-in for the Paper API: a world of blocks and entities; sounds and particles do nothing (no client here).
package org.bukkit;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {
    private final Map<Location, Block> blocks = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();

    public Block getBlockAt(int x, int y, int z) { return blocks.computeIfAbsent(new Location(this, x, y, z), Block::new); }

    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        try {
            T entity = type.getConstructor(Location.class).newInstance(location);
            if (function != null) function.accept(entity);
            return addEntity(entity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
    }

    /**
     * Every type spawns as a plain LivingEntity here, so casting to the type's own class fails;
     * Paper creates the matching entity class.
     */
    public Entity spawnEntity(Location location, EntityType type) { return addEntity(new LivingEntity(location, type)); }

    public <T extends Entity> T addEntity(T entity) {
        entities.put(entity.getUniqueId(), entity);
        return entity;
    }

    /** Living (not removed) entities, in spawn order. */
    public List<Entity> getEntities() { return entities.values().stream().filter(e -> !e.isDead()).toList(); }

    public List<Player> getPlayers() {
        return getEntities().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    /**
     * The item lands exactly at the location here; Paper adds a small random offset.
     */
    public Item dropItemNaturally(Location location, ItemStack item) { return addEntity(new Item(location, item)); }

    public void playSound(Location location, Sound sound, float volume, float pitch) {}

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {}
}
