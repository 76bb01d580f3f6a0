/*
 * Picks layout options from a shared static table of ScaleEntry values, using the context's page
 * count as the key. The static block fills the table once with ids 1-3, 9-11, 17-19, 25-27, 33-35
 * and 41-43. Each entry combines an optional ScaledSeries, a ZoomSpec and an optional IndexedSlot
 * built from the tint, shade and sequence helpers in PresetTables.
 */
package app.layout2;

final class ShapeStyleTable extends LayoutBase {
    /**
     * The field initializer runs before the static block below because Java runs static
     * initializers in source order. If the block were placed above this line, SHAPES would still
     * be null there.
     */
    private static StyleTable3 SHAPES = new StyleTable3();

    ShapeStyleTable(RenderContext context) {
        super(context);
        // The context's page count is the id looked up in SHAPES.
        this.setOptions(SHAPES.getStyle(context.getPageCount()));
    }

    static {
        // In ids 1 to 27, each group of three has 25.0 in its first entry, 5.0 in its second, and
        // sequenceIndexes with 25.0 in its third. Id 3 alone uses a shade fraction instead of a
        // tint.
        SHAPES.setStyle(1, new ScaleEntry(new ScaledSeries(12, null),
                new ZoomSpec(0, 0, PresetTables.toTintFraction(25.0)), null));
        SHAPES.setStyle(2, new ScaleEntry(new ScaledSeries(12, null),
                new ZoomSpec(0, 0, PresetTables.toTintFraction(5.0)), null));
        SHAPES.setStyle(3, new ScaleEntry(new ScaledSeries(12, null),
                new ZoomSpec(0, PresetTables.sequenceIndexes, PresetTables.toShadeFraction(25.0)), null));
        SHAPES.setStyle(9, new ScaleEntry(new ScaledSeries(12, null),
                new ZoomSpec(0, 0, PresetTables.toTintFraction(25.0)), new IndexedSlot(0)));
        SHAPES.setStyle(10, new ScaleEntry(new ScaledSeries(12, null),
                new ZoomSpec(0, 0, PresetTables.toTintFraction(5.0)), new IndexedSlot(0)));
        SHAPES.setStyle(11, new ScaleEntry(new ScaledSeries(12, null),
                new ZoomSpec(0, PresetTables.sequenceIndexes, PresetTables.toTintFraction(25.0)), new IndexedSlot(0)));
        // Ids 17 to 27 and 41 to 43 have no ScaledSeries and start their ZoomSpec with 2. They add
        // IndexedSlot 1 for ids 17 to 19 and IndexedSlot 2 for the others.
        SHAPES.setStyle(17, new ScaleEntry(null,
                new ZoomSpec(2, 0, PresetTables.toTintFraction(25.0)), new IndexedSlot(1)));
        SHAPES.setStyle(18, new ScaleEntry(null,
                new ZoomSpec(2, 0, PresetTables.toTintFraction(5.0)), new IndexedSlot(1)));
        SHAPES.setStyle(19, new ScaleEntry(null,
                new ZoomSpec(2, PresetTables.sequenceIndexes, PresetTables.toTintFraction(25.0)), new IndexedSlot(1)));
        SHAPES.setStyle(25, new ScaleEntry(null,
                new ZoomSpec(2, 0, PresetTables.toTintFraction(25.0)), new IndexedSlot(2)));
        SHAPES.setStyle(26, new ScaleEntry(null,
                new ZoomSpec(2, 0, PresetTables.toTintFraction(5.0)), new IndexedSlot(2)));
        SHAPES.setStyle(27, new ScaleEntry(null,
                new ZoomSpec(2, PresetTables.sequenceIndexes, PresetTables.toTintFraction(25.0)), new IndexedSlot(2)));
        // Ids 33 and 34 are identical. Id 35 keeps the same ZoomSpec but moves sequenceIndexes and
        // the 25.0 tint into its ScaledSeries.
        SHAPES.setStyle(33, new ScaleEntry(new ScaledSeries(0, null),
                new ZoomSpec(0, 1, null), null));
        SHAPES.setStyle(34, new ScaleEntry(new ScaledSeries(0, null),
                new ZoomSpec(0, 1, null), null));
        SHAPES.setStyle(35, new ScaleEntry(new ScaledSeries(PresetTables.sequenceIndexes, PresetTables.toTintFraction(25.0)),
                new ZoomSpec(0, 1, null), null));
        SHAPES.setStyle(41, new ScaleEntry(null,
                new ZoomSpec(2, 0, PresetTables.toTintFraction(25.0)), new IndexedSlot(2)));
        // Id 42 differs from its neighbours by a ZoomSpec of (2, 1, null) with no tint.
        SHAPES.setStyle(42, new ScaleEntry(null,
                new ZoomSpec(2, 1, null), new IndexedSlot(2)));
        SHAPES.setStyle(43, new ScaleEntry(null,
                new ZoomSpec(2, PresetTables.sequenceIndexes, PresetTables.toTintFraction(25.0)), new IndexedSlot(2)));
    }
}
