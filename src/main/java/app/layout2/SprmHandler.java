/*
 * Applies table operations read from a DataReader to the row nodes of a NodeList4 set through
 * setTable. accepts is the entry point: it handles only calls whose sprm argument is 5, stores the
 * reader and switches on inst. Each handler reads its operand and writes property ids onto nodes,
 * usually over a start-to-end range clamped to the node count. readRows and readRowFormats append
 * new rows to the same list using the reader stored by the last such accepts call, so setTable and
 * that call must come first. The version chooses the row decoder, the width fallbacks and whether
 * old shading codes apply.
 */
package app.layout2;

import app.core.DataReader;

final class SprmHandler implements LayoutFilter {

    /**
     * Format version; compared against 0x101, 193 and 217 to pick decoding paths.
     */
    private int version;
    private NodeList4 table;
    /**
     * Set on each accepts call with sprm 5, before the null-table check, and reused by readRows
     * and readRowFormats.
     */
    private DataReader reader;

    SprmHandler(int version) {
        super();
        this.version = version;
    }

    private boolean isNewFormat() {
        // From 0x101 on, the shading codes 0xD609, 0xD60C, 0xD612 and 0xD616 are left unapplied in
        // accepts.
        return (version >= 0x101);
    }

    private void applyCellBorders() {
        // Reads start, end and a side mask, then a unit byte and an int16 width; all six bytes are
        // consumed even when the width is not absolute and nothing is set.
        int start = reader.readByte() & 0xFF;
        int end = reader.readByte() & 0xFF;
        int flags = reader.readByte() & 0xFF;
        PreferredWidth size = readShading(reader);
        if (!size.isAbsolute()) {
            return;
        }

        start = Math.min(start, table.getCount());
        end = Math.min(end, table.getCount());
        // Example: start 1, end 3 and flags 0x05 on four nodes set 0xBFE and 0xC08 to the width on
        // nodes 1 and 2.
        int width = size.getStoredValue();
        while (start < end) {
            PropertySet4 props = table.getNode(start);

            if ((flags & 0x02) != 0) {
                props.setValue2(0xC12, width);
            }

            if ((flags & 0x01) != 0) {
                props.setValue2(0xBFE, width);
            }

            if ((flags & 0x04) != 0) {
                props.setValue2(0xC08, width);
            }

            if ((flags & 0x08) != 0) {
                props.setValue2(0xC1C, width);
            }

            ++start;
        }
    }

    private void applyTextDirection() {
        int start = reader.readByte() & 0xFF;
        int code = reader.readByte() & 0xFF;
        // Code 1 stores 2, code 3 stores 1 and any other code stores 0, on the single node at
        // start.
        boolean rotate = (code == 1);
        boolean stack = (code == 3);
        int value = 0;
        if (stack) {
            value = 1;
        } else if (rotate) {
            value = 2;
        }

        // Both bytes are already read, so an out-of-range start still advances the reader.
        if ((table == null) || (start >= table.getCount())) {
            return;
        }

        PropertySet4 props = table.getNode(start);
        props.setValue2(0xBD6, value);
    }

    private void applyVerticalMerge() {
        int start = reader.readByte() & 0xFF;
        int end = reader.readByte() & 0xFF;
        // Only end is clamped; an out-of-range start returns, and an end at or below start marks
        // only the start node, with 1.
        end = Math.min(end, table.getCount());
        if (start >= table.getCount()) {
            return;
        }

        PropertySet4 props = table.getNode(start);
        props.setValue2(0xBE0, 1);

        // Example: start 2 and end 5 mark node 2 with 1 and nodes 3 and 4 with 2.
        ++start;
        while (start < end) {
            props = table.getNode(start);
            props.setValue2(0xBE0, 2);
            ++start;
        }
    }

    private void applyBorderSprm(int sprm) {
        int start = reader.readByte() & 0xFF;
        int end = reader.readByte() & 0xFF;
        int flags = reader.readByte() & 0xFF;

        LineFormat style = null;
        // The three codes decode the border with different codec methods; accepts calls this only
        // with these codes, so no path from accepts reaches the default throw.
        switch (sprm) {
            case 0xC1:
                style = StyleCodec.readStyleFlags(reader, null);
                break;

            case 0xD620:
                style = StyleCodec.readCellStyle(reader, null);
                break;

            case 0xD62F:
                style = StyleCodec.readCellStyleAlt(reader, null);
                break;

            default:
                throw new IllegalStateException("Unexpected sprm value.");
        }

        start = Math.min(start, table.getCount());
        end = Math.min(end, table.getCount());
        while (start < end) {
            PropertySet4 props = table.getNode(start);
            if ((flags & 0x02) != 0) {
                // Each side of each node gets its own copy, so applyCellColor's in-place theme
                // change on one border leaves the others alone.
                props.setValue2(0xC30, style.copyInstance());
            }

            if ((flags & 0x01) != 0) {
                props.setValue2(0xC26, style.copyInstance());
            }

            if ((flags & 0x04) != 0) {
                props.setValue2(0xC3A, style.copyInstance());
            }

            if ((flags & 0x08) != 0) {
                props.setValue2(0xC44, style.copyInstance());
            }

            if ((flags & 0x10) != 0) {
                props.setValue2(0xC4E, style.copyInstance());
            }

            if ((flags & 0x20) != 0) {
                props.setValue2(0xC58, style.copyInstance());
            }

            ++start;
        }
    }

    private void applyBorderSpacing(int size) {
        // Each entry is four style bytes for one node, applied in the order 0xC26, 0xC30, 0xC3A,
        // 0xC44.
        int count = size / 4;
        int c = 0;
        int val;
        while (c < count) {
            // Entries past the node count still consume their four bytes, keeping the reader
            // aligned; example: size 12 on two nodes reads three entries and discards the third.
            if (c >= table.getCount()) {
                reader.readByte();
                reader.readByte();
                reader.readByte();
                reader.readByte();
                ++c;
                continue;
            }

            ShapeProps page = table.getNode(c);
            val = reader.readByte() & 0xFF;
            setBorderValue(page, 0xC26, val);
            val = reader.readByte() & 0xFF;
            setBorderValue(page, 0xC30, val);
            val = reader.readByte() & 0xFF;
            setBorderValue(page, 0xC3A, val);
            val = reader.readByte() & 0xFF;
            setBorderValue(page, 0xC44, val);
            ++c;
        }
    }

    private static PreferredWidth readShading(DataReader reader) {
        // The operand is a unit byte then a signed int16, three bytes in all.
        int sizeUnit = reader.readByte() & 0xFF;
        short size = reader.readInt16();
        return PreferredWidth.create(sizeUnit, size);
    }

    private void applyRange(int range, int id, Object x) {
        // low byte is the first node, high byte the end of the range
        int start = range & 0xFF;
        start = Math.min(start, table.getCount());
        // The high part comes from an arithmetic shift, so a range read as a negative int16 gives
        // a negative end and changes no node; example: 0x0502 covers nodes 2, 3 and 4.
        int end = range >> 8;
        end = Math.min(end, table.getCount());
        while (start < end) {
            PropertySet4 props = table.getNode(start);
            props.setValue2(id, x);
            ++start;
        }
    }

    private void applyCellProps(ShapeProps properties) {
        // Bit fields of this word: bits 0-1 give 0xBE0, bits 2-4 give 0xBEA, bits 5-6 give 0xBD6
        // and bits 7-8 give 0xBF4. Bits 9-11 give the width unit, bit 12 sets 0xC76 and bit 13
        // clears 0xC6C.
        short flags = reader.readInt16();

        int align = 0;
        // Bit 0 takes precedence, so with both bits set 1 is still stored.
        boolean vert = (flags & 0x02) != 0;
        boolean hori = (flags & 0x01) != 0;
        if (hori) {
            align = 0x01;
        } else if (vert) {
            align = 0x02;
        }

        if (align != 0) {
            properties.setProperty(0xBE0, align);
        }

        align = (flags & 0x1C) >> 2;
        if (align != 0) {
            properties.setProperty(0xBEA, align);
        }

        align = 0;
        if ((flags & 0x40) != 0) {
            align = 0x01;
        } else if ((flags & 0x20) != 0) {
            align = 0x02;
        }

        if (align != 0) {
            properties.setProperty(0xBD6, align);
        }

        align = (flags & 0x180) >> 7;
        if (align != 0) {
            properties.setProperty(0xBF4, align);
        }

        int abar = (flags & 0xE00) >> 9;
        // The width word is read whatever the unit, so the four border records that follow,
        // decoded with readCellStyleAlt, start at the right offset; example: flags 0x0204 store
        // 0xBEA as 1 and a width in unit 1.
        short val = reader.readInt16();
        if (abar != 0) {
            properties.setProperty(0xBCC, PreferredWidth.create(abar, val));
        }

        if ((flags & 0x1000) != 0) {
            properties.setProperty(0xC76, true);
        }

        if ((flags & 0x2000) != 0) {
            properties.setProperty(0xC6C, false);
        }

        // borders
        applyBorderDefault(properties, 0xC26);
        applyBorderDefault(properties, 0xC30);
        applyBorderDefault(properties, 0xC3A);
        applyBorderDefault(properties, 0xC44);
    }

    private void applyRowBorders(ShapeProps properties) {
        // Shorter than applyCellProps: only the 0xBE0 bits are used, and no width word precedes
        // the four borders, which are decoded with readStyleFlags.
        short flags = reader.readInt16();

        boolean vert = (flags & 0x02) != 0;
        boolean hori = (flags & 0x01) != 0;
        int align = 0;
        if (hori) {
            align = 0x01;
        } else if (vert) {
            align = 0x02;
        }

        if (align != 0) {
            properties.setProperty(0xBE0, align);
        }

        // border styles
        applyBorderIfSet(properties, 0xC26);
        applyBorderIfSet(properties, 0xC30);
        applyBorderIfSet(properties, 0xC3A);
        applyBorderIfSet(properties, 0xC44);
    }

    private void applyBorderIfSet(ShapeProps properties, int id) {
        // The record is consumed even when it is not stored, so the borders after it stay aligned.
        LineFormat style = StyleCodec.readStyleFlags(reader, null);
        // check if style is set (non-zero)
        if ((style.getStyle() != 0) || style.isSelected()) {
            properties.setProperty(id, style);
        }
    }

    private void applyCellColor(int sprm, int size) {
        int id = 0;
        // Only the four codes below reach here from accepts; each selects the border property
        // whose color the operand updates.
        switch (sprm) {
            case 0xD61A:
                id = 0xC26;
                break;
            case 0xD61B:
                id = 0xC30;
                break;
            case 0xD61C:
                id = 0xC3A;
                break;
            case 0xD61D:
                id = 0xC44;
                break;
        }

        // get argb sequence - and combine with existing border style
        int count = size / 4;
        int c = 0;
        while (c < count) {
            // Every four-byte value is read, even for nodes past the end of the list.
            int argb = reader.readInt32();

            // The index check guards getNode(c). Entries beyond the node count take the else
            // branch.
            if ((c < table.getCount()) && table.getNode(c).hasProperty(id)) {
                // add color change only
                LineFormat s2 = (LineFormat) table.getNode(c).getOrDefault(id);
                // The color is set on the stored LineFormat in place; it stays per side because
                // applyBorderSprm stores copies.
                s2.setTheme(PaletteColors.fromArgb(argb));
            } else {
                // With no existing border, only a value of -1 creates a default border on the
                // node; any other value is dropped.
                if ((argb == -1) && (c < table.getCount())) {
                    LineFormat s2 = LineFormat.createDefault();
                    table.getNode(c).setProperty(id, s2);
                }
            }

            ++c;
        }
    }

    private void applyCellShadingSprm(int sprm, int size) {
        // This code holds size / 2 compact entries starting at node 0; entries past the node count
        // are still decoded with a null target so their bytes are consumed.
        if (sprm == 0xD609) {
            int count = size / 2;
            int c = 0;
            while (c < count) {
                CellProperties p = (c < table.getCount()) ? table.getNode(c) : null;
                applyCellTextStyle(reader, p, sprm);
                ++c;
            }

            return;
        }

        // A size that is a multiple of ten is taken as is, a remainder of 4 adds 256 first, and
        // any other remainder throws. Example: size 40 gives 4 records, while size 14 becomes 270
        // and so gives 27 records.
        int rem = size % 10;
        switch (rem) {
            case 0:
                // nothing
                break;
            case 4:
                size += 256;
                break;

            default:
                throw new IllegalStateException("Cell shading in unknown format is encountered.");
        }

        // depending on sprm - find the record start index
        int start = LanguageCodes.mapSprmCode(sprm) * 22;
        int end = (size / 10) + start;
        while (start < end) {
            CellProperties p = ((start >= 0) && (start < table.getCount())) ? table.getNode(start) : null;
            applyCellTextStyle(reader, p, sprm);
            ++start;
        }
    }

    private static void applyCellTextStyle(DataReader reader, CellProperties p, int sprm) {
        // get existing shading
        BorderDescriptor shad = (p == null) ? null : (BorderDescriptor) p.getProperty(0xC62);
        // The current shading is handed to the decoder, which reads the operand even when p is
        // null; the result is stored only when both it and p are present.
        shad = (sprm == 0xD609)
            ? TableCellCodec.readCompactCellInfo(reader, shad)
            : TableCellCodec.readCellInfo(reader, shad);
        if ((shad != null) && (p != null)) {
            p.setProperty(0xC62, shad);
        }
    }

    /**
     * Same as applyBorderIfSet but decoded with readCellStyleAlt: a TC80 cell holds its four
     * borders as 4-byte BRC80 records (tcgrf, wWidth and 4 x 4 bytes: 20 bytes a cell).
     */
    private void applyBorderDefault(ShapeProps properties, int id) {
        LineFormat style2 = StyleCodec.readCellStyleAlt(reader, null);
        // check if style is set (non-zero)
        if ((style2.getStyle() != 0) || style2.isSelected()) {
            properties.setProperty(id, style2);
        }
    }

    private static void setBorderValue(ShapeProps properties, int id, int val) {
        LineFormat style2 = (LineFormat) properties.getProperty(id);
        // Only adjusts a border already present; it never creates one.
        if (style2 == null) {
            // if style does not exist then stop
            return;
        }

        // A value of 0xFF leaves the existing style unchanged.
        if (val == 0xFF) {
            // if border value is unset then stop
            return;
        }

        style2.setStyle(val);
    }

    @Override
    public final boolean accepts(int inst, int sprm, int ofDocument, DataReader reader) {
        int sprmm = inst;
        // Any call whose sprm argument is not 5 is reported as handled, without reading and
        // without replacing the stored reader.
        if (sprm != 5) {
            // noop
            return true;
        }

        this.reader = reader;
        // With no table, false is returned after the reader is stored, and no operand is read.
        if (table == null) {
            return false;
        }

        switch (sprmm) {
            case 0xBF: {
                // One compact shading applies to every node, each node getting its own copy.
                BorderDescriptor shad = TableCellCodec.readCompactCellInfo(reader, null);
                if (shad != null) {
                    int c = 0;
                    while (c < table.getCount()) {
                        table.getNode(c).setProperty(0xC62, shad.copy());
                        ++c;
                    }
                }

                // Skips ofDocument - 2 further bytes; an ofDocument of 2 needs no move.
                if (ofDocument != 2) {
                    reader.getBaseStream().setPosition((reader.getBaseStream().getPosition() + (ofDocument - 2)));
                }
                return true;
            }

            case 0xC1:
            case 0xD620:
            case 0xD62F:
                applyBorderSprm(sprmm);
                return true;

            case 0x5624:
                applyVerticalMerge();
                return true;

            case 0x7623: {
                // Reads a range word and a width; versions up to 193 also get 0xBCC as a preferred
                // width built from the twips value.
                short range = reader.readInt16();
                short width = reader.readInt16();
                applyRange(range, 0xBC2, (int) width);
                if (version <= 193) {
                    applyRange(range, 0xBCC, PreferredWidth.fromTwips(width));
                }
                return true;
            }

            case 0x7629:
                // Java evaluates arguments left to right, so the range word is read before the
                // value, here and in the other applyRange calls below.
                applyRange((reader.readUShort() & 0xFFFF), 0xBEA, (reader.readUShort() & 0xFFFF));
                return true;

            case 0xD609:
            case 0xD60C:
            case 0xD612:
            case 0xD616:
                // cell shading - vary with version
                if (!isNewFormat()) {
                    // For version 0x101 and later this method does not read the operand, leaving
                    // the reader where it was.
                    applyCellShadingSprm(sprmm, ofDocument);
                }
                return true;

            case 0xD61A:
            case 0xD61B:
            case 0xD61C:
            case 0xD61D:
                applyCellColor(sprmm, ofDocument);
                return true;

            case 0xD62B:
                applyTextDirection();
                return true;

            case 0xD62C:
                applyRange((reader.readUShort() & 0xFFFF), 0xBF4, (reader.readByte() & 0xFF));
                return true;

            case 0xD632:
                applyCellBorders();
                return true;

            case 0xD635:
                // Unlike the other ranges, this one is read as a signed int16.
                applyRange(reader.readInt16(), 0xBCC, readShading(reader));
                return true;

            case 0xD639:
                // The stored flag is the inverse of the byte read.
                applyRange((reader.readUShort() & 0xFFFF), 0xC6C, (!reader.readBoolean()));
                return true;

            case 0xD642:
                applyRange((reader.readUShort() & 0xFFFF), 0xC94, reader.readBoolean());
                return true;

            case 0xD662:
                applyBorderSpacing(ofDocument);
                return true;

            case 0xD670:
            case 0xD671:
            case 0xD672:
                // These three codes are applied whatever the version, unlike 0xD609 to 0xD616.
                applyCellShadingSprm(sprmm, ofDocument);
                return true;

            case 0xF636:
                applyRange((reader.readUShort() & 0xFFFF), 0xC76, reader.readBoolean());
                return true;

            default:
                // Unknown codes return false, and this method leaves the reader untouched.
                return false;
        }
    }

    final NodeList4 getTable() {
        return table;
    }

    final void readRows() {
        // Skips one byte, then reads the row count and one int16 that every new row gets as its
        // styleH.
        reader.readByte();
        int count = reader.readByte() & 0xFF;
        short gapLeft = reader.readInt16();

        ShapeProps row;
        int c = 0;
        while (c < count) {
            row = new ShapeProps();
            row.setStyleH(gapLeft);
            table.add(row);
            ++c;
        }
    }

    final int readRowFormats(int bound) {
        // current position - used to set upper limit
        int currentPosition = (int) reader.getBaseStream().getPosition();
        // Positions are measured from here, so bound limits how many bytes the count, the
        // boundaries and the row records may take together.
        int count = (reader.readByte() & 0xFF);
        // count + 1 boundaries enclose count rows; bins[c + 1] - bins[c] gives each row's width.
        int[] bins = new int[count + 1];
        ShapeProps row;
        int c = 0;
        while (c <= count) {
            bins[c] = reader.readInt16();
            ++c;
        }

        // left
        int left = bins[0];
        c = 0;
        while (c < count) {
            row = new ShapeProps();

            int sizeLeft = (int) reader.getBaseStream().getPosition() - currentPosition;
            // Row records are read only while fewer than bound bytes have been used, and a skipped
            // row does not advance the reader, so later rows are skipped too. The header alone
            // takes 1 + 2 * (count + 1) bytes, so count 2 with bound 7 reads no row records.
            if (sizeLeft < bound) {
                // row info
                if (FileInformationBlock.isWord95(version)) {
                    applyRowBorders(row);
                } else {
                    applyCellProps(row);
                }
            }

            // positions
            int width = bins[c + 1] - bins[c];
            row.setStyleH(width);
            // Up to version 193 the fill width always comes from the boundaries; from 194 to 217
            // it does only when applyCellProps set no 0xBCC; above 217 it is not set here.
            if (version <= 193) {
                row.setFillValue(PreferredWidth.fromTwips(width));
            } else {
                if (version <= 217) {
                    if (!row.containsKey(0xBCC)) {
                        row.setFillValue(PreferredWidth.fromTwips(width));
                    }
                }
            }

            // add row
            table.add(row);
            ++c;
        }

        // Example: boundaries 0, 1440 and 2880 give two rows 1440 wide and return 0.
        return left;
    }

    /**
     * Must be set before accepts or the row readers touch any nodes.
     */
    final void setTable(NodeList4 table) {
        this.table = table;
    }
}
