package app.layout;

import java.util.HashMap;

/**
 * One part of a workbook package that the loader keeps besides the sheets: its path, its kind
 * (the content type or extension it was registered with, or the one guessed from the path) and its
 * relationships by id (Relationship values; null when the part has no relationships part).
 */
class PartEntry {

    /** The part's path inside the package. */
    String path;

    /** The kind of the part. */
    String kind;

    /** The part's relationships by id, or null. */
    HashMap relations;

    PartEntry() {
    }

    /** The relationship with the given id, or null. */
    Relationship getRelation(String id) {
        return this.relations == null || id == null ? null : (Relationship) this.relations.get(id);
    }
}
