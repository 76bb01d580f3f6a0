/*
 * Writes a list of cell ranges as a type 239 record. A 10-byte header carries the count, the
 * version and the entry count. Each range follows as eight bytes: first row, first column, last
 * row and last column. A list too long for one buffer goes on in type 60 records.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class RangeListRecord
  extends BiffRecord
{
  RangeListRecord()
  {
    setType(239);
  }
  
  void writeEntries(SeriesData paramSeriesData, OutputSink paramBinaryWriter)
  {
    // Example: 3 entries give a body of 30 bytes, so the buffer is 34 bytes. A body above 8224
    // bytes gets a fixed 8228-byte buffer, and the list is split.
    int i = paramSeriesData.entries.size() * 8 + 6;
    if (i > 8224)
    {
      data = new byte[8228];
    }
    else
    {
      setLength((short)i);
      data = new byte[i + 4];
    }
    data[0] = ((byte)getType());
    System.arraycopy(ByteEncoder.toBytes(paramSeriesData.count), 0, data, 4, 2);
    data[6] = paramSeriesData.version;
    System.arraycopy(ByteEncoder.toBytes(paramSeriesData.entries.size()), 0, data, 8, 2);
    int j = 10;
    for (int k = 0; k < paramSeriesData.entries.size(); k++)
    {
      // The same array is reused: the length field is set to j - 4, j bytes are flushed, and the
      // type byte becomes 60. Writing then resumes at offset 4, so the old count bytes are
      // overwritten only as entries refill the buffer.
      if (j + 8 > data.length)
      {
        // flush the full buffer and go on in a continuation record
        System.arraycopy(ByteEncoder.toBytes(j - 4), 0, data, 2, 2);
        paramBinaryWriter.writeBytesLength(data, j);
        data[0] = ((byte)60);
        j = 4;
      }
      CellRange localCellRange = (CellRange)paramSeriesData.entries.get(k);
      System.arraycopy(ByteEncoder.toBytes(localCellRange.firstRow), 0, data, j, 2);
      System.arraycopy(ByteEncoder.toBytes(localCellRange.firstColumn), 0, data, j + 2, 2);
      System.arraycopy(ByteEncoder.toBytes(localCellRange.lastRow), 0, data, j + 4, 2);
      System.arraycopy(ByteEncoder.toBytes(localCellRange.lastColumn), 0, data, j + 6, 2);
      j += 8;
    }
    System.arraycopy(ByteEncoder.toBytes(j - 4), 0, data, 2, 2);
    paramBinaryWriter.writeBytesLength(data, j);
  }
}
