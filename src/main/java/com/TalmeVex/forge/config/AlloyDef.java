package com.TalmeVex.forge.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Material;

/** An alloy recipe: two metals, alloy output, and refinement settings. */
public final class AlloyDef {
    public final String id;
    public final String displayName;
    public final Material firstMetal;
    public final Material secondMetal;
    public final Material smoulderingMaterial;
    public final Material alloyMaterial;
    public final int smacksToForm;
    public final int maxRefineSmacks;
    public final int highRiskAt;
    public final double blueprintDropChance;
    public final Map<Integer, Integer> degradation;

    /** The Nexo custom item ID for the refined alloy, or null if using raw vanilla Material. */
    public final String nexoId;

    public AlloyDef(String id, String displayName,
                    Material firstMetal, Material secondMetal,
                    Material smoulderingMaterial, Material alloyMaterial,
                    int smacksToForm, int maxRefineSmacks, int highRiskAt,
                    double blueprintDropChance, Map<Integer, Integer> degradation,
                    String nexoId) {
        this.id = id;
        this.displayName = displayName;
        this.firstMetal = firstMetal;
        this.secondMetal = secondMetal;
        this.smoulderingMaterial = smoulderingMaterial;
        this.alloyMaterial = alloyMaterial;
        this.smacksToForm = smacksToForm;
        this.maxRefineSmacks = maxRefineSmacks;
        this.highRiskAt = highRiskAt;
        this.blueprintDropChance = blueprintDropChance;
        this.degradation = new LinkedHashMap<>(degradation);
        this.nexoId = nexoId;
    }

    /** Pair-id derived from metal names in order, e.g. "copper_zinc". */
    public String pairId() {
        return pairIdOf(firstMetal, secondMetal);
    }

    public static String pairIdOf(Material a, Material b) {
        String ma = mat(a), mb = mat(b);
        return ma + "_" + mb;
    }

    private static String mat(Material m) {
        return m.name().toLowerCase().replace("_ingot", "").replace("_block", "");
    }

    /** Roll whether reaching the given refinement level fails, using the degradation chance (percent). */
    public boolean rollFailure(int nextLevel, Random rng) {
        if (nextLevel < highRiskAt) return false;
        Integer chance = degradation.get(nextLevel);
        if (chance == null) return false;
        return rng.nextInt(100) < chance;
    }

    public List<Material> metals() { return List.of(firstMetal, secondMetal); }
    public String nexoId() { return nexoId; }
}
