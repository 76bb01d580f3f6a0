/*
 * Chooses label style options for a render context from one of two shared tables built once when
 * the class loads. The scaled table holds ids 0x1 and 0x21 with a 75 tint fraction but has no
 * entry for 0x29. The constructor uses the scaled table in primary or secondary mode and the
 * default table otherwise, then looks up the context's page count as the style id.
 */
package app.layout2;

class DataLabelStyle extends LayoutBase {
    protected static app.layout2.StyleTable3 defaultStyle;

    protected static app.layout2.StyleTable3 scaledStyle;

    static {
        defaultStyle = new app.layout2.StyleTable3();
        scaledStyle = new app.layout2.StyleTable3();

        app.layout2.StyleTable3 defaults = defaultStyle;
        defaults.setStyle(0x1,
            new app.layout2.ScaleEntry(new app.layout2.ScaledSeries(0xc, null)));
        defaultStyle.setStyle(0x21,
            new app.layout2.ScaleEntry(new app.layout2.ScaledSeries(0x0, null)));
        defaultStyle.setStyle(0x29,
            new app.layout2.ScaleEntry(new app.layout2.ScaledSeries(0x1, null)));

        scaledStyle.setStyle(0x1,
            new app.layout2.ScaleEntry(new app.layout2.ScaledSeries(0xc,
                        app.layout2.PresetTables.toTintFraction(75.0))));
        scaledStyle.setStyle(0x21,
            new app.layout2.ScaleEntry(new app.layout2.ScaledSeries(0x0,
                        app.layout2.PresetTables.toTintFraction(75.0))));
    }

    DataLabelStyle(app.layout2.RenderContext context) {
        super(context);

        app.layout2.StyleTable3 src = scaledStyle;
        if (this.isPrimaryMode() == false &&
            this.isSecondaryMode() == false) {
            src = defaultStyle;
        }

        this.setOptions(src.getStyle(context.getPageCount()));
    }
}
