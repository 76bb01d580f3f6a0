/*
 * Fills a 30-byte record with sid 137 from a SheetView3: view flags packed into bytes 0 and 1, the
 * view mode at byte 2, and first row, first column, default width, zoom and mode at fixed offsets.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class WorkbookHeaderRecord extends BaseRecord {
    WorkbookHeaderRecord() {
        this.sid = 137;
    }

    void fillData(SheetView3 v) {
        this.data = new byte[30];
        // Each true flag ORs in its own bit, so a hidden view with gridlines gives 2 | 16 = 18.
        byte b = 0;
        if (v.isHidden()) {
            b = (byte)(b | 2);
        }

        if (v.isProtected()) {
            b = (byte)(b | 4);
        }

        if (v.isPrinted()) {
            b = (byte)(b | 8);
        }

        if (v.hasGridlines()) {
            b = (byte)(b | 16);
        }

        if (v.hasRowColHeaders()) {
            b = (byte)(b | 32);
        }

        if (v.isRightToLeft()) {
            b = (byte)(b | 64);
        }

        // Bit 128 is also set, regardless of visible, when the workbook type is 6 or 3.
        if (v.visible || v.workbook.getType() == 6 || v.workbook.getType() == 3) {
            b = (byte)(b | 128);
        }

        this.data[0] = b;
        b = 0;
        if (v.isShowingZeros()) {
            b = (byte)(b | 1);
        }

        this.data[1] = b;
        // Only modes 1 and 2 are stored; any other mode leaves byte 2 at 0.
        switch(v.getViewMode()) {
            case 1:
                this.data[2] = 1;
                break;
            case 2:
                this.data[2] = 2;
        }

        System.arraycopy(ByteEncoder.toBytes(v.firstRow), 0, this.data, 6, 4);
        System.arraycopy(ByteEncoder.toBytes(v.firstCol), 0, this.data, 10, 4);
        System.arraycopy(ByteEncoder.toBytes(v.defaultWidth), 0, this.data, 14, 4);
        System.arraycopy(ByteEncoder.toBytes(v.getZoomLevel()), 0, this.data, 18, 2);
        this.data[20] = 100;
        this.data[22] = 60;
        this.data[24] = 100;
        System.arraycopy(ByteEncoder.toBytes(v.mode), 0, this.data, 26, 4);
    }
}
