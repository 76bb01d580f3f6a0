/*
 * Holds the display settings of one sheet view: a 16-bit flag word, a zoom level per view mode, an
 * optional frozen or split pane, and a list of selections. The pane and the selection list are
 * created lazily, by getPane and setSheetName. trimToLimits clamps the pane, selections and first
 * visible cell to a 65536-row by 256-column grid. When the pane lies outside that grid it hands
 * off to reinitPane or clearPane, and both of those can drop the selections that depend on the
 * pane.
 */
package app.layout;

class SheetView3 {
    int defaultWidth;
    int firstCol;
    int firstRow;
    /**
     * Bit field read through the 65535 mask: 1 hidden, 2 protected, 4 printed, 8 panes frozen, 16
     * gridlines, 64 row/column headers, 128 zeros shown, 256 panes split, 512 right-to-left.
     */
    int flags;
    /**
     * Null when the view has no pane; getPaneState reports that case as 3.
     */
    FieldInfo pane;
    /** The pane a frozen view's PANE record is to fill (set from WINDOW2's frozen flag); null when none is expected. */
    FieldInfo pendingPane;
    /**
     * The selection list; each item has ranges, an active index, an anchor cell and a type from 0
     * to 3.
     */
    SeriesList2 sheet;
    Sheet workbook;
    boolean visible = true;
    int mode;
    int viewMode;
    /**
     * One zoom per view mode, indexed by viewMode 0, 1 and 2.
     */
    int[] zoomLevels;
    /** Whether cells show their formulas instead of their values. */
    private boolean showFormulas;
    /** Whether the sheet tab is selected in the workbook window. */
    private boolean selected;
    /** Whether the outline (grouping) symbols are shown. */
    private boolean showOutline = true;
    /** Whether the ruler is shown in page layout view. */
    boolean showRuler = true;
    /** The palette index of the gridline and header colour (64 = automatic). */
    int headerColor = 64;
    /** The index of the workbook window the view belongs to. */
    int workbookViewId;

    SheetView3(Sheet sheet) {
        int[] levels = new int[3];
        levels[0] = 100;
        levels[1] = 60;
        levels[2] = 100;
        this.zoomLevels = levels;
        this.mode = 0;
        // 182 is 128+32+16+4+2, so protected, printed, gridlines and zeros shown start on, while
        // hidden, frozen, split and row/column headers start off.
        this.flags = 182;
        this.defaultWidth = 64;
        this.workbook = sheet;
    }

    /**
     * Leaves the panes neither frozen nor split, so callers lose the frozen state as well as the
     * old pane.
     */
    private void initialize(String topLeft) {
        this.pane = new FieldInfo(this);
        setPanesFrozen(false);
        setPanesSplit(false);
        this.pane.setReference(topLeft);
    }

    public boolean isRightToLeft() {
        // setRightToLeft turns on both 512 and 1024, but only 512 is read here.
        return (this.flags & 65535 & 512) != 0;
    }

    public int getZoomLevel() {
        // Any view mode other than 0, 1 or 2 reads as 100 without touching zoomLevels.
        switch (this.viewMode) {
            case 0:
                return this.zoomLevels[0];
            case 1:
                return this.zoomLevels[1];
            case 2:
                return this.zoomLevels[2];
            default:
                return 100;
        }
    }

    public int getViewMode() {
        return this.viewMode;
    }

    public boolean isPageBreakPreview() {
        return this.viewMode == 1;
    }

    FieldInfo getPane() {
        if (this.pane == null) {
            this.pane = new FieldInfo(this);
        }
        return this.pane;
    }

    void trimToLimits() {
        CellEntry item;
        if (this.pane != null) {
            // A pane beyond the grid is rebuilt when frozen and removed otherwise; either way the
            // code below may find pane null.
            if (this.pane.getTopRow() > 65535 || this.pane.getLeftColumn() > 255) {
                if (isPanesFrozen()) {
                    reinitPane();
                } else {
                    clearPane();
                }
            }
        }
        if (this.sheet != null && this.sheet.getCount() > 0) {
            for (int sel = 0; sel < this.sheet.getCount(); sel++) {
                item = this.sheet.getItem(sel);
                // Walks the ranges backwards so that removing one does not shift the indices still
                // to be visited.
                for (int sr = item.getRanges().size() - 1; sr >= 0; sr--) {
                    CellRange sel3 = (CellRange) item.getRanges().get(sr);
                    // A range that starts outside the grid is removed, while one that only ends
                    // outside is clipped below; for example, rows 70000..70010 go, and rows
                    // 10..70000 become 10..65535.
                    if (sel3.firstRow > 65535 || sel3.firstColumn > 255) {
                        if (item.getActiveIndex() == sr) {
                            if (this.pane != null) {
                                // The anchor replacing a removed active range depends on the item
                                // type: 0 takes the pane's top-left cell, 1 its column in row 0, 2
                                // its row in column 0, and 3 cell A1.
                                byte mode = item.getType();
                                if (mode == (byte) 0) {
                                    item.setAnchor(this.pane.getTopRow(), this.pane.getLeftColumn());
                                } else if (mode == (byte) 1) {
                                    item.setAnchor(0, this.pane.getLeftColumn());
                                } else if (mode == (byte) 2) {
                                    item.setAnchor(this.pane.getTopRow(), 0);
                                } else if (mode == (byte) 3) {
                                    item.setAnchor(0, 0);
                                }
                            } else {
                                item.setAnchor(0, 0);
                            }
                        }
                        // Shifts the active index down so it still points at the same range once
                        // the earlier one is removed.
                        if (item.getActiveIndex() > sr) {
                            item.setActiveIndex(item.getActiveIndex() - 1);
                        }
                        item.getRanges().remove(sr);
                    } else {
                        if (sel3.lastRow > 65535) {
                            sel3.lastRow = 65535;
                        }
                        if (sel3.lastColumn > 255) {
                            sel3.lastColumn = 255;
                        }
                        item.getRanges().set(sr, sel3);
                    }
                }
                if (item.getRow() > 65535) {
                    item.setRow(65535);
                }
                if (item.getColumn() > 255) {
                    item.setColumn(255);
                }
            }
        }
        // Unlike the selections, the first visible cell is reset to 0 rather than clamped.
        if (this.firstRow > 65535) {
            this.firstRow = 0;
        }
        if (this.firstCol > 255) {
            this.firstCol = 0;
        }
    }

    String getActiveCell() {
        return this.sheet == null ? "A1" : this.sheet.getDisplayName();
    }

    /**
     * Acts only on frozen panes. When they are also split, the pane and every selection not of
     * type 3 are dropped; otherwise the pane is replaced by a fresh one anchored at the old
     * top-left cell, which also unfreezes it.
     */
    void reinitPane() {
        if (isPanesFrozen()) {
            if (isPanesSplit()) {
                this.pane = null;
                setPanesFrozen(false);
                setPanesSplit(false);
                if (this.sheet != null) {
                    for (int i = this.sheet.getCount() - 1; i >= 0; i--) {
                        if (this.sheet.getItem(i).getType() != (byte) 3) {
                            this.sheet.removeAt(i);
                        }
                    }
                    return;
                }
                return;
            }
            initialize(CellReferences.format(this.pane.getTopRow(), this.pane.getLeftColumn()));
        }
    }

    /**
     * Unlike reinitPane, this runs whatever the flags are. Type 3 selections survive because they
     * are the only ones whose anchor in trimToLimits does not use the pane.
     */
    public void clearPane() {
        setPanesFrozen(false);
        setPanesSplit(false);
        this.pane = null;
        if (this.sheet != null) {
            for (int i = this.sheet.getCount() - 1; i >= 0; i--) {
                if (this.sheet.getItem(i).getType() != (byte) 3) {
                    this.sheet.removeAt(i);
                }
            }
        }
    }

    public void setZoomLevel(int zoomLevel) {
        // Values outside 10..400 are ignored silently, as is any view mode other than 0 to 2.
        if (zoomLevel >= 10 && zoomLevel <= 400) {
            switch (this.viewMode) {
                case 0:
                    this.zoomLevels[0] = zoomLevel;
                    break;
                case 1:
                    this.zoomLevels[1] = zoomLevel;
                    break;
                case 2:
                    this.zoomLevels[2] = zoomLevel;
                    break;
            }
        }
    }

    /**
     * Ignored unless the panes are frozen; getPane creates the pane if needed.
     */
    void setSplitPosition(int xpos, int ypos) {
        if (isPanesFrozen()) {
            getPane().setSplit(xpos, ypos);
        }
    }

    public void freezePanes(int rowIndex, int columnIndex, int topRow, int leftColumn) {
        checkCellIndex(rowIndex, columnIndex);
        // Negative counts are rejected before the all-zero checks, under the same message as zero
        // indices.
        if (topRow < 0 || leftColumn < 0) {
            throw new IllegalArgumentException("Row index and column index cannot all be zero.");
        } else if (rowIndex == 0 && columnIndex == 0) {
            throw new IllegalArgumentException("Row index and column index cannot all be zero.");
        } else if (topRow == 0 && leftColumn == 0) {
            throw new IllegalArgumentException("Number of froze rows and number of froze columns cannot all be zero.");
        } else {
            // The state is read before the flags change, because it decides the split flag.
            int state = getPaneState();
            if (this.pane == null) {
                this.pane = new FieldInfo(this);
            }
            this.pane.setFreeze(rowIndex, columnIndex, topRow, leftColumn);
            setPanesFrozen(true);
            // The split flag is set when the earlier state was 0 (frozen and split) or 3 (no
            // pane). A fresh view, with state 3, therefore ends with getPaneState returning 0.
            setPanesSplit(!(state == 2 || state == 1));
        }
    }

    void setSheetName(String refStr) {
        // The list is created on first use, so later selection work has something to act on.
        if (this.sheet == null) {
            this.sheet = new SeriesList2(this);
        }
        this.sheet.setFromString(refStr);
    }

    public void setHidden(boolean value) {
        // Clearing uses a 16-bit mask, so it also clears any bit above 15; the other flag setters
        // do the same.
        this.flags = value ? this.flags | 1 : this.flags & 65534;
    }

    public boolean isHidden() {
        return (this.flags & 65535 & 1) != 0;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Ignored unless the panes are frozen, the same as setSplitPosition.
     */
    void setFrozenPosition(int xpos, int ypos) {
        if (isPanesFrozen()) {
            getPane().setPosition(xpos, ypos);
        }
    }

    public void setProtected(boolean value) {
        this.flags = value ? this.flags | 2 : this.flags & 65533;
    }

    public boolean isProtected() {
        return (this.flags & 65535 & 2) != 0;
    }

    public void setPrinted(boolean value) {
        this.flags = value ? this.flags | 4 : this.flags & 65531;
    }

    public boolean isPrinted() {
        return (this.flags & 65535 & 4) != 0;
    }

    void setPanesFrozen(boolean value) {
        this.flags = value ? this.flags | 8 : this.flags & 65527;
    }

    boolean isPanesFrozen() {
        return (this.flags & 65535 & 8) != 0;
    }

    void setPanesSplit(boolean value) {
        this.flags = value ? this.flags | 256 : this.flags & 65279;
    }

    boolean isPanesSplit() {
        return (this.flags & 65535 & 256) != 0;
    }

    public int getPaneState() {
        // Returns 0 for frozen and split, 1 for frozen only, 2 for an unfrozen pane, and 3 for no
        // pane.
        if (isPanesFrozen()) {
            return isPanesSplit() ? 0 : 1;
        } else {
            if (this.pane == null) {
                return 3;
            }
            return 2;
        }
    }

    public void setGridlines(boolean value) {
        this.flags = value ? this.flags | 16 : this.flags & 65519;
    }

    public void setRowColHeaders(boolean value) {
        this.flags = value ? this.flags | 64 : this.flags & 65471;
    }

    public boolean hasGridlines() {
        return (this.flags & 65535 & 16) != 0;
    }

    public void setShowZeros(boolean value) {
        this.flags = value ? this.flags | 128 : this.flags & 65407;
    }

    public boolean hasRowColHeaders() {
        return (this.flags & 65535 & 64) != 0;
    }

    public void setRightToLeft(boolean value) {
        this.flags = value ? this.flags | 1536 : this.flags & 65023;
    }

    public boolean isShowingZeros() {
        return (this.flags & 65535 & 128) != 0;
    }

    public void setPageBreakPreview(boolean pageBreakPreview) {
        // Passing false always returns to mode 0, even from mode 2.
        setViewMode(pageBreakPreview ? 1 : 0);
    }

    /** Throws when the cell lies outside a sheet: rows 0..1048575, columns 0..16383. */
    private static void checkCellIndex(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex > 1048575) {
            throw new IllegalArgumentException("Invalid row index: " + rowIndex);
        }
        if (columnIndex < 0 || columnIndex > 16383) {
            throw new IllegalArgumentException("Invalid column index: " + columnIndex);
        }
    }

    public boolean isShowFormulas() {
        return this.showFormulas;
    }

    public void setShowFormulas(boolean showFormulas) {
        this.showFormulas = showFormulas;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isShowOutline() {
        return this.showOutline;
    }

    public void setShowOutline(boolean showOutline) {
        this.showOutline = showOutline;
    }
}
