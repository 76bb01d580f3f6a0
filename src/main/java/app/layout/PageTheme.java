package app.layout;

/**
 * The theme a chart view resolves its theme colours (tx1, dk1, accent1 ...) through: the colour
 * scheme of the chart's workbook.
 */
final class PageTheme {

    private final PaletteLookup colorScheme;

    PageTheme(PaletteLookup colorScheme) {
        this.colorScheme = colorScheme;
    }

    PaletteLookup getColorScheme() {
        return this.colorScheme;
    }
}
