/*
 * Collects the strings a record codec reads, in order, for lookup by position. Each entry is kept
 * and the 4 bytes after it are skipped. Writing and counting throw UnsupportedOperationException,
 * so the codec can only read.
 */
package app.layout2;

import app.core.DataReader;
import app.core.Lists;
import app.core.PrimitiveWriter;
import java.util.ArrayList;

final class StringCollector2 extends RecordCodec {
    private ArrayList<String> values = new ArrayList<>();

    @Override // app.layout2.RecordCodec
    protected final void writeContent(PrimitiveWriter primitiveWriter) {
        throw new UnsupportedOperationException();
    }

    @Override // app.layout2.RecordCodec
    protected final int getHeaderSize() {
        return 4;
    }

    @Override // app.layout2.RecordCodec
    protected final int getCount() {
        throw new UnsupportedOperationException();
    }

    @Override // app.layout2.RecordCodec
    protected final void onEntry(String str, DataReader dataReader) {
        Lists.addAndGetIndex(this.values, str);
        // The 4 bytes after each string are not kept, but they must be consumed so the next entry
        // starts in place.
        dataReader.skip(4);
    }

    final int size() {
        return this.values.size();
    }

    final String get(int i) {
        return this.values.get(i);
    }
}
