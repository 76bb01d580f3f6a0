/*
 * Writes binary table property records for one row into a PrimitiveWriter; most records are a
 * 16-bit code, a length byte, cell range bytes and a value. setWriter and setTable must be called
 * before the write methods, and table is a NodeList4 of per-cell property sets read by index. As a
 * BoxCallback, apply writes the record for one code handed back with its cell arguments, and
 * measure maps a side or type flag to a code. writeCellShadingFor swaps another table in for one
 * call and then puts the previous one back.
 */
package app.layout2;

import app.core.StringUtils2;

final class TableWriter2 implements BoxCallback {
    /**
     * Destination of every write; it stays null until setWriter is called, and any write before
     * that fails.
     */
    private PrimitiveWriter writer;
    /**
     * Per-cell property sets, indexed by cell position. writeCellBorderSet and writeCellSprms
     * return early on null, while the merge, boundary, span, shading and non-auto width writers
     * read it without a check.
     */
    private NodeList4 table;

    /**
     * Writes 0xD635 (-10699 as a 16-bit value), length 5, three single bytes and a 16-bit width, 8
     * bytes in all. writeCellSpans passes i, i+1, 3 and styleH; apply passes p1, p2 and the fill
     * type and value of cell p1.
     */
    private void writeCellSprm(int arg, int x, int y, int width) {
        writer.writeShort((short)-10699);
        writer.writeByte((byte)0x05); // length
        writer.writeByte((byte)arg);
        writer.writeByte((byte)x);
        writer.writeByte((byte)y);
        writer.writeShort((short)width);
    }

    /**
     * Maps a single-bit side flag from 0x1 to 0x20 to a code, each step 10 apart, so 0x4 gives
     * 0xC3A. Any other value, including combined bits, throws.
     */
    private static int borderSideCode(int side) {
        int sprmValue;
        switch (side) {
            case 0x1:
                sprmValue = 0xC26;
                break;
            case 0x2:
                sprmValue = 0xC30;
                break;
            case 0x4:
                sprmValue = 0xC3A;
                break;
            case 0x8:
                sprmValue = 0xC44;
                break;
            case 0x10:
                sprmValue = 0xC4E;
                break;
            case 0x20:
                sprmValue = 0xC58;
                break;
            default:
                throw new IllegalStateException();
        }
        return sprmValue;
    }

    /**
     * Maps a single-bit flag to a code; 0x10 and 0x20 both give 0, and anything else throws.
     */
    private static int borderTypeCode(int code) {
        int result;
        switch (code) {
            case 0x4:
                result = 0xC08;
                break;
            case 0x8:
                result = 0xC1C;
                break;
            case 0x10:
            case 0x20:
                result = 0;
                break;
            case 0x1:
                result = 0xBFE;
                break;
            case 0x2:
                result = 0xC12;
                break;
            default:
                throw new IllegalStateException();
        }
        return result;
    }

    /**
     * True when any cell in the 22-cell block picked by mapSprmCode has key 3170. With block 1 and
     * 30 cells it scans indices 22 to 29; a block that starts at or past the end gives false.
     */
    private boolean hasShading(int sprm) {
        int cc = LanguageCodes.mapSprmCode(sprm);
        int max = Math.min(table.getCount(), ((1 + cc) * 22));
        for (int i = cc * 22; i < max; i++) {
            if (table.getNode(i).hasKey(3170)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One cell's entry for writeRowBoundaries: a 16-bit flag word, the 16-bit fill value, then
     * borders for keys 3110, 3120, 3130 and 3140 in that order.
     */
    private void writeRowProps(ShapeProps props) {
        // Bits 0 and 1 record a styleA of 1 or 2, styleC starts at bit 2, 0x20 marks any nonzero
        // styleG and 0x40 a styleG of 1, styleF starts at bit 7 and fill type at bit 9. styleA 2,
        // styleG 1 and fill type 1 give 0x2|0x20|0x40|0x200 = 0x262.
        int flags = (props.getStyleA() == 1 ? 0x1 : 0)
                | (props.getStyleA() == 2 ? 0x2 : 0)
                | (props.getStyleC() << 2)
                | (props.getStyleG() != 0 ? 0x20 : 0)
                | (props.getStyleG() == 1 ? 0x40 : 0)
                | (props.getStyleF() << 7)
                | (props.getFill().getType() << 9)
                | (props.isLocked() ? 0x1000 : 0)
                | (props.isVisible() ? 0 : 0x2000);
        writer.writeShort((short)flags);
        writer.writeShort((short)props.getFill().getValue());
        writeBorder(props, 3110);
        writeBorder(props, 3120);
        writeBorder(props, 3130);
        writeBorder(props, 3140);
    }

    /**
     * Writes four zero bytes when the border is absent or inherited, and all ones when it has
     * style 0 and is selected. Any other border goes through StyleCodec.writeStyleLegacy.
     */
    private void writeBorder(ShapeProps props, int key) {
        LineFormat fmt = (LineFormat)props.get(key);
        if ((fmt == null) || fmt.hasParent()) {
            writer.writeInt(0);
            return;
        }
        if ((fmt.getStyle() == 0) && fmt.isSelected()) {
            writer.writeInt(0xFFFFFFFF);
            return;
        }
        StyleCodec.writeStyleLegacy(fmt, writer, false);
    }

    /**
     * A null value writes nothing. Otherwise the record is the code, length 6, three argument
     * bytes, type byte 3 and the value's low 16 bits; the value must be an Integer or the cast
     * throws.
     */
    private void writeIntProp(int sprm, int arg0, int arg1, int arg2, Object valueObject) {
        if (valueObject == null)
            return;
        writer.writeShort((short)sprm);
        writer.writeByte((byte)6); // len
        writer.writeByte((byte)arg0);
        writer.writeByte((byte)arg1);
        writer.writeByte((byte)arg2);
        writer.writeByte((byte)0x3); //type
        writer.writeShort(((Integer)valueObject).shortValue());
    }

    /**
     * -10709 is 0xD62B as a 16-bit value. The record is that code, length 2, the cell index and
     * the merge type.
     */
    private void writeVMerge(int begin, int typeCode) {
        writer.writeShort((short)-10709);//0xD62B
        writer.writeByte((byte)0x02); //length
        writer.writeByte((byte)begin);
        writer.writeByte((byte)typeCode);
    }

    /**
     * Writes 0x5624 followed directly by the run's first cell and end cell, with no length byte.
     */
    private void writeHMerge(int begin, int end) {
        writer.writeShort((short)0x5624);
        writer.writeByte((byte)begin);
        writer.writeByte((byte)end);
    }

    /**
     * Writes one 32-bit packed colour per cell, taken from each border's theme, so the length byte
     * is the cell count times 4. Absent or inherited borders use defaultProperty's theme.
     */
    private void writeCellBorderSet(int sprm, int propKey) {
        if (table == null) return;

        writer.writeShort((short)sprm);
        writer.writeByte((byte)(table.getCount() * 4));
        for (int i = 0; i < table.getCount(); i++) {
            LineFormat fmt = (LineFormat)table.getNode(i).get(propKey);
            fmt = (fmt == null || fmt.hasParent()) ? defaultProperty : fmt;
            writer.writeInt(PaletteColors.toPacked(fmt.getTheme()));
        }
    }

    /**
     * The length counts the begin, end and size bytes plus StyleCodec.pointerSize. Its flag is
     * true only for 0xD62F, the same flag writeStyle gets. A null format writes nothing, not even
     * the code.
     */
    private void writeCellBorderValue(int begin, int end, LineFormat fmt, int size, int sprm) {
        if (fmt == null) return;

        writer.writeShort((short)sprm);
        int len = (StyleCodec.pointerSize(sprm == 0xD62F) + 3);
        writer.writeByte((byte)len);
        writer.writeByte((byte)begin);
        writer.writeByte((byte)end);
        writer.writeByte((byte)size);

        StyleCodec.writeStyle(fmt, writer, (sprm == 0xD62F));
    }

    @Override
    public final void apply(int sprm, int p1, int p2, int p3, Object p4) {
        // Each case treats p1 and p2 as the cell range bytes. The code written back equals the
        // code matched: 30243 is 0x7623, 30249 is 0x7629, -10708 is 0xD62C, -10695 is 0xD639,
        // -10686 is 0xD642 and -2506 is 0xF636 as 16-bit values. A zero code or value writes
        // nothing in the 0x7629 and 0xD62C cases, and an unlisted code throws.
        switch (sprm) {
            case 0x7623:
                {
                    // 0x7623 has no length byte: the code, two range bytes and a 16-bit width.
                    int width = ((Integer)p4).intValue();
                    writer.writeShort((short)30243);
                    writer.writeByte((byte)p1);
                    writer.writeByte((byte)p2);
                    writer.writeShort((short)width);
                    break;
                }
            case 0x7629:
                {
                    int code = ((Integer)p4).intValue();
                    if (code != 0) {
                        writer.writeShort((short)30249);
                        writer.writeByte((byte)p1);
                        writer.writeByte((byte)p2);
                        writer.writeShort((short)code);
                    }
                    break;
                }
            case 0xD62C:
                {
                    int value = ((Integer)p4).intValue();
                    if (value != 0) {
                        writer.writeShort((short)-10708);
                        writer.writeByte((byte)3); //length
                        writer.writeByte((byte)p1);
                        writer.writeByte((byte)p2);
                        writer.writeByte((byte)value);
                    }
                    break;
                }
            case 0xD62F:
                writeCellBorderValue(p1, p2, (LineFormat)p4, p3, sprm);
                break;
            case 0xD632:
                writeIntProp(sprm, p1, p2, p3, p4);
                break;
            case 0xD635:
                // Reads the fill of cell p1 from the current table, so p1 must be a valid index
                // into it; p3 and p4 are not used.
                writeCellSprm(p1, p2, table.getNode(p1).getFill().getType(), (int) table.getNode(p1).getFill().getValue());
                break;
            case 0xD639:
                boolean noWrap = ((Boolean)p4).booleanValue();
                // This record is written only when the flag is false, while the 0xD642 and 0xF636
                // cases below write only when theirs is true.
                if (!noWrap) {
                    writer.writeShort((short)-10695);
                    writer.writeByte((byte)3); //length
                    writer.writeByte((byte)p1);
                    writer.writeByte((byte)p2);
                    writer.writeByte((byte)0x01);
                }
                break;
            case 0xD642:
                if (((Boolean)p4).booleanValue()) {
                    writer.writeShort((short)-10686);
                    writer.writeByte((byte)3); //length
                    writer.writeByte((byte)p1);
                    writer.writeByte((byte)p2);
                    writer.writeByte((byte)0x01);
                }
                break;
            case 0xF636:
                if (((Boolean)p4).booleanValue()) {
                    // Like writeHMerge, this record has no length byte: the code, two range bytes
                    // and a value of 1.
                    writer.writeShort((short)-2506);
                    writer.writeByte((byte)p1);
                    writer.writeByte((byte)p2);
                    writer.writeByte((byte)0x01);
                }
                break;
            default:
                throw new IllegalStateException(StringUtils2.format("Not implemented for {0} value.", sprm));
        }
    }

    @Override
    public final int measure(int sprm, int p1) {
        int n = 0;
        // Works in two steps: the code picks the mapper, 0xD62F for side flags and 0xD632 for type
        // flags, and then p1 goes through it. measure(0xD62F, 0x2) returns 0xC30; any other code
        // throws before p1 is read.
        switch (sprm) {
            case 0xD62F:
                n = 0;
                break;

            case 0xD632:
                n = 1;
                break;

            default:
                throw new IllegalStateException(StringUtils2.format("Not implemented for {0} value.", sprm));
        }
        switch (n) {
            case 0:
                return borderSideCode(p1);
            case 1:
                return borderTypeCode(p1);
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * For each cell, the borders held locally under keys 3150 and 3160 are each written twice,
     * under 0xD620 and under 0xD62F. They use size 16 and 32 and the range i to i+1, and a missing
     * local value writes nothing.
     */
    final void writeCellSprms() {
        if (table == null) return;
        for (int i = 0; i < table.getCount(); i++) {
            PropertySet4 node = table.getNode(i);
            writeCellBorderValue(i, i+1,
                    (LineFormat)node.getLocal(3150), 16, 0xD620);
            writeCellBorderValue(i, i+1,
                    (LineFormat)node.getLocal(3150), 16, 0xD62F);

            writeCellBorderValue(i, i+1,
                    (LineFormat)node.getLocal(3160), 32, 0xD620);
            writeCellBorderValue(i, i+1,
                    (LineFormat)node.getLocal(3160), 32, 0xD62F);
        }
    }

    /**
     * Writes one border-set record per side, pairing keys 3110 through 3140 with codes 0xD61A
     * through 0xD61D.
     */
    final void writeCellBorders() {
        writeCellBorderSet(0xD61A, 3110);
        writeCellBorderSet(0xD61B, 3120);
        writeCellBorderSet(0xD61C, 3130);
        writeCellBorderSet(0xD61D, 3140);
    }

    /**
     * A styleG of 1 gives merge type 3 and a styleG of 2 gives type 1; any other value writes
     * nothing.
     */
    final void writeVerticalMerges() {
        for (int i = 0; i < table.getCount(); i++) {
            if (table.getNode(i).getStyleG() == 1) {
                writeVMerge(i, 0x03);
            } else if (table.getNode(i).getStyleG() == 2) {
                writeVMerge(i, 0x01);
            }
        }
    }

    /**
     * opened holds the start of the current run, or -1 when none is open. A styleA of 1 or 0
     * closes any open run at its own index, and 1 also starts a new run, while other values extend
     * it. styleA [1,2,2,0] gives one merge from 0 to 3; [1,2,1,2] gives 0 to 2 and, after the
     * loop, 2 to 4.
     */
    final void writeHorizontalMerges() {
        int opened = -1;
        int flag;
        for (int i = 0; i < table.getCount(); i++) {
            flag = table.getNode(i).getStyleA();
            if ((flag == 0x1) || (flag == 0x0)) {
                if (opened >= 0) {
                    writeHMerge(opened, i);
                }
                opened = (flag == 0x1) ? i : -1;
            }
        }
        if (opened >= 0) {
            writeHMerge(opened, table.getCount());
        }
    }

    /**
     * Writes a 0xD634 record for cells 0 to 1, with propKey as the third argument byte; a null
     * value writes nothing.
     */
    final void writeShadingProp(int propKey, Object value) {
        writeIntProp(0xD634, 0x00, 0x01, propKey, value);
    }

    private static BorderDescriptor defaultShading = new BorderDescriptor();

    /**
     * For any code except 0xD609, only the 22-cell block chosen by mapSprmCode is written, while
     * 0xD609 covers every cell. The hasShading guard checks that block in both cases, so 0xD609
     * writes nothing when the block has no shading.
     */
    final void writeCellShading(int sprm) {
        if (!hasShading(sprm)) return;

        int cc = LanguageCodes.mapSprmCode(sprm);
        int fromIndex;
        int toIndex;
        boolean cells = sprm != 0xD609;
        if (cells) {
            fromIndex = cc * 22;
            if (fromIndex >= table.getCount()) return;
            toIndex = Math.min(table.getCount(), ((1 + cc) * 22));
        } else {
            fromIndex = 0;
            toIndex = table.getCount();
        }
        // The length is the cell count times TableCellCodec.sizeOf. Above 220 the method throws
        // before writing anything.
        int propsLength = (toIndex - fromIndex) * TableCellCodec.sizeOf(cells);
        if (propsLength > 220)
            throw new IllegalStateException("Cell shading sprm is too long.");
        writer.writeShort((short)sprm);
        writer.writeByte((byte)propsLength);
        for (int i = fromIndex; i < toIndex; i++) {
            BorderDescriptor shd = (BorderDescriptor)table.getNode(i).get(3170);
            // Missing or inherited shading falls back to defaultShading, so each cell in the range
            // still gets an entry.
            if (shd == null || shd.isInherited()) {
                shd = defaultShading;
            }
            TableCellCodec.writeCellInfoFormat(shd, writer, cells);
        }
    }

    /**
     * With preserve set, the range for key 3020 goes to DiffSupport.reportRange with code 0xD635
     * and this as the callback. Otherwise each cell holding key 3020 gets its own 0xD635 record
     * for i to i+1, with byte 3 and the cell's styleH.
     */
    final void writeCellSpans(boolean preserve) {
        if (preserve) {
            DiffSupport.reportRange(table, 3020, 0xD635, this);
            return;
        }

        for (int i = 0; i < table.getCount(); i++) {
            if (table.getNode(i).hasKey(3020)) {
                writeCellSprm(i, i + 1, 3, table.getNode(i).getStyleH());
            }
        }
    }
    /**
     * Nothing is written when auto is set. Otherwise the value is the cell count shifted left by 8
     * plus 0x1680000, so 3 cells give 0x1680300.
     */
    final void writeTableWidth(boolean auto) {
        if (!auto)
            writer.writeSprm(0x7621, (table.getCount() << 8) + 0x1680000);
    }

    final void setTable(NodeList4 table) {
        this.table = table;
    }
    /**
     * The previous table is restored afterwards, so the table set by setTable survives the call
     * whenever writeCellShading returns normally.
     */
    final void writeCellShadingFor(NodeList4 table, int sprm) {
        NodeList4 prev = this.table;
        this.table = table;
        writeCellShading(sprm);
        this.table = prev;
    }

    private static LineFormat defaultProperty = new LineFormat();

    /**
     * Writes the cell count, count+1 16-bit edge positions and one writeRowProps entry per cell.
     */
    final void writeRowBoundaries(boolean rtl, int x, int y, int width) {
        writer.writeShort((short)-10744);//0xD608
        // The length is one count byte plus count+1 shorts plus 1, then 20 bytes per cell plus 1.
        // Twenty bytes matches two shorts and four borders of 4 bytes each. Three cells give 9 +
        // 61 = 70.
        int len = (table.getCount() + 1) * 2 + 1;
        len += table.getCount() * 20 + 1;
        writer.writeShort((short)len);
        writer.writeByte((byte)table.getCount());

        // Beginning cell coordinates
        int point = (rtl ? y : x) + width;
        // Edges start at y when rtl is set, else at x, plus width, and each cell adds its styleH.
        // x 0, width 100 and cell widths 500 and 300 give 100, 600 and 900.
        writer.writeShort((short)point);

        // Column coordinates
        for (int i = 0; i < table.getCount(); i++) {
            point += table.getNode(i).getStyleH();
            writer.writeShort((short)point);
        }

        // Borders etc
        for (int i = 0; i < table.getCount(); i++) {
            writeRowProps(table.getNode(i));
        }
    }

    final void setWriter(PrimitiveWriter writer) {
        this.writer = writer;
    }
}
