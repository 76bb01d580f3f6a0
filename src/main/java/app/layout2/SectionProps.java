package app.layout2;

/**
 * Properties read for a paragraph or style. Fields the constructor does not set keep Java
 * defaults: null, 0 or false.
 */
final class SectionProps extends BorderSpec4
{
    String /* nullable */ alignment2;
    boolean autoHyphenate;
    
    String /* nullable */ spacingBefore;
    String /* nullable */ spacingAfter;
    String /* nullable */ lineSpacingRule;
    String /* nullable */ numberingId;
    int numberingLevel;
    boolean suppressed;
    
    double leftIndent;
    double rightIndent;
    double firstLineIndent;
    double hangingIndent;
    
    String /* nullable */ fontFamily;
    String /* nullable */ fontName2;
    String /* nullable */ colorName;
    String /* nullable */ language;
    String /* nullable */ caps;
    String /* nullable */ smallCaps;
    String /* nullable */ strikeThrough;
    String /* nullable */ doubleStrike;
    
    String /* nullable */ borderTop;
    String /* nullable */ borderBottom;
    String /* nullable */ borderLeft;
    String /* nullable */ borderRight;
    String /* nullable */ shadingFill;
    
    TextFormat2 tabStops;
    
    TextSlots frameProperties;
    String /* nullable */ styleId;
    String /* nullable */ styleLabel;
    String /* nullable */ baseStyle;
    String nextStyle;
    String styleType;
    String linkedStyle;
    String uiPriority;
    String semiHidden;
    String unhideWhenUsed;
    String qFormat;
    
    String /* nullable */ outlineLevel;
    int outlineDepth;
    boolean widowControl;
    
    String /* nullable */ pageBreakBefore;
    String /* nullable */ keepWithNext;
    String /* nullable */ contextualSpacing;
    
    String /* nullable */ paragraphType;
    
    boolean locked;
    int indentLevel;
    int spacingLevel;
    int lineSpacingMode;
    int lineSpacingValue;
    int tabStopCount;
    
    /**
     * Both the paragraph type and the style type default to "paragraph". Widow control is on, and
     * line spacing mode and value both start at 1.
     */
    SectionProps()
    {
        tabStops = new TextFormat2();
        frameProperties = null;
        this.paragraphType = "paragraph";
        this.styleType = "paragraph";
        widowControl = true;
        this.language = null;
        suppressed = false;
        lineSpacingMode = 1;
        lineSpacingValue = 1;
        indentLevel = 0;
        spacingLevel = 0;
        locked = false;
    }
    
    /*
     * The graphic style members GraphicStyleWriter keeps besides the fields above: ODF attribute
     * values (null when not written) and the margins and paddings of BorderSpec4, in EMU.
     */
    /** The fill type (draw:fill: none, solid, gradient, bitmap ...). */
    String highlightColor;
    /** draw:contrast of a picture. */
    String contrast;
    /** draw:shadow-offset-x and -y. */
    String shadowOffsetX;
    String shadowOffsetY;
    /** draw:secondary-fill-color. */
    String secondaryFillColor;
    /** style:horizontal-pos and style:horizontal-rel. */
    String horizontalPos;
    String horizontalRel;
    /** draw:marker-start-width. */
    String markerStartWidth;
    /** fo:background-color of the fill. */
    private String fillColor;

    final String getFillColor()
    {
        return this.fillColor;
    }

    final void setFillColor(String value)
    {
        this.fillColor = value;
    }

    /** The distance kept from the text on the left (wrap distance, EMU). */
    final void setLeftOffset(Integer value)
    {
        setLeftMargin(value.intValue());
    }

    final void setTopOffset(Integer value)
    {
        setTopMargin(value.intValue());
    }

    final void setRightOffset(Integer value)
    {
        setRightMargin(value.intValue());
    }

    final void setBottomOffset(Integer value)
    {
        setBottomMargin(value.intValue());
    }

    /** The inner margin of the text box on the left (EMU). */
    final void setPaddingLeft(Integer value)
    {
        setLeftPadding(value.intValue());
    }

    final void setPaddingRight(Integer value)
    {
        setRightPadding(value.intValue());
    }

    final void setPaddingTop(Integer value)
    {
        setTopPadding(value.intValue());
    }

    final void setPaddingBottom(Integer value)
    {
        setBottomPadding(value.intValue());
    }

    /** The margin of a side ("top", "left", "bottom", "right"); Integer.MIN_VALUE when unset. */
    final int getMarginOf(String side)
    {
        return getMarginForSide(side);
    }

    /** The padding of a side; Integer.MIN_VALUE when unset. */
    final int getPaddingOf(String side)
    {
        return getPaddingForSide(side);
    }

    final BorderSet getBorders()
    {
        return getAttributeSet();
    }

    /**
     * A null styleId means no style is assigned. An empty string still counts as one.
     */
    final boolean hasStyleId()
    {
        return this.styleId != null;
    }
}
