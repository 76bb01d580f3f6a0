package app.layout;

class ObjectHeaderRecord extends BaseRecord {

  /**
   * The logical field position of the flags
   */
  private static final int TYPE_POS = 0;

  /**
   * The logical field position of the text
   */
  private static final int NAME_POS = 2;

  /**
   * Builds the record data from the given settings
   *
   * @param sheetId the settings to write
   */
  ObjectHeaderRecord(ObjectHeaderInfo sheetId) {
    this.sid = 513;

    // Six fixed bytes plus two per text character, so six characters give 18 bytes. Null text
    // leaves the record at 6 bytes.
    int len = 6;

    if (sheetId.getText() != null) {
      len += sheetId.getText().length() * 2;
    }

    data = new byte[len];

    byte bFlags = 0;

    if (sheetId.hasFlag1()) {
      bFlags |= 1;
    }

    if (sheetId.hasFlag2()) {
      bFlags |= 2;
    }

    if (sheetId.hasFlag4()) {
      bFlags |= 4;
    }

    if (sheetId.hasFlag8()) {
      bFlags |= 8;
    }

    // Byte 0 holds the four flags as bits 1, 2, 4 and 8.
    data[TYPE_POS] = bFlags;

    if (sheetId.getText() != null) {
      ByteWriter.writeText(data, NAME_POS, sheetId.getText());
    }
  }
}
