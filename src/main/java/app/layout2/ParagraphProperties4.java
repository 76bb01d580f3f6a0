/*
 * Holds one set of paragraph-level values: indents, spacing, frame and table settings, numbering
 * and tab stops, plus the section page-border values read through getBorderMode and getFrameMode.
 * Each setter calls checkNotFrozen before writing, so a frozen instance keeps its values. equals
 * and computeHash cover every field in the same order. This lets getOrCreateStyle share one
 * instance per distinct value set in the owner's document map, while copyOf gives an independent
 * copy to change.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.ObjectUtils;
import java.util.Objects;

final class ParagraphProperties4 extends HashableModel
{
    private int hangingIndent;
    private int rightIndent;
    private int spaceAfter;
    private int spaceBefore;
    private int shading;
    private int leftIndent;
    private int indentRightTwips;
    private int frameWidth;
    private int frameHeight;
    private int frameX;
    /**
     * EndnotePlacementHandler reads this and handles 0 and 3; it throws on any other value when it
     * has to place endnotes.
     */
    private int frameY;
    private int frameWrap;
    private int frameAnchor;
    private int tableWidth;
    private int tableIndent;
    private int cellSpacing;
    private int tableAlign;
    private int tableLayout;
    private int tableCellMargin;
    private boolean autoFit;
    private boolean mirrorIndents;
    private int textDirection;
    /**
     * With frameY 0, EndnotePlacementHandler sends endnotes to the following column when this is
     * set and such a column exists.
     */
    private boolean snapToGrid;

    private int alignment;
    private int outlineLevel;
    private int numberingId;
    private int numberingLevel;
    private int lineSpacing;
    private int leftCharIndent;
    private int rightCharIndent;
    private int firstLineCharIndent;
    private int hangingCharIndent;
    private int outlineIndex;
    private boolean keepNext;
    private boolean keepTogether;
    /**
     * setTabPositions stores the caller's array by reference, but copyOf duplicates it.
     */
    private int[] tabPositions;
    /**
     * EndnotePlacementHandler treats an array of exactly one stop as a request to use the column's
     * head section directly.
     */
    private int[] tabStops;
    /**
     * Set together with tabStops but never checked against its length; equality compares both.
     */
    private int tabCount;
    /**
     * A separate field from spaceBefore; this one is what getFrameMode reports.
     */
    private int spacingBefore;
    /**
     * A separate field from lineSpacing; this one is what getBorderMode reports.
     */
    private int lineSpacingValue;
    /**
     * Null until getBorders or setBorders fills it.
     */
    private StyleSlots borders;
    private boolean suppressLineNumbers;
    private int indentFirstChars;
    private boolean bidi;
    /**
     * A negative value means no numbering: hasNumbering tests for at least 0 and clearNumbering
     * writes -1. A fresh instance starts at 0 and so counts as numbered.
     */
    private int numbering;
    /**
     * Never negative when set through setIndentWidth, which clamps at zero.
     */
    private int indentWidth;

    ParagraphProperties4(DocumentContext control) {
        super(control);

    }

    /**
     * Interns an unfrozen instance that has an owner. If the owner's document map, keyed by
     * equality, already holds an equal instance, that stored one is returned; otherwise this
     * instance is added as both key and value. A null argument yields a new default instance, and
     * frozen or ownerless input comes back as given. Because an interned instance is a map key,
     * changing it afterwards would leave it filed under its old value.
     */
    static ParagraphProperties4 getOrCreateStyle(ParagraphProperties4 value) {
        ParagraphProperties4 save = value;
        if (save == null) {
            save = new ParagraphProperties4(null);
        }
        if (save.getOwner() != null) {
            if (!save.isFrozen()) {
                // The lookup is by value, so two separately built but equal sets both resolve to
                // whichever was stored first.
                ParagraphProperties4 old = MapUtils.mapGetOrNull(save.getOwner().document, save);
                if (old == null) {
                    MapUtil.add(save.getOwner().document, save, save);
                    return save;
                }

                return old;
            }
        }
        return save;
    }

    /**
     * Copies each field into a new instance with the same owner. Both tab arrays get new arrays
     * and borders goes through StyleSlots.copyOf, so changing the copy's arrays does not touch the
     * source. A null pr throws NullPointerException with the message "pr".
     */
    static ParagraphProperties4 copyOf(ParagraphProperties4 pr) {
        Objects.requireNonNull(pr, "pr");
        ParagraphProperties4 copy = new ParagraphProperties4(pr.getOwner());
        copy.alignment = pr.alignment;
        copy.outlineLevel = pr.outlineLevel;
        copy.numberingId = pr.numberingId;
        copy.numberingLevel = pr.numberingLevel;
        copy.lineSpacing = pr.lineSpacing;
        copy.leftCharIndent = pr.leftCharIndent;
        copy.rightCharIndent = pr.rightCharIndent;
        copy.firstLineCharIndent = pr.firstLineCharIndent;
        copy.hangingCharIndent = pr.hangingCharIndent;
        copy.outlineIndex = pr.outlineIndex;
        copy.keepNext = pr.keepNext;
        copy.keepTogether = pr.keepTogether;
        int[] list = pr.tabPositions;
        if (list != null) {
            copy.tabPositions = new int[list.length];
            System.arraycopy(list, 0, copy.tabPositions, 0, pr.tabPositions.length);
        }
        list = pr.tabStops;
        if (list != null) {
            copy.tabStops = new int[list.length];
            System.arraycopy(list, 0, copy.tabStops, 0, pr.tabStops.length);
        }
        copy.tabCount = pr.tabCount;
        copy.spacingBefore = pr.spacingBefore;
        copy.lineSpacingValue = pr.lineSpacingValue;
        copy.borders = StyleSlots.copyOf(pr.borders);
        copy.suppressLineNumbers = pr.suppressLineNumbers;
        copy.indentFirstChars = pr.indentFirstChars;
        copy.bidi = pr.bidi;
        copy.numbering = pr.numbering;
        copy.indentWidth = pr.indentWidth;
        copy.hangingIndent = pr.hangingIndent;
        copy.rightIndent = pr.rightIndent;
        copy.spaceAfter = pr.spaceAfter;
        copy.spaceBefore = pr.spaceBefore;
        copy.shading = pr.shading;
        copy.leftIndent = pr.leftIndent;
        copy.indentRightTwips = pr.indentRightTwips;
        copy.frameWidth = pr.frameWidth;
        copy.frameHeight = pr.frameHeight;
        copy.frameX = pr.frameX;
        copy.frameY = pr.frameY;
        copy.frameWrap = pr.frameWrap;
        copy.frameAnchor = pr.frameAnchor;
        copy.tableWidth = pr.tableWidth;
        copy.tableIndent = pr.tableIndent;
        copy.cellSpacing = pr.cellSpacing;
        copy.tableAlign = pr.tableAlign;
        copy.tableLayout = pr.tableLayout;
        copy.tableCellMargin = pr.tableCellMargin;
        copy.autoFit = pr.autoFit;
        copy.mirrorIndents = pr.mirrorIndents;
        copy.textDirection = pr.textDirection;
        copy.snapToGrid = pr.snapToGrid;
        return copy;
    }

    /**
     * Returns the value of the space before the paragraph.
     *
     * @return the space before the paragraph.
     */
    final int getSpaceBefore() {
        return this.spaceBefore;
    }


    final boolean isSuppressLineNumbers() {
        return this.suppressLineNumbers;
    }


    final int getTableIndent() {
        return this.tableIndent;
    }


    final int getTabCount() {
        return this.tabCount;
    }

    /**
     * Returns the value of the right paragraph indentation.
     *
     * @return the right paragraph indentation.
     */
    final int getRightIndent() {
        return this.rightIndent;
    }


    /**
     * Returns the stored array itself, which is null when no stops were ever set.
     */
    final int[] getTabStops() {
        return this.tabStops;
    }


    final int getNumberingId() {
        return this.numberingId;
    }

    /**
     * Gets collection of tab stop positions for the paragraph.
     *
     * @return the tab stop positions.
     */
    final int[] getTabPositions() {
        return this.tabPositions;
    }

    final int getNumbering() {
        return this.numbering;
    }

    /**
     * Returns <c>true</c> if all lines in the paragraph are to be kept on one page.
     *
     * @return <c>true</c> if all lines in the paragraph are to be kept on one page.
     */
    final boolean isKeepTogether() {
        return this.keepTogether;
    }

    final int getOutlineLevel() {
        return this.outlineLevel;
    }

    /**
     * <c>true</c> to specify that this paragraph shall be kept on the same page as the following paragraph.
     *
     * @return <c>true</c> to keep the paragraph on the same page as the next one.
     */
    final boolean isKeepNext() {
        return this.keepNext;
    }


    /**
     * For example, -1 after clearNumbering gives false, while 0 or 3 give true.
     */
    final boolean hasNumbering() {
        return this.numbering >= 0;
    }


    final int getOutlineIndex() {
        return this.outlineIndex;
    }

    /**
     * Gets this paragraph alignment
     *
     * @return the paragraph alignment
     */
    final int getAlignment() {
        return this.alignment;
    }


    final int getHangingCharIndent() {
        return this.hangingCharIndent;
    }

    public final boolean isSnapToGrid() {
        return this.snapToGrid;
    }

    /// 
    /// Gets the value of the numbering level.
    /// 
    /// the numbering level.
    final int getNumberingLevel() {
        return this.numberingLevel;
    }


    final int getCellSpacing() {
        return this.cellSpacing;
    }


    /**
     * Creates an empty StyleSlots for the owner on the first read. equals and computeHash call
     * this getter, so comparing or hashing fills in borders, and an unset set compares as that new
     * default rather than as null.
     */
    final StyleSlots getBorders() {
        if (this.borders == null) {
            this.borders = new StyleSlots(this.getOwner(),false);
        }
        return this.borders;
    }

    /**
     * This is the value getBorderMode reports.
     */
    final void setLineSpacingValue(int value) {
        this.checkNotFrozen();
        this.lineSpacingValue = value;
    }


    final int getTableLayout() {
        return this.tableLayout;
    }


    /**
     * This is the value getFrameMode reports.
     */
    final void setSpacingBefore(int value) {
        this.checkNotFrozen();
        this.spacingBefore = value;
    }


    final void setHangingIndent(int value) {
        this.checkNotFrozen();
        this.hangingIndent = value;
    }


    final boolean isAutoFit() {
        return this.autoFit;
    }


    /**
     * Clamps at zero: -120 is stored as 0, so hasIndentWidth then reports false, while 240 is kept
     * as is.
     */
    final void setIndentWidth(int value) {
        this.checkNotFrozen();
        this.indentWidth = Math.max(0,value);
    }


    final int getFirstLineCharIndent() {
        return this.firstLineCharIndent;
    }


    final void setLeftIndent(int value) {
        this.checkNotFrozen();
        this.leftIndent = value;
    }


    final int getRightCharIndent() {
        return this.rightCharIndent;
    }

    final void setSpaceAfter(int value) {
        this.checkNotFrozen();
        this.spaceAfter = value;
    }


    final int getLeftCharIndent() {
        return this.leftCharIndent;
    }


    final void setSpaceBefore(int value) {
        this.checkNotFrozen();
        this.spaceBefore = value;
    }


    final int getLineSpacing() {
        return this.lineSpacing;
    }


    final void setTableIndent(int value) {
        this.checkNotFrozen();
        this.tableIndent = value;
    }

    /**
     * Keeps the caller's array rather than a copy, so later edits by the caller change this
     * instance's equality.
     */
    final void setTabPositions(int[] value) {
        this.checkNotFrozen();
        this.tabPositions = value;
    }

    final void setRightIndent(int value) {
        this.checkNotFrozen();
        this.rightIndent = value;
    }


    final void setTextDirection(int value) {
        this.checkNotFrozen();
        this.textDirection = value;
    }


    final void setNumbering(int value) {
        this.checkNotFrozen();
        this.numbering = value;
    }


    final void setTableCellMargin(int value) {
        this.checkNotFrozen();
        this.tableCellMargin = value;
    }


    final void setAlignment(int value) {
        this.checkNotFrozen();
        this.alignment = value;
    }


    final void setTableLayout(int value) {
        this.checkNotFrozen();
        this.tableLayout = value;
    }


    public final void setSnapToGrid(boolean value) {
        this.checkNotFrozen();
        this.snapToGrid = value;
    }


    final void setTableAlign(int value) {
        this.checkNotFrozen();
        this.tableAlign = value;
    }


    final void setCellSpacing(int value) {
        this.checkNotFrozen();
        this.cellSpacing = value;
    }


    final void setTableWidth(int value) {
        this.checkNotFrozen();
        this.tableWidth = value;
    }


    final void setLeftCharIndent(int value) {
        this.checkNotFrozen();
        this.leftCharIndent = value;
    }


    final void setFrameAnchor(int value) {
        this.checkNotFrozen();
        this.frameAnchor = value;
    }


    final void setLineSpacing(int value) {
        this.checkNotFrozen();
        this.lineSpacing = value;
    }


    final void setFrameWrap(int value) {
        this.checkNotFrozen();
        this.frameWrap = value;
    }


    /**
     * true tests the right character indent and false the first-line one; the left character
     * indent is never consulted. For example, a rightCharIndent of -1 with true gives true.
     */
    final boolean hasNegativeCharIndent(boolean rightIndent) {
        boolean negative;
        if (rightIndent) {
            negative = this.rightCharIndent < 0;
        }
        else {
            negative = this.firstLineCharIndent < 0;
        }
        return negative;
    }


    /**
     * For a column whose paragraph has a value here other than 0 or 3, endnote placement throws.
     */
    final void setFrameY(int value) {
        this.checkNotFrozen();
        this.frameY = value;
    }


    final void setMirrorIndents(boolean value) {
        this.checkNotFrozen();
        this.mirrorIndents = value;
    }


    final void setFrameX(int value) {
        this.checkNotFrozen();
        this.frameX = value;
    }


    final void setAutoFit(boolean value) {
        this.checkNotFrozen();
        this.autoFit = value;
    }


    final void setFrameHeight(int value) {
        this.checkNotFrozen();
        this.frameHeight = value;
    }


    final void setBidi(boolean value) {
        this.checkNotFrozen();
        this.bidi = value;
    }


    final void setFrameWidth(int value) {
        this.checkNotFrozen();
        this.frameWidth = value;
    }


    final void setSuppressLineNumbers(boolean value) {
        this.checkNotFrozen();
        this.suppressLineNumbers = value;
    }


    final void setIndentRightTwips(int value) {
        this.checkNotFrozen();
        this.indentRightTwips = value;
    }


    /**
     * Stores the array and the count as given. The count may differ from the array length, and
     * countTabStops reports the array length, not this count.
     */
    final void setTabStops(int[] value, int count) {
        this.checkNotFrozen();
        this.tabStops = value;
        this.tabCount = count;
    }


    final void setShading(int value) {
        this.checkNotFrozen();
        this.shading = value;
    }


    final void setKeepTogether(boolean value) {
        this.checkNotFrozen();
        this.keepTogether = value;
    }


    final void setIndentFirstChars(int value) {
        this.checkNotFrozen();
        this.indentFirstChars = value;
    }


    final void setKeepNext(boolean value) {
        this.checkNotFrozen();
        this.keepNext = value;
    }


    final void setOutlineIndex(int value) {
        this.checkNotFrozen();
        this.outlineIndex = value;
    }


    /**
     * Checks identity, then isSameKind, then each field in turn. Borders are compared through
     * getBorders and both tab arrays through ArrayOps.equalInts.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!this.isSameKind(obj)) {
            return false;
        }
        ParagraphProperties4 pr = (ParagraphProperties4)obj;
        return this.alignment == pr.alignment
        && this.outlineLevel == pr.outlineLevel
        && this.numberingId == pr.numberingId
        && this.numberingLevel == pr.numberingLevel
        && this.lineSpacing == pr.lineSpacing
        && this.leftCharIndent == pr.leftCharIndent
        && this.rightCharIndent == pr.rightCharIndent
        && this.firstLineCharIndent == pr.firstLineCharIndent
        && this.keepNext == pr.keepNext
        && this.keepTogether == pr.keepTogether
        && this.spacingBefore == pr.spacingBefore
        && this.lineSpacingValue == pr.lineSpacingValue
        && this.suppressLineNumbers == pr.suppressLineNumbers
        && this.indentFirstChars == pr.indentFirstChars
        && this.hangingCharIndent == pr.hangingCharIndent
        && this.outlineIndex == pr.outlineIndex
        && this.bidi == pr.bidi
        && this.numbering == pr.numbering
        && this.indentWidth == pr.indentWidth
        && this.hangingIndent == pr.hangingIndent
        && this.rightIndent == pr.rightIndent
        && this.tableIndent == pr.tableIndent
        && this.spaceAfter == pr.spaceAfter
        && this.spaceBefore == pr.spaceBefore
        && this.shading == pr.shading
        && this.leftIndent == pr.leftIndent
        && this.indentRightTwips == pr.indentRightTwips
        && this.frameWidth == pr.frameWidth
        && this.frameHeight == pr.frameHeight
        && this.frameX == pr.frameX
        && this.frameY == pr.frameY
        && this.frameWrap == pr.frameWrap
        && this.frameAnchor == pr.frameAnchor
        && this.tableWidth == pr.tableWidth
        && this.cellSpacing == pr.cellSpacing
        && this.tableAlign == pr.tableAlign
        && this.tableLayout == pr.tableLayout
        && this.tableCellMargin == pr.tableCellMargin
        && this.autoFit == pr.autoFit
        && this.mirrorIndents == pr.mirrorIndents
        && this.textDirection == pr.textDirection
        && this.snapToGrid == pr.snapToGrid
        && this.tabCount == pr.tabCount
        && ObjectUtils.equalsNullSafe(this.getBorders(),pr.getBorders())
        && ArrayOps.equalInts(this.tabPositions, pr.tabPositions)
        && ArrayOps.equalInts(this.tabStops, pr.tabStops);

    }


    /**
     * Feeds the same fields as equals, in the same order, so equal instances hash alike. A field
     * added to one of them must be added to the other, or interning in getOrCreateStyle would
     * merge differing sets or split equal ones.
     */
    @Override
    protected final void computeHash() {
        this.hashIntValue(this.alignment);
        this.hashIntValue(this.outlineLevel);
        this.hashIntValue(this.numberingId);
        this.hashIntValue(this.numberingLevel);
        this.hashIntValue(this.lineSpacing);
        this.hashIntValue(this.leftCharIndent);
        this.hashIntValue(this.rightCharIndent);
        this.hashIntValue(this.firstLineCharIndent);
        this.hashFlag(this.keepNext);
        this.hashFlag(this.keepTogether);
        this.hashIntValue(this.spacingBefore);
        this.hashIntValue(this.lineSpacingValue);
        this.hashFlag(this.suppressLineNumbers);
        this.hashIntValue(this.indentFirstChars);
        this.hashIntValue(this.hangingCharIndent);
        this.hashIntValue(this.outlineIndex);
        this.hashFlag(this.bidi);
        this.hashIntValue(this.numbering);
        this.hashIntValue(this.indentWidth);
        this.hashIntValue(this.hangingIndent);
        this.hashIntValue(this.rightIndent);
        this.hashIntValue(this.tableIndent);
        this.hashIntValue(this.spaceAfter);
        this.hashIntValue(this.spaceBefore);
        this.hashIntValue(this.shading);
        this.hashIntValue(this.leftIndent);
        this.hashIntValue(this.indentRightTwips);
        this.hashIntValue(this.frameWidth);
        this.hashIntValue(this.frameHeight);
        this.hashIntValue(this.frameX);
        this.hashIntValue(this.frameY);
        this.hashIntValue(this.frameWrap);
        this.hashIntValue(this.frameAnchor);
        this.hashIntValue(this.tableWidth);
        this.hashIntValue(this.cellSpacing);
        this.hashIntValue(this.tableAlign);
        this.hashIntValue(this.tableLayout);
        this.hashIntValue(this.tableCellMargin);
        this.hashFlag(this.autoFit);
        this.hashFlag(this.mirrorIndents);
        this.hashIntValue(this.textDirection);
        this.hashFlag(this.snapToGrid);
        this.hashIntValue(this.tabCount);
        // As in equals, going through getBorders may create the borders set here.
        this.hashObject(this.getBorders());
        this.hashIntArray(this.tabPositions);
        this.hashIntArray(this.tabStops);

    }

    /**
     * Accepts null, which getBorders later replaces with a new default set.
     */
    final void setBorders(StyleSlots value) {
        this.checkNotFrozen();
        this.borders = value;
    }


    final void setHangingCharIndent(int value) {
        this.checkNotFrozen();
        this.hangingCharIndent = value;
    }


    final void setFirstLineCharIndent(int value) {
        this.checkNotFrozen();
        this.firstLineCharIndent = value;
    }


    final int getTextDirectionValue() {
        return this.textDirection;
    }


    final void setRightCharIndent(int value) {
        this.checkNotFrozen();
        this.rightCharIndent = value;
    }


    final boolean isMirrorIndents() {
        return this.mirrorIndents;
    }


    final void setNumberingLevel(int value) {
        this.checkNotFrozen();
        this.numberingLevel = value;
    }


    final int getTableCellMargin() {
        return this.tableCellMargin;
    }


    final void setNumberingId(int value) {
        this.checkNotFrozen();
        this.numberingId = value;
    }


    final int getTableAlign() {
        return this.tableAlign;
    }


    final void setOutlineLevel(int value) {
        this.checkNotFrozen();
        this.outlineLevel = value;
    }


    final int getTableWidth() {
        return this.tableWidth;
    }


    final int getFrameAnchor() {
        return this.frameAnchor;
    }


    final int getFrameWrap() {
        return this.frameWrap;
    }


    final int getFrameY() {
        return this.frameY;
    }


    final int getFrameX() {
        return this.frameX;
    }


    final int getFrameHeight() {
        return this.frameHeight;
    }


    final int getFrameWidth() {
        return this.frameWidth;
    }



    /**
     * Which pages of the section show the page borders (section key 2220, kept in
     * lineSpacingValue): 0 every page, 1 only the first, 2 every page but the first.
     */
    final int getBorderMode() {
        return getLineSpacingValue();
    }

    /**
     * What the page borders are measured from (section key 2240, kept in spacingBefore): 0 the
     * text, 1 the page edge (the border box is then the page, frameWidth by frameHeight).
     */
    final int getFrameMode() {
        return getSpacingBefore();
    }
    final int getLineSpacingValue() {
        return this.lineSpacingValue;
    }


    final int getIndentRightTwips() {
        return this.indentRightTwips;
    }


    /**
     * Kept apart from getSpaceBefore, and both values take part in equality.
     */
    final int getSpacingBefore() {
        return this.spacingBefore;
    }


    final int getShading() {
        return this.shading;
    }


    /**
     * Length of the tabStops array, which can differ from tabCount; tabStops must have been set
     * before this is read.
     */
    final int countTabStops() {
        return this.tabStops.length;
    }


    /**
     * True only for a positive width; through setIndentWidth a value below 0 is never stored.
     */
    final boolean hasIndentWidth() {
        return this.indentWidth > 0;
    }


    final int getHangingIndent() {
        return this.hangingIndent;
    }


    /**
     * Writes -1, the value hasNumbering treats as no numbering; a frozen instance rejects this
     * like any setter.
     */
    final void clearNumbering() {
        this.checkNotFrozen();
        this.numbering = -1;
    }


    final int getLeftIndent() {
        return this.leftIndent;
    }


    final boolean isBidi() {
        return this.bidi;
    }


    final int getSpaceAfter() {
        return this.spaceAfter;
    }


    final int getIndentFirstChars() {
        return this.indentFirstChars;
    }
}
