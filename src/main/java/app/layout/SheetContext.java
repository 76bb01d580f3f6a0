package app.layout;

/**
 * A drawing object of a sheet (BIFF OBJ / DrawingML shape): a picture, chart, form control, text
 * box, comment or group. It keeps its object type (the BIFF OBJ type: 0 group, 6 text box, 8
 * picture, 16 spinner, 18 list box, 19 group box, 25 comment, 31..33 for DrawingML objects), the
 * container it lies in, its cell anchor and its placement.
 */
class SheetContext {

    /** The container the object lies in: the sheet's drawing or a group's ShapeContainer. */
    final Container container;

    /** The container that owns the object (the same one for top-level objects). */
    final Container parent;

    /** The object type (see the class comment). */
    final int type;

    /** The objects of a group-like object; null for a plain object. */
    protected ShapeContainer shapeContainer;

    /** Whether anchor offsets are in twips (BIFF) rather than in 1/1024 of a cell (DrawingML). */
    boolean useTwips;

    private Sheet sheet;
    private String name;

    /** The cell anchor: top-left and bottom-right cells and the offsets into them. */
    private int anchorMode;
    private int startRow;
    private int startRowOffset;
    private int startColumn;
    private int startColumnOffset;
    private int endRow;
    private int endRowOffset;
    private int endColumn;
    private int endColumnOffset;

    /** The placement in pixels and the rotation in degrees. */
    private int left;
    private int top;
    private int width;
    private int height;
    private double rotation;

    private boolean flipHorizontal;
    private boolean flipVertical;
    private boolean hidden;
    private boolean printDisabled;
    private boolean shadow;
    private boolean locked = true;
    private boolean disabled;

    /** The text layout kind of the object's text (2: the text is laid out along the shape's path). */
    private int layoutType;

    /** The fill of the object: its transparency level and whether a pattern or picture fills it. */
    private double fillLevel;
    private boolean fillPattern;
    private boolean fillImage;

    SheetContext(Container container, int type, Container parent) {
        this.container = container;
        this.type = type;
        this.parent = parent;
    }

    int getType() {
        return this.type;
    }

    Container getContainer() {
        return this.container;
    }

    /** Whether the object holds other objects (a group). */
    boolean isContainer() {
        return this.shapeContainer != null;
    }

    /** The drawing objects held in the object's own container (a group's members); empty when it holds none. */
    java.util.ArrayList getChildren() {
        java.util.ArrayList children = new java.util.ArrayList();
        if (this.shapeContainer != null) {
            for (int i = 0; i < this.shapeContainer.getCount(); i++) {
                children.add(this.shapeContainer.get(i));
            }
        }
        return children;
    }

    /** The group the object belongs to, or null for an object placed on the sheet itself. */
    Object getParent() {
        return this.parent instanceof ShapeContainer ? ((ShapeContainer) this.parent).group : null;
    }

    SheetContext getParentContext() {
        return (SheetContext) this.getParent();
    }

    boolean hasParent() {
        return this.getParent() != null;
    }

    /** Whether the object is part of a group. */
    boolean isGrouped() {
        return this.hasParent();
    }

    /** The sheet the object is on; a grouped object is on its group's sheet. */
    Sheet getSheet() {
        if (this.sheet == null && this.hasParent()) {
            return this.getParentContext().getSheet();
        }
        return this.sheet;
    }

    void setSheet(Sheet sheet) {
        this.sheet = sheet;
    }

    /** The workbook of the object's sheet. */
    Workbook2 getDocument() {
        Sheet owner = this.getSheet();
        return owner == null ? null : owner.getWorkbook();
    }

    /** The workbook of the object's sheet (as getDocument). */
    Workbook2 getWorkbook() {
        return this.getDocument();
    }

    /** The object's sheet (as getSheet). */
    Sheet getWorksheet() {
        return this.getSheet();
    }

    String getName() {
        return this.name;
    }

    void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the cell anchor: the mode (how the object moves and sizes with its cells), the top-left
     * cell with the offsets into it and the bottom-right cell with the offsets into it.
     */
    void setAnchor(int mode, short topRow, short topOffset, short leftColumn, short leftOffset, short bottomRow,
            short bottomOffset, short rightColumn, short rightOffset) {
        this.anchorMode = mode;
        this.startRow = topRow & 0xFFFF;
        this.startRowOffset = topOffset;
        this.startColumn = leftColumn & 0xFFFF;
        this.startColumnOffset = leftOffset;
        this.endRow = bottomRow & 0xFFFF;
        this.endRowOffset = bottomOffset;
        this.endColumn = rightColumn & 0xFFFF;
        this.endColumnOffset = rightOffset;
    }

    int getAnchorMode() {
        return this.anchorMode;
    }

    void setAnchorMode(int anchorMode) {
        this.anchorMode = anchorMode;
    }

    /** The object's property table (3-D, picture colour and other drawing properties by id); made on first use. */
    private SheetViewSettings properties;

    SheetViewSettings getProperties() {
        if (this.properties == null) {
            this.properties = new SheetViewSettings();
        }
        return this.properties;
    }

    /** The placement rectangle of the object in pixels (left, top, width, height). */
    Rect3 getSize() {
        return new Rect3(this.getLeft(), this.getTop(), this.getWidth(), this.getHeight());
    }

    /** The object's own text; null when it has none. */
    String getText() {
        return this.data != null ? this.data.getText() : null;
    }

    /** The placement of the object (as getAnchorMode: how it moves and sizes with its cells). */
    int getPlacement() {
        return this.anchorMode;
    }

    /** Sets the placement (as setAnchorMode); a render pass forces 2 and restores it afterwards. */
    void setPlacement(int placement) {
        this.anchorMode = placement;
    }

    int getStartRow() {
        return this.startRow;
    }

    int getStartRowOffset() {
        return this.startRowOffset;
    }

    int getStartColumn() {
        return this.startColumn;
    }

    int getStartColumnOffset() {
        return this.startColumnOffset;
    }

    int getEndRow() {
        return this.endRow;
    }

    int getEndRowOffset() {
        return this.endRowOffset;
    }

    int getEndColumn() {
        return this.endColumn;
    }

    int getEndColumnOffset() {
        return this.endColumnOffset;
    }

    /** The row of the anchor's top-left cell. */
    int getRowIndex() {
        return this.startRow;
    }

    /** The column of the anchor's top-left cell. */
    int getColumnIndex() {
        return this.startColumn;
    }

    int getLowerRightRow() {
        return this.endRow;
    }

    int getLowerRightColumn() {
        return this.endColumn;
    }

    int getLeft() {
        return this.left;
    }

    int getTop() {
        return this.top;
    }

    int getWidth() {
        return this.width;
    }

    int getHeight() {
        return this.height;
    }

    void setBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /** Sets the width from a length in inches (VML style width), kept in pixels at 96 dpi. */
    void setWidth(double inches) {
        this.width = (int) Math.round(inches * 96.0);
    }

    /** Sets the height from a length in inches (VML style height), kept in pixels at 96 dpi. */
    void setHeight(double inches) {
        this.height = (int) Math.round(inches * 96.0);
    }

    /** The rotation in degrees, clockwise. */
    double getRotation() {
        return this.rotation;
    }

    void setRotation(double rotation) {
        this.rotation = rotation;
    }

    boolean isFlipH() {
        return this.flipHorizontal;
    }

    boolean isFlipV() {
        return this.flipVertical;
    }

    boolean isFlippedHorizontally() {
        return this.flipHorizontal;
    }

    boolean isFlippedVertically() {
        return this.flipVertical;
    }

    void setFlipHorizontal(boolean flip) {
        this.flipHorizontal = flip;
    }

    void setFlipVertical(boolean flip) {
        this.flipVertical = flip;
    }

    boolean isHidden() {
        return this.hidden;
    }

    void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    boolean isVisible() {
        return !this.hidden;
    }

    boolean isPrintDisabled() {
        return this.printDisabled;
    }

    void setPrintDisabled(boolean printDisabled) {
        this.printDisabled = printDisabled;
    }

    /** Whether the object is printed with the sheet. */
    boolean isPrintable() {
        return !this.printDisabled;
    }

    boolean hasShadow() {
        return this.shadow;
    }

    void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    boolean isLocked() {
        return this.locked;
    }

    void setLocked(boolean locked) {
        this.locked = locked;
    }

    boolean isDisabled() {
        return this.disabled;
    }

    void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** Whether the control responds to input: the opposite of the disabled flag. */
    boolean isEnabled() {
        return !this.disabled;
    }

    void setEnabled(boolean enabled) {
        this.disabled = !enabled;
    }

    int getLayoutType() {
        return this.layoutType;
    }

    void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    double getFillLevel() {
        return this.fillLevel;
    }

    void setFillLevel(double fillLevel) {
        this.fillLevel = fillLevel;
    }

    boolean hasFillPattern() {
        return this.fillPattern;
    }

    void setFillPattern(boolean fillPattern) {
        this.fillPattern = fillPattern;
    }

    boolean hasFillImage() {
        return this.fillImage;
    }

    void setFillImage(boolean fillImage) {
        this.fillImage = fillImage;
    }

    /** The shape's preset geometry code (MSO shape type; 0 = not a preset shape). */
    private int shapeType;

    /** The DrawingML anchor element the object was read from ("twoCellAnchor", "oneCellAnchor", "absoluteAnchor"); null for BIFF objects. */
    private String anchorType;

    private boolean vertical;
    private boolean deleted;
    private boolean line;

    int getShapeType() {
        return this.shapeType;
    }

    void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    String getAnchorType() {
        return this.anchorType;
    }

    void setAnchorType(String anchorType) {
        this.anchorType = anchorType;
    }

    /** Whether the object's text runs vertically. */
    boolean isVertical() {
        return this.vertical;
    }

    void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    /** Whether the object was deleted (kept in its container until the container is written). */
    boolean isDeleted() {
        return this.deleted;
    }

    void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /** The object's place in its container's z-order (0 = bottom); -1 when it is not in one. */
    int getZOrder() {
        if (this.container == null) {
            return -1;
        }
        for (int i = 0; i < this.container.getCount(); i++) {
            if (this.container.get(i) == this) {
                return i;
            }
        }
        return -1;
    }

    int getWidthPixels() {
        return this.width;
    }

    int getHeightPixels() {
        return this.height;
    }

    /** Whether the object has a fill to paint (a level, a pattern or a picture). */
    boolean hasFill() {
        return this.fillLevel > 0.0 || this.fillPattern || this.fillImage;
    }

    /** Whether the object has an outline to paint. */
    boolean hasLine() {
        return this.line;
    }

    void setLine(boolean line) {
        this.line = line;
    }

    /** Whether the object lies in a container that shows a chart (a shape drawn on a chart). */
    boolean hasChart() {
        return this.container != null && this.container.getContent() != null;
    }

    /** The shape's effects (shadow, fill overlay); made on first use, each effect null until read. */
    private ShapeEffectSet effects;

    /** The shape's outline effect; null when it has none. */
    private ShapeFormat outline;

    ShapeEffectSet getEffects() {
        if (this.effects == null) {
            this.effects = new ShapeEffectSet();
        }
        return this.effects;
    }

    ShapeFormat getOutline() {
        return this.outline;
    }

    void setOutline(ShapeFormat outline) {
        this.outline = outline;
    }

    /** The settings of the workbook the object's sheet belongs to (A1 or R1C1, date system ...): formulas of the object are compiled with them. */
    SectionInfo getSettings() {
        return this.getSheet().getWorkbook().getSettings();
    }

    // ---- Members the shape layout (ScoreLayoutBuilder) reads: the object's text, its control,
    // ---- its list source and linked cell, and the one-shot layout flags.

    /** The object's text body (text, runs, body format); made on first use. */
    private Document5 data;

    /** The ActiveX control shown by the object; null for a plain drawing object. */
    private ActiveXControl control;

    /** The tool (ink, list data, value holder ...) the object's content comes from; null when none. */
    ActiveTool tool;

    /**
     * One-shot flags handed to the next layout of the object (ShapeLayout.setFlagA / setFlagB);
     * the layout clears them on the object, and a group hands its flagB to its members.
     */
    boolean flagA;
    boolean flagB;

    /** The reference of the cells a list or drop-down control takes its entries from ("$A$1:$A$5"); null when none. */
    String labels;

    /** The reference of the cell the object's text or value is linked to ("$B$2" or "Sheet2!$B$2"); null when none. */
    String linkTarget;

    /** The DrawingML style type of the object (the preset kind the layout takes as its sub type). */
    private int styleType;

    /** Set while the object is not to be laid out (the layout leaves its layout empty). */
    private boolean skipped;

    /** Whether the text box grows with its text (the body's auto-fit); auto margins follow the text indent then. */
    private boolean autoSized;

    /** The vertical text alignment code of the object (3 = justified/distributed in the layout's test). */
    private int verticalAlignment;

    Document5 getData() {
        if (this.data == null) {
            this.data = new Document5();
        }
        return this.data;
    }

    /** Whether a form control redraws its sheet when its value changes. */
    private boolean repaintOnChange;

    boolean isRepaintOnChange() {
        return this.repaintOnChange;
    }

    void applyRepaintOnChange(boolean repaintOnChange) {
        this.repaintOnChange = repaintOnChange;
    }

    /** The tokens of the object's formula (a control's linked cell or macro, a picture's source); null when it has none. */
    byte[] formula;

    /** The font of the object's whole text (the text body's run format), made on first use. */
    TextRun getFont() {
        Document5 body = this.getData();
        if (body.getRunFormat() == null) {
            TextRun font = new TextRun(this.getDocument(), null, false);
            // The object's text draws in the automatic text colour (black) until a colour is set.
            font.setColor(app.core.Color2.BLACK);
            body.setRunFormat(font);
        }
        return body.getRunFormat();
    }

    /** The bytes of the picture the object shows (pictures and OLE objects); null for other objects. */
    byte[] getImageData() {
        return null;
    }

    /** Whether both objects show a picture and it is the same picture (the same bytes). */
    boolean matchesImage(SheetContext other) {
        byte[] mine = this.getImageData();
        return mine != null && other != null && java.util.Arrays.equals(mine, other.getImageData());
    }

    /** Whether the object has a custom geometry (getDataSource). */
    boolean hasData() {
        return this.geometry != null;
    }

    /** The object's custom geometry; null for a preset shape. */
    private StrokePaint geometry;

    /** The adjust values of the object's geometry ("adj" = "val 50000" ...); made on first use. */
    private ConditionList adjustValues;

    private CellFormat6 lineFormat;
    private ShapeFill fill;

    /** The object's style references (the theme fill its automatic fill takes); null when none. */
    private ShapeStyleRefs styleRefs;

    /** The object the layout is made from when it is not this one (a placeholder's source); null: this object. */
    private SheetContext target;

    /** A group member's offset in its group, as fractions of the group's width (x) and height (y). */
    private double offsetX;
    private double offsetY;

    /** A group member's extent in its group, as fractions of the group's width and height. */
    private double extentX = 1.0;
    private double extentY = 1.0;

    /** The layout state handed to the shape layout (ShapeLayout.notifyChange); 0 when unchanged. */
    private int state;

    /** The object's table-style settings (made on first use). */
    private TableStyleInfo tableStyle;

    /** The object's list-style settings (made on first use). */
    private ListStyleInfo listStyle;

    TableStyleInfo getChildNodes() {
        if (this.tableStyle == null) {
            this.tableStyle = new TableStyleInfo();
        }
        return this.tableStyle;
    }

    ListStyleInfo getListInfo() {
        if (this.listStyle == null) {
            this.listStyle = new ListStyleInfo();
        }
        return this.listStyle;
    }

    /** The cell the object's top-left corner lies in (made when it does not exist); null when the object is on no sheet. */
    Cell getAnchorCell() {
        Sheet owner = this.getSheet();
        if (owner == null || owner.getCells() == null) {
            return null;
        }
        return owner.getCells().getCell(this.getStartRow(), this.getStartColumn(), false);
    }

    /** The chart the object is drawn on; null for an object on a sheet. */
    ChartModel getPlotArea() {
        return this.hasChart() && this.container.getContent() instanceof ChartModel ? (ChartModel) this.container.getContent() : null;
    }

    StrokePaint getDataSource() {
        return this.geometry;
    }

    void setDataSource(StrokePaint geometry) {
        this.geometry = geometry;
    }

    ConditionList getAdjustValues() {
        if (this.adjustValues == null) {
            this.adjustValues = new ConditionList();
        }
        return this.adjustValues;
    }

    /** The object's line format; made on first use. */
    CellFormat6 getLine() {
        if (this.lineFormat == null) {
            this.lineFormat = new CellFormat6(this);
        }
        return this.lineFormat;
    }

    /** The object's fill; made on first use (automatic). */
    ShapeFill getFill() {
        if (this.fill == null) {
            this.fill = new ShapeFill(this);
        }
        return this.fill;
    }

    ShapeStyleRefs getParentInfo() {
        return this.styleRefs;
    }

    void setParentInfo(ShapeStyleRefs styleRefs) {
        this.styleRefs = styleRefs;
    }

    SheetContext getTarget() {
        return this.target == null ? this : this.target;
    }

    void setTarget(SheetContext target) {
        this.target = target;
    }

    /** The offset in the group: x (true) or y (false), as a fraction of the group's size. */
    double getOffset(boolean x) {
        return x ? this.offsetX : this.offsetY;
    }

    /** The extent in the group: width (true) or height (false), as a fraction of the group's size. */
    double getExtent(boolean x) {
        return x ? this.extentX : this.extentY;
    }

    void setGroupPlacement(double offsetX, double offsetY, double extentX, double extentY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.extentX = extentX;
        this.extentY = extentY;
    }

    int getState() {
        return this.state;
    }

    void setState(int state) {
        this.state = state;
    }

    /** The workbook context of the object's sheet; null when it is on no sheet. */
    Context2 getContext() {
        Sheet owner = this.getSheet();
        return owner == null ? null : owner.getContext();
    }

    /**
     * The object's bounds turned by degrees about their centre: the bounding box of the turned
     * rectangle (x, y, width, height) followed by the unturned width and height.
     */
    float[] getTransformedBounds(double degrees) {
        double w = this.getWidth();
        double h = this.getHeight();
        double rad = Math.toRadians(degrees);
        double cos = Math.abs(Math.cos(rad));
        double sin = Math.abs(Math.sin(rad));
        double bw = w * cos + h * sin;
        double bh = w * sin + h * cos;
        double cx = this.getLeft() + w / 2.0;
        double cy = this.getTop() + h / 2.0;
        return new float[] {(float) (cx - bw / 2.0), (float) (cy - bh / 2.0), (float) bw, (float) bh, (float) w, (float) h};
    }

    ActiveXControl getControl() {
        return this.control;
    }

    void setControl(ActiveXControl control) {
        this.control = control;
    }

    int getStyleType() {
        return this.styleType;
    }

    void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    boolean isSkipped() {
        return this.skipped;
    }

    void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    boolean isAutoSized() {
        return this.autoSized;
    }

    void setAutoSized(boolean autoSized) {
        this.autoSized = autoSized;
    }

    int getVerticalAlignment() {
        return this.verticalAlignment;
    }

    void setVerticalAlignment(int verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    /**
     * Whether the object is linked to its source: here, a shape linked to the chart it lies in (its
     * container holds the chart); pictures and OLE objects override it (linked to an external file).
     */
    boolean isLinked() {
        return this.hasChart() && this.container.getContent() instanceof ChartModel;
    }

    /** The sheet named by a reference's "Sheet!" prefix, or the object's own sheet without one (or when no such sheet exists). */
    private Sheet sheetOf(String reference) {
        int bang = reference.lastIndexOf('!');
        Sheet own = this.getSheet();
        if (bang < 0 || own == null || own.getWorkbook() == null) {
            return own;
        }
        String name = reference.substring(0, bang);
        if (name.length() > 1 && name.charAt(0) == '\'' && name.charAt(name.length() - 1) == '\'') {
            name = name.substring(1, name.length() - 1).replace("''", "'");
        }
        Sheet named = own.getWorkbook().findSheet(name);
        return named == null ? own : named;
    }

    private static String cellsOf(String reference) {
        int bang = reference.lastIndexOf('!');
        return (bang < 0 ? reference : reference.substring(bang + 1)).replace("$", "");
    }

    /** Whether the linked cell reference can no longer be resolved (a #REF! reference). */
    boolean isLinkBroken() {
        return this.linkTarget == null || this.linkTarget.indexOf("#REF!") >= 0;
    }

    /**
     * The linked cell (the top-left cell of linkTarget) on its sheet; with create the cell is made
     * when it does not exist yet. Null when the object has no (resolvable) link.
     */
    Cell findCell(boolean create) {
        if (this.isLinkBroken()) {
            return null;
        }
        Sheet sheet = this.sheetOf(this.linkTarget);
        if (sheet == null || sheet.getCells() == null) {
            return null;
        }
        CellRange range = CellRange.parse(cellsOf(this.linkTarget));
        return sheet.getCells().getCell(range.firstRow, range.firstColumn, !create);
    }

    /** The cells labels names (first column used by the list controls), on its sheet; null when there is no source. */
    ObjectData getSourceRange() {
        if (this.labels == null || this.labels.length() == 0 || this.labels.indexOf("#REF!") >= 0) {
            return null;
        }
        Sheet sheet = this.sheetOf(this.labels);
        if (sheet == null || sheet.getCells() == null) {
            return null;
        }
        return new ObjectData(CellRange.parse(cellsOf(this.labels)), sheet.getCells());
    }

    /**
     * Copies the object's own settings from other (when a drawing object is copied): its name, its
     * anchor and placement, its flags and its fill; the container, the type and the sheet stay this
     * object's. The base settings hold no cell references, so mapper is not needed for them.
     */
    void copyBaseFrom(SheetContext other, ReferenceMapper mapper) {
        this.useTwips = other.useTwips;
        this.name = other.name;
        this.anchorMode = other.anchorMode;
        this.startRow = other.startRow;
        this.startRowOffset = other.startRowOffset;
        this.startColumn = other.startColumn;
        this.startColumnOffset = other.startColumnOffset;
        this.endRow = other.endRow;
        this.endRowOffset = other.endRowOffset;
        this.endColumn = other.endColumn;
        this.endColumnOffset = other.endColumnOffset;
        this.left = other.left;
        this.top = other.top;
        this.width = other.width;
        this.height = other.height;
        this.rotation = other.rotation;
        this.flipHorizontal = other.flipHorizontal;
        this.flipVertical = other.flipVertical;
        this.hidden = other.hidden;
        this.printDisabled = other.printDisabled;
        this.shadow = other.shadow;
        this.locked = other.locked;
        this.disabled = other.disabled;
        this.layoutType = other.layoutType;
        this.fillLevel = other.fillLevel;
        this.fillPattern = other.fillPattern;
        this.fillImage = other.fillImage;
        this.shapeType = other.shapeType;
        this.anchorType = other.anchorType;
        this.vertical = other.vertical;
        this.line = other.line;
    }

    /**
     * The anchor as ShapeAnchor reads it: {startRow, startRowOffset, startColumn,
     * startColumnOffset, endRow, endRowOffset, endColumn, endColumnOffset, width, height}, the
     * offsets and the extent in pixels.
     */
    double[] getAnchorData() {
        return new double[] { this.startRow, this.startRowOffset, this.startColumn, this.startColumnOffset,
                this.endRow, this.endRowOffset, this.endColumn, this.endColumnOffset, this.getWidth(),
                this.getHeight() };
    }

    /** Whether the object is on no sheet: it has no anchor cells to read. */
    boolean isDetached() {
        return this.getSheet() == null;
    }

    /** The number of rows the anchor spans (endRow - startRow + 1). */
    int getRowCount() {
        return this.endRow - this.startRow + 1;
    }

    /**
     * The adjust values of the shape (MS-ODRAW adjustValue .. adjust10Value, property ids 327 to
     * 336 of the property table), in id order; the ids the table does not hold are left out.
     */
    AdjustmentList getAdjustments() {
        AdjustmentList list = new AdjustmentList();
        if (this.properties != null) {
            for (int id = 327; id <= 336; id++) {
                if (this.properties.contains(id)) {
                    list.add(new AdjustValue(0, id, this.properties.getInt(id, 0), 0));
                }
            }
        }
        return list;
    }

    /**
     * Sets the anchor cells from the pixel placement when the object was placed in pixels only (no
     * anchor cell set, a size given): the cells the left/top and right/bottom edges fall in, with
     * the pixel offsets into them, as the sheet's column widths and row heights give them. Nothing
     * changes when the anchor is set or the object is on no sheet.
     */
    void initialize() {
        if (this.startRow != 0 || this.startColumn != 0 || this.endRow != 0 || this.endColumn != 0
                || this.startRowOffset != 0 || this.startColumnOffset != 0 || this.endRowOffset != 0
                || this.endColumnOffset != 0) {
            return;
        }
        if ((this.width <= 0 && this.height <= 0) || this.getSheet() == null) {
            return;
        }
        CellFactory cells = this.getSheet().getCells();
        int[] at = locate(this.left, true, cells);
        this.startColumn = at[0];
        this.startColumnOffset = at[1];
        at = locate(this.left + this.width, true, cells);
        this.endColumn = at[0];
        this.endColumnOffset = at[1];
        at = locate(this.top, false, cells);
        this.startRow = at[0];
        this.startRowOffset = at[1];
        at = locate(this.top + this.height, false, cells);
        this.endRow = at[0];
        this.endRowOffset = at[1];
    }

    /** The column (or row) the pixel position falls in and the offset into it, {index, offset}. */
    private static int[] locate(int position, boolean columns, CellFactory cells) {
        int index = 0;
        int start = 0;
        int limit = columns ? 16383 : 1048575;
        while (index < limit) {
            int size = columns ? cells.getColumnSize(index) : cells.getRowSize(index);
            if (position < start + size) {
                break;
            }
            start += size;
            index++;
        }
        return new int[] { index, Math.max(0, position - start) };
    }
}
