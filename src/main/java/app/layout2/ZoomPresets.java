/*
 * Builds one static table of ScaleEntry presets keyed by integer, and each instance takes the
 * options under the key equal to the context's page count. Each key group shares its series and
 * slot, and within a group the three entries differ only in the ZoomSpec values.
 */
package app.layout2;

final class ZoomPresets extends LayoutBase {
    private static StyleTable3 zoomTable;

    static {
        // Keys 1 to 3 and 9 to 11 use ScaledSeries(12, null) with first ZoomSpec argument 0; 9 to
        // 11 also carry IndexedSlot(0). Keys 17 to 19, 25 to 27 and 41 to 43 have no series, use
        // first argument 2, and carry IndexedSlot 1, 2 and 2.
        zoomTable = new StyleTable3();

        // Within each group the entries differ in the ZoomSpec fraction: 85 and 95 through
        // toTintFraction, then sequenceIndexes with 25 through toShadeFraction.
        zoomTable.setStyle(1, new ScaleEntry(
                new ScaledSeries(12, null),
                new ZoomSpec(0, 0, PresetTables.toTintFraction(85.0)),
                null));

        zoomTable.setStyle(2, new ScaleEntry(
                new ScaledSeries(12, null),
                new ZoomSpec(0, 0, PresetTables.toTintFraction(95.0)),
                null));

        zoomTable.setStyle(3, new ScaleEntry(
                new ScaledSeries(12, null),
                new ZoomSpec(
                        0,
                        PresetTables.sequenceIndexes,
                        PresetTables.toShadeFraction(25.0)),
                null));

        zoomTable.setStyle(9, new ScaleEntry(
                new ScaledSeries(12, null),
                new ZoomSpec(0, 0, PresetTables.toTintFraction(85.0)),
                new IndexedSlot(0)));

        zoomTable.setStyle(10, new ScaleEntry(
                new ScaledSeries(12, null),
                new ZoomSpec(0, 0, PresetTables.toTintFraction(95.0)),
                new IndexedSlot(0)));

        zoomTable.setStyle(11, new ScaleEntry(
                new ScaledSeries(12, null),
                new ZoomSpec(
                        0,
                        PresetTables.sequenceIndexes,
                        PresetTables.toShadeFraction(25.0)),
                new IndexedSlot(0)));

        zoomTable.setStyle(17, new ScaleEntry(
                null,
                new ZoomSpec(2, 0, PresetTables.toTintFraction(85.0)),
                new IndexedSlot(1)));

        zoomTable.setStyle(18, new ScaleEntry(
                null,
                new ZoomSpec(2, 0, PresetTables.toTintFraction(95.0)),
                new IndexedSlot(1)));

        zoomTable.setStyle(19, new ScaleEntry(
                null,
                new ZoomSpec(
                        2,
                        PresetTables.sequenceIndexes,
                        PresetTables.toShadeFraction(25.0)),
                new IndexedSlot(1)));

        zoomTable.setStyle(25, new ScaleEntry(
                null,
                new ZoomSpec(2, 0, PresetTables.toTintFraction(85.0)),
                new IndexedSlot(2)));

        zoomTable.setStyle(26, new ScaleEntry(
                null,
                new ZoomSpec(2, 0, PresetTables.toTintFraction(95.0)),
                new IndexedSlot(2)));

        zoomTable.setStyle(27, new ScaleEntry(
                null,
                new ZoomSpec(
                        2,
                        PresetTables.sequenceIndexes,
                        PresetTables.toShadeFraction(25.0)),
                new IndexedSlot(2)));

        // The last entry of this group also gives ScaledSeries sequenceIndexes with
        // toTintFraction(25.0).
        zoomTable.setStyle(33, new ScaleEntry(
                new ScaledSeries(0, null),
                new ZoomSpec(0, 0, PresetTables.toTintFraction(85.0)),
                null));

        zoomTable.setStyle(34, new ScaleEntry(
                new ScaledSeries(0, null),
                new ZoomSpec(0, 0, PresetTables.toTintFraction(95.0)),
                null));

        zoomTable.setStyle(35, new ScaleEntry(
                new ScaledSeries(
                        PresetTables.sequenceIndexes,
                        PresetTables.toTintFraction(25.0)),
                new ZoomSpec(
                        0,
                        PresetTables.sequenceIndexes,
                        PresetTables.toShadeFraction(25.0)),
                null));

        zoomTable.setStyle(41, new ScaleEntry(
                null,
                new ZoomSpec(2, 0, PresetTables.toTintFraction(85.0)),
                new IndexedSlot(2)));

        // Unlike the other second entries, key 42 passes null instead of toTintFraction(95.0).
        zoomTable.setStyle(42, new ScaleEntry(
                null,
                new ZoomSpec(2, 0, null),
                new IndexedSlot(2)));

        zoomTable.setStyle(43, new ScaleEntry(
                null,
                new ZoomSpec(
                        2,
                        PresetTables.sequenceIndexes,
                        PresetTables.toShadeFraction(25.0)),
                new IndexedSlot(2)));
    }

    ZoomPresets(RenderContext context) {
        super(context);
        // Example: a page count of 10 selects ScaledSeries(12, null), a ZoomSpec with
        // toTintFraction(95.0) and IndexedSlot(0).
        setOptions(zoomTable.getStyle(context.getPageCount()));
    }
}
