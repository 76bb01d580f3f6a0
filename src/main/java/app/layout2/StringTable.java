/*
 * Holds an indexed list of strings, such as revision authors, where unknown indexes read as
 * Unknown.
 */
package app.layout2;

import app.core.DataReader;
import app.core.Lists;
import app.core.PrimitiveWriter;
import java.util.ArrayList;

final class StringTable {
    private ArrayList<String> strings = new ArrayList();

    /**
     * Seeds index 0 with Unknown; the reading constructor does not.
     */
    StringTable() {
        Lists.addAndGetIndex(this.strings, "Unknown");
    }

    /**
     * Fills the list from the file's revision-author range via StringCollector3.
     */
    StringTable(FileInformationBlock fib, DataReader source) {
        StringCollector3.collectRange(source, fib.wordSpecialInfo.revisionAuthors, this.strings);
    }

    private int addString(String name) {
        Lists.addAndGetIndex(this.strings, name);
        return this.strings.size() - 1;
    }

    /**
     * Linear search by equals. The first matching index wins, and a missing name is appended.
     */
    final int getOrAdd(String name) {
        int res;
        int index = this.strings.indexOf(name);
        res = index < 0 ? this.addString(name) : index;
        return res;
    }

    final int readIndex(PrimitiveWriter reader) {
        int res;
        res = StringCollector3.countStrings(reader, this.strings);
        return res;
    }

    /**
     * Negative or too large indexes return Unknown rather than throwing.
     */
    final String getString(int index) {
        String res;
        if (index >= 0 && index < this.strings.size()) {
            res = this.strings.get(index);
        }
        else {
            res = "Unknown";
        }
        return res;
    }

    /**
     * Appends the string, even when the table holds it already, and returns its index.
     */
    final int addEntry(String text) {
        return this.addString(text);
    }
}
