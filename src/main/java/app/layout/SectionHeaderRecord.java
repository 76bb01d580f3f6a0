/*
 * Builds a 26-byte record with sid 157 from the calculation settings of a section.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class SectionHeaderRecord extends BaseRecord
{
  SectionHeaderRecord(SectionInfo styles) {
    CalcSettings info = styles.calcSettings;

    sid = 157;
    data = new byte[26];

    // The recalc id is parsed to 4 bytes at offset 0; when it is absent, flag bit 0x1 is set
    // instead.
    if (info.getRecalcId() != null) {
      System.arraycopy(ByteEncoder.toBytes(IntParser.parse(
            info.getRecalcId())), 0, data, 0, 4);
    }

    // A calc mode of 1 writes 1 and a mode of 2 writes 2; any other mode leaves byte 4 at zero.
    switch (info.getCalcMode() - 1) {
    case 0:
      data[4] = 1;

      break;

    case 1:
      data[4] = 2;

      break;
    }

    // Iteration count (4 bytes at offset 8) and maximum change (8 bytes at offset 12) are written
    // only when iterating.
    if (info.isIterate()) {
      System.arraycopy(ByteEncoder.toBytes(
          info.getIterationCount()), 0, data, 8, 4);
      System.arraycopy(ByteEncoder.toBytes(
          info.getMaxChange()), 0, data, 12, 8);
    }

    data[20] = 1;

    // The flags are written as 2 bytes at offset 24, which holds the highest bit, 0x100.
    int flags = 0;

    if (info.getRecalcId() == null) {
      flags |= 1;
    }

    if (!info.isR1C1()) {
      flags |= 2;
    }

    if (info.isIterate()) {
      flags |= 4;
    }

    if (!info.isPrecisionAsDisplayed()) {
      flags |= 8;
    }

    if (info.isSaveRecalc()) {
      flags |= 0x20;
    }

    if (info.isMultiThreaded()) {
      flags |= 0x40;
    }

    if (info.isNoDependencies()) {
      flags |= 0x100;
    }

    System.arraycopy(ByteEncoder.toBytes(flags),
      0, data, 24, 2);
  }
}
