/*
 * Builds one shared table of scaling styles when the class loads, and gives each instance the
 * style keyed by its context's page count. Keys 1, 33 and 41 hold fixed series and zoom settings.
 * Keys from 35 upward take one entry per PresetTables.sequenceIndexes element and differ only in
 * the zoom's middle argument.
 */
package app.layout2;

final class SizeRules extends LayoutBase
{
    private static StyleTable3 styleTable;

    static {
        styleTable = new StyleTable3();
        SizeRules.styleTable.setStyle(1, new ScaleEntry(new ScaledSeries(12, PresetTables.toTintFraction(75.0))));
        SizeRules.styleTable.setStyle(33, new ScaleEntry(new ScaledSeries(0, PresetTables.toTintFraction(75.0)),
                new ZoomSpec(0, 0, PresetTables.toTintFraction(20.0)), null));
        for (int i = 0; i < PresetTables.sequenceIndexes.length; ++i) {
            SizeRules.styleTable.setStyle(i + 35, new ScaleEntry(new ScaledSeries(0, PresetTables.toTintFraction(75.0)),
                    new ZoomSpec(0, PresetTables.sequenceIndexes[i], PresetTables.toTintFraction(20.0)), null));
        }
        SizeRules.styleTable.setStyle(41, new ScaleEntry(new ZoomSpec(0, 0, PresetTables.toTintFraction(95.0))));
    }

    SizeRules(RenderContext context) {
        super(context);
        this.setOptions(SizeRules.styleTable.getStyle(context.getPageCount()));
    }
}
