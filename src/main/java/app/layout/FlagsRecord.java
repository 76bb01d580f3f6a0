/*
 * Encodes a mapping's icon-set code and three flag bits into a record body; the extended form
 * shifts every field four bytes later and uses another sid.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class FlagsRecord
  extends BaseRecord
{
  private boolean extended = false;
  
  FlagsRecord(boolean paramBoolean)
  {
    extended = paramBoolean;
    sid = paramBoolean ? 1052 : 465;
  }
  
  void writeFlags(CharMapping paramCharMapping)
  {
    int i;
    if (extended) {
      i = 4;
    } else {
      i = 0;
    }
    // Example: when extended, the body is 10 bytes, with the code at 4 to 7 and the flags at byte
    // 8; otherwise it is 6 bytes, with the flags at byte 4.
    data = new byte[i + 6];
    System.arraycopy(ByteEncoder.toBytes(Bytes.fromIconSet(paramCharMapping.getIconSetType())), 0, data, i + 0, 4);
    if (!paramCharMapping.isShowValue()) {
      data[(i + 4)] |= 2;
    }
    if (paramCharMapping.reverse) {
      data[(i + 4)] |= 4;
    }
    if (!paramCharMapping.getCustomIcons().isEmpty()) {
      data[(i + 4)] |= 1;
    }
  }
}
