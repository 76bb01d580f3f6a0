/*
 * Builds a 20-byte record body; setHeaderFields writes fixed values into bytes 0 and 1 and the
 * encoded arguments into bytes 14-15 and 16-19, and the rest stay zero.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class HeaderRecord extends BiffRecord
{
  HeaderRecord()
  {
      setType(0x87C);
      setLength(20);
      this.data = new byte[this.getLength()];
  }
  
  void setHeaderFields(int shortValue, long intValue)
  {
      this.data[0] = 124;
      this.data[1] = 8;
      
      System.arraycopy(ByteEncoder.toBytes(shortValue), 0, this.data, 14, 2);
      System.arraycopy(ByteEncoder.toBytes(intValue), 0, this.data, 16, 4);
  }
}
