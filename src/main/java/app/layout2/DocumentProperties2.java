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
    /** The text rotates with its shape (WordArt converted from VML never does). */
    private boolean rotateWithShape;
    /** WordArt 'same letter heights': every letter is stretched to the height of the line. */
    private boolean normalizeHeight;
    /** The outline drawn around the letters of converted WordArt, or null. */
    private LineOutline outline;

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
        copy.rotateWithShape = this.rotateWithShape;
        copy.normalizeHeight = this.normalizeHeight;
        copy.outline = this.outline;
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

    /**
     * Lays the given body properties over these: every attribute set there replaces the value
     * here, and the warp, autofit and 3-D objects it has are taken over; what it leaves unset
     * stays as it is.
     */
    final void setLayout(DocumentProperties2 source)
    {
        for (int key = 0; key < KEY_COUNT; key++)
        {
            if (source.values[key] != null)
            {
                set(key, source.values[key]);
            }
        }
        if (source.tabs != null)
        {
            tabs = source.tabs;
        }
        if (source.shading != null)
        {
            shading = source.shading;
        }
        if (source.frame != null)
        {
            frame = source.frame;
        }
        if (source.extensions != null)
        {
            extensions = source.extensions;
        }
    }

    final boolean isRotateWithShape()
    {
        return rotateWithShape;
    }

    final void setRotateWithShape(boolean value)
    {
        rotateWithShape = value;
        modified = true;
    }

    final boolean isNormalizeHeight()
    {
        return normalizeHeight;
    }

    final void setNormalizeHeight(boolean value)
    {
        normalizeHeight = value;
        modified = true;
    }

    final LineOutline getOutline()
    {
        return outline;
    }

    final void setOutline(LineOutline value)
    {
        outline = value;
        modified = true;
    }

    /** anchor: the vertical anchoring of the text. */
    final int getAnchor()
    {
        return getInt(0, 0);
    }

    final void setAnchor(int value)
    {
        set(0, value);
    }

    /** anchorCtr: the text is centered horizontally in its box. */
    final void setHorizontallyCentered(boolean value)
    {
        set(1, value);
    }

    /** spcFirstLastPara: paragraph spacing applies before the first and after the last paragraph. */
    final void setSpaceFirstLastPara(boolean value)
    {
        set(2, value);
    }

    final boolean isSpaceFirstLastPara()
    {
        return getBoolean(2);
    }

    /** numCol: the number of text columns. */
    final void setColumnCount(int value)
    {
        set(3, value);
    }

    /** rtlCol: 1 when columns run right to left, else 0. */
    final int getRightToLeftColumns()
    {
        return getInt(4, 0);
    }

    final void setRightToLeftColumns(int value)
    {
        set(4, value);
    }

    /** forceAA: force anti-aliasing. */
    final void setForceAntiAlias(boolean value)
    {
        set(5, value);
    }

    /** fromWordArt: the text comes from WordArt. */
    final void setFromWordArt(boolean value)
    {
        set(6, value);
    }

    /** The kind of text body these properties belong to; 0 (an ordinary shape text) unless set. */
    private int type;

    final int getType()
    {
        return this.type;
    }

    /** upright: the text stays upright when the shape rotates. */
    final boolean isUpright()
    {
        return getBoolean(7);
    }

    /**
     * The upright flag as the Escher text property 189 keeps it for a shape converted to DOC
     * (ShapeConverter5 reads 189 back into upright).
     */
    final boolean getTextFlags()
    {
        return isUpright();
    }

    final void setUpright(boolean value)
    {
        set(7, value);
    }

    /** rot: the rotation of the text within the shape; 0 when not set. */
    final ClockTime getRotation()
    {
        Object value = values[8];
        return value != null ? (ClockTime)value : new ClockTime(0.0);
    }

    final void setRotation(ClockTime value)
    {
        set(8, value);
    }

    /** spcCol: the space between text columns, in EMUs. */
    final void setColumnSpacing(int value)
    {
        set(10, value);
    }

    /** horzOverflow. */
    final int getHorizontalOverflow()
    {
        return getInt(11, 0);
    }

    final void setHorizontalOverflow(int value)
    {
        set(11, value);
    }

    /** vertOverflow. */
    final int getVerticalOverflow()
    {
        return getInt(12, 0);
    }

    final void setVerticalOverflow(int value)
    {
        set(12, value);
    }

    /** vert: the direction of the text. */
    final int getVerticalType()
    {
        return getInt(13, 0);
    }

    final void setVerticalType(int value)
    {
        set(13, value);
    }

    /** wrap: how the text wraps in the shape. */
    final int getWrapMode()
    {
        return getInt(14, 0);
    }

    final void setWrap(int value)
    {
        set(14, value);
    }

    /** compatLnSpc: line spacing is computed the legacy way. */
    final void setCompatibleLineSpacing(boolean value)
    {
        set(15, value);
    }

    /** lIns: the left inset in EMUs. */
    final int getLeftInsetEmu()
    {
        return getInt(16, DEFAULT_SIDE_INSET);
    }

    final void setLeftInset(int value)
    {
        set(16, value);
    }

    /** tIns: the top inset in EMUs. */
    final int getTopInsetEmu()
    {
        return getInt(17, DEFAULT_END_INSET);
    }

    final void setTopInset(int value)
    {
        set(17, value);
    }

    /** rIns: the right inset in EMUs. */
    final int getRightInsetEmu()
    {
        return getInt(18, DEFAULT_SIDE_INSET);
    }

    final void setRightInset(int value)
    {
        set(18, value);
    }

    /** bIns: the bottom inset in EMUs. */
    final int getBottomInsetEmu()
    {
        return getInt(19, DEFAULT_END_INSET);
    }

    final void setBottomInset(int value)
    {
        set(19, value);
    }

    /** Sets tIns and bIns from lengths in points (12700 EMUs a point). */
    final void setInsets(double top, double bottom)
    {
        setTopInset((int) Math.round(top * 12700.0));
        setBottomInset((int) Math.round(bottom * 12700.0));
    }

    /** anchorCtr: the text is centered horizontally in its box. */
    final boolean isHorizontallyCentered()
    {
        return getBoolean(1);
    }

    /** lIns in points (12700 EMUs a point). */
    final float getLeftInset()
    {
        return getInt(16, DEFAULT_SIDE_INSET) / 12700f;
    }

    /** tIns in points. */
    final float getTopInset()
    {
        return getInt(17, DEFAULT_END_INSET) / 12700f;
    }

    /** rIns in points. */
    final float getRightInset()
    {
        return getInt(18, DEFAULT_SIDE_INSET) / 12700f;
    }

    /** bIns in points. */
    final float getBottomInset()
    {
        return getInt(19, DEFAULT_END_INSET) / 12700f;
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

    /** The vert attribute (getVerticalType), from which the Escher text flow (txflTextFlow) is made. */
    final int getTextDirection()
    {
        return getVerticalType();
    }

    /** The autofit mode (getTabs); Spacing2 (spAutoFit) is the Escher fFitShapeToText. */
    final BaseProperty getSpacing()
    {
        return getTabs();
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
