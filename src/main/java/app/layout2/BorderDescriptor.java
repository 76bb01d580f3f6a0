package app.layout2;

import app.core.Color2;

/**
 * Shading (w:shd): a pattern (texture) drawn in the foreground color over the background color,
 * with the theme colors the two colors may come from. An instance may inherit all of its values
 * from a parent slot until one of its setters is called.
 */
public class BorderDescriptor
{
    /** The pattern; 0 is clear (background only). */
    private int texture;

    private Color2 foreground = Color2.TRANSPARENT;

    private Color2 background = Color2.TRANSPARENT;

    // Theme attributes as read from the file; applied by resolving them against the theme.
    private String themeColor;
    private String themeTint;
    private String themeShade;
    private String themeFill;
    private String themeFillTint;
    private String themeFillShade;

    /** Store holding the parent shading; while set, values are read from it. */
    private ObjectSlotStore parent;

    /** Index of the parent shading within the store. */
    private int parentIndex;

    BorderDescriptor()
    {
    }

    /** Creates shading that reads its values from the given parent slot until it is changed. */
    BorderDescriptor(ObjectSlotStore parent, int parentIndex)
    {
        this.parent = parent;
        this.parentIndex = parentIndex;
    }

    /** True while the shading is still linked to its parent slot (no setter has been called). */
    final boolean isInherited()
    {
        return parent != null;
    }

    /** The shading values are read from: the parent's while linked, else this one. */
    private BorderDescriptor source()
    {
        if (parent != null)
        {
            BorderDescriptor inherited = (BorderDescriptor) parent.get(parentIndex);
            if (inherited != null && inherited != this)
                return inherited.source();
        }
        return this;
    }

    /** Called by every setter: copies the inherited values and drops the parent link. */
    private void ensureOwned()
    {
        BorderDescriptor from = source();
        if (from != this)
        {
            texture = from.texture;
            foreground = from.foreground;
            background = from.background;
            themeColor = from.themeColor;
            themeTint = from.themeTint;
            themeShade = from.themeShade;
            themeFill = from.themeFill;
            themeFillTint = from.themeFillTint;
            themeFillShade = from.themeFillShade;
        }
        parent = null;
    }

    /** An unlinked copy holding the values this shading shows now. */
    final BorderDescriptor copy()
    {
        BorderDescriptor result = new BorderDescriptor();
        BorderDescriptor from = source();
        result.texture = from.texture;
        result.foreground = from.foreground;
        result.background = from.background;
        result.themeColor = from.themeColor;
        result.themeTint = from.themeTint;
        result.themeShade = from.themeShade;
        result.themeFill = from.themeFill;
        result.themeFillTint = from.themeFillTint;
        result.themeFillShade = from.themeFillShade;
        return result;
    }

    /** True for clear shading with neither color set. */
    final boolean isEmpty()
    {
        BorderDescriptor s = source();
        return s.texture == 0 && s.foreground.isTransparent() && s.background.isTransparent();
    }

    // region texture

    public int getTexture()
    {
        return source().texture;
    }

    /** The texture, as the binary formats' shading index. */
    final int getStyleIndex()
    {
        return getTexture();
    }

    public void setTexture(int value)
    {
        ensureOwned();
        texture = value;
    }

    final void setStyle(int value)
    {
        setTexture(value);
    }

    final void setKind(int value)
    {
        setTexture(value);
    }

    // endregion

    // region colors

    public Color2 getForegroundColor()
    {
        return source().foreground;
    }

    final Color2 getForeground()
    {
        return getForegroundColor();
    }

    public void setForegroundColor(Color2 value)
    {
        ensureOwned();
        foreground = value;
    }

    final void setForeground(Color2 value)
    {
        setForegroundColor(value);
    }

    final void setForeColor(Color2 value)
    {
        setForegroundColor(value);
    }

    public Color2 getBackgroundColor()
    {
        return source().background;
    }

    final Color2 getBackground()
    {
        return getBackgroundColor();
    }

    public void setBackgroundColor(Color2 value)
    {
        ensureOwned();
        background = value;
    }

    final void setBackground(Color2 value)
    {
        setBackgroundColor(value);
    }

    final void setBackColor(Color2 value)
    {
        setBackgroundColor(value);
    }

    // endregion

    // region theme colors: w:themeColor/themeTint/themeShade give the foreground,
    // w:themeFill/themeFillTint/themeFillShade the background

    final String getForeThemeColor()
    {
        return source().themeColor;
    }

    final String getForeTint()
    {
        return source().themeTint;
    }

    final String getForeShade()
    {
        return source().themeShade;
    }

    final String getBackThemeColor()
    {
        return source().themeFill;
    }

    final String getBackTint()
    {
        return source().themeFillTint;
    }

    final String getBackShade()
    {
        return source().themeFillShade;
    }

    final void setThemeColor(String value)
    {
        ensureOwned();
        themeColor = value;
    }

    final void setThemeTint(String value)
    {
        ensureOwned();
        themeTint = value;
    }

    final void setThemeShade(String value)
    {
        ensureOwned();
        themeShade = value;
    }

    final void setThemeFill(String value)
    {
        ensureOwned();
        themeFill = value;
    }

    final void setThemeFillTint(String value)
    {
        ensureOwned();
        themeFillTint = value;
    }

    final void setThemeFillShade(String value)
    {
        ensureOwned();
        themeFillShade = value;
    }

    // endregion
}
