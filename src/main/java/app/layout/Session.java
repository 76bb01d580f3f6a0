package app.layout;

import java.util.ArrayList;

/**
 * The saving of one sheet part of a binary workbook (the workbook part lists the sheets through
 * their sessions, BrtBundleSh; SheetStreamWriter writes the sheet part from it): the sheet, the
 * relationship id the workbook part refers to it by, the part and its relationships, and what the
 * writing of the sheet collects for its records (table parts, objects, conditional formats, names).
 */
class Session {

    /** The sheet the part holds. */
    final Sheet sheet;

    /** The relationship id of the sheet part in the workbook part (BrtBundleSh strRelID); null when none. */
    String host;

    /** The sheet part and its relationships. */
    PartContext part;
    Relationships relationships;

    /** The table parts of the sheet (BrtListPart relationship ids), in write order. */
    final ArrayList<ResourceRef> resources = new ArrayList<ResourceRef>();

    /** The embedded objects and controls of the sheet, in write order. */
    final ArrayList<ModuleRef> moduleRefs = new ArrayList<ModuleRef>();

    /** The drawing shapes of the sheet, in write order. */
    final ArrayList shapes = new ArrayList();

    /** The conditional formats of the sheet, in write order. */
    final ArrayList hyperlinkSource = new ArrayList();

    /** The sheet's style info and the names the part writes (code name, table and document names); null when none. */
    SheetInfo sheetInfo;
    String sheetName;
    String codeName;
    String tableName;
    String docName;

    Session(Sheet sheet) {
        this.sheet = sheet;
        this.sheetName = sheet.getName();
    }
}
