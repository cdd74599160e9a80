package com.TalmeVex.forge.book;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Text model of one recipe: an ASCII grid of the shape plus a paged legend.
 *
 * Grid layout (each cell is the symbol padded by one space, cells separated by '|'):
 *
 *   +---+---+---+
 *   | A | A | S |
 *   +---+---+---+
 *   | I | S | S |
 *   +---+---+---+
 *   | I | I | S |
 *   +---+---+---+
 *
 * Legend (one entry per line):
 *   A = Mahogany Axe
 *   I = Iron Ingot
 *   S = Stick
 */
public final class RecipeBookPage {

    /** Recipe shape as a character grid, padded with spaces to the first row's width. */
    private final char[][] grid;

    /** All ingredient symbols found in the grid, in shape order. */
    private final List<LegendEntry> legend;

    /** Legend split into pages of at most the requested number of entries. */
    private final List<List<LegendEntry>> legendPages;

    private RecipeBookPage(char[][] grid, List<LegendEntry> legend, List<List<LegendEntry>> legendPages) {
        this.grid = grid;
        this.legend = legend;
        this.legendPages = legendPages;
    }

    /**
     * Build a page model from raw recipe data.
     *
     * @param shape          shape rows, e.g. {"AA ", "I S", "I I"}
     * @param ingredients    symbol → ingredient map
     * @param nameResolver   function from ingredient value to display name
     * @param maxLegendLines max legend entries per page (0 = no cap)
     */
    public static <T> RecipeBookPage build(
            List<String> shape,
            Map<Character, T> ingredients,
            Function<T, String> nameResolver,
            int maxLegendLines) {

        int rows = shape.size();
        // Width comes from the first row only. Longer later rows are truncated and shorter ones
        // are padded with spaces, e.g. {"AA ", "I"} gives a second row "I  ".
        int cols = rows == 0 ? 0 : shape.get(0).length();

        char[][] grid = new char[rows][cols];
        for (int r = 0; r < rows; r++) {
            String row = shape.get(r);
            for (int c = 0; c < cols; c++) {
                char ch = c < row.length() ? row.charAt(c) : ' ';
                grid[r][c] = ch;
            }
        }

        // Collect unique non-space symbols in shape order
        Map<Character, LegendEntry> seen = new LinkedHashMap<>();
        for (char[] row : grid) {
            for (char ch : row) {
                // Entries are added in the order of first occurrence, scanning row by row.
                if (ch != ' ' && !seen.containsKey(ch)) {
                    T ingredient = ingredients.get(ch);
                    // A symbol with no ingredient mapping stays in the grid but gets no legend
                    // line.
                    if (ingredient == null) continue;
                    String name = nameResolver.apply(ingredient);
                    seen.put(ch, new LegendEntry(ch, name));
                }
            }
        }
        List<LegendEntry> legend = new ArrayList<>(seen.values());

        // Split legend into pages
        List<List<LegendEntry>> pages = new ArrayList<>();
        // A cap of zero or less means one page holding everything. For an empty legend it becomes
        // 1, because a step of 0 would never end the loop.
        if (maxLegendLines <= 0) maxLegendLines = legend.size() == 0 ? 1 : legend.size();
        for (int i = 0; i < legend.size(); i += maxLegendLines) {
            // Example: 5 entries with a cap of 2 give pages [0,2), [2,4) and [4,5), so 3 pages.
            pages.add(legend.subList(i, Math.min(i + maxLegendLines, legend.size())));
        }
        // There is always at least one page, so the clamp in renderLegendPage never indexes -1.
        if (pages.isEmpty()) pages.add(List.of());

        return new RecipeBookPage(grid, legend, pages);
    }

    // ── Render ────────────────────────────────────────────────────────────────

    /**
     * Render the ASCII grid as a single string, one line per '\n'.
     * Returns an empty string for an empty grid.
     *
     * Format for a 3-column grid:
     *   +---+---+---+
     *   | A | A | S |
     */
    public String renderGrid() {
        if (grid.length == 0 || grid[0].length == 0) return "";

        int cols = grid[0].length;
        StringBuilder sb = new StringBuilder();

        // Each cell is four characters wide, so 3 columns give "+---+---+---+".
        String border = "+" + "---+".repeat(cols);
        sb.append(border).append('\n');

        for (char[] row : grid) {
            sb.append('|');
            for (char ch : row) {
                sb.append(' ').append(ch).append(" |");
            }
            sb.append('\n').append(border).append('\n');
        }
        return sb.toString();
    }

    /**
     * Render one legend page as a list of lines; the index is clamped to the valid range.
     * Format: {@code A = Diamond Pick Axe}
     */
    public List<String> renderLegendPage(int pageIndex) {
        // A negative index maps to the first page and an index past the end maps to the last.
        List<LegendEntry> page = legendPages.get(Math.max(0, Math.min(pageIndex, legendPages.size() - 1)));
        List<String> lines = new ArrayList<>();
        for (LegendEntry e : page) {
            lines.add(e.symbol() + " = " + e.name());
        }
        return lines;
    }

    public int legendPageCount() { return legendPages.size(); }
    public List<LegendEntry> legend() { return legend; }
    public char[][] grid() { return grid; }

    // ── Supporting record ─────────────────────────────────────────────────────

    public record LegendEntry(char symbol, String name) {}
}
