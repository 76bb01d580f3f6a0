/*
 * Holds a drawing shape's placement and text settings: a style code, four insets, auto-size and
 * dirty flags, an option list created on demand, and move, size and print flags. applyStyle ties
 * the placement flags to the style. copyFrom clones another instance, and switches the copy to
 * style 7 when the mapper's left size is 1 but its right size differs.
 */
package app.layout;

import java.util.ArrayList;

public class ShapeOptions extends BaseCell {

    private OptionList options;
    int zOrder = 1;

    private int style = 3;
    
    
    private ArrayList points = new ArrayList();
    private int leftInset=0;
    private int topInset=0;
    private int rightInset=0;
    private int bottomInset=0;

    /**
     * sizeChanged is set by applyStyle and copied by copyFrom; dirty is set by setAutoSize.
     */
    private boolean sizeChanged = false;
    private boolean autoSize = false;
    boolean dirty = false;

    /** The text alignment of the element (2 until set). */
    private int alignment;

    /** Whether the chart moves with the cells under it. */
    boolean moveWithCells;

    /** Whether the chart is sized with the cells under it. */
    boolean sizeWithCells;

    /** Whether the chart is printed with the sheet. */
    boolean printable;

    /**
     * The workbook's default font is taken only when the model belongs to a workbook.
     */
    ShapeOptions(ChartModel ws) {
        super(ws);
        
        if (ws.getWorkbook() != null) {
            defaultFont = ws.getWorkbook().getDefaultFont();
        }
        
        setAlignment(2);
        
    }

    /**
     * The list is created on the first call, so peekOptions returns null until then and again
     * after clearOptions.
     */
    public OptionList getOptions() {
        if (options == null) {
            options = new OptionList(getModel());
        }
        return this.options;
    }

    public ArrayList getPoints() {
        return points;
    }

    public int getStyle() {
        return this.style;
    }

    public boolean isAutoSize() {
        return this.autoSize;
    }

    void setStyle(int s) {
        style = s;
    }

    void setSizeChanged(boolean b) {
        this.sizeChanged = b;
    }

    void setLeftInset(int x) {
        this.leftInset = x;
    }

    void setTopInset(int x) {
        this.topInset = x;
    }

    void setRightInset(int x) {
        this.rightInset = x;
    }

    void setBottomInset(int x) {
        this.bottomInset = x;
    }

    public void setAutoSize(boolean autosize) {
        this.autoSize = autosize;
        this.dirty = true;
    }

    /**
     * Style 7 leaves the placement flags alone, marks the model's shape collection as modified,
     * and flags a size change when the old style is 1, 3 or 4. Any other style turns on moving,
     * sizing and printing with the cells. The new style is stored last because the check reads the
     * old one.
     */
    public void applyStyle(int nstyle) {
        if (nstyle==7) {
            if (this.style== 4 || this.style== 3 || this.style== 1){
                this.sizeChanged = true;
            }
                
            getModel().getShapeCollection().setModified(true);
        } else {
            this.setMoveWithCells(true);
            this.setSizeWithCells(true);
            this.setPrintable(true);
        }
        
        this.style = nstyle;
        
    }

    int getLeftInset() {
        return this.leftInset;
    }

    int getTopInset() {
        return this.topInset;
    }

    int getRightInset() {
        return this.rightInset;
    }

    int getBottomInset() {
        return this.bottomInset;
    }

    OptionList peekOptions() {
        return options;
    }

    boolean isSizeChanged() {
        return this.sizeChanged;
    }

    void clearOptions() {
        options = null;
    }
    
    
    /**
     * Copies the full base state, then the shape fields. If the source is not auto-sized and the
     * mapper's left size is 1 while its right size differs, the copy is forced to style 7 with all
     * three placement flags off; otherwise those flags keep this instance's values. Options are
     * copied into a new list only when the source's list is non-empty, so otherwise this.options
     * stays as it was.
     */
    void copyFrom(ShapeOptions src, ReferenceMapper wm) {
        super.copyFullFrom(src, wm);
        this.style = src.style;
        if (wm.leftSize() != wm.rightSize() && !src.autoSize && wm.leftSize()==1 ) {
            this.style = 7;
            moveWithCells=false;
            sizeWithCells=false;
            printable=false;
        }
        this.sizeChanged = src.sizeChanged;
        if (src.options!=null && src.options.getCount()!=0) {
            this.options = new OptionList(getModel());
            this.options.copyFrom(src.options);
        }
        this.autoSize = src.autoSize;
        this.dirty = src.dirty;
        this.leftInset = src.leftInset;
        this.topInset = src.topInset;
        this.rightInset = src.rightInset;
        this.bottomInset = src.bottomInset;
    }


    int getAlignment() {
        return this.alignment;
    }

    void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    boolean isMoveWithCells() {
        return this.moveWithCells;
    }

    void setMoveWithCells(boolean moveWithCells) {
        this.moveWithCells = moveWithCells;
    }

    boolean isSizeWithCells() {
        return this.sizeWithCells;
    }

    void setSizeWithCells(boolean sizeWithCells) {
        this.sizeWithCells = sizeWithCells;
    }

    boolean isPrintable() {
        return this.printable;
    }

    void setPrintable(boolean printable) {
        this.printable = printable;
    }
}
