package app.layout;

import java.util.HashMap;

/**
 * One sheet of a binary workbook (XLSB) while it loads: the sheet it fills, its position and
 * the relationship id the workbook part names its part by, the relationships of the sheet part
 * (by id), the relationship ids its records name (drawing, legacy drawing, legacy header/footer
 * drawing, background picture, printer settings) and the embedded objects and controls it read,
 * by shape key.
 */
class SheetState {

    /** The workbook load state the sheet belongs to. */
    final BookState owner;

    /** The sheet the part is loaded into. */
    Sheet sheet;

    /** The sheet's position in the workbook. */
    int index;

    /** The relationship id the workbook part names the sheet part by. */
    String relationId;

    /** The workbook being loaded (the owner's). */
    final Workbook2 document;

    /** The sheet part's relationships by id (Relationship values); null until read. */
    HashMap relationships;

    /** The OLE objects and controls the sheet part read, by "\0s" and their shape id. */
    final HashMap objects = new HashMap();

    String drawingId;
    String legacyDrawingId;
    String legacyHeaderFooterDrawingId;
    String backgroundPictureId;
    String printerSettingsId;

    SheetState(BookState owner, Sheet sheet) {
        this.owner = owner;
        this.sheet = sheet;
        this.document = owner == null ? (sheet == null ? null : sheet.getWorkbook()) : owner.document;
    }

    /** The sheet part's relationship of that id; null for an unknown id or before the relationships are read. */
    Relationship findRelationship(String id) {
        return this.relationships == null || id == null ? null : (Relationship) this.relationships.get(id);
    }

    /** The target of the sheet part's relationship of that id; null for an unknown id. */
    String resolveTarget(String id) {
        Relationship relationship = this.findRelationship(id);
        return relationship == null ? null : relationship.target;
    }
}
