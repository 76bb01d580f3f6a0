/*
 * Holds chart styles and default styles. getStyles creates an empty ChartProperties on first
 * access, so it never returns null. Defaults are not created lazily and stay null until set.
 */
package app.layout2;

final class StyleHolder2
{
    private ChartProperties styles;
    private StyleCollection2 defaults;

    final ChartProperties getStyles()
    {
        if (styles == null)
        {
            styles = new ChartProperties();
        }

        return styles;
    }

    final void setStyles(ChartProperties styles)
    {
        this.styles = styles;
    }

    final void setDefaults(StyleCollection2 d)
    {
        defaults = d;
    }

    final StyleCollection2 getDefaultsValue()
    {
        return defaults;
    }
}
