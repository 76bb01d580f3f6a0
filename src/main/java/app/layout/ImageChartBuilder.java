/*
 * Implements SheetViewInfo as a drawable view that owns a set of parts built in initView: grid
 * views, view models, a menu, tools, two side panels, child data points and nested sub-views.
 * paint rebuilds the bounds, resets parts of a protected view, paints the area, renders either
 * formatted content or plain shapes depending on the view type, draws the name tool, paints each
 * sub-view shifted by its own offset, and finally draws the pending text as a large translucent
 * title. A host canvas must be set with setHost before paint, refreshView or drawTitle run, and
 * paint passes that host on to each sub-view. Most size and layout values live on the primary view
 * model, and the width and height read from it are never less than 1. dispose releases every part
 * once, while finalize only marks the view disposed.
 */
package app.layout;

import app.core.Color2;

import app.core.Color2;
import java.util.Iterator;
import java.util.Iterator;
import java.util.List;

class ImageChartBuilder implements SheetViewInfo {
    private ViewModel scrollModel;
    private int minZoom;
    private int minWidth;
    private int viewType;
    private String viewName;
    private int maxWidth;
    private int minHeight;
    private int frozenCol;
    private GridView cellGrid;
    private RenderSettings colorScheme;
    private WorkbookView drawTool;
    /**
     * Rebuilt by buildBounds from the offsets, size and view type on each paint, refresh or
     * update.
     */
    WrappedGeometry geometry = null;
    private int maxHeight;
    private boolean isActive;
    private int splitLevel;
    private int rotation;
    private boolean isLoaded;
    private boolean isEnabled;
    private boolean isHidden;
    private int frozenRow;
    private boolean isVisible;
    private boolean isReadOnly = false;
    private boolean isSelected;
    private Section3 leftPanel;
    private Section3 rightPanel;
    private Rect3 dragRect;
    private int offsetX;
    private int offsetY;
    private GridView rowHeader;
    private DataPointList childViews;
    private boolean isInteractive;
    private boolean isLocked;
    private GridView footerGrid;
    double scaleY;
    private boolean isDisposed;
    private SheetObject fillHandler;
    private boolean isProtected;
    private ViewSession dragHandler;
    /**
     * Starts as "Other" until setViewLabel changes it.
     */
    private String viewLabel = "Other";
    private SubViewList subViews;
    double scaleX;
    private GridView footerView;
    private Canvas2 host;
    private NameTool nameTool;
    private ViewModel zoomModel;
    GridView activeGrid;
    /**
     * These four fields are filled by setBounds and read back by getBoundsRect in the same order.
     */
    int colStart;
    int rowStart;
    private SelectionTool selectionTool;
    int colEnd;
    int rowEnd;
    private SheetMenu sheetMenu;
    Rect2 scrollRect;
    Rect2 defaultRect;
    private GridView colHeader;
    boolean isPrinting = false;
    boolean isDirty = false;
    private float rotationAngle;
    private boolean isRefreshing;
    private LocaleSettings printSettings;
    private ChartModel hostModel;

    public ImageChartBuilder() {
        Rect2.empty();
        Rect2.empty();
        this.defaultRect = Rect2.empty();
        this.isPrinting = false;
        this.isDirty = false;
        this.isRefreshing = false;
        this.colorScheme = new RenderSettings();
        this.isSelected = false;
        this.isInteractive = true;
        this.isLocked = false;
        this.isProtected = false;
        this.isDisposed = false;
        // With no font and a transparent fill the primary model keeps its own fill; the scroll
        // model's line then takes colour 55 of the left panel, so initView has to run before that
        // call.
        this.initView(null, Color2.TRANSPARENT);
        this.scrollModel.getLine().setColor(this.getToolPane(false).getColor(55));
    }

    public ImageChartBuilder(DrawingFont font, Color2 fillColor) {
        Rect2.empty();
        Rect2.empty();
        this.defaultRect = Rect2.empty();
        this.isPrinting = false;
        this.isDirty = false;
        this.isRefreshing = false;
        this.colorScheme = new RenderSettings();
        this.isSelected = false;
        this.isInteractive = true;
        this.isLocked = false;
        this.isProtected = false;
        this.isDisposed = false;
        this.initView(font, fillColor);
    }

    private void releaseHandlers() {
        // Parts are reset only for a protected view; the draw handler caches and the fill handler
        // are cleared only when the view type is also formattable.
        if (this.isProtectedView()) {
            this.getSheetMenu().reset();
            this.getZoomModel().reset();
            this.getZoomView().reset();
            this.rowHeader.reset();
            this.cellGrid.reset();
            this.colHeader.reset();
            this.footerGrid.reset();
            this.getDragHandler().reset();
            this.getFillHandlerView().reset();
            this.getChildViews().resetAll();
            if (this.isFormattable()) {
                this.getDrawHandler().getPrimaryCache().clear();
                this.getDrawHandler().getSecondaryCache().clear();
                this.getFillHandler().reset();
            }

        }
    }

    private void buildBounds() {
        // The view's rectangle starts at its offsets and uses getWidth and getHeight, so it is at
        // least one unit on each side.
        this.geometry = new WrappedGeometry(
                new Rect2(this.offsetX, this.offsetY, this.getWidth(), this.getHeight()), this.viewType);
    }

    private void initView(DrawingFont font, Color2 fillColor) {
        this.leftPanel = new Section3(null, false);
        this.rightPanel = new Section3(null, true);
        this.zoomModel = new ViewModel(this, this, 0);
        // A new view is 533 by 400 until resized.
        this.zoomModel.setWidth(533);
        this.zoomModel.setHeight(400);
        this.zoomModel.setFont(font);
        if (!fillColor.isTransparent()) {
            this.zoomModel.setFillColor(fillColor);
        }

        this.rowHeader = new GridView(this, 0);
        this.colHeader = new GridView(this, 2);
        this.colHeader.setEnabled(false);
        this.cellGrid = new GridView(this, 1);
        this.footerGrid = new GridView(this, 3);
        this.footerGrid.setEnabled(false);
        this.footerView = new GridView(this, 4);
        // viewType is still 0 here because it is set to 14 further down, so isPrintViewType is
        // false and the footer view starts disabled.
        this.footerView.setEnabled(this.isPrintViewType());
        this.fillHandler = new SheetObject(this);
        this.isHidden = false;
        this.isVisible = true;
        this.isEnabled = true;
        this.dragHandler = new ViewSession(this, this, 10);
        this.childViews = new DataPointList(this);
        this.scrollModel = new ViewModel(this, this, 1);
        this.sheetMenu = new SheetMenu(this, this, 8);
        this.viewType = 14;
        this.isActive = false;
        this.isLoaded = true;
        this.subViews = new SubViewList();
        this.maxWidth = 100;
        this.maxHeight = 150;
        this.minWidth = 150;
        this.minZoom = 100;
        this.minHeight = 15;
        this.rotation = 20;
        this.selectionTool = new SelectionTool(this);
        this.drawTool = new WorkbookView(this);
        this.nameTool = new NameTool(this);
        this.printSettings = new LocaleSettings();
    }

    @Override
    public void setMinWidth(int width) {
        // Only widths from 0 to 500 are accepted, and each child data point gets the same width;
        // 600, for example, changes nothing.
        if (width >= 0 && width <= 500) {
            this.minWidth = width;

            for (Iterator iterator = this.childViews.iterator(); iterator.hasNext(); ((DataPoint) iterator.next()).setMinWidth(width)) {
                ;
            }

        }
    }

    @Override
    public void setMinZoom(int zoom) {
        this.minZoom = zoom;
    }

    void setBounds(boolean flag, int x, int y, int width, int height) {
        // Stores x, y, width and height in rowStart, colStart, rowEnd and colEnd; the flag is not
        // used.
        this.rowStart = x;
        this.colStart = y;
        this.rowEnd = width;
        this.colEnd = height;
    }

    boolean isChartType() {
        // True only for view types 44 to 49.
        return this.getViewType() == 44 || this.getViewType() == 45 || this.getViewType() == 48 || this.getViewType() == 49
                || this.getViewType() == 47 || this.getViewType() == 46;
    }

    @Override
    public SelectionTool getSelection() {
        return this.selectionTool;
    }

    boolean isDrawType() {
        return this.getViewType() == 35 || this.getViewType() == 36;
    }

    @Override
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public ResourceOwner getResourceOwner() {
        return this.drawTool;
    }

    GridView getCellGrid() {
        return this.cellGrid;
    }

    /**
     * Moves only the first rectangle of the array, without resizing it, so that it lies inside the
     * view. Left and top are fixed first and right and bottom last, so a rectangle wider than the
     * view ends up with a negative left. Example: in a 533-wide view a rectangle at x 500 with
     * width 100 ends at 600 and is moved to x 433.
     */
    void clampRect(Rect3[] rects) {
        if (rects[0].getLeft() < 0.0F) {
            rects[0].setX(0.0F);
        }

        if (rects[0].getTop() < 0.0F) {
            rects[0].setY(0.0F);
        }

        if (rects[0].getRight() > this.getWidth()) {
            rects[0].setX(this.getWidth() - rects[0].getWidth());
        }

        if (rects[0].getBottom() > this.getHeight()) {
            rects[0].setY(this.getHeight() - rects[0].getHeight());
        }

    }

    public boolean isHiddenView() {
        return this.isHidden;
    }

    void drawTitle(int alpha) {
        String text = this.getPendingText();
        // Nothing is drawn for null or empty pending text.
        if (text != null && !"".equals(text)) {
            Rect3 bounds = new Rect3(0.0F, 0.0F, this.getWidth(), this.getHeight());
            int fontSize = 10;
            boolean stateSaved = false;
            ColorFill brush = new ColorFill(Color2.argb(alpha, 255, 0, 0));
            DrawingFont font = null;
            boolean grew = false;
            boolean shrank = false;

            try {
                Size size;
                // Resize the font until the text fills between 55% and 80% of the width
                do {
                    if (font != null) {
                        font.dispose();
                    }

                    // Each measuring step creates a font in one fixed family and disposes of the
                    // one from the step before.
                    font = MathUtil2.createFont("Microsoft Sans Serif", fontSize, 0);
                    size = this.host.measureString(text, font);
                    if (size.getWidth() < bounds.getWidth() * 0.55) {
                        ++fontSize;
                        grew = true;
                    } else {
                        if (!(size.getWidth() > bounds.getWidth() * 0.8)) {
                            break;
                        }
                        --fontSize;
                        shrank = true;
                    }
                } while (fontSize > 1 && (!grew || !shrank));

                // The measured box is centred in the view both ways.
                float x = bounds.getX() + (bounds.getWidth() - size.getWidth()) / 2.0F;
                float y = bounds.getY() + (bounds.getHeight() - size.getHeight()) / 2.0F;
                Rect3 textRect = new Rect3(x, y, size.getWidth(), size.getHeight());
                GraphicsState state;
                // For an anti-aliased primary model the host's text hint is switched to 4 only for
                // this draw and restored afterwards.
                if (this.getZoomModel().getTextFormat().isAntiAliased() && this.host.getTextRenderingHint() != 4) {
                    state = this.host.saveState();
                    this.host.setTextRenderingHint(4, false);
                    stateSaved = true;
                } else {
                    state = null;
                }

                this.host.drawStringInBox(text, font, brush, textRect, PaintState.genericDefault());
                if (stateSaved) {
                    this.host.restoreState(state);
                }

                if (font != null) {
                    font.dispose();
                }
                return;
            } finally {
                // The red brush, whose alpha is the given value (150 from paint), is released here
                // even when drawing throws.
                brush.dispose();
            }

        }
    }

    public int getMaxWidth() {
        return this.maxWidth;
    }

    GridView getFooterGrid() {
        return this.footerGrid;
    }

    boolean isFormulaType() {
        return this.getViewType() == 57 || this.getViewType() == 59 || this.getViewType() == 58;
    }

    @Override
    public void setHost(Canvas2 host) {
        this.host = host;
    }

    @Override
    public RenderSettings getColorScheme() {
        return this.colorScheme;
    }

    void refreshSubViews() {
        // Each sub-view is drawn on this view's host in a saved graphics state, shifted by the
        // sub-view's offsets and restored afterwards, so one sub-view's shift does not carry over
        // to the next. A sub-view's paint in turn paints its own sub-views.
        for (int index = 0; index < this.getSubViews().getCount(); ++index) {
            ImageChartBuilder subView = this.subViews.get(index);
            GraphicsState state = this.getHost().saveState();
            Transform transform = new Transform();
            transform.translate(subView.getOffsetX(), subView.getOffsetY());
            this.getHost().applyTransform(transform);
            subView.setHost(this.getHost());
            subView.paint();
            this.getHost().restoreState(state);
        }

    }

    @Override
    public LocaleSettings getPrintSettings() {
        return this.printSettings;
    }

    public void refreshView() {
        // isRefreshing is true only while this runs. Unlike paint, it does not reset handlers,
        // paint the area, draw names or sub-views, or draw the title.
        this.isRefreshing = true;
        this.buildBounds();
        if (this.isFormattable()) {
            SheetViewRenderer.render(this);
        } else {
            SheetViewRenderer.renderShapes(this);
        }

        this.isRefreshing = false;
    }

    boolean isRefreshing() {
        return this.isRefreshing;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        this.isReadOnly = readOnly;
    }

    @Override
    public void setLocked(boolean locked) {
        this.isLocked = locked;
    }

    public ChartModel getHostModel() {
        return this.hostModel;
    }

    @Override
    public DataPointList getChildren() {
        return this.childViews;
    }

    void setDragRect(Rect3 rect) {
        this.dragRect = rect;
    }

    @Override
    public boolean isLockedView() {
        return this.isLocked;
    }

    public boolean isProtectedView() {
        return this.isProtected;
    }

    void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public DrawingFont getDefaultGrid() {
        return this.zoomModel.getFont();
    }

    @Override
    public void setDepth(int depth) {
    }

    /**
     * Returns the footer view part, which is only enabled for print view types.
     */
    GridView getFillHandler() {
        return this.footerView;
    }

    @Override
    public void setZoomFactor(float factor) {
    }

    GridView getRowHeader() {
        return this.rowHeader;
    }

    Color2 getModelRef() {
        return this.zoomModel.getFillColor();
    }

    Section3 getToolPane(boolean right) {
        return right ? this.rightPanel : this.leftPanel;
    }

    SheetMenu getSheetMenu() {
        return this.sheetMenu;
    }

    GridView getColHeader() {
        return this.colHeader;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }

    @Override
    public void setGapWidth(int gapWidth) {
    }

    void setSplitLevel(int level) {
        this.splitLevel = level;
    }

    ViewModel getZoomModel() {
        return this.zoomModel;
    }

    @Override
    public void setPrintSettings(LocaleSettings settings) {
        this.printSettings = settings;
    }

    SheetObject getFillHandlerView() {
        return this.fillHandler;
    }

    @Override
    public void setActive(boolean active) {
        this.isActive = active;
    }

    int getSplitLevel() {
        return this.splitLevel;
    }

    public int getMaxHeight() {
        return this.maxHeight;
    }

    @Override
    public void setViewType(int type) {
        this.viewType = type;
    }

    public int getMinWidth() {
        return this.minWidth;
    }

    @Override
    public void setAutoScale(boolean autoScale) {
    }

    SelectionTool getSelectionHandler() {
        return this.selectionTool;
    }

    public int getMinHeight() {
        return this.minHeight;
    }

    @Override
    public ViewModel getScrollModel() {
        return this.scrollModel;
    }

    @Override
    public void setProtected(boolean protectedView) {
        this.isProtected = protectedView;
    }

    @Override
    public void setElevation(float elevation) {
    }

    /**
     * The isDisposed flag makes repeated calls do nothing. Only a call with disposing true
     * releases the parts, children and sub-views, while the finalizer's call with false only sets
     * the flag.
     */
    protected void disposeView(boolean disposing) {
        if (!this.isDisposed) {
            if (disposing) {
                if (this.sheetMenu != null) {
                    this.sheetMenu.dispose();
                }

                if (this.scrollModel != null) {
                    this.scrollModel.dispose();
                }

                if (this.zoomModel != null) {
                    this.zoomModel.dispose();
                }

                if (this.dragHandler != null) {
                    this.dragHandler.release();
                }

                if (this.drawTool != null) {
                    this.drawTool.close();
                }

                if (this.selectionTool != null) {
                    this.selectionTool.dispose();
                }

                if (this.fillHandler != null) {
                    this.fillHandler.dispose();
                }

                if (this.rowHeader != null) {
                    this.rowHeader.dispose();
                }

                if (this.colHeader != null) {
                    this.colHeader.dispose();
                }

                if (this.cellGrid != null) {
                    this.cellGrid.dispose();
                }

                if (this.footerGrid != null) {
                    this.footerGrid.dispose();
                }

                if (this.footerView != null) {
                    this.footerView.dispose();
                }

                if (this.childViews != null) {
                    for (int index = 0; index < this.childViews.getCount(); ++index) {
                        DataPoint child = this.childViews.getNode(index);
                        if (child != null) {
                            child.dispose();
                        }
                    }
                }

                if (this.subViews != null) {
                    for (int index = 0; index < this.subViews.getCount(); ++index) {
                        ImageChartBuilder subView = this.subViews.get(index);
                        if (subView != null) {
                            subView.dispose();
                        }
                    }
                }
            }

            this.isDisposed = true;
        }
    }

    public int getMinZoom() {
        return this.minZoom;
    }

    @Override
    public int getWidth() {
        // A zero width on the primary model is reported as 1, so bounds and title sizing never
        // work with an empty view.
        return this.zoomModel.getWidth() == 0 ? 1 : this.zoomModel.getWidth();
    }

    @Override
    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public boolean isLoadedView() {
        return this.isLoaded;
    }

    @Override
    public int getHeight() {
        return this.zoomModel.getHeight() == 0 ? 1 : this.zoomModel.getHeight();
    }

    public boolean isReadOnlyView() {
        return this.isReadOnly;
    }

    void setFrozenCol(int column) {
        this.frozenCol = column;
    }

    WorkbookView getDrawHandler() {
        return this.drawTool;
    }

    @Override
    public void setOffsetX(int x) {
        this.offsetX = x;
    }

    @Override
    public void setShadow(boolean shadow) {
    }

    int getFrozenCol() {
        return this.frozenCol;
    }

    public boolean isVisibleView() {
        return this.isVisible;
    }

    @Override
    public void setOffsetY(int y) {
        this.offsetY = y;
    }

    @Override
    public ViewSession getEventHandler() {
        return this.dragHandler;
    }

    public boolean isEnabledView() {
        return this.isEnabled;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    @Override
    public GridView getCellPart() {
        return this.cellGrid;
    }

    @Override
    public void setPerspective(int perspective) {
    }

    ViewSession getDragHandler() {
        return this.dragHandler;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    DataPointList getChildViews() {
        return this.childViews;
    }

    @Override
    protected void finalize() {
        this.disposeView(false);
    }

    @Override
    public boolean isSelectedView() {
        return this.isSelected;
    }

    @Override
    public SelectionTool getSelectionTarget() {
        return this.selectionTool;
    }

    @Override
    public void setLoaded(boolean loaded) {
        this.isLoaded = loaded;
    }

    @Override
    public SubViewList getSubViews() {
        return this.subViews;
    }

    @Override
    public GridView getFooterPart() {
        return this.footerGrid;
    }

    public String getViewLabel() {
        return this.viewLabel;
    }

    int getFrozenRow() {
        return this.frozenRow;
    }

    @Override
    public void setRoundedCorners(boolean rounded) {
    }

    @Override
    public GridView getRowHeaderPart() {
        return this.rowHeader;
    }

    @Override
    public SelectionTool getSelectionSource() {
        return this.selectionTool;
    }

    void setFrozenRow(int row) {
        this.frozenRow = row;
    }

    @Override
    public void setMaxWidth(int width) {
        // Only widths from 20 to 2000 are accepted; others are ignored.
        if (width >= 20 && width <= 2000) {
            this.maxWidth = width;
        }
    }

    @Override
    public int getZOrder() {
        return 0;
    }

    @Override
    public boolean isInteractiveView() {
        return this.isInteractive;
    }

    @Override
    public GridView getFooterViewPart() {
        return this.footerView;
    }

    @Override
    public void setViewLabel(String label) {
        this.viewLabel = label;
    }

    @Override
    public void setHostModel(ChartModel model) {
        this.hostModel = model;
    }

    @Override
    public void setColorScheme(RenderSettings scheme) {
        this.colorScheme = scheme;
    }

    @Override
    public void paint() {
        this.buildBounds();
        this.releaseHandlers();
        ChartAreaPainter.apply(this.getHost(), this);
        // The type check picks formatted rendering or shape-only rendering, the same choice
        // refreshView makes.
        if (this.isFormattable()) {
            SheetViewRenderer.render(this);
        } else {
            SheetViewRenderer.renderShapes(this);
        }

        this.getNameTool().draw(this.getHost());
        this.refreshSubViews();
        // The title is drawn last, over the content and sub-views, with alpha 150.
        this.drawTitle(150);
    }

    Rect3 getDragRect() {
        return this.dragRect;
    }

    @Override
    public void setMaxHeight(int height) {
        // Only heights from 0 to 500 are accepted; others are ignored.
        if (height >= 0 && height <= 500) {
            this.maxHeight = height;
        }
    }

    @Override
    public void dispose() {
        // Releases every part through disposeView(true) before suppressFinalize is called.
        this.disposeView(true);
        ViewUtil.suppressFinalize(this);
    }

    /**
     * True only for the view types listed first. The second list, like any type not named, returns
     * false, which sends paint and refreshView to shape-only rendering and skips cache clearing in
     * releaseHandlers.
     */
    boolean isFormattable() {
        int type = this.getViewType();
        switch (type) {
            case 3:
            case 4:
            case 5:
            case 9:
            case 10:
            case 11:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 43:
            case 45:
            case 48:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 69:
            case 70:
            case 71:
            case 72:
                return true;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 44:
            case 46:
            case 47:
            case 49:
            default:
                return false;
        }
    }

    @Override
    public void setPalette(Color2[] colors, int index, int count, List items) {
        // The left panel gets the colours with false and the right panel with true; only the
        // colour array is passed on.
        this.leftPanel.setColors(colors, false);
        this.rightPanel.setColors(colors, true);
    }

    @Override
    public ViewModel getPrimaryModel() {
        return this.zoomModel;
    }

    @Override
    public BaseWidget getWidget() {
        return this.sheetMenu;
    }

    @Override
    public GridView getColHeaderPart() {
        return this.colHeader;
    }

    @Override
    public boolean isActiveView() {
        return this.isActive;
    }

    public NameTool getNameTool() {
        return this.nameTool;
    }

    @Override
    public Canvas2 getHost() {
        return this.host;
    }

    public String getPendingText() {
        return this.viewName;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
    }

    float getRotationAngle() {
        return this.rotationAngle;
    }

    @Override
    public void setMinHeight(int height) {
        this.minHeight = height;
    }

    @Override
    public void setStyleIndex(int index) {
    }

    @Override
    public void setInteractive(boolean interactive) {
        this.isInteractive = interactive;
    }

    @Override
    public SheetObject getFillHost() {
        return this.fillHandler;
    }

    @Override
    public int getViewType() {
        return this.viewType;
    }

    Rect2 getBoundsRect() {
        Rect2 rect;
        // Without normalization the stored values are returned as they are.
        if (!this.getScrollModel().isNormalized()) {
            rect = new Rect2(this.rowStart, this.colStart, this.rowEnd, this.colEnd);
        } else {
            // Scale into a 4000-unit coordinate space
            int width = this.zoomModel.getWidth() - 10;
            int height = this.zoomModel.getHeight() - 10;
            float scaleWidth = width;
            float scaleHeight = height;
            // Each value is scaled so the model's width or height less 10 maps to 4000, then
            // rounded by adding 0.5 and truncating. Example: width 533 gives 523, so rowStart 100
            // becomes 100 × 4000 / 523 ≈ 764.8, which is 765; height 400 gives 390, so colStart 39
            // becomes exactly 400.
            rect = new Rect2((int) (this.rowStart * 4000.0F / scaleWidth + 0.5),
                    (int) (this.colStart * 4000.0F / scaleHeight + 0.5),
                    (int) (this.rowEnd * 4000.0F / scaleWidth + 0.5),
                    (int) (this.colEnd * 4000.0F / scaleHeight + 0.5));
        }
        return rect;
    }

    @Override
    public void setPendingText(String text) {
        this.viewName = text;
    }

    ViewModel getZoomView() {
        return this.scrollModel;
    }

    /**
     * Only these six view types count as print views; initView uses this test to enable the footer
     * view.
     */
    boolean isPrintViewType() {
        int type = this.viewType;
        switch (type) {
            case 3:
            case 17:
            case 27:
            case 34:
            case 43:
            case 56:
                return true;
            default:
                return false;
        }
    }

    @Override
    public IntSize getOuterSize() {
        IntSize size;
        // A visible border line enlarges both sides by its width. A fractional width between 0 and
        // 1 adds 1, so a 533 by 400 view with a 0.5 line reports 534 by 401, and wider lines add
        // MathUtil2.toInt of the width.
        if (this.getZoomModel().getLine().isVisible()) {
            double lineWidth = this.getZoomModel().getLine().getWidth();
            size = new IntSize(this.getWidth() + (lineWidth > 0.0 && lineWidth < 1.0 ? 1 : MathUtil2.toInt(lineWidth)),
                    this.getHeight() + (lineWidth > 0.0 && lineWidth < 1.0 ? 1 : MathUtil2.toInt(lineWidth)));
        } else {
            size = new IntSize(this.getWidth(), this.getHeight());
        }

        return size;
    }

    public int getRotationMod() {
        // Java's remainder keeps the sign, so a rotation of -30 is returned as -30 and 380 as 20.
        return this.rotation % 360;
    }

    @Override
    public void setVisible(boolean visible) {
        this.isVisible = visible;
    }

    @Override
    public void setPlotVisibleOnly(boolean visibleOnly) {
    }

    /** The number of pages the view's data table is laid out over; one unless changed. */
    private int pageCount = 1;

    int getPageCount() {
        return this.pageCount;
    }

    /** The culture the view formats numbers and dates with: its locale settings' culture. */
    CodecRegistry getCulture() {
        return this.printSettings.getCulture();
    }

    /** The flags the view's texts are drawn with: those of its title. */
    int getTextFlags() {
        return this.sheetMenu.getDrawFlags();
    }

    /** Brings the view's bounds up to date before it is drawn into. */
    void update() {
        this.buildBounds();
    }
}
