/*
 * Walks a nested record stream in three levels. parse skips id-1 records through TagSkipper and
 * descends into id-2 blocks, readBlock descends into id-3 entry lists, and readEntries builds a
 * PivotRangeReader from each id-2 record. Every level opens with reader.begin, ends at id 0 and
 * skips other ids by their length.
 */
package app.layout;


class ElementParser2 {

  private ParserState config;

  ElementParser2(ParserState config) {
    this.config = config;
  }

  private void readBlock(TokenReader reader) {
    reader.begin();
    while (true) {
      RecordHeader2 hdr = reader.nextHeader();
      switch (hdr.id) {
        case 0:
          return; // done
        case 3:
          readEntries(reader);
          break;
        default:
          reader.skip(hdr.length);
          break;
      }
    }
  }

  private void readEntries(TokenReader reader) {
    reader.begin();
    PivotRangeReader range = null;

    while (true) {
      RecordHeader2 hdr = reader.nextHeader();
      switch (hdr.id) {
        case 0:
          break;
        case 2:
          range = new PivotRangeReader(config, config.workbook);
          range.readRecord(reader, config.parseContext);
          continue;
        default:
          reader.skip(hdr.length);
          continue;
      }
      break;
    }
    // When several id-2 records appear, each replaces range, so only the last one read is resolved
    // against the sheet.
    if (range != null) {
      range.resolveCacheFields(config.sheet);
    }
  }

  void parse(TokenReader reader) {
    reader.begin();
    while (true) {
      RecordHeader2 hdr = reader.nextHeader();
      switch (hdr.id) {
        case 0:
          return; // done
        case 1:
          TagSkipper.skip(reader);
          break;
        case 2:
          readBlock(reader);
          break;
        default:
          reader.skip(hdr.length);
          break;
      }
    }
  }
}
