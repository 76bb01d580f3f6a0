/*
 * Serializes password protection data in this order: a caption count with a code page 1251 caption
 * (or a zero count when the caption is empty), two fixed shorts, twenty zero bytes, then the
 * password as UTF-16LE bytes.
 */
package app.layout2;

import app.core.ByteReader;
import app.core.PrimitiveWriter;
import app.core.StringUtils3;
import app.core.TextEncoding;

final class PasswordProtectionRecord extends ComBridge {
  private String caption;
  
  private String password;
  
  @Override
  final void attach(PrimitiveWriter out) {
    out.writeLittleEndianShort((short)0);
    if (StringUtils3.isNotEmpty(this.caption)) {
      // The count written is one more than the caption's char count.
      out.writeLittleEndianInt(this.caption.length() + 1);
      StringWriter.writeString(out, this.caption, 1251, false);
    } else {
      out.writeLittleEndianInt(0);
    } 
    out.writeShort((short)-1);
    out.writeShort((short)-8531);
    out.writeBytes(new byte[16]);
    out.writeBytes(new byte[4]);
    byte[] buffer = TextEncoding.utf16Le().encode(this.password);
    // The outer size covers the 4-byte length, the 2-byte short 3 and the password bytes, hence
    // buffer.length + 6.
    out.writeLittleEndianInt(buffer.length + 6);
    out.writeLittleEndianInt(buffer.length);
    out.writeShort((short)3);
    out.writeBytes(buffer);
  }
  
  @Override
  final ByteReader getIid() {
    return ComBridge.primaryIid;
  }
  
  final void setPassword(String password) {
    this.password = password;
  }
}
