/*
 * Reads and writes a workbook's inset and flag options in its Settings store under numeric keys,
 * and moves them to and from a CellFormat3. Insets use keys 129 top, 130 bottom, 131 right and 132
 * left; key 191 holds flag bits 1 locked, 2 visible and 3 hidden.
 */
package app.layout;

class SettingsBridge {
    private Workbook owner;

    SettingsBridge(Workbook owner) {
        this.owner = owner;
    }

    Settings getSettings() {
        return owner.getOptions().getSettings();
    }

    void setTop(int top) {
        getSettings().setInt(129, 0, top);
    }

    void loadFrom(Document5 document) {
        if (document == null) {
            return;
        }
        CellFormat3 cellFormat = document.getCellFormat();
        // The cell format's locked state becomes the hidden flag, and the four insets are copied
        // only when it is not locked.
        setHidden(cellFormat.isLocked());
        if (!cellFormat.isLocked()) {
            setTop(cellFormat.getTopInset());
            setRight(cellFormat.getRightInset());
            setBottom(cellFormat.getBottomInset());
            setLeft(cellFormat.getLeftInset());
        }
    }

    public void setLocked(boolean locked) {
        getSettings().setFlag(191, 1, locked);
    }

    void setRight(int right) {
        getSettings().setInt(131, 0, right);
    }

    public void setHidden(boolean hidden) {
        getSettings().setFlag(191, 3, hidden);
    }

    public boolean isLocked() {
        return getSettings().getFlag(191, 1, false);
    }

    void setBottom(int bottom) {
        getSettings().setInt(130, 0, bottom);
    }

    public void setVisible(boolean visible) {
        getSettings().setFlag(191, 2, visible);
    }

    public boolean isHidden() {
        return getSettings().getFlag(191, 3, false);
    }

    void setLeft(int left) {
        getSettings().setInt(132, 0, left);
    }

    public boolean isVisible() {
        return getSettings().getFlag(191, 2, false);
    }

    int getTop() {
        // Unset top and right default to 7.2 points and bottom and left to 3.6 points, converted
        // with EMU_PER_POINT; adding 0.5 before the int cast rounds the positive product to the
        // nearest unit.
        return getSettings().getInt(129, (int) (NumberUtil5.EMU_PER_POINT * 7.2 + 0.5));
    }

    int getRight() {
        return getSettings().getInt(131, (int) (NumberUtil5.EMU_PER_POINT * 7.2 + 0.5));
    }

    int getBottom() {
        return getSettings().getInt(130, (int) (NumberUtil5.EMU_PER_POINT * 3.6 + 0.5));
    }

    int getLeft() {
        return getSettings().getInt(132, (int) (NumberUtil5.EMU_PER_POINT * 3.6 + 0.5));
    }

    void saveTo() {
        // Returns without touching any format only when not locked, hidden and no format holder
        // exists yet; otherwise getFormatHolder supplies the format to write.
        if (!isLocked() && isHidden() && owner.formatHolder == null) {
            return;
        }
        CellFormat3 cellFormat = owner.getFormatHolder().getCellFormat();
        if (isLocked()) {
            // The wrap flag is only ever set here, never cleared, so an unlocked state leaves an
            // earlier true in place.
            cellFormat.setWrapFlag(true);
        }
        cellFormat.setLocked(isHidden());
        if (!cellFormat.isLocked()) {
            cellFormat.setTopInset(getTop());
            cellFormat.setBottomInset(getRight());
            cellFormat.setLeftInset(getBottom());
            cellFormat.setRightInset(getLeft());
        }
        cellFormat.setFormulaHidden(isVisible());
    }
}
