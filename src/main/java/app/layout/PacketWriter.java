/*
 * Builds the payload of a record with id 46: a flag byte, then up to five 10-byte entries, each
 * holding a line-style code byte and a colour written through writeColor with the shared context.
 */
package app.layout;

class PacketWriter
  extends BaseRecord
{
  Context2 context;
  
  PacketWriter(Context2 paramContext2)
  {
    this.sid = 46;
    this.context = paramContext2;
  }
  
  private void writeEntry(int paramInt, RecordKey paramAuthKey)
  {
    // Byte offset+1 is left zero, and the colour starts at offset+2.
    this.data[paramInt] = ((byte)Bytes.toLineStyleCode(paramAuthKey.size));
    writeColor(this.data, paramInt + 2, paramAuthKey.digest, 64, this.context);
  }
  
  void encode(Transport paramTransport)
  {
    this.data = new byte[51];
    // flag byte: bit 1 = extended, bit 0 = active
    this.data[0] = ((byte)((paramTransport.extended ? 2 : 0) | (paramTransport.active ? 1 : 0)));
    writeEntry(1, paramTransport.firstKey);
    writeEntry(11, paramTransport.secondKey);
    writeEntry(21, paramTransport.thirdKey);
    writeEntry(31, paramTransport.fourthKey);
    // If neither flag is set, the last entry stays all zero in the fixed 51-byte buffer.
    if ((paramTransport.extended) || (paramTransport.active)) {
      writeEntry(41, paramTransport.extraKey);
    }
  }
}
