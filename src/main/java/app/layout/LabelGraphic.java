package app.layout;

import app.core.Color2;

/**
 * The text graphic of a chart element (the chart title LabelWidget draws, a data label's text whose
 * format CellFormat keeps): besides Graphic's chart, parent, index, kind and bounds, its text frame
 * (margin, layout rectangle, smoothing), its outline (a line format) and background (a fill), the
 * font and colour of its text and the text's display flags (all caps / small caps).
 */
class LabelGraphic extends Graphic {
    private final TextBox textBox = new TextBox();
    private ConnectorShape outline;
    private Renderer background;
    private DrawingFont font;
    private Color2 textColor;
    private final LabelFormat textStyle = new LabelFormat();

    LabelGraphic(PageView builder, Object parent, int index, int kind) {
        super(builder, parent, index, kind);
        this.textStyle.setPrintable(true);
        this.textStyle.setScale(1.0);
    }

    TextBox getTextBox() {
        return this.textBox;
    }

    /** The line drawn around the text frame, made on first use (a chart element border). */
    ConnectorShape getOutline() {
        if (this.outline == null) {
            this.outline = new ConnectorShape(getBuilder(), 6);
        }
        return this.outline;
    }

    /** The fill behind the text frame, made on first use (a chart element area). */
    Renderer getBackground() {
        if (this.background == null) {
            this.background = new Renderer(getBuilder(), this, 4);
        }
        return this.background;
    }

    /**
     * The font of the text: the one set on the graphic, else the chart's font group (the font the
     * PageView was made with), else null.
     */
    DrawingFont getFont() {
        if (this.font != null) {
            return this.font;
        }
        if (getBuilder() != null && getBuilder().getFramePanel() != null) {
            return getBuilder().getFramePanel().getGroup();
        }
        return null;
    }

    void setFont(DrawingFont font) {
        this.font = font;
    }

    /** The font of the text (getFont; the data label layout's name: the font group of the label). */
    DrawingFont getGroup() {
        return getFont();
    }

    /** The colour of the text (getTextColor; the data label layout's name). */
    Color2 getColor() {
        return getTextColor();
    }

    /** The size of the text in points (the font's size), 0 without a font. */
    float getTextSize() {
        DrawingFont f = getFont();
        return f == null ? 0.0f : f.getSize();
    }

    /** The colour of the text; automatic (black) until one is set. */
    Color2 getTextColor() {
        return this.textColor == null ? Color2.BLACK : this.textColor;
    }

    void setTextColor(Color2 textColor) {
        this.textColor = textColor;
    }

    /** The display flags of the text (all caps, small caps, scale) as its runs are made with. */
    LabelFormat getTextStyle() {
        return this.textStyle;
    }

    /**
     * The chart type of the chart the text belongs to (PageView's chart type code; a data label's
     * default separator depends on it).
     */
    int getTypeCode() {
        return getBuilder() == null ? 0 : getBuilder().getChartType();
    }

    /** Also forgets the text frame's last layout rectangle. */
    @Override
    void invalidate() {
        super.invalidate();
        this.textBox.setBounds(null);
    }

    @Override
    void release() {
        if (isReleased()) {
            return;
        }
        if (this.background != null) {
            this.background.release();
        }
        this.background = null;
        this.outline = null;
        super.release();
    }
}
