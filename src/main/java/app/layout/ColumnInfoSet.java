package app.layout;

import java.util.ArrayList;

/**
 * The column infos (ColumnInfo) of a pivot view's fields, by field position (SheetModel.columnInfoSet,
 * read by BiffSheetReader.readCell for each field it makes).
 */
class ColumnInfoSet {

    /** The column infos by field position. */
    ArrayList columns = new ArrayList();
}
