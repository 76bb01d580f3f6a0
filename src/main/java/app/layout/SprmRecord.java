/*
 * Packs six header/footer strings from a HeaderFooterInfo into a sid 479 record. writeSprmList
 * must be called to fill data. It sizes the buffer, copies four flag bits, and then writes the
 * strings in slot order 1, 0, 2, with the true string before the false one in each slot. A
 * four-byte marker stands in for each empty string.
 */
package app.layout;

class SprmRecord
  extends BaseRecord
{
  SprmRecord()
  {
    this.sid = 479;
  }
  
  void writeSprmList(HeaderFooterInfo section)
  {
    String textTrue2 = section.getText(true, 2);
    String textFalse2 = section.getText(false, 2);
    
    String textTrue0 = section.getText(true, 0);
    String textFalse0 = section.getText(false, 0);
    
    String textTrue1 = section.getText(true, 1);
    String textFalse1 = section.getText(false, 1);
    
    // The base of 26 is two flag bytes plus four bytes for each of the six strings, and each
    // character adds two bytes. For example, one string "ab" with five empty strings gives 30
    // bytes.
    this.data = new byte[26 + textTrue2.length() * 2 + textFalse2.length() * 2 + textTrue0.length() * 2 + textFalse0.length() * 2 + textTrue1.length() * 2 + textFalse1.length() * 2];
    // When all six strings are empty, the buffer stays as 26 zero bytes and nothing is written.
    if ((textTrue2.length() > 0) || (textFalse2.length() > 0) || (textTrue0.length() > 0) || (textFalse0.length() > 0) || (textTrue1.length() > 0) || (textFalse1.length() > 0))
    {
      // Only bits 0x1 to 0x8 of the section flags reach byte 0, and any higher bits are dropped.
      byte flags = 0;
      if ((section.getFlags() & 0x1) != 0) {
        flags = (byte)(flags | 0x1);
      }
      if ((section.getFlags() & 0x2) != 0) {
        flags = (byte)(flags | 0x2);
      }
      if ((section.getFlags() & 0x4) != 0) {
        flags = (byte)(flags | 0x4);
      }
      if ((section.getFlags() & 0x8) != 0) {
        flags = (byte)(flags | 0x8);
      }
      this.data[0] = flags;
      

      // Byte 1 stays zero, and the strings start at offset 2.
      int offset = 2;

      // Written in place of an absent string
      byte[] emptyMarker = new byte[] { -1, -1, -1, -1 };
      if (textTrue1.length() > 0) {
        offset = ByteWriter.writeText(this.data, offset, textTrue1);
      } else {
        System.arraycopy(emptyMarker, 0, this.data, offset, 4);
        offset += 4;
      }
      if (textFalse1.length() > 0) {
        offset = ByteWriter.writeText(this.data, offset, textFalse1);
      } else {
        System.arraycopy(emptyMarker, 0, this.data, offset, 4);
        offset += 4;
      }
      if (textTrue0.length() > 0) {
        offset = ByteWriter.writeText(this.data, offset, textTrue0);
      } else {
        System.arraycopy(emptyMarker, 0, this.data, offset, 4);
        offset += 4;
      }
      if (textFalse0.length() > 0) {
        offset = ByteWriter.writeText(this.data, offset, textFalse0);
      } else {
        System.arraycopy(emptyMarker, 0, this.data, offset, 4);
        offset += 4;
      }
      if (textTrue2.length() > 0) {
        offset = ByteWriter.writeText(this.data, offset, textTrue2);
      } else {
        System.arraycopy(emptyMarker, 0, this.data, offset, 4);
        offset += 4;
      }
      if (textFalse2.length() > 0) {
        ByteWriter.writeText(this.data, offset, textFalse2);
      } else { System.arraycopy(emptyMarker, 0, this.data, offset, 4);
      }
    }
  }
}
