/*
 * Reads and writes a record whose entries are plain strings, using the caller's list as the store.
 * Each static entry point wraps the given list in a new collector. Reading appends every entry
 * name in order. Writing emits each string as text after a zero-size header and reports the list
 * size as the count.
 */
package app.layout2;

import java.util.ArrayList;

final class StringCollector3
        extends RecordCodec {
    private ArrayList<String> collected;

    private StringCollector3(ArrayList<String> collected) {
        this.collected = collected;
    }

    static void collectRange(app.core.DataReader stream, IntPair range, ArrayList<String> collected) {
        StringCollector3.collectIndexed(stream, range.first, range.second, collected);
    }

    static int countStrings(app.core.PrimitiveWriter stream, ArrayList<String> names) {
        StringCollector3 collector = new StringCollector3(names);
        // Returns writeRecord's result for the list; the strings themselves are written by
        // writeContent.
        return collector.writeRecord(stream, false);
    }

    static void collectIndexed(app.core.DataReader stream, int start, int endIndex, ArrayList<String> collected) {
        StringCollector3 collector = new StringCollector3(collected);
        collector.readRange(stream, start, endIndex);
    }

    static void collectWithinRange(app.core.DataReader stream, IntPair range, ArrayList<String> collected) {
        StringCollector3 collector = new StringCollector3(collected);
        collector.readUntil(stream, range.first, range.second);
    }

    @Override
    protected final void writeContent(app.core.PrimitiveWriter stream) {
        for (String string : this.collected) {
            RecordCodec.appendText(string, stream);
        }
    }

    @Override
    protected final int getHeaderSize() {
        return 0;
    }

    @Override
    protected final int getCount() {
        return this.collected.size();
    }

    @Override
    protected final void onEntry(String name, app.core.DataReader stream) {
        // Names are appended as read, so duplicates and order are kept and the list grows across
        // calls.
        app.core.Lists.addAndGetIndex(this.collected, name);
    }
}
