/*
 * Keeps the formatting flags and layout state of one label: a LabelGraphic made in the constructor
 * supplies font, container, visibility and data, and an optional CellValueFormat owner supplies
 * fallback text, edge values and a lock flag. The setters only store values. The query methods
 * combine these flags with the graphic's font and container to decide whether there is anything to
 * show, how tall a line is, which separator applies and whether the label may be overwritten. The
 * angle field drives the quadrant and direction tests. finishEdit releases the graphic and
 * disposes the validation items once, while finalize only marks the object disposed.
 */
package app.layout;


class CellFormat implements FormatModel {

    /**
     * Optional owner: without it the edge getters return 0, getLabel has no fallback text,
     * isOwnerLocked is false and setCachedText does nothing.
     */
    private CellValueFormat owner;
    /**
     * Created once in the constructor and handed out by getFormatState, getContext and
     * getFormatRef, so all three callers share this same graphic.
     */
    private LabelGraphic formatState;
    private boolean formula;
    private boolean date;
    private boolean text;
    private boolean currency;
    private boolean booleanValue;
    private boolean negative;
    private int columnIndex;
    /**
     * 0 means no explicit separator: getSeparatorText then ignores separatorText and picks a
     * default, while setSeparatorText stores the codes 1 to 6.
     */
    private int separatorKind;
    private int precision;
    private boolean hasBorder;
    private boolean isLocked;
    private int indent;
    private int fontScale;
    private String label;
    private boolean autoWidth;
    private ItemCollection2 validation;
    Rect3 outerRect;
    Rect3 innerRect;
    boolean isRotated;
    /**
     * Radians: getDirection multiplies by 180/π, and the quadrant tests compare against multiples
     * of π.
     */
    double angle;

    private int alignment;
    private int wrapMode;
    private boolean visible;
    IntSize size;
    Point anchor;
    Point corner;
    Point center;
    double baseline;
    Point position;
    private String formatText;
    private int decimals;
    private String separatorText;
    private boolean percent;
    private boolean scientific;
    /**
     * Left null until the first getStyle call creates it.
     */
    private ConditionList styleCache;
    /**
     * Makes releaseResources run its body at most once, whichever of finishEdit or finalize
     * reaches it first.
     */
    private boolean disposed;

    /**
     * The position of each entry here decides the kind code setSeparatorText assigns, so
     * reordering these entries changes stored kinds.
     */
    private static final AttributeIndex DEFAULT_SEPARATORS = new AttributeIndex(", ", ". ", "; ", " ", "\n");

    CellFormat(PageView page, Object cellData, int split) {
        this.formatText = "";
        this.decimals = 0;
        this.separatorText = "";
        this.percent = false;
        this.scientific = false;
        this.wrapMode = 0;
        this.visible = true;
        this.size = IntSize.create();
        this.anchor = Point.create();
        this.corner = Point.create();
        this.center = Point.create();
        this.baseline = 0.0;
        this.position = Point.create();
        this.disposed = false;
        // validation is also created here, so it is non-null from construction on, and
        // hasValidations relies on that.
        this.formatState = new LabelGraphic(page, cellData, split, 0xE);
        this.formula = false;
        this.date = false;
        this.text = false;
        this.currency = false;
        this.booleanValue = false;
        this.negative = false;
        this.columnIndex = 0;
        this.separatorKind = 0;
        this.precision = 0;
        // indent and fontScale start at 1 rather than 0, and autoWidth starts true.
        this.indent = 1;
        this.fontScale = 1;
        this.label = null;
        this.autoWidth = true;
        this.validation = new ItemCollection2();
    }

    @Override
    public void setIndent(int indent) {
        this.indent = indent;
    }

    @Override
    public void setWrapMode(int wrapMode) {
        this.wrapMode = wrapMode;
    }

    float getTop() {
        if (this.getOwner() != null) {
            // Passes the owner's topColor through UnitConverter2.pointsToCssPixels and narrows the
            // result to float; getBottom, getLeft and getRight do the same with their own fields.
            return (float) UnitConverter2.pointsToCssPixels(this.getOwner().topColor);
        }
        return 0.0f;
    }

    public String getSeparatorText() {
        // Kind 0 or a null or empty text means no explicit separator. For example, after
        // setSeparatorText(null) the kind is 0 and any text stored earlier is ignored.
        if (this.getSeparatorKind() == 0 || this.separatorText == null || "".equals(this.separatorText)) {
            int typeCode = getFormatRef().getTypeCode();
            // Only type codes 35 and 44 can get the newline, and only for a label that is a date
            // and currency but neither formula nor boolean; every other default case gives ", ".
            if (typeCode == 35 || typeCode == 44) {
                if (this.isDate() && this.isCurrency() && !this.isFormula() && !this.isBoolean()) {
                    return "\n";
                }
            }
            return ", ";
        }
        return this.separatorText;
    }

    @Override
    public String getLabel() {
        // Only a null label falls back to the owner's display text; an empty label "" is returned
        // as it is.
        if (this.label == null && this.owner != null && this.owner.getDisplayText() != null) {
            return this.owner.getDisplayText();
        }
        return this.label;
    }

    public int getPrecision() {
        return this.precision;
    }

    @Override
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    @Override
    public boolean hasVisibleContent() {
        if (!StringUtil.isEmpty(this.getLabel())) {
            return true;
        }
        if (this.isFormula()) {
            return true;
        }
        if (this.isDate()) {
            return true;
        }
        if (this.isBoolean()) {
            return true;
        }
        // The owning element is either the graphic's container itself or, for a SpacingKind
        // container, its parent's context; computeHeight and canOverwrite resolve it the same way.
        ElementNode2 owner = null;
        if (this.formatState.getContainer() instanceof ElementNode2) {
            owner = (ElementNode2) this.formatState.getContainer();
        } else if (this.formatState.getContainer() instanceof SpacingKind) {
            owner = ((SpacingKind) this.formatState.getContainer()).getParent().getContext();
        }
        // Currency and negative flags count only when the owning element supports them, unlike
        // hasContent, which counts them unconditionally.
        if (owner != null && owner.supportsCurrency() && this.isCurrency()) {
            return true;
        }
        if (owner != null && owner.supportsNegative() && this.isNegative()) {
            return true;
        }
        return false;
    }

    int computeHeight() {
        ElementNode2 owner = null;
        if (this.formatState.getContainer() instanceof ElementNode2) {
            owner = (ElementNode2) this.formatState.getContainer();
        } else if (this.formatState.getContainer() instanceof SpacingKind) {
            owner = ((SpacingKind) this.formatState.getContainer()).getParent().getContext();
        }
        // A non-editable owner gets a height derived from the font. An editable owner, or no
        // resolvable owner at all, gets the fixed 27.
        if (owner != null && !owner.isEditable()) {
            return this.computeLineHeight();
        }
        return 27;
    }

    float getBottom() {
        if (this.getOwner() != null) {
            return (float) UnitConverter2.pointsToCssPixels(this.getOwner().bottomColor);
        }
        return 0.0f;
    }

    @Override
    public ItemCollection2 getValidation() {
        return this.validation;
    }

    public int getSeparatorKind() {
        return this.separatorKind;
    }

    int computeLineHeight() {
        // The factor is chosen by the font's own size but applied to the graphic's text size:
        // fonts of size 6 or less use 0.6, larger ones 0.465.
        float factor = getFormatRef().getFont() != null && getFormatRef().getFont().getSize() <= 6.0f ? 0.6f : 0.465f;
        if (getFormatRef().getFont() != null) {
            int scaledValue = MathUtil2.toInt(getFormatRef().getTextSize() * factor);
            // Clamped to at least 3. For example, a text size of 4 at factor 0.6 gives 2.4, which
            // becomes 3; with no font the result is 0.
            return scaledValue < 3 ? 3 : scaledValue;
        }
        return 0;
    }

    public int getIndent() {
        return this.indent;
    }

    boolean isOwnerLocked() {
        if (this.owner != null) {
            return this.owner.isLockedFlag();
        }
        return false;
    }

    void clearState() {
        // The graphic is cleared only when hasContent finds something; validation items are
        // released in every case.
        if (this.hasContent()) {
            getFormatRef().clear();
        }
        if (this.validation != null) {
            this.validation.releaseAll();
        }
    }

    public int getFontScale() {
        return this.fontScale;
    }

    public boolean isPercent() {
        return this.percent;
    }

    @Override
    public void setNegative(boolean negative) {
        this.negative = negative;
    }

    public boolean isScientific() {
        return this.scientific;
    }

    @Override
    public ConditionList getStyle() {
        if (this.styleCache == null) {
            this.styleCache = new ConditionList();
        }
        return this.styleCache;
    }

    int getKindCode() {
        // Percent takes precedence: a label with both flags set returns 1.
        if (this.isPercent()) return 1;
        if (this.isScientific()) return 2;
        return 0;
    }

    /** Whether the label is drawn: it is visible and has something to show. */
    boolean isShown() {
        return this.isVisible() && this.hasVisibleContent();
    }

    /** Whether the label was moved by hand; a moved label keeps its position when the chart is laid out. */
    private boolean manualPosition;

    /** Whether the layout places the label (at its data point): true unless it was moved by hand. */
    boolean isAutoPosition() {
        return !this.manualPosition;
    }

    /** Places the label at (x, y), the point the layout computed for it. */
    void setPosition(float x, float y) {
        this.position = new Point(x, y);
    }

    /** The label's graphic (the same as getFormatRef, the data label layout's name for it). */
    LabelGraphic getContext() {
        return this.formatState;
    }

    LabelGraphic getFormatRef() {
        return this.formatState;
    }

    public int getWrapMode() {
        return this.wrapMode;
    }

    public boolean isAutoWidth() {
        return this.autoWidth;
    }

    int getPointSize() {
        if (getFormatRef().getFont() != null) {
            // Without a font this returns 0, even though getTextSize might still have a value.
            return MathUtil2.toInt(getFormatRef().getTextSize());
        }
        return 0;
    }

    boolean hasContent() {
        if (this.getLabel() != null && this.getLabel().length() > 0) {
            return true;
        }
        // Unlike hasVisibleContent, negative and currency count here whatever the owner supports.
        return this.isNegative() || this.isDate() || this.isCurrency() || this.isFormula() || this.isBoolean();
    }

    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public void setFormula(boolean formula) {
        this.formula = formula;
    }

    @Override
    public void setPercent(boolean percent) {
        this.percent = percent;
    }

    @Override
    public void setOwner(CellValueFormat owner) {
        this.owner = owner;
    }

    @Override
    public void setScientific(boolean scientific) {
        this.scientific = scientific;
    }

    void setCachedText(String text) {
        if (this.owner != null) {
            // Writes straight into the owner's field; without an owner the text is dropped.
            this.owner.cachedText = text;
        }
    }

    @Override
    public void setAutoWidth(boolean autoWidth) {
        this.autoWidth = autoWidth;
    }

    public int getAlignment() {
        return this.alignment;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public LabelGraphic getFormatState() {
        return this.formatState;
    }

    boolean isInLeftQuadrant() {
        // True only for angles strictly between -3π/2 and -π/2, such as -π; both bounds count as
        // outside.
        if (this.angle <= -4.71238898038469 || this.angle >= -1.5707963267948966) {
            return false;
        }
        return true;
    }

    @Override
    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    @Override
    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
    }

    public boolean hasBorder() {
        return this.hasBorder;
    }

    @Override
    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    @Override
    protected void finalize() {
        this.releaseResources(false);
    }

    public boolean isReadOnly() {
        return this.isLocked;
    }

    @Override
    public void setDate(boolean date) {
        this.date = date;
    }

    boolean isInRightQuadrant() {
        // True for -π < angle < 0.0087… (both bounds excluded) or for angle < -6.2744…; for
        // example 0 gives true and -π gives false.
        if ((this.angle >= 0.008697830681563268 || this.angle <= -3.141592653589793) && this.angle >= -6.274487476498023) {
            return false;
        }
        return true;
    }

    public boolean isDate() {
        return this.date;
    }

    @Override
    public void setText(boolean text) {
        this.text = text;
    }

    public void setSeparatorKind(int separatorKind) {
        this.separatorKind = separatorKind;
    }

    public boolean isCurrency() {
        return this.currency;
    }

    @Override
    public void setSeparatorText(String separatorText) {
        // Null or empty resets the kind to 0 but keeps the previous separatorText, which
        // getSeparatorText then ignores.
        if (separatorText == null || "".equals(separatorText)) {
            this.setSeparatorKind(0);
        } else {
            // The index into DEFAULT_SEPARATORS maps ", " to 2, ". " to 4, "; " to 3, " " to 1 and
            // "\n" to 5; any other result gives 6, a custom text.
            int kind = DEFAULT_SEPARATORS.indexOf(separatorText);
            switch (kind) {
                case 0: {
                    this.setSeparatorKind(2);
                    break;
                }
                case 1: {
                    this.setSeparatorKind(4);
                    break;
                }
                case 2: {
                    this.setSeparatorKind(3);
                    break;
                }
                case 3: {
                    this.setSeparatorKind(1);
                    break;
                }
                case 4: {
                    this.setSeparatorKind(5);
                    break;
                }
                default: {
                    this.setSeparatorKind(6);
                    break;
                }
            }
            // Texts longer than 255 characters are cut to their first 255 before being stored.
            if (separatorText.length() > 0xFF) {
                separatorText = separatorText.substring(0, 0xFF);
            }
            this.separatorText = separatorText;
        }
    }

    public DateEvaluator getSpecialCell() {
        // Returns the graphic's data as a DateEvaluator through ObjectLookup.castOrNull.
        return ObjectLookup.castOrNull(this.formatState.getData(), DateEvaluator.class);
    }

    public boolean isText() {
        return this.text;
    }

    @Override
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    @Override
    public void finishEdit() {
        // Releases with clean set, so the graphic and validation items are really freed, then
        // hands this object to ViewUtil.suppressFinalize.
        this.releaseResources(true);
        ViewUtil.suppressFinalize(this);
    }

    int getDirection() {
        // The angle is converted to degrees and placed in 45-degree sectors. For example, -π/2
        // gives -90, which falls in [-112.5, -67.5) and returns 4.
        double thetadeg = this.angle * 180.0 / 3.141592653589793;
        if ((thetadeg < -292.5 && thetadeg >= -337.5) || (thetadeg < 67.5 && thetadeg >= 22.5)) {
            return 1;
        }
        if ((thetadeg < -337.5 && thetadeg >= -360.0) || (thetadeg < 22.5 && thetadeg >= -22.5)) {
            return 2;
        }
        if (thetadeg < -22.5 && thetadeg >= -67.5) {
            return 3;
        }
        if (thetadeg < -67.5 && thetadeg >= -112.5) {
            return 4;
        }
        if (thetadeg < -112.5 && thetadeg >= -157.5) {
            return 5;
        }
        if (thetadeg < -157.5 && thetadeg >= -202.5) {
            return 6;
        }
        if (thetadeg < -202.5 && thetadeg >= -247.5) {
            return 7;
        }
        // Every angle not matched above returns 8: degrees in [-292.5, -247.5), below -360, or
        // 67.5 and above.
        return 8;
    }

    @Override
    public int getZOrder() {
        // A graphic that is hidden or disabled always reports 9, whatever column index was set.
        if (this.formatState.isVisible() && this.formatState.isEnabled()) {
            return this.columnIndex;
        }
        return 9;
    }

    public CellValueFormat getOwner() {
        return this.owner;
    }

    public boolean checkLabel() {
        String text = this.getLabel();
        if (text == null) {
            // With no label and no owner text, the first validation item that has a non-empty name
            // decides; later items are not examined.
            if (this.hasValidations()) {
                for (int i = 0; i < this.getValidation().getCount(); ++i) {
                    LabeledItem item = this.getValidation().getItemAt(i);
                    if (!StringUtil.isEmpty(item.getName())) {
                        text = item.getName();
                        return MathUtil2.isRtl(text);
                    }
                }
            }
            return false;
        }
        return MathUtil2.isRtl(text);
    }

    float getLeft() {
        if (this.getOwner() != null) {
            return (float) UnitConverter2.pointsToCssPixels(this.getOwner().leftColor);
        }
        return 0.0f;
    }

    @Override
    public void setCurrency(boolean currency) {
        this.currency = currency;
    }

    float getRight() {
        if (this.getOwner() != null) {
            return (float) UnitConverter2.pointsToCssPixels(this.getOwner().rightColor);
        }
        return 0.0f;
    }

    public boolean isBoolean() {
        return this.booleanValue;
    }

    @Override
    public void setFontScale(int fontScale) {
        this.fontScale = fontScale;
    }

    public int getDecimals() {
        return this.decimals;
    }

    public boolean isFormula() {
        return this.formula;
    }

    @Override
    public void setFormatText(String formatText) {
        this.formatText = formatText;
    }

    boolean hasValidations() {
        return this.validation.getCount() > 0;
    }

    public boolean isNegative() {
        return this.negative;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getDisplayText() {
        String ret = null;
        // Only an "E+" after the first character counts; a text starting with "E+" is returned
        // unchanged. For example, "0.00E+00" becomes "0.00E00" through StringUtil.replace.
        if (this.formatText.indexOf("E+") > 0) {
            ret = StringUtil.replace(this.formatText, "E+", "E");
        } else if (this.formatText.indexOf("e+") > 0) {
            ret = StringUtil.replace(this.formatText, "e+", "e");
        } else {
            ret = this.formatText;
        }
        return ret;
    }

    boolean canOverwrite() {
        // Only a formula label can be overwritten, and only when it is not a date or boolean and
        // carries no currency or negative flag that its owner supports.
        if (!this.isFormula()) {
            return false;
        }
        if (this.isDate()) {
            return false;
        }
        if (this.isBoolean()) {
            return false;
        }
        ElementNode2 owner = null;
        if (this.formatState.getContainer() instanceof ElementNode2) {
            owner = (ElementNode2) this.formatState.getContainer();
        } else if (this.formatState.getContainer() instanceof SpacingKind) {
            owner = ((SpacingKind) this.formatState.getContainer()).getParent().getContext();
        }
        if (owner != null && owner.supportsCurrency() && this.isCurrency()) {
            return false;
        }
        if (owner != null && owner.supportsNegative() && this.isNegative()) {
            return false;
        }
        return true;
    }

    @Override
    public void setBooleanValue(boolean booleanValue) {
        this.booleanValue = booleanValue;
    }

    protected void releaseResources(boolean clean) {
        // Once disposed, later calls do nothing.
        if (!this.disposed) {
            // finalize passes false, so only the disposed flag is set; the graphic and items are
            // released only on the finishEdit path.
            if (clean) {
                if (this.formatState != null) {
                    this.formatState.release();
                }
                if (this.validation != null) {
                    for (int i = 0; i < this.validation.getCount(); ++i) {
                        LabeledItem item = this.validation.getItemAt(i);
                        if (item != null) {
                            item.dispose();
                        }
                    }
                }
            }
            this.disposed = true;
        }
    }
}
