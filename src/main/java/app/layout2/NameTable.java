/*
 * Holds a list of named RecordHeader3 entries and writes them back out through the RecordCodec
 * base. While reading, the base calls onEntry once per entry with the name already read, and
 * entries are appended in that order. writeContent emits each entry as its name followed by the
 * entry's own fields, in list order. findName looks entries up by code, and addNameEntry builds a
 * new entry whose code packs its list index above a caller-given low value.
 */
package app.layout2;

import app.core.DataReader;
import app.core.Lists;
import app.core.PrimitiveWriter;
import java.util.ArrayList;
import java.util.Iterator;

final class NameTable extends RecordCodec {
    private ArrayList<RecordHeader3> entries = new ArrayList<>();

    NameTable() {
    }

    @Override
    protected final void writeContent(PrimitiveWriter primitiveWriter) {
        Iterator<RecordHeader3> it = this.entries.iterator();
        while (it.hasNext()) {
            RecordHeader3 next = it.next();
            RecordCodec.appendText(next.name, primitiveWriter);
            next.writeTo(primitiveWriter);
        }
    }

    @Override
    protected final int getHeaderSize() {
        return 8;
    }

    @Override
    protected final int getCount() {
        return this.entries.size();
    }

    @Override
    protected final void onEntry(String str, DataReader dataReader) {
        // The name arrives already read, and the entry reads its remaining fields from the same
        // reader.
        RecordHeader3 recordHeader3 = new RecordHeader3(str, dataReader);
        Lists.addAndGetIndex(this.entries, recordHeader3);
    }

    /**
     * This is a linear scan that returns the first entry with a matching code, or the empty string
     * when none matches.
     */
    final String findName(int i) {
        Iterator<RecordHeader3> it = this.entries.iterator();
        while (it.hasNext()) {
            RecordHeader3 next = it.next();
            if (next.code == i) {
                return next.name;
            }
        }
        return "";
    }

    final int addNameEntry(int i, String str) {
        RecordHeader3 recordHeader3 = new RecordHeader3();
        // the entry index goes above the low four bits
        recordHeader3.code = (this.entries.size() << 4) | i;
        // The byte after the code: 255 for an entry added here.
        recordHeader3.first = 255;
        recordHeader3.name = str;
        Lists.addAndGetIndex(this.entries, recordHeader3);
        return recordHeader3.code;
    }
}
