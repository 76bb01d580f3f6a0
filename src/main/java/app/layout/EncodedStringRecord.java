package app.layout;

class EncodedStringRecord extends BaseRecord {
   EncodedStringRecord(ByteUtils source) {
      this.sid = 1111;
      // Both strings are stored as two bytes per character after a 4-byte header.
      int titleLength = source.getTitle() == null ? 0 : source.getTitle().length() * 2;
      int descriptionLength = source.getDescription() == null ? 0 : 2 * source.getDescription().length();
      // Null strings count as zero length. A title of "ab" and a description of "xyz" give 4 + 12
      // + 6 = 22 bytes.
      this.data = new byte[titleLength + 12 + descriptionLength];
      // The title starts after the header, and the returned offset is where the description
      // begins.
      int offset = ByteWriter.writeString(this.data, 4, source.getTitle());
      ByteWriter.writeString(this.data, offset, source.getDescription());
   }
}
