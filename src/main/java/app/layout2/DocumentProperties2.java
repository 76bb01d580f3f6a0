package app.layout2;

import app.core.ChildList;

/**
 * The body properties of a DrawingML text body (a:bodyPr): attribute values stored by key, the
 * text warp, the autofit mode, the 3-D scene and shape, and extensions. DrawingTextWriter writes
 * the attributes by key in schema order:
 * 0 anchor, 1 anchorCtr, 2 spcFirstLastPara, 3 numCol, 4 rtlCol, 5 forceAA, 6 fromWordArt,
 * 7 upright, 8 rot, 10 spcCol, 11 horzOverflow, 12 vertOverflow, 13 vert, 14 wrap,
 * 15 compatLnSpc, 16 lIns, 17 tIns, 18 rIns, 19 bIns.
 */
final class DocumentProperties2
{
    private static final int KEY_COUNT = 20;

    /** The default left and right insets, 0.1 inch in EMUs. */
    private static final int DEFAULT_SIDE_INSET = 91440;

    /** The default top and bottom insets, 0.05 inch in EMUs. */
    private static final int DEFAULT_END_INSET = 45720;

    private final Object[] values = new Object[KEY_COUNT];
    private boolean modified;
    private ModelCode borders = new ModelCode();
    private BaseProperty tabs;
    private StyleSnapshot shading;
    private GraphicsState3 frame;
    private ChildList<DocumentPart> extensions;

    /**
     * A copy with its own attribute values; the text warp, autofit, 3-D and extension objects are
     * shared with the original.
     */
    final DocumentProperties2 deepCopy()
    {
        DocumentProperties2 copy = new DocumentProperties2();
        System.arraycopy(this.values, 0, copy.values, 0, KEY_COUNT);
        copy.modified = this.modified;
        copy.borders = this.borders;
        copy.tabs = this.tabs;
        copy.shading = this.shading;
        copy.frame = this.frame;
        copy.extensions = this.extensions;
        return copy;
    }

    /**
     * The value stored under key, or null when the attribute is not set.
     */
    final Object getRawProperty(int key)
    {
        return values[key];
    }

    /**
     * True once any body property has been set.
     */
    final boolean isModified()
    {
        return modified;
    }

    private void set(int key, Object value)
    {
        values[key] = value;
        modified = true;
    }

    private int getInt(int key, int defaultValue)
    {
        Object value = values[key];
        return value != null ? (Integer)value : defaultValue;
    }

    private boolean getBoolean(int key)
    {
        Object value = values[key];
        return value != null && (Boolean)value;
    }

    /** anchor: the vertical anchoring of the text. */
    final int getStyleIndex()
    {
        return getInt(0, 0);
    }

    final void setStyleIndex(int value)
    {
        set(0, value);
    }

    /** anchorCtr: the text is centered horizontally in its box. */
    final void setItalic(boolean value)
    {
        set(1, value);
    }

    /** spcFirstLastPara: paragraph spacing applies before the first and after the last paragraph. */
    final void setBold(boolean value)
    {
        set(2, value);
    }

    /** numCol: the number of text columns. */
    final void setColumnCount(int value)
    {
        set(3, value);
    }

    /** rtlCol: 1 when columns run right to left, else 0. */
    final int getRowHeight()
    {
        return getInt(4, 0);
    }

    final void setRightToLeftColumns(int value)
    {
        set(4, value);
    }

    /** forceAA: force anti-aliasing. */
    final void setCaps(boolean value)
    {
        set(5, value);
    }

    /** fromWordArt: the text comes from WordArt. */
    final void setUnderlined(boolean value)
    {
        set(6, value);
    }

    /** upright: the text stays upright when the shape rotates. */
    final boolean isHidden()
    {
        return getBoolean(7);
    }

    final void setHidden(boolean value)
    {
        set(7, value);
    }

    /** rot: the rotation of the text within the shape. */
    final void setSection(ClockTime value)
    {
        set(8, value);
    }

    /** spcCol: the space between text columns, in EMUs. */
    final void setLeftIndent(int value)
    {
        set(10, value);
    }

    /** horzOverflow. */
    final int getSpacingBefore()
    {
        return getInt(11, 0);
    }

    final void setSpacingBefore(int value)
    {
        set(11, value);
    }

    /** vertOverflow. */
    final int getSpacingAfter()
    {
        return getInt(12, 0);
    }

    final void setSpacingAfter(int value)
    {
        set(12, value);
    }

    /** vert: the direction of the text. */
    final int getFirstLineIndent()
    {
        return getInt(13, 0);
    }

    final void setFirstLineIndent(int value)
    {
        set(13, value);
    }

    /** wrap: how the text wraps in the shape. */
    final int getFontSize()
    {
        return getInt(14, 0);
    }

    final void setFontSize(int value)
    {
        set(14, value);
    }

    /** compatLnSpc: line spacing is computed the legacy way. */
    final void setKeepTogether(boolean value)
    {
        set(15, value);
    }

    /** lIns: the left inset in EMUs. */
    final int getBorderTop()
    {
        return getInt(16, DEFAULT_SIDE_INSET);
    }

    final void setBorderTop(int value)
    {
        set(16, value);
    }

    /** tIns: the top inset in EMUs. */
    final int getBorderLeft()
    {
        return getInt(17, DEFAULT_END_INSET);
    }

    final void setBorderLeft(int value)
    {
        set(17, value);
    }

    /** rIns: the right inset in EMUs. */
    final int getBorderBottom()
    {
        return getInt(18, DEFAULT_SIDE_INSET);
    }

    final void setBorderBottom(int value)
    {
        set(18, value);
    }

    /** bIns: the bottom inset in EMUs. */
    final int getBorderRight()
    {
        return getInt(19, DEFAULT_END_INSET);
    }

    final void setBorderRight(int value)
    {
        set(19, value);
    }

    /** The text warp (prstTxWarp); a preset of 0 means none. */
    final ModelCode getBorders()
    {
        return borders;
    }

    final void setBorders(ModelCode value)
    {
        borders = value;
    }

    /** The autofit mode: null, DefaultContainer (noAutofit), Scaling (normAutofit) or Spacing2 (spAutoFit). */
    final BaseProperty getTabs()
    {
        return tabs;
    }

    final void setTabs(BaseProperty value)
    {
        tabs = value;
    }

    /** scene3d. */
    final StyleSnapshot getShading()
    {
        return shading;
    }

    final void setShading(StyleSnapshot value)
    {
        shading = value;
    }

    /** sp3d. */
    final GraphicsState3 getFrame()
    {
        return frame;
    }

    final void setFrame(GraphicsState3 value)
    {
        frame = value;
    }

    final ChildList<DocumentPart> getExtensions()
    {
        return extensions;
    }

    final void setExtensions(ChildList<DocumentPart> value)
    {
        extensions = value;
    }
}
