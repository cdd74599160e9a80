package com.TalmeVex.forge.anvil;

import com.TalmeVex.forge.ForgePlugin;
import com.TalmeVex.forge.Keys;
import com.TalmeVex.forge.config.AlloyDef;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Tracks live anvil sessions and manages their display entities.
 *
 * Each session is backed by an ItemDisplay (shows the item) and an Interaction
 * entity (clicks register on the Interaction, not the display).
 */
public final class AnvilManager {

    /** PDC tag value used to tag display/interaction entities we created. */
    public static final String ENTITY_TAG = "forge_anvil_entity";

    private final ForgePlugin plugin;

    /** Keyed by normalised anvil block location. */
    private final Map<Location, AnvilSession> sessions = new HashMap<>();

    public AnvilManager(ForgePlugin plugin) {
        this.plugin = plugin;
    }

    // ── Lookup ────────────────────────────────────────────────────────────────

    public AnvilSession get(Location anvilLoc) {
        // The lookup key is normalised to block coordinates, so any point inside the anvil block
        // finds its session.
        return sessions.get(blockKey(anvilLoc));
    }

    /**
     * This is a linear scan over all sessions. It matches either the display or the interaction
     * UUID and returns null if neither matches.
     */
    public AnvilSession getByEntity(UUID entityUuid) {
        for (AnvilSession s : sessions.values()) {
            if (s.displayUuid.equals(entityUuid) || s.interactionUuid.equals(entityUuid))
                return s;
        }
        return null;
    }

    // ── Place new anvil ───────────────────────────────────────────────────────

    /**
     * Spawn the visual entities for a new session at {@code anvilLoc}.
     * Returns null if a session already exists there.
     */
    public AnvilSession place(Location anvilLoc, AlloyDef alloy) {
        return place(anvilLoc, alloy, false, 0);
    }

    public AnvilSession placeMolten(Location anvilLoc, AlloyDef alloy, int refinement) {
        // Toughness is the base smacks plus refinement, with a negative refinement counted as 0,
        // then capped. Example: smacksToForm 3 and refinement 2 give 5; with maxRefineSmacks 4 the
        // result is 4.
        int toughness = alloy.smacksToForm + Math.max(0, refinement);
        return place(anvilLoc, alloy, true, Math.min(toughness, alloy.maxRefineSmacks));
    }

    private AnvilSession place(Location anvilLoc, AlloyDef alloy, boolean molten, int toughness) {
        Location key = blockKey(anvilLoc);
        // Only one session is allowed per block. Nothing is spawned when a session already exists
        // there.
        if (sessions.containsKey(key)) return null;

        World world = anvilLoc.getWorld();
        // Centre of the anvil's top surface
        Location centre = anvilLoc.clone().add(0.5, 1.0, 0.5);

        // ── ItemDisplay ───────────────────────────────────────────────────────
        ItemDisplay display = world.spawn(centre, ItemDisplay.class, e -> {
            // The refinement shown is recovered as toughness minus smacksToForm, floored at 0.
            e.setItemStack(molten
                    ? plugin.items().moltenAlloy(alloy, Math.max(0, toughness - alloy.smacksToForm))
                    : plugin.items().smoulderingMould(alloy));
            e.setBillboard(Display.Billboard.FIXED);
            // Persistent entities survive chunk unloads, so the tag set below is what lets
            // purgeStaleEntities find them later.
            e.setPersistent(true);
            e.setInvulnerable(true);

            // Flat on top of the anvil; rotate to lay flat
            Transformation t = new Transformation(
                    new Vector3f(0f, 0.05f, 0f),                  // translation
                    new AxisAngle4f((float) Math.toRadians(-90), 1f, 0f, 0f),  // flatten
                    new Vector3f(0.7f, 0.7f, 0.7f),               // scale
                    new AxisAngle4f(0f, 0f, 1f, 0f));             // right rotation
            e.setTransformation(t);

            // Both entities carry this tag, which marks them as anvil entities independently of
            // the session map.
            e.getPersistentDataContainer().set(Keys.ITEM_TYPE, PersistentDataType.STRING, ENTITY_TAG);
            e.getPersistentDataContainer().set(Keys.VARIANT, PersistentDataType.STRING, alloy.id);
        });

        // ── Interaction ───────────────────────────────────────────────────────
        Interaction interaction = world.spawn(centre, Interaction.class, e -> {
            e.setInteractionWidth(0.9f);
            e.setInteractionHeight(0.2f);
            e.setResponsive(true);   // responds visibly to the player's click
            e.setPersistent(true);
            e.setInvulnerable(false);
            e.getPersistentDataContainer().set(Keys.ITEM_TYPE, PersistentDataType.STRING, ENTITY_TAG);
            e.getPersistentDataContainer().set(Keys.VARIANT, PersistentDataType.STRING, alloy.id);
        });

        // The session holds only UUIDs. Later lookups go through Bukkit.getEntity, which returns
        // null while the entity is not loaded.
        AnvilSession session = new AnvilSession(
                key, display.getUniqueId(), interaction.getUniqueId(), alloy, toughness, molten);
        // The stored key is the normalised one, which is what removeAndYield and burnAndYield pass
        // to sessions.remove.
        sessions.put(key, session);

        // Sound
        world.playSound(centre, Sound.BLOCK_LAVA_POP, 0.6f, 1.4f);

        return session;
    }

    // ── Update display ────────────────────────────────────────────────────────

    public void refreshVisual(AnvilSession session) {
        // Nothing is updated if the display is missing or not loaded.
        Entity e = Bukkit.getEntity(session.displayUuid);
        if (!(e instanceof ItemDisplay d)) return;
        ItemStack stack = session.molten
                ? plugin.items().moltenAlloy(session.alloy, session.refinement())
                : plugin.items().smoulderingMould(session.alloy);
        d.setItemStack(stack);
    }

    // ── Remove session ────────────────────────────────────────────────────────

    /**
     * Remove entities for the session and return the item the player should recover
     * (smouldering mould if not yet formed, molten alloy if formed).
     */
    public ItemStack removeAndYield(AnvilSession session) {
        // The session is forgotten even if its entities are not loaded. Any entities left behind
        // still carry ENTITY_TAG for purgeStaleEntities.
        sessions.remove(session.anvilLoc);
        Entity d = Bukkit.getEntity(session.displayUuid);
        Entity i = Bukkit.getEntity(session.interactionUuid);
        if (d != null) d.remove();
        if (i != null) i.remove();
        // The returned item is rebuilt from session state, not read from the display entity.
        return session.molten
                ? plugin.items().moltenAlloy(session.alloy, session.refinement())
                : plugin.items().smoulderingMould(session.alloy);
    }

    /** Force-burn: entities removed, returns burnt slag. */
    public ItemStack burnAndYield(AnvilSession session) {
        // This always yields slag, whether or not the session was molten.
        sessions.remove(session.anvilLoc);
        Entity d = Bukkit.getEntity(session.displayUuid);
        Entity i = Bukkit.getEntity(session.interactionUuid);
        if (d != null) d.remove();
        if (i != null) i.remove();
        return plugin.items().burntSlag();
    }

    // ── Cleanup ───────────────────────────────────────────────────────────────

    /** Remove all entities tracked by active sessions and forget the sessions. */
    public void cleanupAll() {
        // Sessions are cleared after the loop, because removing entries while iterating values()
        // would throw ConcurrentModificationException.
        for (AnvilSession s : sessions.values()) {
            Entity d = Bukkit.getEntity(s.displayUuid);
            Entity i = Bukkit.getEntity(s.interactionUuid);
            if (d != null) d.remove();
            if (i != null) i.remove();
        }
        sessions.clear();
    }

    /** Clear sessions without removing their entities. */
    public void clearSessions() {
        // The tagged entities remain in the world; purgeStaleEntities can remove them later.
        sessions.clear();
    }

    /**
     * Remove any ItemDisplay or Interaction entities we own in all loaded worlds.
     * Uses PDC tag, so it does not depend on tracked sessions.
     */
    public void purgeStaleEntities() {
        for (World world : Bukkit.getWorlds()) {
            for (Entity e : world.getEntities()) {
                if (!(e instanceof ItemDisplay) && !(e instanceof Interaction)) continue;
                String tag = e.getPersistentDataContainer()
                        .get(Keys.ITEM_TYPE, PersistentDataType.STRING);
                // Removal is handed to the entity's own scheduler, so it runs after this scan
                // rather than during it.
                if (ENTITY_TAG.equals(tag)) e.getScheduler().run(plugin, task -> e.remove(), null);
            }
        }
    }

    // ── Internal ──────────────────────────────────────────────────────────────

    /** Normalise to integer block coords for map key. */
    private static Location blockKey(Location loc) {
        // This drops fractional coordinates and yaw/pitch so that equals and hashCode agree for
        // every point in the block.
        return new Location(loc.getWorld(),
                loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }
}
