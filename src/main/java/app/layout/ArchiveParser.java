/*
 * Reads an archive index stream into ChartDocument.pendingResources. loadIndex finds
 * "index/<id>.iwa" in the document's active store, decompresses it and hands the bytes to
 * parseIndex. parseIndex then repeatedly reads one tagged record with readRecord, followed by the
 * raw segment payloads that come after that record. Nested messages are walked with
 * TokenReader.begin and nextHeader until a header with id 0, and fields that are not handled are
 * skipped by their declared length. The reader field is created by parseIndex and used by every
 * parse method.
 */
package app.layout;


import app.layout.ArchiveIndexRef;
import java.util.ArrayList;

class ArchiveParser {
    /**
     * Stamped onto every parsed entry as its entry field.
     */
    private CharsetMapping archiveId;
    private TokenReader reader;
    private ChartDocument document;

    ArchiveParser(ChartDocument document2, CharsetMapping archiveId2) {
        this.document = document2;
        this.archiveId = archiveId2;
    }

    /**
     * Reads one segment descriptor into a new ByteSegment. The segment is added to the entry
     * before its fields are read, so a descriptor without field 1 or 3 still leaves a segment with
     * default start and length. Field 4 holds a nested message that parseEntry consumes without
     * storing anything.
     */
    private void parseFragment(ArchiveEntry archive) {
        ByteSegment seg = new ByteSegment();
        archive.segments.add(seg);
        this.reader.begin();
        while (true) {
            RecordHeader2 header = this.reader.nextHeader();
            switch (header.id) {
                case 0:
                    return;
                case 1:
                    seg.start = this.reader.readVarint();
                    break;
                case 2:
                    this.reader.skip(2);
                    break;
                case 3:
                    seg.length = this.reader.readVarint();
                    break;
                case 4:
                    parseEntry();
                    break;
                case 5:
                case 6:
                    this.reader.skip(2);
                    break;
                default:
                    this.reader.skip(header.length);
                    break;
            }
        }
    }

    /**
     * Each record is followed in the buffer by its payload bytes, one run per segment in list
     * order, each of the declared length. Segments of length 0 get no data and consume no bytes. A
     * repeated record id throws FormatException before the second entry is stored, which aborts
     * the whole load.
     */
    private void parseIndex(byte[] buf) {
        this.reader = new TokenReader(buf, null);
        while (!this.reader.isAtEnd()) {
            ArchiveEntry archive = readRecord();
            archive.entry = this.archiveId;
            if (this.document.pendingResources.containsKey(archive.id)) {
                throw new FormatException(18, "Corrupted file.");
            }
            this.document.pendingResources.put(archive.id, archive);
            if (archive.segments.size() != 0) {
                for (ByteSegment seg : (ArrayList<ByteSegment>) archive.segments) {
                    if (seg.length != 0) {
                        seg.data = this.reader.readBytes(seg.length);
                    }
                }
            }
        }
    }

    /**
     * Consumes one nested message, descending into parseBlock for field 1 and skipping every other
     * field; nothing is kept.
     */
    private void parseEntry() {
        this.reader.begin();
        while (true) {
            RecordHeader2 header = this.reader.nextHeader();
            int type = header.id;
            if (type == 0) {
                return;
            }
            if (type != 1) {
                if (type == 2 || type == 3) {
                    this.reader.skip(2);
                } else if (type == 4 || type == 5) {
                    this.reader.skip(2);
                } else {
                    this.reader.skip(header.length);
                }
            } else {
                parseBlock();
            }
        }
    }

    /**
     * Skips every field of the innermost message up to its terminating id 0.
     */
    private void parseBlock() {
        this.reader.begin();
        while (true) {
            RecordHeader2 header = this.reader.nextHeader();
            int type = header.id;
            if (type != 0) {
                if (type != 1) {
                    this.reader.skip(header.length);
                } else {
                    this.reader.skip(2);
                }
            } else {
                return;
            }
        }
    }

    /**
     * Field 1 gives the id, cast to int so only the low 32 bits of the long are kept. Each field 2
     * adds a segment through parseFragment, so segments keep their stream order.
     */
    ArchiveEntry readRecord() {
        ArchiveEntry archive = new ArchiveEntry();
        this.reader.begin();
        while (true) {
            RecordHeader2 header = this.reader.nextHeader();
            int type = header.id;
            if (type == 0) {
                return archive;
            }
            if (type != 1) {
                if (type != 2) {
                    this.reader.skip(header.length);
                } else {
                    parseFragment(archive);
                }
            } else {
                archive.id = (int) this.reader.readLong();
            }
        }
    }

    /**
     * Does nothing when the store has no such entry. The stream is closed in the finally block
     * even when decompression or parsing throws, so a FormatException for a duplicate id still
     * releases it.
     */
    void loadIndex(String id) {
        ArchiveIndexRef idx = this.document.activeStore.getEntry("index/" + id + ".iwa");
        if (idx != null) {
            ByteStream in = this.document.activeStore.openStream(idx);
            try {
                parseIndex(new Decompressor().decompress(in));
            } finally {
                in.close();
            }
        }
    }
}
