/*
 * Mutable holder for drawing context: sink, colors, stroke, font data, counters and flags, each
 * set and read through its own setter and getter. No method validates, copies or derives anything,
 * so every object is stored by reference and shared with whoever set it. Numeric fields start at
 * zero and object fields at null until set.
 */
package app.core;

final class ContextState
{
    private KeyTriple keyTriple;

    private DrawState sink;

    private Color2 color;
    private long time;

    /**
     * Starts at zero; the setter accepts any int, including negative values.
     */
    private int fillCount;

    /**
     * Starts at zero and, like fillCount, has no range check.
     */
    private int strokeCount;

    /**
     * flagA, flagB and flagC are plain ints with no checks and are never combined with one another
     * here.
     */
    private int flagA;

    private int flagB;
    private Color2 secondColor;

    private int flagC;

    private IdentifiedNode identifiedNode;

    private FontProperties fontProperties;

    private FontLayout fontLayout;

    /**
     * Exposed through getFontField and setFontField rather than under its own name.
     */
    private FontField fieldNode;

    /**
     * Kept by reference; a caller that changes the style it stored here changes this state too.
     */
    private StrokeStyle strokeStyle;

    private RangeNode paintState;

    public final void setSink(DrawState sink)
    {
        this.sink = sink;
    }

    public final void setPaintState(RangeNode paintState)
    {
        this.paintState = paintState;
    }

    public final void setIdentifiedNode(IdentifiedNode identifiedNode)
    {
        this.identifiedNode = identifiedNode;
    }

    public final StrokeStyle getStrokeStyle()
    {
        return strokeStyle;
    }

    public final void setTime(long time)
    {
        this.time = time;
    }

    public final FontLayout getFontLayout()
    {
        return fontLayout;
    }

    public final RangeNode getPaintState()
    {
        return paintState;
    }

    public final IdentifiedNode getIdentifiedNode()
    {
        return identifiedNode;
    }

    public final DrawState getSink()
    {
        return sink;
    }

    public final KeyTriple getKeyTriple()
    {
        return keyTriple;
    }

    public final int getFillCount()
    {
        return fillCount;
    }

    public final void setSecondColor(Color2 secondColor)
    {
        this.secondColor = secondColor;
    }

    public final FontField getFontField()
    {
        return fieldNode;
    }

    public final long getTime()
    {
        return time;
    }

    public final int getFlagA()
    {
        return flagA;
    }

    public final int getStrokeCount()
    {
        return strokeCount;
    }

    public final FontProperties getFontProperties()
    {
        return fontProperties;
    }

    public final Color2 getSecondColor()
    {
        return secondColor;
    }

    public final int getFlagB()
    {
        return flagB;
    }

    public final int getFlagC()
    {
        return flagC;
    }

    public final void setColor(Color2 color)
    {
        this.color = color;
    }

    public final Color2 getColor()
    {
        return color;
    }

    public final void setFontLayout(FontLayout fontLayout)
    {
        this.fontLayout = fontLayout;
    }

    public final void setFlagA(int flagA)
    {
        this.flagA = flagA;
    }

    public final void setStrokeCount(int strokeCount)
    {
        this.strokeCount = strokeCount;
    }

    public final void setFlagB(int flagB)
    {
        this.flagB = flagB;
    }

    public final void setFillCount(int fillCount)
    {
        this.fillCount = fillCount;
    }

    public final void setStrokeStyle(StrokeStyle strokeStyle)
    {
        this.strokeStyle = strokeStyle;
    }

    public final void setKeyTriple(KeyTriple keyTriple)
    {
        this.keyTriple = keyTriple;
    }

    public final void setFlagC(int flagC)
    {
        this.flagC = flagC;
    }

    public final void setFontField(FontField fieldNode)
    {
        this.fieldNode = fieldNode;
    }

    public final void setFontProperties(FontProperties fontProperties)
    {
        this.fontProperties = fontProperties;
    }
}
