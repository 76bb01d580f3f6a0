package app.layout2;

/**
 * Style rule that displays elements as blocks and, in display mode 2, adds a bottom margin.
 */

final class RowDisplayStyleRule extends ElementStyleBase {

    /**
     * The display mode for the row.
     */
    private int displayMode;

    /**
     * Initializes the style rule.
     *
     * @param displayMode The display mode for the row.
     */
    RowDisplayStyleRule(int displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    protected final void applyElementStyle(ViewState state, PropertyMap2 map) {
        map.addEntry(new NamedItem("display", CssValue.BLOCK, (byte) 0));

        if (displayMode == 2)
            map.addEntry(new NamedItem("margin-bottom", new LengthValue(1.0, 7), (byte) 0));
    }
}
