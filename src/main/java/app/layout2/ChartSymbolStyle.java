/*
 * Builds a static table of scale entries keyed by number once, and each new instance takes the
 * entry for its render context's page count.
 */
package app.layout2;

final class ChartSymbolStyle extends LayoutBase {
    private static StyleTable3 STYLE_TABLE = new StyleTable3();

    static {
        STYLE_TABLE.setStyle(1, new ScaleEntry(null, null, null));
        STYLE_TABLE.setStyle(33, new ScaleEntry(new ZoomSpec(0, 0, PresetTables.toTintFraction(20.0d))));
        // Keys from 35 up get one entry per sequence index, all with tint fraction 20; key 41 is
        // set after the loop, so it wins over any loop entry at that key.
        int i = 0;
        while (true) {
            int[] sequence = PresetTables.sequenceIndexes;
            if (i < sequence.length) {
                STYLE_TABLE.setStyle(35 + i, new ScaleEntry(new ZoomSpec(0, sequence[i], PresetTables.toTintFraction(20.0d))));
                i++;
            } else {
                STYLE_TABLE.setStyle(41, new ScaleEntry(new ZoomSpec(0, 0, PresetTables.toTintFraction(95.0d))));
                break;
            }
        }
    }

    ChartSymbolStyle(RenderContext context) {
        super(context);
        setOptions(STYLE_TABLE.getStyle(context.getPageCount()));
    }
}
