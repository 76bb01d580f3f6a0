/*
 * Fills the byte payload of record 397 from a CellFlags. The payload holds six four-byte integers,
 * a 16-byte font block, a two-byte index and a four-byte flag word, then the name from offset 46.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class HeaderRecord6
extends BaseRecord {
    HeaderRecord6(CellFlags cellFlags) {
        // Sized as 50 fixed bytes plus two bytes per name character, e.g. a five-character name
        // gives 60 bytes.
        this.data = new byte[2 * cellFlags.name.length() + 50];
        this.sid = 397;
        System.arraycopy(ByteEncoder.toBytes(cellFlags.width), 0, this.data, 0, 4);
        // Offsets 4 and 12 hold sums rather than raw fields: fontSize plus width, and fillColor
        // plus height.
        System.arraycopy(ByteEncoder.toBytes(cellFlags.fontSize + cellFlags.width), 0, this.data, 4, 4);
        System.arraycopy(ByteEncoder.toBytes(cellFlags.height), 0, this.data, 8, 4);
        System.arraycopy(ByteEncoder.toBytes(cellFlags.fillColor + cellFlags.height), 0, this.data, 12, 4);
        System.arraycopy(ByteEncoder.toBytes(cellFlags.level), 0, this.data, 16, 4);
        System.arraycopy(ByteEncoder.toBytes(cellFlags.margin), 0, this.data, 20, 4);
        System.arraycopy(cellFlags.font.toByteArray(), 0, this.data, 24, 16);
        System.arraycopy(ByteEncoder.toBytes(cellFlags.index), 0, this.data, 40, 2);
        // Alignment 2 sets no bit, 1 sets 128 and any other value 256; border 0 sets none, 2 sets
        // 512 and any other value 1024.
        int n = (cellFlags.isWrapText() ? 1 : 0) | 0 | (cellFlags.isHidden() ? 2 : 0) | (cellFlags.isUnderline() ? 4 : 0) | (cellFlags.isStrikethrough() ? 8 : 0)
                | (cellFlags.isLocked() ? 16 : 0) | (cellFlags.isBold() ? 32 : 0) | (cellFlags.isItalic() ? 64 : 0)
                | (cellFlags.getAlignment() == 2 ? 0 : cellFlags.getAlignment() == 1 ? 128 : 256) | (cellFlags.getBorder() == 0 ? 0 : cellFlags.getBorder() == 2 ? 512 : 1024)
                | (cellFlags.isIndent() ? 2048 : 0) | (cellFlags.isShadow() ? 4096 : 0) | (cellFlags.isVertical() ? 8192 : 0) | (cellFlags.isMerged() ? 16384 : 0)
                | (cellFlags.isQuotePrefix() ? 32768 : 0) | (cellFlags.isShrinkToFit() ? 65536 : 0);
        System.arraycopy(ByteEncoder.toBytes(n), 0, this.data, 42, 4);
        ByteWriter.writeString(this.data, 46, cellFlags.name);
    }
}
