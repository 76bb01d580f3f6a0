/*
 * Supplies per-type default options. A static StyleTable3 is filled once, with entries under keys
 * 1, 33 and 41. Each constructor picks the entry keyed by the context's page count and passes it
 * to setOptions.
 */
package app.layout2;

final class ChartTypeDefaults extends LayoutBase {
    private static StyleTable3 TYPE_DEFAULTS = new StyleTable3();
    
    ChartTypeDefaults(RenderContext context) {
        super(context);
        this.setOptions(TYPE_DEFAULTS.getStyle(context.getPageCount()));
    }
    
    static {
        TYPE_DEFAULTS.setStyle(1, new ScaleEntry(new ScaledSeries(12, PresetTables.toTintFraction(75.0), (byte)0), new ZoomSpec(0, 14, (ColorTransform)null), (ZoomSpec)null));
        TYPE_DEFAULTS.setStyle(33, new ScaleEntry(new ScaledSeries(0, PresetTables.toTintFraction(75.0), (byte)0), new ZoomSpec(0, 1, (ColorTransform)null), (ZoomSpec)null));
        TYPE_DEFAULTS.setStyle(41, new ScaleEntry((ScaledSeries)null, new ZoomSpec(0, 0, (ColorTransform)null), (ZoomSpec)null));
    }
}
