/*
 * Builds a fixed 14-byte record of type 4154 with preset defaults, and fillFrom overwrites its
 * fields from a Context3. Each setter writes two bytes at its own offset, and fillFrom puts into
 * byte 12 a bit mask built from the context's visibility, height, chart type and collapse state.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class SheetFormatRecord extends BiffRecord {
  SheetFormatRecord() {
    setType(4154);
    setLength(14);
    data = new byte[14];

    data[0] = 20;
    data[2] = 15;
    data[4] = 30;
    data[6] = 0x64;
    data[8] = 0x64;
    data[10] = -106;
  }

  void setRecordVersion(int i) {
    System.arraycopy(ByteEncoder.toBytes(i), 0, data, 0, 2);
  }

  void fillFrom(Context3 context) {
    setRecordVersion(context.getVersion());
    setFirstCol(context.getFirstCol());
    // The default row height is doubled and written at offset 4 through setFirstRow.
    setFirstRow(context.getDefaultRowHeight() * 2);
    setLastCol(context.getLastCol());
    setLastRow(context.getLastRow());
    setFlagsWord(context.getFlags());

    byte value = 0;
    // Bit 0x10 is set in both branches; bit 4 is added only when the context is default-visible.
    if (!context.isDefaultVisible())
      value |= 0x10;
    else
      value |= 4 | 0x10;

    if (!context.isCustomHeight()) {
      value |= 1;
    }
    int chartType = context.getChartType();
    if (chartType == 9 || chartType == 18 || chartType == 21 ||
        chartType == 24 || chartType == 28 || chartType == 31 ||
        chartType == 50 || chartType == 53) {
      value |= 2;
    }

    if (context.isCollapsed()) {
      value |= 0x20;
    }

    data[12] = value;
  }

  void setFirstCol(int i) {
    System.arraycopy(ByteEncoder.toBytes( (short) i), 0, data, 2, 2);
  }

  void setFirstRow(int i) {
    System.arraycopy(ByteEncoder.toBytes( (short) i), 0, data, 4, 2);
  }

  void setLastCol(int i) {
    System.arraycopy(ByteEncoder.toBytes( (short) i), 0, data, 6, 2);
  }

  void setLastRow(int i) {
    System.arraycopy(ByteEncoder.toBytes(i), 0, data, 8, 2);
  }

  void setFlagsWord(int i) {
    System.arraycopy(ByteEncoder.toBytes(i), 0, data, 10, 2);
  }
}
