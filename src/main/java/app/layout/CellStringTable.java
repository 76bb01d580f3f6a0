package app.layout;

import java.util.ArrayList;

/**
 * The string tables of a document as the chart readers see them: the shared string table (sst)
 * that string items read from their cells by shared-string id (CellReference2.refId) take their
 * text from.
 */
class CellStringTable {
    private final Sst sst = new Sst();

    Sst getSst() {
        return this.sst;
    }

    /** The shared strings in file order: the id of a string is its position. */
    static final class Sst {
        private final ArrayList<String> strings = new ArrayList<String>();

        /** Adds text at the end; returns its id. */
        int add(String text) {
            this.strings.add(text);
            return this.strings.size() - 1;
        }

        /** The text of the shared string id; null when the table has no such string. */
        String getString(int id) {
            if (id < 0 || id >= this.strings.size()) {
                return null;
            }
            return this.strings.get(id);
        }

        /**
         * An item for text as a string item of the given value kind (CellReference2's kinds);
         * rich is whether the text keeps its runs (the item holds the plain text either way).
         */
        CellReference2 createEntry(String text, int valueType, boolean rich) {
            return new CellReference2(text, valueType, text);
        }
    }
}
