/*
 * Builds one binary record of type 244 from a SourceInfo's cell style. The constructor takes the
 * style, then computeSize adds up the byte length of every section the style's flags select,
 * allocates data at that length and hands off to writeBody, which fills the sections in the same
 * order. The first six bytes are a header: a 4-byte mask and a 2-byte options word. writeBody ORs
 * bits into both fields as it goes and copies them in only after the last section. computeSize and
 * writeBody must agree on section order and sizes, or writes land at wrong offsets or past the end
 * of the array.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class CellRecordBuilder extends BiffRecord {
    private SourceInfo source = null;
    private CellStyle2 style = null;
    /**
     * Header mask: each section ORs in a bit for being present, plus a bit for each sub-field it
     * leaves unspecified; only the first four bytes of its encoding reach the record.
     */
    private long flags = 0;
    /**
     * Starts at 32774; gains bit 1 for a non-empty number format text and bit 4 when the style's
     * borders report present.
     */
    private int options = 32774;

    CellRecordBuilder(SourceInfo source) {
        this.source = source;
        setType(244);
        this.style = source.getStyle();
        // With no style, no length or data is produced here, so the record stays unsized.
        if (this.style != null) {
            computeSize();
        }
    }

    /**
     * Worked example: a style matching only masks 20 and 201326592, with no entries, gives 6 + 118
     * + 2 = 126 bytes.
     */
    private void computeSize() {
        int i = 6;
        if (this.style.hasFlag(16384)) {
            String text = this.style.getNumberFormat();
            if (text == null || text.length() <= 0) {
                // An empty or null format text still takes two bytes, a zero and the format index,
                // so the running total becomes 8.
                i = 8;
            } else {
                this.options |= 1;
                // Non-empty text is sized by ByteWriter.encodedLength plus four more bytes, and
                // options records that text is present.
                i += ByteWriter.encodedLength(text) + 4;
            }
            this.flags |= 33554432;
        }
        if (this.style.hasFlag(20)) {
            this.flags |= 67108864;
            i += 118;
        }
        if (this.style.hasFlag(4161664)) {
            this.flags |= 0x8000000L;
            i += 8;
        }
        if (this.style.hasFlag(16224)) {
            this.flags |= 0x10000000L;
            i += 8;
        }
        if (this.style.hasFlag(29360128)) {
            this.flags |= 536870912;
            i += 4;
        }
        if (this.style.hasFlag(201326592)) {
            this.flags |= 1073741824;
            i += 2;
        }
        FormulaCache entries = this.source.getEntries();
        if (entries != null) {
            // The serialized table gets 8 extra bytes for the zero and marker bytes and the entry
            // count written at the end of writeBody.
            i += SerializedTablePacket.computeSize(entries) + 8;
        }
        // The total is narrowed to a short, so a body longer than Short.MAX_VALUE would not
        // round-trip through getLength.
        setLength((short) i);
        this.data = new byte[getLength()];
        // writeBody must run after data is allocated, because it writes straight into it.
        writeBody(entries);
    }

    /**
     * Tracks the next free offset in i. Each block is entered under the same hasFlag test that
     * sized it in computeSize, so the offsets line up with the allocated length.
     */
    private void writeBody(FormulaCache entries) {
        int i;
        int start = 6;
        if (this.style.hasFlag(16384)) {
            String text = this.style.getNumberFormat();
            if (text == null || text.length() <= 0) {
                this.data[6] = 0;
                this.data[start + 1] = (byte) this.style.getNumberFormatIndex();
                i = start + 2;
            } else {
                // A one-element array lets writeStringAdvance hand back the end offset as well as
                // the count it returns. The text starts at byte 8, and bytes 6 and 7 then get that
                // count plus 2.
                int[] position = {8};
                int written = ByteWriter.writeStringAdvance(this.data, position, text);
                i = position[0];
                System.arraycopy(ByteEncoder.toBytes((short) (written + 2)), 0, this.data, 6, 2);
            }
        } else {
            i = start;
        }
        if (this.style.hasFlag(20)) {
            // Font block of 118 bytes: bytes 0 to 63 hold the name as a length byte followed by
            // its body. They are cleared first, so a short name leaves zeros behind it.
            for (int n = 0; n < 64; n++) {
                this.data[i + n] = 0;
            }
            if (this.style.hasFlag(2)) {
                ByteWriter.writeStringBody(this.data, i + 1, this.style.getFont().getName());
                byte[] bytes = this.data;
                bytes[i] = (byte) this.style.getFont().getName().length();
            }
            if (this.style.hasFlag(1)) {
                // The font size times 20 goes at offset 64 as four bytes, or -1 when flag 1 is
                // unset.
                System.arraycopy(ByteEncoder.toBytes(this.style.getFont().getSize() * 20), 0, this.data, i + 64, 4);
            } else {
                System.arraycopy(ByteEncoder.toBytes(-1), 0, this.data, i + 64, 4);
            }
            // Offset 68 collects the style bits that are on (2 italic, 0x80 strikeout); when the
            // matching flag is unset, the same bit goes to offset 88 instead.
            if (this.style.hasFlag(5)) {
                if (this.style.getFont().isItalic()) {
                    byte[] bytes = this.data;
                    int index = i + 68;
                    bytes[index] = (byte) (bytes[index] | 2);
                }
            } else {
                byte[] bytes = this.data;
                int index = i + 88;
                bytes[index] = (byte) (bytes[index] | 2);
            }
            // Weight is 700 or 400 at offset 72; when it is not given, a 4-byte 1 is written at
            // offset 100 instead.
            if (this.style.hasFlag(4)) {
                System.arraycopy(ByteEncoder.toBytes(this.style.getFont().isBold() ? 700 : 400), 0, this.data, i + 72, 2);
            } else {
                System.arraycopy(ByteEncoder.toBytes(1), 0, this.data, i + 100, 4);
            }
            if (this.style.hasFlag(7)) {
                if (this.style.getFont().isStrikeout()) {
                    byte[] bytes = this.data;
                    int index = i + 68;
                    bytes[index] = (byte) (bytes[index] | 0x80);
                }
            } else {
                byte[] bytes = this.data;
                int index = i + 88;
                bytes[index] = (byte) (bytes[index] | 0x80);
            }
            if (this.style.hasFlag(8)) {
                // Subscript writes 2, otherwise 1, at offset 74; an unset flag writes a 4-byte 1
                // at offset 92.
                System.arraycopy(ByteEncoder.toBytes(this.style.getFont().isSubscript() ? (short) 2 : 1), 0, this.data, i + 74, 2);
            } else {
                System.arraycopy(ByteEncoder.toBytes(1), 0, this.data, i + 92, 4);
            }
            if (this.style.hasFlag(6)) {
                int b = 0;
                // Underline values 1 and 2 pass through, 3 becomes 33, 4 becomes 34, and any other
                // value stays 0.
                switch (this.style.getFont().getUnderline()) {
                    case 1:
                        b = 1;
                        break;
                    case 2:
                        b = 2;
                        break;
                    case 3:
                        b = 33;
                        break;
                    case 4:
                        b = 34;
                        break;
                }
                this.data[i + 76] = (byte) b;
            } else {
                System.arraycopy(ByteEncoder.toBytes(1), 0, this.data, i + 96, 4);
            }
            // Offset 80 gets the palette index of the font colour, or -1 when flag 3 is unset;
            // offset 116 always gets a 2-byte 1.
            System.arraycopy(ByteEncoder.toBytes(this.style.hasFlag(3) ? this.style.getPaletteIndex(this.style.getFont().getColor(), 32767) : -1), 0, this.data, i + 80, 4);
            System.arraycopy(ByteEncoder.toBytes((short) 1), 0, this.data, i + 116, 2);
            i += 118;
        }
        // Alignment block of 8 bytes. Byte 0 packs horizontal alignment in the low bits, vertical
        // shifted by 4, and wrap as bit 8. Byte 1 is the rotation. Byte 2 holds the indent, shrink
        // bit 16 and reading order in bits 6 and 7. Each sub-field left unspecified sets its own
        // bit in flags instead.
        if (this.style.hasFlag(4161664)) {
            if (this.style.hasFlag(32768)) {
                byte[] bytes = this.data;
                bytes[i] = (byte) (bytes[i] | ((byte) (BorderStyle.encode(this.style.getHorizontalAlignment(), false) | 0)));
            } else {
                this.flags = 1 | this.flags;
            }
            if (this.style.hasFlag(65536)) {
                byte[] bytes = this.data;
                bytes[i] = (byte) (bytes[i] | ((byte) (BorderStyle.encode(this.style.getVerticalAlignment(), true) << 4)));
            } else {
                this.flags = 2 | this.flags;
            }
            if (this.style.hasFlag(524288)) {
                if (this.style.isWrapText()) {
                    byte[] bytes = this.data;
                    bytes[i] = (byte) (bytes[i] | 8);
                }
            } else {
                this.flags = 4 | this.flags;
            }
            if (this.style.hasFlag(262144)) {
                this.data[i + 1] = (byte) this.style.getRotation();
            } else {
                this.flags = 8 | this.flags;
            }
            // Bits 16 and 128 are set whenever this block is present, whatever its sub-flags.
            this.flags |= 16;
            if (this.style.hasFlag(131072)) {
                // An indent up to 15 fits in the low bits of byte 2, and byte 4 becomes 0xFF. A
                // larger one goes whole into byte 4, so indent 20 writes 20 at byte 4 and nothing
                // into byte 2.
                if (this.style.getIndent() <= 15) {
                    byte[] bytes = this.data;
                    int index = i + 2;
                    bytes[index] = (byte) (bytes[index] | ((byte) this.style.getIndent()));
                    this.data[i + 4] = -1;
                } else {
                    this.data[i + 4] = (byte) this.style.getIndent();
                }
            } else {
                this.flags |= 32;
            }
            if (this.style.hasFlag(1048576)) {
                if (this.style.isShrinkToFit()) {
                    byte[] bytes = this.data;
                    int index = i + 2;
                    bytes[index] = (byte) (bytes[index] | 16);
                }
            } else {
                this.flags |= 64;
            }
            this.flags |= 128;
            if (this.style.hasFlag(2097152)) {
                int directionBits = 0;
                // Reading orders 1 and 2 map to themselves; any other value gives 0.
                switch (this.style.getReadingOrder()) {
                    case 1:
                        directionBits = 1;
                        break;
                    case 2:
                        directionBits = 2;
                        break;
                }
                byte[] bytes = this.data;
                int index = i + 2;
                bytes[index] = (byte) (bytes[index] | ((byte) ((directionBits & 0xff) << 6)));
            } else {
                this.flags |= 0x80000000L;
            }
            i += 8;
        }
        // Border block of 8 bytes. The first word holds 4-bit line styles for borders 1, 2, 4 and
        // 8 at shifts 0, 4, 8 and 12. The second word holds 7-bit palette indexes for borders 1
        // and 2, plus 0x4000 and 0x8000 for borders 16 and 32. The last four bytes take the
        // colours of borders 4 and 8 at shifts 0 and 7, and the colour and style of border 16 or
        // 32 at shifts 14 and 21, which both share.
        if (this.style.hasFlag(16224)) {
            if (this.style.getBorders().present) {
                this.options |= 4;
            }
            long diagonals = 0;
            int lineColors = 0;
            int lineStyles = 0;
            if (this.style.hasFlag(256)) {
                lineStyles = 0 | this.style.getBorders().get(1).getLineStyle();
                lineColors = 0 | this.style.getPaletteIndex(this.style.getBorders().get(1).color, 64);
            } else {
                this.flags |= 1024;
            }
            if (this.style.hasFlag(512)) {
                lineStyles |= this.style.getBorders().get(2).getLineStyle() << 4;
                lineColors |= this.style.getPaletteIndex(this.style.getBorders().get(2).color, 64) << 7;
            } else {
                this.flags |= 2048;
            }
            if (this.style.hasFlag(1024)) {
                lineStyles |= this.style.getBorders().get(4).getLineStyle() << 8;
                diagonals = 0 | ((long) this.style.getPaletteIndex(this.style.getBorders().get(4).color, 64));
            } else {
                this.flags |= 0x1000L;
            }
            if (this.style.hasFlag(2048)) {
                lineStyles |= this.style.getBorders().get(8).getLineStyle() << 12;
                diagonals |= (long) (this.style.getPaletteIndex(this.style.getBorders().get(8).color, 64) << 7);
            } else {
                this.flags |= 0x2000L;
            }
            if (this.style.hasFlag(4096)) {
                lineColors |= 0x4000;
                diagonals |= (long) (this.style.getBorders().get(16).getLineStyle() << 21);
                diagonals |= (long) (this.style.getPaletteIndex(this.style.getBorders().get(16).color, 64) << 14);
            } else {
                this.flags |= 16384;
            }
            if (this.style.hasFlag(8192)) {
                lineColors |= 0x8000;
                diagonals |= (long) (this.style.getBorders().get(32).getLineStyle() << 21);
                diagonals |= (long) (this.style.getPaletteIndex(this.style.getBorders().get(32).color, 64) << 14);
            } else {
                this.flags |= 32768;
            }
            System.arraycopy(ByteEncoder.toBytes(lineStyles), 0, this.data, i, 2);
            System.arraycopy(ByteEncoder.toBytes(lineColors), 0, this.data, i + 2, 2);
            System.arraycopy(ByteEncoder.toBytes(diagonals), 0, this.data, i + 4, 4);
            i += 8;
        }
        // Fill block of 4 bytes: a word with the pattern shifted by 10, then a word with the fill
        // colour index in the low 7 bits and the background index above them.
        if (this.style.hasFlag(29360128)) {
            int formatBits;
            if (this.style.hasFlag(4194304)) {
                formatBits = this.style.getFillPattern() << 10;
            } else {
                this.flags |= 65536;
                formatBits = 0;
            }
            System.arraycopy(ByteEncoder.toBytes((short) formatBits), 0, this.data, i, 2);
            int colorBits = 0;
            if (this.style.hasFlag(8388608)) {
                colorBits = 0 | this.style.getPaletteIndex(this.style.fillColor, 64);
            } else {
                this.flags |= 131072;
            }
            if (this.style.hasFlag(16777216)) {
                colorBits |= this.style.getPaletteIndex(this.style.backgroundColor, 65) << 7;
            } else {
                this.flags |= 262144;
            }
            System.arraycopy(ByteEncoder.toBytes((short) colorBits), 0, this.data, i + 2, 2);
            i += 4;
        }
        // Protection block of 2 bytes: hidden is bit 1 and locked is bit 2 of the first byte.
        if (this.style.hasFlag(201326592)) {
            if (this.style.hasFlag(67108864)) {
                if (this.style.isHidden()) {
                    byte[] bytes = this.data;
                    bytes[i] = (byte) (bytes[i] | 1);
                }
            } else {
                this.flags |= 256;
            }
            if (this.style.hasFlag(134217728)) {
                if (this.style.isLocked()) {
                    byte[] bytes = this.data;
                    bytes[i] = (byte) (bytes[i] | 2);
                }
            } else {
                this.flags |= 512;
            }
            i += 2;
        }
        // The header is written last because every block above may OR bits into flags and options.
        System.arraycopy(ByteEncoder.toBytes(this.flags), 0, this.data, 0, 4);
        System.arraycopy(ByteEncoder.toBytes(this.options), 0, this.data, 4, 2);
        if (entries != null) {
            // two 0xFF marker bytes, then the entry count and the entries themselves
            int markerPos = i + 2;
            this.data[markerPos] = -1;
            this.data[markerPos + 1] = -1;
            // Traced from i: bytes i and i+1 stay zero, markers sit at i+2 and i+3, i+4 and i+5
            // stay zero, the count fills i+6 and i+7, and entries start at i+8, matching the 8
            // bytes computeSize reserved.
            int countPos = markerPos + 2 + 2;
            System.arraycopy(ByteEncoder.toBytes(entries.getCount()), 0, this.data, countPos, 2);
            SerializedTablePacket.writeEntries(entries, this.data, countPos + 2);
        }
    }
}
