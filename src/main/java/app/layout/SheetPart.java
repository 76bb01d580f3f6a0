package app.layout;

import java.util.HashMap;

/**
 * One sheet part of a workbook package while it loads: its id, its paths (the part, its .rels
 * part and its folder), the relationship id the workbook part refers to it by, the sheet it
 * fills, the part's relationships (by id) and the relationship ids its content named (drawing,
 * legacy drawing, binary/extra parts, background picture, images).
 */
class SheetPart {

    /** The reader the part belongs to. */
    final WorkbookReader reader;

    /** The sheet the part is loaded into. */
    final Sheet worksheet;

    int id;

    /** [0] the part path, [1] its relationships part, [2] its folder. */
    String[] paths;

    String relationId;

    /** The part's relationships by id (Relationship values). */
    HashMap relations;

    String drawingId;
    String legacyDrawingId;
    String binaryId;
    String extraId;
    String pictureId;

    /** Image relationship ids by image hash. */
    HashMap imageRefs;

    SheetPart(WorkbookReader reader, Sheet worksheet) {
        this.reader = reader;
        this.worksheet = worksheet;
    }

    /**
     * The package path of the relationship's target, resolved against the part's folder; null
     * for an unknown or missing id.
     */
    String resolve(String relationshipId) {
        if (relationshipId == null || this.relations == null || this.paths == null) {
            return null;
        }
        Relationship item = (Relationship) this.relations.get(relationshipId);
        if (item == null) {
            return null;
        }
        return ColorFormat.resolvePaths(this.paths[2], item.target, false)[0];
    }
}
