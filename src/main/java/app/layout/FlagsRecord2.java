package app.layout;

import app.text.codec.ByteEncoder;

class FlagsRecord2 extends BaseRecord
{
    /**
     * Fixed 48-byte layout: GUID in bytes 0 to 15, three ints at 16, 20 and 24, flags word at 28,
     * cell range from 32.
     */
    FlagsRecord2(final CellData cellData) {
        super.sid = 423;
        super.data = new byte[48];
        System.arraycopy(cellData.guid.toByteArray(), 0, super.data, 0, 16);
        System.arraycopy(ByteEncoder.toBytes(cellData.valueAt16), 0, super.data, 16, 4);
        System.arraycopy(ByteEncoder.toBytes(cellData.getValueAt20()), 0, super.data, 20, 4);
        System.arraycopy(ByteEncoder.toBytes(cellData.getValueAt24()), 0, super.data, 24, 4);
        // Boolean options packed into the flags word stored at offset 28
        int flags = 0 | (cellData.isFlagBit0() ? 1 : 0) | (cellData.isFlagBit1() ? 2 : 0) | (cellData.isFlagBit2() ? 4 : 0) | (cellData.isFlagBit3() ? 8 : 0) | (cellData.isFlagBit4() ? 16 : 0) | (cellData.isFlagBit5() ? 32 : 0) | (cellData.getOptions().isFlagBit6() ? 64 : 0) | (cellData.getOptions().isFlagBit7() ? 128 : 0) | (cellData.getOptions().isFlagBit8() ? 256 : 0) | (cellData.getOptions().isFlagBit9() ? 512 : 0) | (cellData.getOptions().isFlagBit10() ? 1024 : 0) | (cellData.isFlagBit11() ? 2048 : 0) | (cellData.isFlagBit12() ? 4096 : 0) | (cellData.isFlagBit13() ? 8192 : 0) | (cellData.isFlagBit14() ? 16384 : 0) | (cellData.isFlagBit17() ? 131072 : 0) | (cellData.isFlagBit18() ? 262144 : 0) | (cellData.isFlagBit19() ? 524288 : 0) | (cellData.isFlagBit21() ? 2097152 : 0);
        // Two-bit mode at bits 22 and 23: mode 1 sets bit 22, mode 2 sets bit 23, any other mode
        // leaves both clear.
        switch (cellData.getModeAtBit22()) {
            case 1: {
                flags |= 0x400000;
                break;
            }
            case 2: {
                flags |= 0x800000;
                break;
            }
        }
        final int combined = flags | (cellData.isFlagBit25() ? 33554432 : 0);
        int modeBits = 0;
        // Same scheme for bits 26 and 27.
        switch (cellData.getModeAtBit26()) {
            case 1: {
                modeBits |= 0x4000000;
                break;
            }
            case 2: {
                modeBits |= 0x8000000;
                break;
            }
        }
        System.arraycopy(ByteEncoder.toBytes(combined | modeBits | (cellData.isFlagBit29() ? 536870912 : 0)), 0, super.data, 28, 4);
        // Both corners are the cell's own row and column, so the range covers exactly one cell.
        ByteWriter.writeRange(CellRange.of(cellData.getRow(), cellData.getColumn(), cellData.getRow(), cellData.getColumn()), super.data, 32);
    }
}
