/*
 * Holds a count plus parallel int arrays of keys and values, read from a DataReader or written to
 * a PrimitiveWriter in one layout: count, pair count, a spare short, then each key followed by its
 * value.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

// PairTable stores item pairs with count
final class PairTable
{
  int count;
  int[] keys;
  int[] values;
  
  PairTable(int count2, int count3)
  {
    count = count2;
    keys = new int[count3];
    values = new int[count3];
  }
  
  PairTable(DataReader reader)
  {
    count = (reader.readShort() & 0xFFFF);
    int count3 = reader.readShort() & 0xFFFF;
    keys = new int[count3];
    values = new int[count3];
    // The third header short is skipped here; write always emits 0 in its place.
    reader.readShort();
    for (int i = 0; i < count3; i++)
    {
      keys[i] = reader.readInt();
      values[i] = reader.readInt();
    }
  }
  
  final void write(PrimitiveWriter writer)
  {
    writer.writeShort((short)count);
    writer.writeShort((short)keys.length);
    writer.writeShort((short)0);
    for (int i = 0; i < keys.length; i++)
    {
      writer.writeLittleEndianInt(keys[i]);
      writer.writeLittleEndianInt(values[i]);
    }
  }
}
