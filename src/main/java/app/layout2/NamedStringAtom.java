/*
 * Serializes one string as a length prefix, its UTF-16LE bytes and a two-byte zero terminator; a
 * null string is written as empty.
 */
package app.layout2;

import app.core.ByteReader;
import app.core.PrimitiveWriter;
import app.core.TextEncoding;

final class NamedStringAtom extends ComBridge {
   private String value;

   NamedStringAtom(String value) {
      this.value = value;
   }

   @Override
   final void attach(PrimitiveWriter writer) {
      TextEncoding encoding = TextEncoding.utf16Le();
      String value = this.value;
      byte[] bytes = encoding.encode(value == null ? "" : value);
      // The prefix counts the terminator: "ab" encodes to 4 bytes and is prefixed with 6.
      writer.writeLittleEndianInt(bytes.length + 2);
      writer.writeBytes(bytes);
      // two-byte terminator
      writer.writeByte((byte)0);
      writer.writeByte((byte)0);
   }

   @Override
   final ByteReader getIid() {
      return ComBridge.secondaryIid;
   }
}
