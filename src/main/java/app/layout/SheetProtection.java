package app.layout;

/**
 * The protection of one sheet as its records set it (PROTECT, OBJPROTECT, SCENPROTECT, PASSWORD and
 * the protection feature header): which parts are protected, the 16-bit password verifier and the
 * raw feature header record.
 */
class SheetProtection {

    private boolean contentsProtected;

    private boolean objectsProtected;

    private boolean scenariosProtected;

    private int password;

    private byte[] featureHeader;

    void setContentsProtected(boolean contentsProtected) {
        this.contentsProtected = contentsProtected;
    }

    void setObjectsProtected(boolean objectsProtected) {
        this.objectsProtected = objectsProtected;
    }

    void setScenariosProtected(boolean scenariosProtected) {
        this.scenariosProtected = scenariosProtected;
    }

    /** The password verifier (0 = no password). */
    void setPassword(short password) {
        this.password = password & 0xFFFF;
    }

    void setFeatureHeader(byte[] featureHeader) {
        this.featureHeader = featureHeader;
    }

    /*
     * The binary workbook's sheet protection (BrtSheetProtection / BrtSheetProtectionIso): whether the
     * sheet is protected at all and, for each action, whether it is protected (true) or allowed.
     */
    private boolean formatCells;
    private boolean formatColumns;
    private boolean formatRows;
    private boolean insertColumns;
    private boolean insertRows;
    private boolean insertHyperlinks;
    private boolean deleteColumns;
    private boolean deleteRows;
    private boolean selectLockedCells;
    private boolean sort;
    private boolean autoFilter;
    private boolean pivotTables;
    private boolean selectUnlockedCells;

    /** The ISO password hash (algorithm, salt, hash value, spin count); null until one is read. */
    Region2 hashInfo;

    /** The ISO password hash, made empty on first use. */
    Region2 getHashInfo() {
        if (this.hashInfo == null) {
            this.hashInfo = new Region2();
        }
        return this.hashInfo;
    }

    /** Unprotected is the opposite of the contents (sheet) protection flag. */
    void setUnprotected(boolean unprotected) {
        this.contentsProtected = !unprotected;
    }

    void setObjects(boolean objects) {
        this.objectsProtected = objects;
    }

    void setScenarios(boolean scenarios) {
        this.scenariosProtected = scenarios;
    }

    /** The 16-bit password verifier as the binary record stores it. */
    void setPasswordHash(int hash) {
        this.password = hash & 0xFFFF;
    }

    void setFormatCells(boolean formatCells) {
        this.formatCells = formatCells;
    }

    void setFormatColumns(boolean formatColumns) {
        this.formatColumns = formatColumns;
    }

    void setFormatRows(boolean formatRows) {
        this.formatRows = formatRows;
    }

    void setInsertColumns(boolean insertColumns) {
        this.insertColumns = insertColumns;
    }

    void setInsertRows(boolean insertRows) {
        this.insertRows = insertRows;
    }

    void setInsertHyperlinks(boolean insertHyperlinks) {
        this.insertHyperlinks = insertHyperlinks;
    }

    void setDeleteColumns(boolean deleteColumns) {
        this.deleteColumns = deleteColumns;
    }

    void setDeleteRows(boolean deleteRows) {
        this.deleteRows = deleteRows;
    }

    void setSelectLockedCells(boolean selectLockedCells) {
        this.selectLockedCells = selectLockedCells;
    }

    void setSort(boolean sort) {
        this.sort = sort;
    }

    void setAutoFilter(boolean autoFilter) {
        this.autoFilter = autoFilter;
    }

    void setPivotTables(boolean pivotTables) {
        this.pivotTables = pivotTables;
    }

    void setSelectUnlockedCells(boolean selectUnlockedCells) {
        this.selectUnlockedCells = selectUnlockedCells;
    }
}
