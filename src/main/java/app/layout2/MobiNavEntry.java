package app.layout2;

import app.core.BitConverter;
import app.core.ByteWriter;
import app.core.TextEncoding;

/**
 * One entry of the NCX (table of contents) index of a KF8 book: where its target starts in the
 * book text and how long it runs, the offset of its title in the CNCX strings record, its depth,
 * its parent and first and last child entries (-1 for none), and the fragment and offset inside
 * the fragment its target lies at. The tags follow the NCX TAGX block TableHeaderWriter writes.
 */
final class MobiNavEntry extends FillHandler {
    private final String name;
    private final String title;
    private final TextEncoding encoding;
    private final int position;
    private final int depth;
    private final int fragmentIndex;
    private int length;
    private int titleOffset;
    private int parent = -1;
    private int firstChild = -1;
    private int lastChild = -1;

    MobiNavEntry(int index, String title, TextEncoding encoding, int position, int depth, int fragmentIndex) {
        // Entries are named by their index in three digits, as the other KF8 indexes name theirs.
        this.name = String.format("%03d", index);
        this.title = title == null ? "" : title;
        this.encoding = encoding;
        this.position = position;
        this.depth = depth;
        this.fragmentIndex = fragmentIndex;
    }

    @Override
    final String getTagName() {
        return this.name;
    }

    @Override
    final void writeTo(ByteWriter writer) {
        byte[] label = this.encoding.encode(this.name);
        writer.writeByte((byte) label.length);
        writer.writeBytes(label);
        // The control byte holds the mask bits of the tags present: 1 offset, 2 length,
        // 4 title, 8 depth, 16 parent, 32/64 first/last child, 128 fragment position.
        int mask = 1 | 2 | 4 | 8 | 128;
        if (this.parent >= 0) {
            mask |= 16;
        }
        if (this.firstChild >= 0) {
            mask |= 32 | 64;
        }
        writer.writeByte((byte) mask);
        writer.writeBytes(BitConverter.toBytes(this.position));
        writer.writeBytes(BitConverter.toBytes(this.length));
        writer.writeBytes(BitConverter.toBytes(this.titleOffset));
        writer.writeBytes(BitConverter.toBytes(this.depth));
        if (this.parent >= 0) {
            writer.writeBytes(BitConverter.toBytes(this.parent));
        }
        if (this.firstChild >= 0) {
            writer.writeBytes(BitConverter.toBytes(this.firstChild));
            writer.writeBytes(BitConverter.toBytes(this.lastChild));
        }
        // The target is the start of its fragment.
        writer.writeBytes(BitConverter.toBytes(this.fragmentIndex));
        writer.writeBytes(BitConverter.toBytes(0));
    }

    /** The encoded title, as the CNCX strings record holds it. */
    final byte[] getBytes() {
        return this.encoding.encode(this.title);
    }

    /** Where the title lies in the CNCX records: record number times 65536 plus offset. */
    final void setOffset(int offset) {
        this.titleOffset = offset;
    }

    final int getPosition() {
        return this.position;
    }

    final int getDepth() {
        return this.depth;
    }

    final void setLength(int length) {
        this.length = length;
    }

    final void setParent(int parent) {
        this.parent = parent;
    }

    /** Adds the entry at index as the last child; the first child added stays the first. */
    final void addChild(int index) {
        if (this.firstChild < 0) {
            this.firstChild = index;
        }
        this.lastChild = index;
    }
}
