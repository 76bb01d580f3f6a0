package app.layout;

import app.core.Color2;

/**
 * The model of a part of a sheet view (ImageChartBuilder's chart area, kind 0, and plot area,
 * kind 1; a legend session's box; a data label's layout): its size in pixels, its font and fill
 * colour, its fill format and the line drawn around it, how its text is smoothed, whether its
 * position is kept in the view's 4000-unit space (normalized), the element it belongs to (source),
 * and for a box the legend layout places -- its frame and content rectangles, its custom position
 * (1/4000 of the view) and manual size, and whether it sizes itself (auto size).
 */
class ViewModel implements ChartComponent {

    /** How the part's text is drawn: smoothed (anti-aliased) unless turned off. */
    static final class TextFormat {
        private boolean antiAliased = true;

        boolean isAntiAliased() {
            return this.antiAliased;
        }

        /** Whether the part is drawn smoothed (the same flag, as the render options read it). */
        boolean isBuffered() {
            return this.antiAliased;
        }
    }

    private ImageChartBuilder owner;

    /** The element the part belongs to (the view itself, or the legend's label). */
    private final Object parent;

    /** 0 the chart area, 1 the plot area; a legend session passes its view type. */
    private final int kind;

    private int width;

    private int height;

    private DrawingFont font;

    private Color2 fillColor = Color2.TRANSPARENT;

    /** The line drawn around the part (and the legend box border); black, 1 px, until changed. */
    private final CssIdentCheck line;

    /** The fill of the part's area (the legend box background). */
    private final ChartSeriesBase fill;

    /** The box the legend layout gives the part, and the inner rectangle its entries go in. */
    final Rect2 frame = Rect2.zero();

    Rect2 contentBounds = Rect2.zero();

    /** The custom position in 1/4000 of the view's width and height (legend position 3). */
    private int customX;

    private int customY;

    /** A size given by hand in pixels; 0 when none. */
    private int manualWidth;

    private int manualHeight;

    /** Whether the part takes the size its content needs rather than its manual size. */
    private boolean autoSize = true;

    private final TextFormat textFormat = new TextFormat();

    private boolean normalized;

    private boolean selected;

    /** Where the part was last laid out; null until then and after reset. */
    private Rect2 bounds;

    private boolean released;

    ViewModel(ImageChartBuilder owner, Object parent, int kind) {
        this.owner = owner;
        this.parent = parent;
        this.kind = kind;
        this.line = new CssIdentCheck(owner);
        this.line.setColor(Color2.BLACK);
        this.fill = new ChartSeriesBase(owner);
    }

    /** The view the part belongs to. */
    ImageChartBuilder getSheetView() {
        return this.owner;
    }

    /** The element the part is made for (the view, a legend's label, a data label's node or point format). */
    Object getSource() {
        return this.parent;
    }

    /** The chart type the part is drawn for: its view's type. */
    int getDisplayType() {
        return this.owner != null ? this.owner.getViewType() : 0;
    }

    int getWidth() {
        return this.width;
    }

    void setWidth(int width) {
        this.width = width;
    }

    int getHeight() {
        return this.height;
    }

    void setHeight(int height) {
        this.height = height;
    }

    DrawingFont getFont() {
        return this.font;
    }

    void setFont(DrawingFont font) {
        this.font = font;
    }

    /** The font the part's text is drawn in: its own, else the chart area's. */
    DrawingFont getTextFont() {
        if (this.font != null) {
            return this.font;
        }
        if (this.owner != null && this.owner.getZoomModel() != null && this.owner.getZoomModel() != this) {
            return this.owner.getZoomModel().getFont();
        }
        return null;
    }

    /** The text font, or the default chart font when the part and the chart have none. */
    DrawingFont getBaseFont() {
        DrawingFont textFont = this.getTextFont();
        return textFont != null ? textFont : GroupUtil.create(null);
    }

    /** The size of the text font in pixels at 96 dots per inch; 0 without a text font. */
    float getScale() {
        DrawingFont textFont = this.getTextFont();
        if (textFont == null) {
            return 0f;
        }
        return textFont.getUnit() == DrawingFont.UNIT_POINT ? textFont.getSize() * 96f / 72f : textFont.getSize();
    }

    Color2 getFillColor() {
        return this.fillColor;
    }

    void setFillColor(Color2 fillColor) {
        this.fillColor = fillColor;
    }

    CssIdentCheck getLine() {
        return this.line;
    }

    /** The border of a legend box: the part's line. */
    CssIdentCheck getBorder() {
        return this.line;
    }

    ChartSeriesBase getFill() {
        return this.fill;
    }

    /** Whether nothing fills the part's area. */
    boolean isTransparent() {
        return this.fillColor == null || this.fillColor.isTransparent();
    }

    /** The distance between two lines of the part's text in pixels: the text font size times 1.2. */
    float getLineHeight() {
        return this.getScale() * 1.2f;
    }

    int getCustomX() {
        return this.customX;
    }

    void setCustomX(int customX) {
        this.customX = customX;
    }

    int getCustomY() {
        return this.customY;
    }

    void setCustomY(int customY) {
        this.customY = customY;
    }

    /** The custom position in pixels of the view (customX of 4000 across its width). */
    float getAbsoluteX() {
        return this.owner == null ? 0f : this.customX * this.owner.getWidth() / 4000f;
    }

    float getAbsoluteY() {
        return this.owner == null ? 0f : this.customY * this.owner.getHeight() / 4000f;
    }

    int getManualWidth() {
        return this.manualWidth;
    }

    int getManualHeight() {
        return this.manualHeight;
    }

    boolean isFixedWidth() {
        return this.manualWidth > 0 && !this.autoSize;
    }

    boolean isFixedHeight() {
        return this.manualHeight > 0 && !this.autoSize;
    }

    /** The manual size. */
    IntSize getFixedSize() {
        return new IntSize(this.manualWidth, this.manualHeight);
    }

    boolean isAutoSize() {
        return this.autoSize;
    }

    TextFormat getTextFormat() {
        return this.textFormat;
    }

    boolean isNormalized() {
        return this.normalized;
    }

    boolean isSelected() {
        return this.selected;
    }

    void deselect() {
        this.selected = false;
    }

    Rect2 getBounds() {
        return this.bounds;
    }

    void setBounds(Rect2 bounds) {
        this.bounds = bounds;
    }

    /** Drops the laid-out bounds so the part is laid out again. */
    void reset() {
        this.bounds = null;
    }

    /** Lays the part out anew: its laid-out bounds are dropped and its frame is taken again from them. */
    void refresh() {
        this.reset();
    }

    /** Releases the font; the model is not used afterwards. */
    void release() {
        if (this.released) {
            return;
        }
        this.released = true;
        if (this.font != null) {
            this.font.dispose();
        }
        this.owner = null;
    }

    void dispose() {
        this.release();
    }

    /** The width the part's content may take before it is clipped: the part's width. */
    int getClipWidth() {
        return this.width;
    }

    /** How the part is drawn: its smoothing (see TextFormat). */
    TextFormat getRenderOptions() {
        return this.textFormat;
    }

    /** Whether the part has been laid out (it has bounds). */
    boolean isReady() {
        return this.bounds != null;
    }

    /** Whether the part is still attached to its view (not released). */
    boolean isLoaded() {
        return !this.released;
    }
}
