/*
 * Writes five integer properties as a record with a bit mask of which were written, and reads such
 * a record back into the defaults. readFlags does the writing and writeFlags the reading. Both
 * must walk the same five keys with the same bits (1, 2, 4, 16, 32) in the same order.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

//Writes and reads a record holding five flag properties.
final class ControlFlagsCodec {

  //Writes the flag record for the given properties.
  static void readFlags(PrimitiveWriter out,
      StyleDefaults defaults) {
    // The start offset is passed to writeRecordBody after the properties are written.
    int startPos = (int)out.getStream().position();
    out.writeLittleEndianShort(
        (short) 512);
    out.computeChecksum(2,1);
    out.computeChecksum(4,1);
    // Each property that writeProperty reports as written sets its bit; for example, writing only
    // 31725 and 31740 gives 2 | 32 = 34.
    long flags=0;
    BinaryRecordWriter writer =
        new BinaryRecordWriter(out,defaults);
    boolean mapChanged = writer.
        writeProperty(
        31720,4);
    if(mapChanged) {
      flags |= 1;
    }
    mapChanged = writer.writeProperty(
        31725,4);
    if(mapChanged) {
      flags |= 2;
    }
    if(writer.writeProperty(31730,4)) {
      flags |= 4;
    }
    if(writer.writeProperty(31735,4)) {
      flags |= 16;
    }
    boolean isSet = writer.writeProperty(
        31740,4);
    if(isSet) {
      flags |= 32;
    }
    int intFlags = (int)flags;
    writer.align(4);
    writer.writeRecordBody(startPos,
        intFlags,-1);
  }

  //Reads the flag record into the given properties.
  static void writeFlags(DataReader in,
      StyleDefaults defaults) {
    in.skipInt();
    in.skipInt();
    // The mask keeps all 32 bits of the unsigned value before narrowing to int.
    int flags = (int)(in.readUnsignedInt() & 0xffffffffL);
    ControlPropertyReader reader =
        new ControlPropertyReader(in,defaults);
    reader.flags = flags;
    reader.dispatchIntValue(0x00000001,4,
        31720);
    reader.dispatchIntValue(0x00000002,4,
        31725);
    reader.dispatchIntValue(0x00000004,4,
        31730);
    reader.dispatchIntValue(0x00000010,4,
        31735);
    reader.dispatchIntValue(0x00000020,4,
        31740);
    reader.alignTo(4);
  }

  /**
   * True only when all five keys are present in the defaults.
   */
  static boolean hasAllFlags(StyleDefaults defaults) {
    boolean result = defaults.containsKey(
        31720);
    result = result && defaults.containsKey(
        31725);
    result = result && defaults.containsKey(
        31730);
    result = result && defaults.containsKey(
        31735);
    result = result && defaults.containsKey(
        31740);
    return result;
  }
}
