package app.layout;

/** Fixed 16-byte record whose version bytes depend on the requested workbook version. */
class HeaderRecord2 extends BiffRecord {

  /** Creates the record with the default version bytes. */
  HeaderRecord2() {
    // initHeader allocates data, so it must run before these writes.
    initHeader();
    data[2] = 0x05;
    data[3] = 0x00;
  }

  /**
   * Creates the record for the requested workbook version.
   *
   * @param bookVersion the workbook version.
   */
  HeaderRecord2(int bookVersion) {
    initHeader();
    // Version bytes first; data[13] is then overridden only for version 2, and others keep the
    // 0x04 set in initHeader.
    applyVersion(bookVersion);

    if (bookVersion == 2) {
      data[13] = 0x03;
    } else {
      data[13] = 0x04;
    }
  }

  // -----------------------------------------------------------------------------
  // Helper Methods.
  // -----------------------------------------------------------------------------

  private void initHeader() {
    setType(0x0809);
    setLength(16);

    // Bytes not set below stay zero.
    data = new byte[16];

    data[1] = 0x06;
    data[4] = 0x7C;
    data[5] = 0x20;
    data[6] = (byte) 0xCD;
    data[7] = 0x07;

    data[8] = (byte) 0xC9;
    data[9] = (byte) 0xC0;

    data[12] = 0x06;
    data[13] = 0x04;
  }

  private void applyVersion(int version) {
    switch (version) {
      case 1:
      case 6: {
        data[2] = 0x10;
        data[3] = 0x00;
        break;
      }
      case 2: {
        data[2] = 0x20;
        data[3] = 0x00;
        break;
      }
      case 3:
      case 4: {
        data[2] = 0x40;
        data[3] = 0x00;
        break;
      }
      // Unlisted versions get the same bytes as 1 and 6.
      default: {
        data[2] = 0x10;
        data[3] = 0x00;
        break;
      }
    }
  }
}
