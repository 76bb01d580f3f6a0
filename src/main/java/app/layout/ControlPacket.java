/*
 * A type-2135 record whose fillHeader writes a fixed 16-byte body, with the block count in byte 4
 * and a table flag in byte 14.
 */
package app.layout;

class ControlPacket extends BiffRecord
{
  ControlPacket()
  {
    setType(2135);	
  }
  
  void fillHeader(boolean dataTable, int blockCount)
  {
    setLength(16);
    data = new byte[16];
    data[0] = (byte)'W';
    data[1] = (byte)8;
    data[4] = (byte)blockCount;
    data[12] = (byte)'Y';
    data[13] = (byte)'@';
    if (dataTable)
      data[14] = 3;
    else
      data[14] = 1;
  }
}
