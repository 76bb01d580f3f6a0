package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The package state of a workbook read from an OOXML package (Context2.workbook): the package kept
 * for writing unchanged parts back (cache) and the cell metadata read with it, the parts and
 * relationships kept as they were read (media files, parts, custom XML items, relationships to
 * preserve), where the core properties and the theme were found, the sheet index the sheets are
 * read through, and the external data the deferred readers produced.
 */
class BookPackage {

    /** The package kept for a later save and the check that it still fits the workbook. */
    static final class PackageCache {
        /** The package the workbook was read from. */
        TableSource tableSource;

        PackageCache(TableSource tableSource) {
            this.tableSource = tableSource;
        }

        /**
         * Whether the kept package can still be used: it is there and holds every part the load
         * referred to (the keys of parts, package paths; null refers to none).
         */
        boolean isValid(HashMap parts) {
            if (this.tableSource == null) {
                return false;
            }
            if (parts != null) {
                for (Object path : parts.keySet()) {
                    if (this.tableSource.getEntry((String) path) == null) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /** The relationships of the workbook part kept as they were read, to be written back. */
    static final class Preserved {
        /** Relationship items, in reading order. */
        final ArrayList relations = new ArrayList();
    }

    /** The kept package; null when there is none or it was dropped. */
    PackageCache cache;

    /** The cell metadata read with the package; dropped together with the cache. */
    Object metadata;

    /** The file names of the media parts (images) read. */
    final ArrayList mediaParts = new ArrayList();

    /** The parts kept as read (PartEntry). */
    final ArrayList parts = new ArrayList();

    /** The custom XML items of the workbook part. */
    final ArrayList customXmls = new ArrayList();

    /** The workbook relationships to preserve. */
    final Preserved preserved = new Preserved();

    /** The sheet index the sheets are read through once the workbook part is read; null after. */
    SheetIndex sheetIndex;

    /** Where the core properties part is and its relationship type; null when there is none. */
    String corePropsPath;
    String corePropsType;

    /** Whether the theme part was found, and its path. */
    boolean themeFound;
    String themePath;

    /** The external data the deferred readers produced; null when there is none. */
    Object externalData;

    /** The document the package state belongs to once its sheets are loaded; null before. */
    private Context2 context;

    /** Binds the package state to its document (after the sheets are loaded). */
    void attach(Context2 context) {
        this.context = context;
    }

    /** Keeps a workbook relationship of type to target, to be written back as it was. */
    void addRelation(String type, String target) {
        this.preserved.relations.add(new Relationship(null, type, target, null));
    }
}
