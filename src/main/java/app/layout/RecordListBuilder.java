/*
 * Assembles a container record from a list of small sub-records, each built from one property of a
 * CellStyle2 that its flags select. Every sub-record starts with a 2-byte id and a length at byte
 * 2, one byte wide except for strings, with its payload from byte 4 on. build gathers the pieces
 * into parts in a fixed order: font, number format, gradient or pattern fill, alignment, borders,
 * protection. It then allocates data as a 6-byte header followed by their concatenation. Several
 * helpers use data as scratch space, so data must be reallocated after the list is complete, which
 * build does.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import java.util.ArrayList;
import java.util.Iterator;

class RecordListBuilder extends BaseRecord {
    /**
     * Byte arrays in write order; recreated on each build call.
     */
    private ArrayList parts;

    RecordListBuilder() {
        // With no id given, the record id is 507.
        this.sid = 507;
    }

    RecordListBuilder(int recordId) {
        this.sid = recordId;
    }

    /**
     * A 5-byte part with the value at byte 4; byte 3 stays zero.
     */
    private byte[] buildByteRecord(int recordId, byte value) {
        byte[] out = new byte[5];
        System.arraycopy(ByteEncoder.toBytes(recordId), 0, out, 0, 2);
        out[2] = 5;
        out[4] = value;
        return out;
    }

    /**
     * A 22-byte part: the double goes at bytes 6 to 13, and the colour from byte 14 via
     * BaseRecord.writeColor.
     */
    private byte[] buildDoubleRecord(int recordId, double value, ColorSpec color, Context2 context) {
        byte[] out = new byte[22];
        System.arraycopy(ByteEncoder.toBytes(recordId), 0, out, 0, 2);
        out[2] = 22;
        System.arraycopy(ByteEncoder.toBytes(value), 0, out, 6, 8);
        BaseRecord.writeColor(out, 14, color, 64, context);
        return out;
    }

    /**
     * A 6-byte part carrying the first two bytes of the value's encoding at offset 4.
     */
    private byte[] buildIntRecord(int recordId, int value) {
        byte[] out = new byte[6];
        System.arraycopy(ByteEncoder.toBytes(recordId), 0, out, 0, 2);
        out[2] = 6;
        System.arraycopy(ByteEncoder.toBytes(value), 0, out, 4, 2);
        return out;
    }

    /**
     * Builds into data and returns it; each call allocates a fresh array, so parts already held in
     * the list are not overwritten. When hasColor is true, byte 4 gets 4 instead of a colour. The
     * line style code goes at bytes 12 and 13.
     */
    private byte[] buildRangeRecord(int recordId, int lineIndex, BorderLine line, CellStyle2 style, boolean hasColor, Context2 context) {
        this.data = new byte[14];
        System.arraycopy(ByteEncoder.toBytes(recordId), 0, this.data, 0, 2);
        this.data[2] = 14;
        if (hasColor) {
            this.data[4] = 4;
        } else {
            BaseRecord.writeColor(this.data, 4, toSpec(line.color), 64, context);
        }
        System.arraycopy(ByteEncoder.toBytes(Bytes.toLineStyleCode(line.getLineStyle())), 0, this.data, 12, 2);
        return this.data;
    }

    /**
     * A 12-byte part: byte 4 is 3 and byte 5 takes the low byte of flags. Automatic fills bytes 8
     * to 10 with 0xFF, and byte 11 is 0xFF in every case.
     */
    private byte[] buildFlagRecord(int recordId, int flags, boolean isAutomatic, Context2 context) {
        this.data = new byte[12];
        System.arraycopy(ByteEncoder.toBytes(recordId), 0, this.data, 0, 2);
        this.data[2] = 12;
        this.data[4] = 3;
        this.data[5] = (byte) flags;
        if (isAutomatic) {
            this.data[8] = -1;
            this.data[9] = -1;
            this.data[10] = -1;
        }
        this.data[11] = -1;
        return this.data;
    }

    /** The same record for a colour given as Color2 (a style's fill colours, a font brush). */
    private byte[] buildCellRecord(int recordId, app.core.Color2 color, int color2, boolean isAutomatic, Context2 context) {
        return this.buildCellRecord(recordId, toSpec(color), color2, isAutomatic, context);
    }

    /** A Color2 as a colour spec: null is the automatic colour (mode 1, 64), any other colour its RGB value (mode 2). */
    private static ColorSpec toSpec(app.core.Color2 color) {
        ColorSpec spec = new ColorSpec(false);
        if (color == null) {
            spec.setMode(1, 64);
        } else {
            spec.setMode(2, color.getArgb() & 0xFFFFFF);
        }
        return spec;
    }

    /**
     * Automatic puts 4 at byte 4; otherwise the colour is written from byte 4, and for type 2 byte
     * 5 is then forced to 0xFF.
     */
    private byte[] buildCellRecord(int recordId, ColorSpec color, int color2, boolean isAutomatic, Context2 context) {
        this.data = new byte[12];
        System.arraycopy(ByteEncoder.toBytes(recordId), 0, this.data, 0, 2);
        this.data[2] = 12;
        if (isAutomatic) {
            this.data[4] = 4;
        } else {
            BaseRecord.writeColor(this.data, 4, color, 64, context);
            if (color.getType() == 2) {
                this.data[5] = -1;
            }
        }
        return this.data;
    }

    /**
     * A 48-byte part: a 4-byte 1 at offset 4 only when the type is "path", then the angle widened
     * to double and the four coordinates, 8 bytes each.
     */
    private byte[] buildPathRecord(int recordId, Gradient gradient) {
        byte[] out = new byte[48];
        System.arraycopy(ByteEncoder.toBytes(recordId), 0, out, 0, 2);
        out[2] = 48;
        if ("path".equals(gradient.type)) {
            System.arraycopy(ByteEncoder.toBytes(1), 0, out, 4, 4);
        }
        System.arraycopy(ByteEncoder.toBytes((double) gradient.angle), 0, out, 8, 8);
        System.arraycopy(ByteEncoder.toBytes(gradient.startX), 0, out, 16, 8);
        System.arraycopy(ByteEncoder.toBytes(gradient.startY), 0, out, 24, 8);
        System.arraycopy(ByteEncoder.toBytes(gradient.endX), 0, out, 32, 8);
        System.arraycopy(ByteEncoder.toBytes(gradient.endY), 0, out, 40, 8);
        return out;
    }

    /**
     * The only part with a two-byte length. It is sized for two bytes per character plus 6, so
     * "Calibri" gives 7 * 2 + 6 = 20. The encoder must return no more bytes than that, or
     * arraycopy throws.
     */
    private byte[] buildStringRecord(int recordId, String text) {
        int length = (text.length() * 2) + 6;
        byte[] out = new byte[length];
        System.arraycopy(ByteEncoder.toBytes(recordId), 0, out, 0, 2);
        System.arraycopy(ByteEncoder.toBytes(length), 0, out, 2, 2);
        System.arraycopy(ByteEncoder.toBytes(text.length()), 0, out, 4, 2);
        byte[] encoded = TextDecoder.unicode().encode(text);
        System.arraycopy(encoded, 0, out, 6, encoded.length);
        return out;
    }

    private byte[] buildBoolRecord(int recordId, boolean flag) {
        return buildByteRecord(recordId, flag ? (byte) 1 : 0);
    }

    /**
     * An 8-byte part carrying a 4-byte value at offset 4.
     */
    private byte[] buildLongRecord(int recordId, int value) {
        byte[] out = new byte[8];
        System.arraycopy(ByteEncoder.toBytes(recordId), 0, out, 0, 2);
        out[2] = 8;
        System.arraycopy(ByteEncoder.toBytes(value), 0, out, 4, 4);
        return out;
    }

    void build(CellStyle2 style, boolean pattern, Context2 context) {
        this.parts = new ArrayList();
        // Font parts come only when a font exists and flag 20 is set; each sub-flag then adds its
        // own part.
        if (style.getFont() != null && style.hasFlag(20)) {
            StyleFont brush = style.getFont();
            if (style.hasFlag(3)) {
                boolean isAutomatic = false;
                int color = style.getPaletteIndex(brush.getColor(), 32767);
                ListUtil.add(this.parts, buildCellRecord(5, brush.getColor(), color, isAutomatic, context));
            }
            if (style.hasFlag(2) && brush.getName() != null) {
                ListUtil.add(this.parts, buildStringRecord(24, brush.getName()));
            }
            if (style.hasFlag(4)) {
                ListUtil.add(this.parts, buildIntRecord(25, brush.isBold() ? 700 : 400));
            }
            if (style.hasFlag(6)) {
                ListUtil.add(this.parts, buildIntRecord(26, Bytes.toAlignmentCode(brush.getUnderline())));
            }
            if (style.hasFlag(8)) {
                // Superscript takes precedence over subscript: 1, then 2, otherwise 0.
                ListUtil.add(this.parts, buildIntRecord(27, brush.isSuperscript() ? 1 : brush.isSubscript() ? 2 : 0));
            }
            if (style.getFont().getFormatCode() != null) {
                ListUtil.add(this.parts, buildByteRecord(37, Bytes.toNumberFormatCode(style.getFont().getFormatCode())));
            }
            if (style.hasFlag(5)) {
                ListUtil.add(this.parts, buildBoolRecord(28, brush.isItalic()));
            }
            if (style.hasFlag(7)) {
                ListUtil.add(this.parts, buildBoolRecord(29, brush.isStrikeout()));
            }
            if (style.hasFlag(9)) {
                ListUtil.add(this.parts, buildByteRecord(35, brush.getWrap()));
            }
            if (style.hasFlag(1)) {
                ListUtil.add(this.parts, buildLongRecord(36, brush.getRotation()));
            }
        }
        // The number format gives two parts: its text as id 38, then its index as id 41.
        if (style.hasFlag(16384)) {
            int font = style.getNumberFormatIndex();
            ListUtil.add(this.parts, buildStringRecord(38, style.getNumberFormat()));
            ListUtil.add(this.parts, buildIntRecord(41, font));
        }
        if (style.hasFlag(4194304) || style.hasFlag(8388608) || style.hasFlag(16777216) || style.hasGradient()) {
            // A gradient replaces the pattern parts. A path part comes first, then one double part
            // per stop, paired with colors[i], so colors must have at least as many entries as
            // stops.
            if (style.hasGradient()) {
                Gradient gradient = CellDataReader.read(style).gradient;
                ListUtil.add(this.parts, buildPathRecord(3, gradient));
                if (gradient.stops != null) {
                    for (int i = 0; i < gradient.stops.length; i++) {
                        ListUtil.add(this.parts, buildDoubleRecord(4, gradient.stops[i], gradient.colors[i], context));
                    }
                }
                // Only a container with id 2102 adds the fixed fill and background flag parts
                // after the gradient.
                if (this.sid == 2102) {
                    if (style.hasFlag(8388608)) {
                        ListUtil.add(this.parts, buildFlagRecord(1, 64, false, context));
                    }
                    if (style.hasFlag(16777216)) {
                        ListUtil.add(this.parts, buildFlagRecord(2, 65, true, context));
                    }
                }
            } else {
                // The pattern code is computed whenever fill applies, but written only under flag
                // 4194304.
                byte fmtCode = (byte) Bytes.toHorizontalCode(style.getFillPattern());
                if (style.hasFlag(4194304)) {
                    ListUtil.add(this.parts, buildByteRecord(0, fmtCode));
                }
                if (style.hasFlag(8388608)) {
                    ListUtil.add(this.parts, buildCellRecord(1, style.fillColor, style.getPaletteIndex(style.fillColor, 64), false, context));
                }
                if (style.hasFlag(16777216)) {
                    ListUtil.add(this.parts, buildCellRecord(2, style.backgroundColor, style.getPaletteIndex(style.backgroundColor, 65), false, context));
                }
            }
        }
        if (style.hasFlag(2097152)) {
            ListUtil.add(this.parts, buildByteRecord(15, (byte) Bytes.toLeftBorderCode(style.getHorizontalAlignment())));
            ListUtil.add(this.parts, buildByteRecord(16, (byte) Bytes.toRightBorderCode(style.getVerticalAlignment())));
            int rotation = style.getRotation();
            // Negative rotations map to 90 minus the value, so -45 becomes 135.
            if (rotation < 0) {
                rotation = 90 - rotation;
            }
            ListUtil.add(this.parts, buildByteRecord(17, (byte) rotation));
            ListUtil.add(this.parts, buildIntRecord(18, style.getIndent()));
            // A reading order part is added only for orders 1 and 2.
            if (style.getReadingOrder() == 1) {
                ListUtil.add(this.parts, buildByteRecord(19, (byte) 1));
            } else if (style.getReadingOrder() == 2) {
                ListUtil.add(this.parts, buildByteRecord(19, (byte) 2));
            }
            ListUtil.add(this.parts, buildBoolRecord(20, style.isWrapText()));
            ListUtil.add(this.parts, buildBoolRecord(22, style.isShrinkToFit()));
        }
        if (style.hasFlag(16224) && style.getBorders() != null) {
            BorderSet table = style.getBorders();
            BorderLine line = table.get(4);
            if (style.hasFlag(1024)) {
                ListUtil.add(this.parts, buildRangeRecord(6, 4, line, style, false, context));
            }
            BorderLine line2 = table.get(8);
            if (style.hasFlag(2048)) {
                ListUtil.add(this.parts, buildRangeRecord(7, 8, line2, style, false, context));
            }
            BorderLine line3 = table.get(1);
            if (style.hasFlag(256)) {
                ListUtil.add(this.parts, buildRangeRecord(8, 1, line3, style, false, context));
            }
            BorderLine line4 = table.get(2);
            if (style.hasFlag(512)) {
                ListUtil.add(this.parts, buildRangeRecord(9, 2, line4, style, false, context));
            }
            // Border 32 takes id 10 in preference to border 16, while the marker parts 13 and 14
            // can both appear.
            if (style.hasFlag(8192)) {
                ListUtil.add(this.parts, buildRangeRecord(10, 32, table.get(32), style, false, context));
            } else if (style.hasFlag(4096)) {
                ListUtil.add(this.parts, buildRangeRecord(10, 16, table.get(16), style, false, context));
            }
            if (style.hasFlag(64)) {
                ListUtil.add(this.parts, buildRangeRecord(11, 64, table.get(64), style, false, context));
            }
            if (style.hasFlag(32)) {
                ListUtil.add(this.parts, buildRangeRecord(12, 128, table.get(128), style, false, context));
            }
            if (style.hasFlag(8192)) {
                ListUtil.add(this.parts, buildBoolRecord(13, true));
            }
            if (style.hasFlag(4096)) {
                ListUtil.add(this.parts, buildBoolRecord(14, true));
            }
        }
        // Hidden and locked are always emitted together under the single flag 67108864.
        if (style.hasFlag(67108864)) {
            ListUtil.add(this.parts, buildBoolRecord(43, style.isHidden()));
            ListUtil.add(this.parts, buildBoolRecord(44, style.isLocked()));
        }
        // Total length is 6 plus the sum of the parts, so parts of 6 and 5 bytes give 17.
        int length = 6;
        Iterator it = this.parts.iterator();
        while (it.hasNext()) {
            length += ((byte[]) it.next()).length;
        }
        this.data = new byte[length];
        // pattern sets byte 1 to 0x80; bytes 0, 2 and 3 stay zero.
        if (pattern) {
            this.data[1] = Byte.MIN_VALUE;
        }
        // The part count goes at offset 4 as two bytes, and the parts follow from byte 6 in list
        // order.
        System.arraycopy(ByteEncoder.toBytes(this.parts.size()), 0, this.data, 4, 2);
        Iterator it2 = this.parts.iterator();
        int partStart = 6;
        while (it2.hasNext()) {
            byte[] part = (byte[]) it2.next();
            System.arraycopy(part, 0, this.data, partStart, part.length);
            partStart += part.length;
        }
    }
}
