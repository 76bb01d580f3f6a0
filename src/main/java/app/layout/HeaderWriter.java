/*
 * Builds a record with sid 0xf7 from a CellFormat4. It holds an id field, a style byte, a flag
 * byte, a packed kind/level word and, for extended sources, four extra bytes. Both constructors
 * run writeHeader once, and passing true forces the id field to all ones.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class HeaderWriter extends BaseRecord {

    HeaderWriter(final CellFormat4 source) {

        this.writeHeader(source, false);

    }

    HeaderWriter(final CellFormat4 source, final boolean rectified) {

        this.writeHeader(source, rectified);

    }

    void writeHeader(final CellFormat4 source, final boolean strictFill) {

        sid = 0xf7;

        // The record is 8 bytes, or 24 bytes when the source is extended, so that data[20] fits.
        int length = 8;

        if (source.isExtended()) {
            length += 16;
        }

        data = new byte[length];

        // Bytes 0-3 start as zero. For ids other than 254 and 255, only one byte of the encoded
        // value is copied, so bytes 1-3 stay zero.
        if (strictFill == true) {
            System.arraycopy(ByteEncoder.toBytes(0xffffffff), 0, data, 0, 4);
        } else if ((0xff & source.id) == 255) {
            System.arraycopy(ByteEncoder.toBytes(0xffffffff), 0, data, 0, 4);
        } else if ((0xff & source.id) == 254) {
            System.arraycopy(ByteEncoder.toBytes(0xfffffffe), 0, data, 0, 4);
        } else {
            System.arraycopy(ByteEncoder.toBytes((short) (0xff & source.id)), 0, data, 0,
                    1);
        }

        data[4] = source.getStyle();

        // Each flag gets its own bit, from 0x01 up to 0x80, in the order checked. For example, a
        // source that is enabled and locked gives 0x05.
        byte co = 0;

        if (source.isEnabled() == true) {
            co |= 0x01;
        }
        if (source.isVisible() == true) {
            co |= 0x02;
        }
        if (source.isLocked() == true) {
            co |= 0x04;
        }
        if (source.isHidden() == true) {
            co |= 0x08;
        }

        if (source.isSelected() == true) {
            co |= 0x10;
        }
        if (source.isDefault() == true) {
            co |= 0x20;
        }

        if (source.isExtended()) {
            co |= 0x40;
        }
        if (source.isMarked()) {
            co |= 0x80;
        }

        data[5] = co;

        // low nibble from the kind, level shifted above it
        final int r = 0xf & (0xff & source.getKind());
        // With kind 0x13 and secondaryValue 2, r is 3 and z is 3 + 32 = 35. Only two bytes of its
        // encoding reach data[6..7].
        final int z = r + ((0xff & source.secondaryValue) << 4);

        System.arraycopy(ByteEncoder.toBytes(z), 0, data, 6, 2);

        if (source.isExtended()) {

            // The extra bytes sit 4 apart; the three bytes after each one stay zero.
            data[8] = source.extraFirst;
            data[12] = source.extraSecond;
            data[16] = source.extraThird;
            data[20] = source.extraFourth;
        }

    }

}
