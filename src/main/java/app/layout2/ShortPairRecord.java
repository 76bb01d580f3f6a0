/*
 * Two 16-bit values, read and written in the same order. The first is read with readShort and
 * masked to 0..65535; the second uses the little-endian reader.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class ShortPairRecord implements Visitor2
{
  int xOffset, yOffset;

  ShortPairRecord()
  {
  }

  ShortPairRecord(DataReader reader)
  {
    xOffset = reader.readShort() & 0xffff;
    yOffset = reader.readLittleEndianShort();
  }

  @Override
  public final void visit(PrimitiveWriter output)
  {
    output.writeShort((short)xOffset);
    output.writeLittleEndianShort((short)yOffset);
  }
}
