/*
 * Reads and writes LineFormat values in fixed-width binary records: an 8-byte form led by a 32-bit
 * color, a 4-byte form with a palette-index color, and two 16-bit packed forms that are only read.
 * Each reader fills the passed LineFormat unless it is null or the shared default instance, in
 * which case it allocates a new one, so the default is never mutated. writeStyle picks the 8-byte
 * or 4-byte writer and passes false as the distance flag, so distance is written as zero there.
 */
package app.layout2;

import app.core.MathUtil;

import app.core.DataReader;
import app.core.ObjectUtils;
import app.core.PrimitiveWriter;

final class StyleCodec {
    static LineFormat readCellStyle(DataReader reader, LineFormat existing) {
        int theme = reader.readInt();
        int weight = reader.readByte() & 255;
        int typeVal = reader.readByte() & 255;
        // A type byte of 255 short-circuits: the two remaining bytes are still consumed to keep
        // the record 8 bytes long, and a fresh default is returned without touching existing.
        if (typeVal == 255) {
            reader.readByte();
            reader.readByte();
            return LineFormat.createDefault();
        }
        LineFormat info = existing != null && !ObjectUtils.isSameObject(existing, LineFormat.defaultInstance) ? existing : new LineFormat();
        info.setTheme(PaletteColors.fromArgb(theme));
        info.setWeight(weight);
        info.setStyle(typeVal);
        int flags = reader.readByte() & 255;
        // The low five bits hold distance (0-31), bit 5 visibility and bit 6 shadow; for example
        // flags 0x45 gives distance 5, not visible, with shadow.
        info.setDistance((byte) (flags & 31) & 255);
        info.setVisible((flags & 32) != 0);
        info.setShadow((flags & 64) != 0);
        // The last byte of the record is read and discarded, matching the zero byte writeStyleEx
        // emits.
        reader.readByte();
        return info;
    }

    static LineFormat readCellStyleAlt(DataReader reader, LineFormat existing) {
        int weight = reader.readByte() & 255;
        int typeVal = reader.readByte() & 255;
        if (typeVal == 255) {
            reader.readByte();
            reader.readByte();
            return LineFormat.createDefault();
        }
        LineFormat info = existing != null && !ObjectUtils.isSameObject(existing, LineFormat.defaultInstance) ? existing : new LineFormat();
        info.setStyle(typeVal);
        info.setWeight(weight);
        // In this layout the color is one palette-index byte after the type, not the leading
        // 32-bit value of readCellStyle.
        info.setTheme(PaletteColors.paletteToColor(reader.readByte() & 255));
        int flags = reader.readByte() & 255;
        info.setDistance((byte) (flags & 31) & 255);
        info.setVisible((flags & 32) != 0);
        info.setShadow((flags & 64) != 0);
        return info;
    }

    static void writeStyle(LineFormat info, PrimitiveWriter writer, boolean style12) {
        if (info == null) {
            info = LineFormat.createDefault();
        }
        if (style12) {
            writeStyleEx(info, writer, false);
        } else {
            writeStyleLegacy(info, writer, false);
        }
    }

    static LineFormat readStyleFlags(DataReader reader, LineFormat existing) {
        LineFormat info = existing != null && !ObjectUtils.isSameObject(existing, LineFormat.defaultInstance) ? existing : new LineFormat();
        int bits = reader.readShort() & 65535;
        // An all-ones value marks the format through markAsSet and returns without decoding any
        // field.
        if (bits == 65535) {
            LineFormat.markAsSet(info);
            return info;
        }
        // Bits 0-2: line type, bits 3-4: style, bits 11-15: distance.
        int lineType = bits & 7;
        int styleNibble = (bits & 24) >> 3;
        int distance = (bits & 63488) >> 11;
        // For bits 0x1813, lineType is 3, styleNibble 2 and distance 3, which gives style 2,
        // weight 2.25 and distance 3.
        if (lineType < 6) {
            if (styleNibble == 0) {
                info.setStyle(0);
            } else if (styleNibble == 1) {
                info.setStyle(1);
            } else if (styleNibble == 2) {
                info.setStyle(2);
            } else if (styleNibble == 3) {
                info.setStyle(3);
            }
            // Weight grows by 0.75 per line type, so line type 0 passes a weight of 0.
            info.setWeightChecked((double) lineType * 0.75d);
        } else if (lineType == 6) {
            info.setStyle(6);
            info.setWeightChecked(0.75d);
        } else if (lineType == 7) {
            info.setStyle(22);
            info.setWeightChecked(0.75d);
        }
        info.setDistanceChecked(distance);
        return info;
    }

    static void writeStyleEx(LineFormat info, PrimitiveWriter writer, boolean flag) {
        // A selected format is written as two -1 ints, still 8 bytes, with no field data.
        if (info.isSelected()) {
            writer.writeInt(-1);
            writer.writeInt(-1);
            return;
        }
        writer.writeLittleEndianInt(PaletteColors.toPacked(info.getTheme()));
        writer.writeByte((byte) info.getWeightRaw());
        writer.writeByte((byte) mapType(info.getStyle(), true));
        int flags = 0;
        if (flag) {
            // Distance enters the low bits only when flag is true; otherwise those bits stay zero.
            flags = 0 | (info.getDistanceRaw() & 255);
        }
        if (info.isVisible()) {
            flags |= 32;
        }
        if (info.isShadow()) {
            flags |= 64;
        }
        writer.writeByte((byte) (flags & 255));
        // A zero byte pads the record to 8 bytes, the byte readCellStyle skips.
        writer.writeByte((byte) 0);
    }

    static int pointerSize(boolean flag) {
        return flag ? 8 : 4;
    }

    static LineFormat readStyleBits(DataReader reader, LineFormat existing) {
        int bits = reader.readShort() & 65535;
        // Bits 3-5 give weightCode and bits 6-8 typeCode; for example 0x48 yields typeCode 1 and
        // weightCode 1, so style 3.
        int weightCode = (bits & 56) >> 3;
        int typeCode = (bits & 448) >> 6;
        LineFormat info = existing != null && !ObjectUtils.isSameObject(existing, LineFormat.defaultInstance) ? existing : new LineFormat();
        // Type codes 0, 3 and 5 leave the style as it was; only the weight is set.
        if (typeCode == 1) {
            info.setStyle(weightCode == 0 ? 1 : 3);
        } else if (typeCode == 2 || typeCode == 4) {
            info.setStyle(2);
        } else if (typeCode == 6) {
            info.setStyle(6);
        } else if (typeCode == 7) {
            info.setStyle(5);
        }
        // Weight is derived from typeCode, not from weightCode.
        info.setWeightChecked(MathUtil.weightFromCode(typeCode));
        return info;
    }

    static void writeStyleLegacy(LineFormat info, PrimitiveWriter writer, boolean flag) {
        // A selected format collapses to a single -1 int, filling the 4-byte record.
        if (info.isSelected()) {
            writer.writeInt(-1);
            return;
        }
        writer.writeByte((byte) info.getWeightRaw());
        writer.writeByte((byte) mapType(info.getStyle(), false));
        // Unlike writeStyleEx, the color goes out as a one-byte palette index after the type.
        writer.writeByte((byte) PaletteColors.toPaletteIndex(info.getTheme()));
        int flags = 0;
        if (flag) {
            flags = 0 | (info.getDistanceRaw() & 255);
        }
        if (info.isVisible()) {
            flags |= 32;
        }
        if (info.isShadow()) {
            flags |= 64;
        }
        writer.writeByte((byte) (flags & 255));
    }

    /**
     * Types 26 and 27 pass through only when supportsDashDot is true and otherwise become 1, while
     * type 2 always becomes 1; so mapType(27, false) gives 1 and mapType(27, true) gives 27.
     */
    private static int mapType(int type, boolean supportsDashDot) {
        if (type == 27 || type == 26) {
            return supportsDashDot ? type : 1;
        }
        return type == 2 ? 1 : type;
    }
}
