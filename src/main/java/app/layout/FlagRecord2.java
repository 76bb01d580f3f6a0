/*
 * Builds an 18-byte record of type 0x1062 from the given model: two-byte values at fixed offsets
 * and a flag byte at offset 16 whose bits stay set for properties left at default. The helper
 * methods turn each value, a number or a calendar date, into the integer written: a date serial,
 * or months or years counted from the 1900 or 1904 base.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class FlagRecord2 extends BiffRecord {
    FlagRecord2(BiffAxisModel row) {
        setType(0x1062);
        setLength(18);
        data = new byte[18];
        // The slots at offsets 4 and 8 start at 1 and are replaced only when the model has a
        // non-default width or height.
        data[4] = 0x01;
        data[8] = 0x01;

        // Every flag bit starts set except 0x10; the steps below clear one bit for each property
        // the model gives explicitly.
        data[16] = (byte) 0xef;
        Sheet env = row.getSheet();
        Workbook2 book = env.getWorkbook();
        SectionInfo bookData = book.getSettings();
        boolean date1904 = bookData.isDate1904();
        boolean convertToMonth = false;
        // Only kind 2 can switch on month/year conversion, and only with a non-default format and
        // a non-zero alignment.
        if (row.getKind() == 2) {
            data[16] |= 0x10;
            if (!row.isDefaultFormat()) {
                data[16] &= (byte) 0xdf;
                if (row.getAlignment() != 0) {
                    convertToMonth = true;
                }
            }

            if (row.getAlignment() == 1) {
                data[12] = (byte) 0x01;
            } else if (row.getAlignment() == 2) {
                data[12] = (byte) 0x02;
            }
        }

        if (!row.isDefaultWidth()) {
            data[16] &= (byte) 0xfb;
            if (row.getKind() == 0 || row.getKind() == 2) {
                if (row.getPrimaryFormat() == 1) {
                    data[6] = (byte) 0x01;
                } else if (row.getPrimaryFormat() == 2) {
                    data[6] = (byte) 0x02;
                }
            }

            // Truncated to int; only the first two bytes of ByteEncoder's encoding are copied.
            int width = (int) row.getWidth();
            byte[] arr = ByteEncoder.toBytes(width);
            System.arraycopy(arr, 0, data, 4, 2);
        }

        if (!row.isDefaultHeight()) {
            data[16] &= (byte) 0xf7;
            if (row.getKind() == 0 || row.getKind() == 2) {
                if (row.getSecondaryFormat() == 1) {
                    data[10] = (byte) 0x01;
                } else if (row.getSecondaryFormat() == 2) {
                    data[10] = (byte) 0x02;
                }
            }

            int height = (int) row.getHeight();
            byte[] arr = ByteEncoder.toBytes(height);
            System.arraycopy(arr, 0, data, 8, 2);
        }

        if (!row.isFirstEmpty()) {
            data[16] &= (byte) 0xfe;
            double value = convertValue(row.getFirstValue(), convertToMonth, row.getAlignment(), date1904);
            byte[] arr = ByteEncoder.toBytes((int) value);
            System.arraycopy(arr, 0, data, 0, 2);
        }

        if (!row.isSecondEmpty()) {
            data[16] &= (byte) 0xfd;
            double value = convertValue(row.getSecondValue(), convertToMonth, row.getAlignment(), date1904);
            byte[] arr = ByteEncoder.toBytes((int) value);
            System.arraycopy(arr, 0, data, 2, 2);
        }

        if (!(row.getKind() == 0)) {
            data[16] &= (byte) 0x7f;
        }

        // Record type 3 clears 0x40, but the flagged check after it sets 0x40 again, so a flagged
        // model keeps that bit.
        if (row.getRecordType() == 3) {
            data[16] &= (byte) 0xbf;
            byte[] arr = ByteEncoder.toBytes((int) row.getExtra());
            System.arraycopy(arr, 0, data, 14, 2);
        }

        if (row.flagged) {
            data[16] |= 0x40;
        }
    }

    /**
     * Alignment 1 gives (year − base) × 12 + month − 1, so a date two years past the base with
     * getMonth 4 gives 27; alignment 2 gives year − base; any other alignment keeps the serial.
     */
    double convertFromDouble(double serial, int alignment, boolean date1904) {
        switch (alignment) {
            case 1: {               // MONTH
                CalendarDate date = CellReferences.fromSerial(serial, date1904);
                return (date.getYear() - (date1904 ? 1904 : 1900)) * 12 + date.getMonth() - 1;
            }
            case 2: {               // YEAR
                CalendarDate date = CellReferences.fromSerial(serial, date1904);
                return date.getYear() - (date1904 ? 1904 : 1900);
            }
            default:
                return serial;
        }
    }

    /**
     * Same counts starting from a date; only the default case differs, turning the date into a
     * serial.
     */
    double convertFromDate(CalendarDate date, int alignment, boolean date1904) {
        switch (alignment) {
            case 1: {               // MONTH
                return (date.getYear() - (date1904 ? 1904 : 1900)) * 12 + date.getMonth() - 1;
            }
            case 2: {               // YEAR
                return date.getYear() - (date1904 ? 1904 : 1900);
            }
            default:
                return CellReferences.toSerial(date, date1904);
        }
    }

    /**
     * Values must be Double or CalendarDate, else the cast fails; without conversion a date
     * becomes its serial and a number passes through.
     */
    double convertValue(Object value, boolean convertToMonth, int alignment, boolean date1904) {
        if (convertToMonth) {
            return value instanceof Double
                    ? convertFromDouble((Double) value, alignment, date1904)
                    : convertFromDate((CalendarDate) value, alignment, date1904);
        } else {
            return value instanceof Double
                    ? ((Double) value).doubleValue() :
                    CellReferences.toSerial((CalendarDate) value, date1904);
        }
    }
}
