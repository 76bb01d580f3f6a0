/*
 * Builds a cell's value record. The array's type tag picks the sid and the buffer size, and the
 * value is placed at offset 8. The column goes at offset 0 and the key-mapped integer at offset 4.
 * An option byte is written at i, and the array's bytes follow from i + 2. ConnectionInfo arrays
 * instead get a fixed 17-byte tail assembled from slices of their bytes.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import java.util.HashMap;

class ValueRecord
  extends BaseRecord
{
  void writeValue(Cell paramCell, HashMap paramHashMap)
  {
    ArrayValue2 localObject = paramCell.getArray();
    int length;
    int j;
    if (!(localObject instanceof ConnectionInfo))
    {
      length = localObject.bytes.length;
      j = 0;
    }
    else
    {
      length = 17;
      j = 1;
    }
    // The default of 16 is the option-byte offset for types 1 and 6, which place an 8-byte number
    // at 8 to 15. Example: for type 1 the tail then starts at 18, which is exactly the header that
    // length += 18 reserves.
    int i = 16;
    switch (localObject.type)
    {
    case 0: 
      sid = 8;
      length += 14;
      data = new byte[length];
      // writeText returns the offset after the text, which then becomes the option-byte position.
      i = ByteWriter.writeText(data, 8, "");
      break;
    case 1: 
      sid = 9;
      length += 18;
      data = new byte[length];
      System.arraycopy(ByteEncoder.toBytes((Double)localObject.value), 0, data, 8, 8);
      break;
    case 2: 
      sid = 10;
      data = new byte[length + 11];
      if ((Boolean)localObject.value) {
        data[8] = 1;
      }
      i = 9;
      break;
    case 3: 
      sid = 11;
      data = new byte[length + 11];
      data[8] = (Byte)localObject.value;
      i = 9;
      break;
    case 4: 
      sid = 8;
      String text = (String)localObject.value;
      data = new byte[text.length() * 2 + 14 + length];
      i = ByteWriter.writeText(data, 8, text);
      break;
    case 6: 
      sid = 9;
      length += 18;
      data = new byte[length];
      System.arraycopy(ByteEncoder.toBytes(NumberCodec.toLong((Integer)localObject.value)), 0, data, 8, 8);
      break;
    default: 
      i = 0;
    }
    System.arraycopy(ByteEncoder.toBytes(paramCell.getColumn()), 0, data, 0, 4);
    // The map must hold the cell's key. A missing key yields null, and unboxing null throws a
    // NullPointerException.
    System.arraycopy(ByteEncoder.toBytes((Integer)paramHashMap.get(paramCell.getKey())), 0, data, 4, 4);
    if (localObject.alwaysCalc) {
      data[i] = ((byte)2);
    }
    int pos = i + 2;
    if (j != 0)
    {
      // Tail layout: 5 at pos, 1 at pos+4, source bytes 5 to 8 at pos+5, 4 at pos+9, and source
      // bytes 9 and 10 at pos+13.
      data[pos] = ((byte)5);
      data[(pos + 4)] = ((byte)1);
      System.arraycopy(localObject.bytes, 5, data, pos + 5, 4);
      data[(pos + 9)] = ((byte)4);
      System.arraycopy(localObject.bytes, 9, data, pos + 13, 2);
    }
    else
    {
      System.arraycopy(localObject.bytes, 0, data, pos, localObject.bytes.length);
    }
  }
}
