/*
 * Holds one download entry and converts it to and from a binary record: a little-endian length,
 * the id, then uri, tag and download uri through StringCodec. The reading constructor reads the
 * fields in the same order writeTo writes them.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StringUtils2;

final class DownloadItem {
  int id;
  String uri;
  String tag;
  /**
   * Starts empty rather than null; the three-argument constructor leaves it that way.
   */
  String downloadUri = "";

  @Override
  public final String toString() {
    return StringUtils2.format("Id:{0}, Uri:{1}, Tag:{2}, DownloadUri:{3}", new Object[]{this.id, this.uri, this.tag, this.downloadUri});
  }

  final void writeTo(PrimitiveWriter writer) {
    // The length counts the 4-byte id and the three encoded strings, but not the length field
    // itself.
    int expSize = 4 + StringCodec.sizeOf(this.uri) + StringCodec.sizeOf(this.tag) + StringCodec.sizeOf(this.downloadUri);
    writer.writeLittleEndianInt(expSize);
    writer.writeLittleEndianInt(this.id);
    StringCodec.write(writer, this.uri);
    StringCodec.write(writer, this.tag);
    StringCodec.write(writer, this.downloadUri);
  }

  DownloadItem(DataReader reader) {
    // Skips the 4-byte length prefix, then reads the 4-byte id from its low and high halves.
    reader.readShort();
    reader.readShort();
    // The mask stops the low half's sign bit from spreading. A low half of 0xFFFF reads as -1 and
    // masks to 65535; with a high half of 0 the id is 65535 rather than -1.
    int idLow = reader.readShort() & '\uffff';
    this.id = idLow | (reader.readShort() << 16);
    this.uri = StringCodec.read(reader);
    this.tag = StringCodec.read(reader);
    this.downloadUri = StringCodec.read(reader);
  }

  DownloadItem(int id, String uri, String tag) {
    this.id = id;
    this.uri = uri;
    this.tag = tag;
  }
}
