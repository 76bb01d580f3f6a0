/*
 * Fills a fixed 48-byte record with id 423 from a CustomView. Offsets 0-15 hold the view's guid,
 * 16-27 hold three 4-byte integers (tab id, scale, header color), and 28-31 hold a 32-bit word of
 * packed options. The remaining bytes hold a one-cell range for the top row and left column.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class FlagsRecord2 extends BaseRecord
{
    FlagsRecord2(final CustomView cellData) {
        super.sid = 423;
        super.data = new byte[48];
        // Copies the first 16 bytes of the guid's byte form. arraycopy throws if toByteArray
        // yields fewer than 16.
        System.arraycopy(cellData.guid.toByteArray(), 0, super.data, 0, 16);
        System.arraycopy(ByteEncoder.toBytes(cellData.tabId), 0, super.data, 16, 4);
        System.arraycopy(ByteEncoder.toBytes(cellData.getScale()), 0, super.data, 20, 4);
        System.arraycopy(ByteEncoder.toBytes(cellData.getHeaderColor()), 0, super.data, 24, 4);
        // Boolean options packed into the flags word stored at offset 28
        int flags = 0 | (cellData.isShowPageBreaks() ? 1 : 0) | (cellData.isShowFormulas() ? 2 : 0) | (cellData.isShowGrid() ? 4 : 0) | (cellData.isShowHeaders() ? 8 : 0) | (cellData.isShowOutline() ? 16 : 0) | (cellData.isShowZeros() ? 32 : 0) | (cellData.getPageSetup().isCenterHorizontally() ? 64 : 0) | (cellData.getPageSetup().isCenterVertically() ? 128 : 0) | (cellData.getPageSetup().isPrintHeadings() ? 256 : 0) | (cellData.getPageSetup().isPrintGridLines() ? 512 : 0) | (cellData.getPageSetup().isFitToPage() ? 1024 : 0) | (cellData.isPrintArea() ? 2048 : 0) | (cellData.isOnePrintArea() ? 4096 : 0) | (cellData.isFilterMode() ? 8192 : 0) | (cellData.isAutoFilter() ? 16384 : 0) | (cellData.isSplitVertical() ? 131072 : 0) | (cellData.isSplitHorizontal() ? 262144 : 0) | (cellData.isHiddenRows() ? 524288 : 0) | (cellData.isHiddenColumns() ? 2097152 : 0);
        // A hidden-objects mode of 1 sets bit 22 and a mode of 2 sets bit 23. Any other mode
        // leaves both bits clear.
        switch (cellData.getHiddenObjects()) {
            case 1: {
                flags |= 0x400000;
                break;
            }
            case 2: {
                flags |= 0x800000;
                break;
            }
        }
        // Bit 25 carries the ruler option on top of the flags built so far.
        final int combined = flags | (cellData.isShowRuler() ? 33554432 : 0);
        int modeBits = 0;
        // A view type of 1 sets bit 26 and 2 sets bit 27. Other view types set neither bit.
        switch (cellData.getViewType()) {
            case 1: {
                modeBits |= 0x4000000;
                break;
            }
            case 2: {
                modeBits |= 0x8000000;
                break;
            }
        }
        // Bit 29 marks hidden whitespace. For example, with only grid and headers on and every
        // other option off, the word written at offset 28 is 4 | 8 = 12.
        System.arraycopy(ByteEncoder.toBytes(combined | modeBits | (cellData.isWhitespaceHidden() ? 536870912 : 0)), 0, super.data, 28, 4);
        // The range's first and last cell are both the top-row, left-column cell, so it spans
        // exactly one cell starting at offset 32.
        ByteWriter.writeRange(CellRange.of(cellData.getTopRow(), cellData.getLeftColumn(), cellData.getTopRow(), cellData.getLeftColumn()), super.data, 32);
    }
}
