package app.layout;

import app.core.Color2;
import java.util.ArrayList;

/**
 * A drawing shape as the shape renderers (WidgetRenderer and its subclasses) draw it: its bounds,
 * rotation and flips, fill and line, adjustment values, text and text layout settings, and the
 * context (container) it sits in. The layout builders (ScoreLayoutBuilder ...) fill it in.
 */
class ShapeLayout {

    /** The drawing context (container) the shape belongs to. */
    SheetContext context;

    /** Preset geometry orientation/variant chosen by the renderers' switch statements. */
    int orientation;

    /** Which corner a corner-cut preset cuts (1..4). */
    int zoom;

    /** Whether the shape sits inside a group, or is embedded in another object. */
    boolean inGroup;
    boolean embedded;

    /** Text settings. */
    boolean autoSizeDisabled;
    boolean wordWrap = true;
    boolean vertical;
    int indentLevel;
    int lineSpacing;

    /** The tool (form control) that provides the shape, if any. */
    ActiveTool shapeProvider;

    /** The format of the shape's text (fill and outline); null when the shape has none of its own. */
    BorderSpec2 textFormat;

    /** The WordArt geometry of the shape's text; null for plain text. */
    TextWarp textEffect;

    /** Child layouts of a group. */
    ArrayList children = new ArrayList();

    boolean chartBacked;
    boolean chartChild;
    boolean hasControl;
    boolean layoutValid;

    private Rect3 bounds = new Rect3();
    private Rect3 anchor;
    private Rect3 layoutBounds;
    private Rect3 textRect;
    private Rect3 frame;
    private Rect3 originalBounds;
    private float boundsX;
    private float boundsY;
    private float contentWidth;
    private float contentHeight;
    private int rotation;
    private boolean flipH;
    private boolean flipV;
    private boolean sideways;
    private boolean swapAllowed;
    private boolean textUpright;
    private boolean stretchedText;
    private boolean compact;
    private boolean clipsText;
    private EntryList6 dataSource;
    private RenderOptions2 fillInfo = new RenderOptions2(this);
    private RenderOptions2 borderInfo = new RenderOptions2(this);
    private final TextInsets insets = new TextInsets();
    private String text;
    private int textDirection;
    private double textAngle;
    private int textAlignment;
    private int verticalAlignment;
    private int shapeType;
    private int subType;
    private int cornerRadius;
    private DrawingFont font;
    private Color2 backgroundStyle;
    private int strokeWidth;
    private int edgeStyle;
    private int opacity;
    private Path2 path;
    private Path2 customPath;
    private double scale;
    private int layoutMode = -1;
    private int checkState;
    private int currentValue;
    private String value;
    private ArrayList runs = new ArrayList();
    private ArrayList items = new ArrayList();
    private ArrayList selectedIndices = new ArrayList();
    private ArrayList selection;

    /** The shape collection the shape was added to (ShapeCollection.addShape); null for a shape built on its own. */
    private AbstractItemList collection;

    /**
     * A shape of the given preset type (the code ScoreLayoutBuilder.mapShapeCode gives); the type
     * is also its layout mode (how the shape builder lays it out).
     */
    ShapeLayout(int shapeType) {
        this.shapeType = shapeType;
        this.layoutMode = shapeType;
    }

    /** A shape of the given preset type in a shape collection. */
    ShapeLayout(AbstractItemList collection, int shapeType) {
        this(shapeType);
        this.collection = collection;
    }

    /**
     * Draws the shape on target at its bounds (shadow, outline, fill, stroke and text) as
     * WidgetRenderer paints a widget. The printing flag is the caller's output mode; the shape is
     * drawn the same either way.
     */
    void render(Canvas2 target, boolean printing) {
        WidgetRenderer renderer = new WidgetRenderer(target, getBoundsX(), getBoundsY(), this);
        renderer.paintWidget();
        renderer.dispose();
    }

    /** The shape's bounds in drawing units: width and height give its size. */
    Rect3 getBounds() {
        return this.bounds;
    }

    float getLeft() {
        return this.bounds.getLeft();
    }

    float getTop() {
        return this.bounds.getTop();
    }

    float getWidth() {
        return this.bounds.getWidth();
    }

    float getHeight() {
        return this.bounds.getHeight();
    }

    /** The anchor rectangle the shape is placed by; null for a shape without one. */
    Rect3 getAnchor() {
        return this.anchor;
    }

    Rect3 getLayoutBounds() {
        return this.layoutBounds != null ? this.layoutBounds : this.bounds;
    }

    /** The rectangle the text is laid out in; null to use the shape's bounds. */
    Rect3 getTextRect() {
        return this.textRect;
    }

    Rect3 getFrame() {
        return this.frame != null ? this.frame : this.bounds;
    }

    void setOriginalBounds(Rect3 originalBounds) {
        this.originalBounds = originalBounds;
    }

    float getBoundsX() {
        return this.boundsX;
    }

    void setBoundsX(float boundsX) {
        this.boundsX = boundsX;
        // The laid-out position and size are the shape's bounds.
        this.bounds.setX(boundsX);
    }

    float getBoundsY() {
        return this.boundsY;
    }

    void setBoundsY(float boundsY) {
        this.boundsY = boundsY;
        // The laid-out position and size are the shape's bounds.
        this.bounds.setY(boundsY);
    }

    float getContentWidth() {
        return this.contentWidth;
    }

    void setContentWidth(float contentWidth) {
        this.contentWidth = contentWidth;
        // The laid-out position and size are the shape's bounds.
        this.bounds.setWidth(contentWidth);
    }

    float getContentHeight() {
        return this.contentHeight;
    }

    void setContentHeight(float contentHeight) {
        this.contentHeight = contentHeight;
        // The laid-out position and size are the shape's bounds.
        this.bounds.setHeight(contentHeight);
    }

    /** Rotation in degrees. */
    int getRotation() {
        return this.rotation;
    }

    void setRotation(int rotation) {
        this.rotation = rotation;
    }

    boolean isFlipH() {
        return this.flipH;
    }

    void setFlipH(boolean flipH) {
        this.flipH = flipH;
    }

    boolean isFlipV() {
        return this.flipV;
    }

    /** The horizontal flip, as the preset renderers test it. */
    boolean isFlipped() {
        return this.flipH;
    }

    /** The vertical flip, as the preset renderers test it. */
    boolean isReversed() {
        return this.flipV;
    }

    /** Whether the text runs sideways (rotated by 90 or 270 degrees). */
    boolean isSideways() {
        return this.sideways;
    }

    /** Whether width and height may be swapped for sideways text. */
    boolean isSwapAllowed() {
        return this.swapAllowed;
    }

    boolean isTextUpright() {
        return this.textUpright;
    }

    boolean isStretchedText() {
        return this.stretchedText;
    }

    boolean isCompact() {
        return this.compact;
    }

    boolean clipsText() {
        return this.clipsText;
    }

    /** The preset's adjustment values (fractions of 100000), or null for the defaults. */
    EntryList6 getDataSource() {
        return this.dataSource;
    }

    void setDataSource(EntryList6 dataSource) {
        this.dataSource = dataSource;
    }

    /** The margins between the shape's edges and its text. */
    TextInsets getInsets() {
        return this.insets;
    }

    RenderOptions2 getFillInfo() {
        return this.fillInfo;
    }

    RenderOptions2 getBorderInfo() {
        return this.borderInfo;
    }

    String getText() {
        return this.text;
    }

    void setText(String text) {
        this.text = text;
    }

    /** 0 horizontal, 3 vertical ... */
    int getTextDirection() {
        return this.textDirection;
    }

    double getTextAngle() {
        return this.textAngle;
    }

    int getTextAlignment() {
        return this.textAlignment;
    }

    int getVerticalAlignment() {
        return this.verticalAlignment;
    }

    boolean isWordWrap() {
        return this.wordWrap;
    }

    /**
     * The preset geometry's adjust values (MS-ODRAW adjustValue .. adjust10Value); empty until a
     * reader fills it, and the preset shapes then use their default ratios.
     */
    final AdjustmentList adjustments = new AdjustmentList();

    AdjustmentList getAdjustments() {
        return this.adjustments;
    }

    /** Where the shape's text sits relative to its text box (no offset unless a reader sets one). */
    private final ShapeAttachment attachment = new ShapeAttachment();

    ShapeAttachment getAttachment() {
        return this.attachment;
    }

    /** How the shape's text is laid out when measured: not wrapped (flag 0x1000) when word wrap is off. */
    PaintState getTextStyle() {
        PaintState state = new PaintState(PaintState.genericDefault());
        if (!this.wordWrap) {
            state.setFlags(state.getFlags() | 0x1000);
        }
        return state;
    }

    int getLineSpacing() {
        return this.lineSpacing;
    }

    int getShapeType() {
        return this.shapeType;
    }

    int getSubType() {
        return this.subType;
    }

    /** The corner preset code of a rounded or cut shape. */
    int getCornerRadius() {
        return this.cornerRadius;
    }

    DrawingFont getFont() {
        return this.font;
    }

    void setFont(DrawingFont font) {
        this.font = font;
    }

    Color2 getBackgroundStyle() {
        return this.backgroundStyle;
    }

    void setBackgroundStyle(Color2 backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
    }

    int getStrokeWidth() {
        return this.strokeWidth;
    }

    void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    int getEdgeStyle() {
        return this.edgeStyle;
    }

    void setEdgeStyle(int edgeStyle) {
        this.edgeStyle = edgeStyle;
    }

    int getOpacity() {
        return this.opacity;
    }

    void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /** Stores the outline path built for the shape, so fills can refer to it. */
    void setPath(Path2 path) {
        this.path = path;
    }

    /** The shape's own (custom geometry) path, or null for a preset. */
    Path2 getCustomPath() {
        return this.customPath;
    }

    double getScale() {
        return this.scale;
    }

    ArrayList getChildren() {
        return this.children;
    }

    ArrayList getRuns() {
        return this.runs;
    }

    /** The list entries of a list or combo box control. */
    ArrayList getItems() {
        return this.items;
    }

    ArrayList getSelectedIndices() {
        return this.selectedIndices;
    }

    void setSelection(ArrayList selection) {
        this.selection = selection;
    }

    /** The layout mode: the shape type the shape was made with (-1 only for a shape built without one). */
    int getLayoutMode() {
        return this.layoutMode;
    }

    void setCheckState(int checkState) {
        this.checkState = checkState;
    }

    void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }

    void setValue(String value) {
        this.value = value;
    }

    boolean hasChart() {
        return this.chartBacked;
    }

    // ---- Settings ScoreLayoutBuilder hands over from a sheet's drawing object.

    /** The chart a chart object's layout draws (chartChild layouts). */
    ChartModel chart;

    /** The hyperlink of the whole text; null when none. */
    LinkRef link;

    /** The indent of the text (the text body's indent). */
    int indent;

    private Context2 document;
    private Sheet sheet;
    private RunStyle runStyle;
    private int changeState;
    private boolean flagA;
    private boolean flagB;
    private float x;
    private float y;
    private float widthOverride;
    private float heightOverride;
    private int minimum;
    private int maximum = 100;
    private boolean visible = true;
    private SeriesGroup overlays;
    private final ArrayList styles = new ArrayList();
    private ListStyleInfo listStyle;
    private Rect3 measuredBounds;

    /** Takes the margins between the shape's edges and its text. */
    void setMargin(TextInsets margin) {
        this.insets.copyFrom(margin);
    }

    void setSubType(int subType) {
        this.subType = subType;
    }

    void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    void setScale(double scale) {
        this.scale = scale;
    }

    /** The horizontal flip (the flag isFlipped reads). */
    void setFlipped(boolean flipped) {
        this.flipH = flipped;
    }

    /** The vertical flip (the flag isReversed reads). */
    void setReversed(boolean reversed) {
        this.flipV = reversed;
    }

    /** The workbook context the shape's colours, fonts and links resolve in. */
    Context2 getDocument() {
        return this.document;
    }

    void setParentContext(Context2 document) {
        this.document = document;
    }

    /** The sheet the shape is drawn on; null when none. */
    Sheet getContext() {
        return this.sheet;
    }

    void setClipContext(Sheet sheet) {
        this.sheet = sheet;
    }

    /** Records the drawing object's change state; the layout is to be made again. */
    void notifyChange(int state) {
        this.changeState = state;
        this.layoutValid = false;
    }

    int getChangeState() {
        return this.changeState;
    }

    /** The character style of the whole text (made on first use). */
    RunStyle getViewOptions() {
        if (this.runStyle == null) {
            this.runStyle = new RunStyle();
        }
        return this.runStyle;
    }

    void setRunStyle(RunStyle runStyle) {
        this.runStyle = runStyle;
    }

    boolean isFlagA() {
        return this.flagA;
    }

    void setFlagA(boolean flagA) {
        this.flagA = flagA;
    }

    boolean isFlagB() {
        return this.flagB;
    }

    void setFlagB(boolean flagB) {
        this.flagB = flagB;
    }

    /** The position of a comment box (its anchor), in pixels. */
    void setX(float x) {
        this.x = x;
    }

    void setY(float y) {
        this.y = y;
    }

    float getX() {
        return this.x;
    }

    float getY() {
        return this.y;
    }

    /** The size a comment box was given by hand (0: none). */
    void setWidthOverride(float widthOverride) {
        this.widthOverride = widthOverride;
    }

    void setHeightOverride(float heightOverride) {
        this.heightOverride = heightOverride;
    }

    float getWidthOverride() {
        return this.widthOverride;
    }

    float getHeightOverride() {
        return this.heightOverride;
    }

    /** The range of a spinner or scroll bar control. */
    void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    int getMinimum() {
        return this.minimum;
    }

    int getMaximum() {
        return this.maximum;
    }

    boolean isVisible() {
        return this.visible;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The custom paths of the shape (one TimeWindow per path); null for a preset shape. */
    SeriesGroup getOverlays() {
        return this.overlays;
    }

    void setOverlays(SeriesGroup overlays) {
        this.overlays = overlays;
    }

    /** Adds a table-style setting of the shape. */
    void addStyle(TableStyleInfo style) {
        this.styles.add(style);
    }

    ArrayList getStyles() {
        return this.styles;
    }

    ListStyleInfo getListStyle() {
        return this.listStyle;
    }

    void setListStyle(ListStyleInfo listStyle) {
        this.listStyle = listStyle;
    }

    /** Takes the laid-out position and size (boundsX/Y, content width and height) as the shape's measured bounds. */
    void computeBounds() {
        this.measuredBounds = new Rect3(this.boundsX, this.boundsY, this.contentWidth, this.contentHeight);
    }

    /** The bounds computeBounds took; the laid-out ones when it was not called. */
    Rect3 getMeasuredBounds() {
        return this.measuredBounds != null ? this.measuredBounds : new Rect3(this.boundsX, this.boundsY, this.contentWidth, this.contentHeight);
    }
}
