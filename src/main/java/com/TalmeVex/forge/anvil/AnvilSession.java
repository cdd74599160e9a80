package com.TalmeVex.forge.anvil;

import com.TalmeVex.forge.config.AlloyDef;

import java.util.UUID;

import org.bukkit.Location;

/**
 * Live state of an alloy being worked on an anvil.
 *
 * <p>The anvil block itself is <em>not</em> mutated. Instead an ItemDisplay
 * entity shows the current alloy mould above the anvil, and an Interaction
 * entity captures clicks from the player.
 */
public final class AnvilSession {

    /** Anvil block location this session is bound to. */
    public final Location anvilLoc;

    /** UUID of the ItemDisplay entity showing the item. */
    public final UUID displayUuid;

    /** UUID of the Interaction entity that captures clicks. */
    public final UUID interactionUuid;

    /** The alloy being worked. */
    public final AlloyDef alloy;

    /**
     * HP of the current item.
     *  - Not yet formed: toughness 0 → smacksToForm
     *  - Molten: toughness starts at smacksToForm, can grow to maxRefineSmacks
     */
    public int toughness;

    /** True when the session holds molten alloy rather than a smouldering mould. */
    public boolean molten;

    public AnvilSession(Location anvilLoc, UUID displayUuid, UUID interactionUuid, AlloyDef alloy) {
        this(anvilLoc, displayUuid, interactionUuid, alloy, 0, false);
    }

    public AnvilSession(Location anvilLoc, UUID displayUuid, UUID interactionUuid, AlloyDef alloy,
                        int toughness, boolean molten) {
        this.anvilLoc = anvilLoc;
        this.displayUuid = displayUuid;
        this.interactionUuid = interactionUuid;
        this.alloy = alloy;
        this.toughness = toughness;
        this.molten = molten;
    }

    /** Number of refinement smacks applied beyond the base form threshold. */
    public int refinement() {
        return Math.max(0, toughness - alloy.smacksToForm);
    }

    /** Whether the player can no longer refine by smacking. */
    public boolean atMaxRefine() {
        return toughness >= alloy.maxRefineSmacks;
    }
}
