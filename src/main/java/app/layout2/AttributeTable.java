package app.layout2;

import java.util.ArrayList;

/**
 * The attribute names and values that PropertyApplier adds to the reader's current element: entry
 * i of names goes with entry i of values. The binary reader fills no entries: the custom XML
 * attributes these would carry are not read from .doc files.
 */
final class AttributeTable {
    final Names names = new Names();
    final Values values = new Values();

    static final class Names {
        private final ArrayList<String> items = new ArrayList<String>();

        final int size() {
            return this.items.size();
        }

        final String getName(int index) {
            return this.items.get(index);
        }
    }

    static final class Values {
        private final ArrayList<String> items = new ArrayList<String>();

        final String getValue(int index) {
            return this.items.get(index);
        }
    }
}
