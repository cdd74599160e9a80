// Stand-in for the Paper API: what a recipe slot accepts.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;

public interface RecipeChoice {
    boolean test(ItemStack item);

    /** Accepts a stack similar to one of the given stacks (same type and meta). */
    final class ExactChoice implements RecipeChoice {
        private final List<ItemStack> choices;

        /**
         * An empty list is accepted here and matches nothing; Paper rejects it.
         */
        public ExactChoice(ItemStack... choices) { this.choices = List.of(choices); }

        @Override public boolean test(ItemStack item) { return choices.stream().anyMatch(c -> c.isSimilar(item)); }
    }

    /** Accepts any stack of one of the given materials. */
    final class MaterialChoice implements RecipeChoice {
        private final List<Material> choices;

        public MaterialChoice(Material... choices) { this.choices = List.of(choices); }

        @Override public boolean test(ItemStack item) { return item != null && choices.contains(item.getType()); }
    }
}
