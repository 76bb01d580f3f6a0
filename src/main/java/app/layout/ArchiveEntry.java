package app.layout;

import java.util.ArrayList;

/**
 * One object of an IWA archive index (an ArchiveInfo: the object's id and its messages), waiting in
 * ChartDocument.pendingResources until the objects that refer to it are read: the index entry
 * (the .iwa file) it came from and its message segments, each a message type (ByteSegment.start),
 * a length and, once the index is read, its bytes.
 */
class ArchiveEntry {
    /** The object id (the key the document keeps the entry under). */
    int id;

    /** The index entry of the archive file the object was read from; null when unknown. */
    CharsetMapping entry;

    /** The object's message segments, in stream order. */
    final ArrayList segments = new ArrayList();

    /**
     * The first message segment of type code; with consume it is taken out of the entry. null when
     * the entry has none.
     */
    ByteSegment take(int code, boolean consume) {
        for (int i = 0; i < this.segments.size(); i++) {
            ByteSegment segment = (ByteSegment) this.segments.get(i);
            if (segment.start == code) {
                if (consume) {
                    this.segments.remove(i);
                }
                return segment;
            }
        }
        return null;
    }

    /** Whether every segment has been taken. */
    boolean isExhausted() {
        return this.segments.isEmpty();
    }
}
