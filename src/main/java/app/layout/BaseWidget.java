package app.layout;

/**
 * The base of a chart's text widgets (the chart title LabelWidget; an axis title, CanvasBase's
 * getSourceRange; FormatInfo.getLabelWidget): the text graphic it draws (getGraphic), its text --
 * plain (plainText) or rich (items, one run per LabeledItem) -- and how the text is placed: the
 * rotation angle in degrees, stacked or vertical text with its vertical mode, and the horizontal
 * and vertical alignment codes (the chart TEXT record's: 1 left/top, 2 centre, 3 right/bottom,
 * 4 justify, 7 distributed).
 */
abstract class BaseWidget {
    /** The rotation of the text in degrees, counter-clockwise; 0 horizontal. */
    protected int angle;

    /** The rich text runs; empty for plain text. */
    protected ItemCollection2 items = new ItemCollection2();

    /** The plain text. */
    protected String plainText = "";

    private boolean vertical;
    private boolean stacked;
    private int verticalMode;
    private int horizontalAlign = 2;
    private int verticalAlign = 2;
    private int drawFlags;
    private boolean disposed;

    /** The text graphic the widget lays out and draws. */
    public abstract Graphic getGraphic();

    /** Whether the text is given as rich text runs rather than as plain text. */
    boolean hasRichText() {
        return this.items != null && this.items.getCount() > 0;
    }

    /** The text: the plain text, or for rich text without one the runs' text joined. */
    String getText() {
        if ((this.plainText == null || this.plainText.isEmpty()) && hasRichText()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < this.items.getCount(); i++) {
                ChartSource run = this.items.getSeries(i);
                if (run != null && run.getName() != null) {
                    sb.append(run.getName());
                }
            }
            return sb.toString();
        }
        return this.plainText == null ? "" : this.plainText;
    }

    /** Sets plain text; the rich text runs are dropped. */
    void setText(String text) {
        this.plainText = text;
        if (this.items != null) {
            this.items.releaseAll();
            this.items = new ItemCollection2();
        }
    }

    /** The rich text runs the text is laid out from. */
    SourceList getRuns() {
        return this.items;
    }

    int getRotation() {
        return this.angle;
    }

    void setRotation(int angle) {
        this.angle = angle;
    }

    /** Whether the text runs top to bottom (East Asian vertical text). */
    boolean isVertical() {
        return this.vertical;
    }

    void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    /** Whether the letters are stacked one below the other (the 255 rotation of chart text). */
    boolean isStacked() {
        return this.stacked;
    }

    void setStacked(boolean stacked) {
        this.stacked = stacked;
    }

    /** The vertical text mode handed to the text renderer; 0 lays vertical text out as plain text. */
    int getVerticalMode() {
        return this.verticalMode;
    }

    void setVerticalMode(int verticalMode) {
        this.verticalMode = verticalMode;
    }

    int getHorizontalAlign() {
        return this.horizontalAlign;
    }

    void setHorizontalAlign(int horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
    }

    int getVerticalAlign() {
        return this.verticalAlign;
    }

    void setVerticalAlign(int verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    /** Whether lines are justified when the text is laid out (justify or distributed alignment). */
    boolean getLayoutOptions() {
        return this.horizontalAlign == 4 || this.horizontalAlign == 7;
    }

    /** The flags the text renderer draws plain text with; 0 for none. */
    int getDrawFlags() {
        return this.drawFlags;
    }

    void setDrawFlags(int drawFlags) {
        this.drawFlags = drawFlags;
    }

    boolean isVisible() {
        Graphic g = getGraphic();
        return g != null && g.isVisible();
    }

    /** Drops the graphic's layout state so that the widget is laid out again. */
    void reset() {
        Graphic g = getGraphic();
        if (g != null) {
            g.clear();
        }
    }

    void dispose() {
        dispose(true);
    }

    /**
     * Runs once; with disposing set (an explicit dispose) the graphic and the text runs are released
     * as well, without it (finalization) the widget is only marked disposed.
     */
    protected void dispose(boolean disposing) {
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        if (disposing) {
            Graphic g = getGraphic();
            if (g != null) {
                g.release();
            }
            if (this.items != null) {
                this.items.releaseAll();
            }
        }
    }
}
