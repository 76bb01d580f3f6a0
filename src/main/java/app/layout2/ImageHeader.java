/*
 * Reads a header, keeping the unsigned flags, kind and 16-bit length and skipping the other
 * fields; when flag bit 0x10 is set, two more shorts are skipped.
 */
package app.layout2;

final class ImageHeader {

  int flags;

  int kind;

  int length;

  ImageHeader(app.core.DataReader dr) {
    dr.readByte();
    dr.readByte();
    flags = dr.readByte() & 0xff;
    kind = dr.readByte() & 0xff;
    length = dr.readShort() & 0xffff;
    dr.readInt();
    dr.readByte();
    if ((flags & 0x10) != 0) {
      dr.readShort();
      dr.readShort();
    }
  }

}
