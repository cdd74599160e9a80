/*
 * Checks that RecipeBookPage draws a shape as a three-by-three text grid and splits the ingredient
 * legend into pages.
 */
package com.TalmeVex.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.TalmeVex.forge.book.RecipeBookPage;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RecipeBookPageTest {

    @Test
    void rendersTheShapeAsAGridAndTheLegendInPages() {
        // Short rows such as "I" are padded to three blank cells. The function turns underscores
        // into spaces, and with 2 as the last argument, page 0 holds two legend lines and page 1
        // holds the third.
        RecipeBookPage page = RecipeBookPage.build(List.of("AAS", "I", "IX"),
                Map.of('A', "mahogany_axe", 'I', "iron_ingot", 'S', "stick"), s -> s.replace('_', ' '), 2);
        assertEquals("""
                +---+---+---+
                | A | A | S |
                +---+---+---+
                | I |   |   |
                +---+---+---+
                | I | X |   |
                +---+---+---+
                """, page.renderGrid());
        // Symbols in shape order; one with no ingredient is left out.
        assertEquals(List.of("A = mahogany axe", "S = stick"), page.renderLegendPage(0));
        assertEquals(List.of("I = iron ingot"), page.renderLegendPage(1));
        // Page numbers are expected to be clamped: 9 gives the last page and -1 gives the first.
        assertEquals(List.of("I = iron ingot"), page.renderLegendPage(9));
        assertEquals(List.of("A = mahogany axe", "S = stick"), page.renderLegendPage(-1));

        RecipeBookPage uncapped = RecipeBookPage.build(List.of(), Map.<Character, String>of(), s -> s, 0);
        assertEquals("", uncapped.renderGrid());
        assertEquals(List.of(), uncapped.renderLegendPage(0));
    }
}
