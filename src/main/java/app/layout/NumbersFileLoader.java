/*
 * Loads a package by initializing IntPacker2 with the workbook and then reading index.xml twice,
 * with both passes sharing one StyleResolver: IndexScanner scans it first, then IndexParser parses
 * it and populates the source part. Each opened entry is released in a finally block, even when a
 * pass throws.
 */
package app.layout;

import app.layout.TableSource;

class NumbersFileLoader {
    private Context2 workbook;
    private TableSource part;
    private StyleResolver resolver;

    NumbersFileLoader(Context2 context2, TableSource source, RecordSource records) {
        this.workbook = context2;
        this.part = source;
        this.resolver = new StyleResolver(context2);
    }

    // index.xml is opened once for each of the two passes
    private void readIndex() {
        PackageEntry entry = PackageWriter.openEntry(this.part, "index.xml", true);
        if (entry == null) {
            // When index.xml is missing on the first open, loading stops with code 4.
            throw new LoadException(4, "the index.xml could not be found in the numbers file. ");
        }
        try {
            new IndexScanner(this.resolver).scan(entry);
        } finally {
            entry.release();
        }
        PackageEntry secondEntry = PackageWriter.openEntry(this.part, "index.xml", true);
        try {
            IndexParser parser = new IndexParser(this.resolver);
            parser.parse(secondEntry);
            parser.populate(this.part);
        } finally {
            secondEntry.release();
        }
    }

    void load() {
        IntPacker2.initialize(this.workbook);
        readIndex();
    }
}
