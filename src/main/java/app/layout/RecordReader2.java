/*
 * Reads a workbook stream of typed records from a ByteReader2 and stores what it finds in the
 * Context2 book, its Workbook2 data and the ParseContext2 book state. parseRecords is the entry
 * point: it loops over record types, passes each known type to one handler and skips the rest by
 * their length until type 132 ends the loop. readSheetList, readFormats and readSheetRecords run
 * their own inner loops, each starting with reader.skip(1) and stopping at a closing type. Most
 * handlers read their record through the shared reader into the payload field.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import app.text.codec.DateTimeFormatter;
import java.util.HashMap;

class RecordReader2 {
  /**
   * Type of the record most recently read; parseRecords and the inner loops all overwrite it.
   */
  private int recordType;
  /**
   * Length of a skipped record, used as scratch by the default branches.
   */
  private int length;
  /**
   * Payload of the record being handled; each handler overwrites it.
   */
  private byte[] payload;
  private ByteReader2 reader;
  private ParseContext2 context;
  private Context2 book;
  private Workbook2 bookData;
  /**
   * Maps external book names from type-355 records to the ExternalLink2 created for each one.
   */
  HashMap sheetsByName;

  /**
   * Caches the book and its workbook from the context; reader stays null until parseRecords sets
   * it, so no handler can run before that.
   */
  RecordReader2(ParseContext2 context) {
    this.context = context;
    this.book = context.book;
    this.bookData = book.getWorkbook();
    sheetsByName = new HashMap();
  }

  // Reads two length-prefixed byte blocks followed by a prefixed string; returns the offset after them.
  static int readStrings(Region2 region, byte[] data, int offset, int length) {
    // The first length is a 4-byte int; a non-zero value is bounds-checked against the buffer
    // before anything is copied.
    int firstLength = ByteEncoder.readInt(data, offset);
    offset += 4;
    if (firstLength != 0) {
      checkLength(data, offset, firstLength);
    }

    // With a zero first length the offset skips 8 more bytes and region is left untouched, so
    // callers still see head as null; e.g. offset 10 returns 22.
    if (firstLength == 0) {
      offset += 8;
      return offset;
    }

    byte[] head = new byte[firstLength];
    System.arraycopy(data, offset, head, 0, firstLength);
    offset += firstLength;

    int secondLength = ByteEncoder.readInt(data, offset);
    offset += 4;
    checkLength(data, offset, secondLength);

    byte[] tail = new byte[secondLength];
    System.arraycopy(data, offset, tail, 0, secondLength);
    offset += secondLength;

    // readPrefixedString advances the one-element array, which is how the offset after the string
    // comes back.
    int[] tmp = new int[1];
    tmp[0] = offset;
    String name = StringDecoder.readPrefixedString(data, tmp);
    offset = tmp[0];

    region.name = name;
    // The length argument is stored as given; it is not the size of either byte block.
    region.length = length;
    region.head = head;
    region.tail = tail;

    return offset;
  }

  /**
   * Rejects a negative length or offset, an offset past the end, or a length that runs past
   * data.length; writing the test as data.length - offset keeps the sum from overflowing int. E.g.
   * 20 bytes, offset 16, length 8 fails since 8 > 4. Returns length so callers can use it inline.
   */
  private static int checkLength(byte[] data, int offset, int length) {
    if (length < 0 || offset < 0 || offset > data.length || length > data.length - offset) {
      throw new FormatException(6, "Invalid record length in the xlsb workbook.");
    }
    return length;
  }

  /**
   * When no self-reference record was seen, appends a type-1 ExternalLink2 and records it as the
   * self index. It then marks each sheet index named by an extern-sheet entry whose low 16 index
   * bits match the self index and whose row equals its column, and adds a ref (self, i, i) for
   * every index i left unmarked.
   */
  private void addMissingCells(SheetOwner columns, boolean flag) {
    if (!flag) {
      columns.add(new ExternalLink2(1));
      bookData.setSelfIndex(columns.getCount() - 1);
    }
    int sheetId = bookData.getSelfIndex();
    ExternSheetTable items = bookData.getExternSheetTable();
    int count = items.getCount();
    int num = bookData.getCount();
    // One slot per sheet count; the check against getCount before indexing keeps each write in
    // range.
    boolean[] fills = new boolean[num];
    for (int i = 0; i < count; i++) {
      TreeNode2 node = items.getEntry(i);
      if ((node.index & 0xFFFF) == sheetId) {
        int row = node.row;
        if (row == node.column && (row & 0xFFFF) < bookData.getCount()) {
          row = node.row;
          if ((row & 0xFFFF) >= 0) {
            row = node.row & 0xFFFF;
            fills[row] = true;
          }
        }
      }
    }
    for (int i = 0; i < num; i++) {
      if (!fills[i]) {
        ExternSheetTable items1 = bookData.getExternSheetTable();
        int sheet1 = bookData.getSelfIndex() & 0xFFFF;
        int ref = i & 0xFFFF;
        items1.addRef(sheet1, ref, ref);
      }
    }
  }

  /**
   * The title string begins at payload offset 4; the first four bytes are not read.
   */
  private void applyStringProperty() {
    payload = reader.readPayload();
    String title = StringDecoder.readString(payload, 4);
    book.getDocumentProperties().setTitle(title);
  }

  private void setCaption() {
    payload = reader.readPayload();
    String name = StringDecoder.readString(payload, 0);
    book.setAlternateDirectory(name);
  }

  /**
   * Layout: int at 0, short flag at 4, string at 6, then two int-prefixed byte blocks and a
   * trailing string.
   */
  private void readSheetInfo() {
    payload = reader.readPayload();
    SheetEntry entry = book.getSettings().newEntry();
    entry.getBlock().length = ByteEncoder.readInt(payload, 0);
    entry.setFlag(ByteEncoder.readShort(payload, 4) != 0);
    String text = StringDecoder.readString(payload, 6);
    entry.name = text;
    // The string is taken as two bytes per char plus four; e.g. "Ab" gives 6 + (4 + 4) = 14, and a
    // null text gives 10.
    int offset = 6 + ((text != null ? text.length() * 2 : 0) + 4);
    int length = ByteEncoder.readInt(payload, offset);
    offset += 4;
    // Each block length is bounds-checked before allocation, so a bad length throws
    // FormatException instead of reading past the payload.
    checkLength(payload, offset, length);
    byte[] data = new byte[length];
    System.arraycopy(payload, offset, data, 0, length);
    offset += length;
    entry.getBlock().data = data;
    length = ByteEncoder.readInt(payload, offset);
    offset += 4;
    checkLength(payload, offset, length);
    byte[] extra = new byte[length];
    System.arraycopy(payload, offset, extra, 0, length);
    offset += length;
    entry.getBlock().extra = extra;
    text = StringDecoder.readString(payload, offset);
    entry.getBlock().name = text;
  }

  private void readSheetFlags() {
    payload = reader.readPayload();
    Workbook2 workbook = book.getWorkbook();
    // The low three bits of byte 8 select which digests follow; when all are clear the checksum
    // state is left unchanged.
    boolean flag = (payload[8] & 0xFF & 1) != 0;
    boolean flag1 = (payload[8] & 0xFF & 2) != 0;
    boolean flag2 = (payload[8] & 0xFF & 4) != 0;
    if (!flag && !flag1 && !flag2) {
      return;
    }
    ChecksumState checksum = workbook.getChecksum();
    checksum.loaded = flag;
    checksum.dirty = flag1;
    checksum.verified = flag2;
    int length1 = ByteEncoder.readInt(payload, 0);
    int length2 = ByteEncoder.readInt(payload, 4);
    // Region data starts at 10, after the ints at 0 and 4 and the two bytes from 8.
    int offset = 10;
    if (flag || flag1) {
      Region2 region = new Region2();
      // The first region is read when either of the first two bits is set; its end offset is where
      // the spare region starts, otherwise that starts at 10.
      offset = readStrings(region, payload, 10, length1);
      // A region is stored only if readStrings filled it; a zero first length leaves head null and
      // the earlier digest stays.
      if (region.head != null) {
        checksum.digest = region;
      }
    }
    if (flag2) {
      Region2 region = new Region2();
      readStrings(region, payload, offset, length2);
      if (region.head != null) {
        checksum.spareDigest = region;
      }
    }
  }

  private void readColumnFlags() {
    payload = reader.readPayload();
    Workbook2 workbook = book.getWorkbook();
    int offset = 0;
    // Two unsigned 16-bit lengths sit at 0 and 2; the flag bits are read from byte 4 by fixed
    // index.
    int length1 = ByteEncoder.readUInt16(payload, offset);
    offset += 2;
    int length2 = ByteEncoder.readUInt16(payload, offset);
    offset += 2 + 2;
    boolean flag = (payload[4] & 0xFF & 1) != 0;
    boolean flag1 = (payload[4] & 0xFF & 2) != 0;
    boolean flag2 = (payload[4] & 0xFF & 4) != 0;
    if (!flag && !flag1 && !flag2) {
      return;
    }
    ChecksumState checksum = workbook.getChecksum();
    checksum.loaded = flag;
    checksum.dirty = flag1;
    // Only a digest without a head is replaced by one sized from length1, so a digest already read
    // by readSheetFlags is kept.
    if (checksum.digest == null || checksum.digest.head == null) {
      checksum.updateDigest(length1);
    }
    checksum.verified = flag2;
    // Same rule for the spare digest: a new Region2 with prefix length length2 is made only when
    // none with data exists.
    if (checksum.spareDigest == null || checksum.spareDigest.head == null) {
      checksum.spareDigest = new Region2();
      checksum.spareDigest.setPrefixLength(length2);
    }
  }

  /**
   * Reads an id string at offset 4, adds an ArrayUtil2 with a fixed name under the book model's
   * next free index and queues an ExternalLinkBuilder with that id; e.g. nextIndex 3 gives the
   * item index 3 and leaves nextIndex at 4.
   */
  private void addTableSheet() {
    payload = reader.readPayload();
    String id = StringDecoder.readString(payload, 4);
    Book bookModel = book.getWorkbook().getBookModel();
    ArrayUtil2 item = new ArrayUtil2(bookModel);
    item.name = "{876F7934-8845-4945-9796-88D515C7AA90}";
    item.index = bookModel.nextIndex++;
    bookModel.add(item);
    ExternalLinkBuilder link = new ExternalLinkBuilder(item);
    link.id = id;
    ListUtil.add(context.bookState.externalLinks, link);
  }

  /**
   * Same steps as addTableSheet, reached from a different record type.
   */
  private void addChartSheet() {
    payload = reader.readPayload();
    String id = StringDecoder.readString(payload, 4);
    Book bookModel = book.getWorkbook().getBookModel();
    ArrayUtil2 item = new ArrayUtil2(bookModel);
    item.name = "{876F7934-8845-4945-9796-88D515C7AA90}";
    item.index = bookModel.nextIndex++;
    bookModel.add(item);
    ExternalLinkBuilder link = new ExternalLinkBuilder(item);
    link.id = id;
    ListUtil.add(context.bookState.externalLinks, link);
  }

  /**
   * The index comes from the payload here; nextIndex is raised past it so later auto-numbered
   * items do not reuse it. E.g. index 7 with nextIndex 3 makes it 8, while index 1 leaves it at 3.
   */
  private void addSheetAt() {
    payload = reader.readPayload();
    int index = ByteEncoder.readInt(payload, 0);
    int[] offset = new int[1];
    offset[0] = 4;
    String id = StringDecoder.readPrefixedString(payload, offset);

    Book model = book.getWorkbook().getBookModel();
    ArrayUtil2 entry = new ArrayUtil2(model);
    model.add(entry);
    ExternalLinkBuilder link = new ExternalLinkBuilder(entry);
    entry.index = index;
    if (index >= model.nextIndex) {
      model.nextIndex = index + 1;
    }
    link.id = id;
    ListUtil.add(context.bookState.externalLinks, link);
  }

  private void setDefaultName() {
    payload = reader.readPayload();
    String text = StringDecoder.readString(payload, 0);
    bookData.setCodeName(text);
  }

  /**
   * Payload: int id at 0, scope byte at 4, int sheet index at 5, a prefixed name at 9, then a
   * two-part data block, a formula and for local names four more strings.
   */
  private void readSheetView() {
    payload = reader.readPayload();
    DefinedNameRecord definedName = new DefinedNameRecord(bookData);
    definedName.setId(ByteEncoder.readInt(payload, 0));
    definedName.setScope(payload[4]);
    // Stored one higher than read, so a read value of -1 becomes 0.
    definedName.setSheetIndex(ByteEncoder.readInt(payload, 5) + 1);
    int[] offset = new int[1];
    offset[0] = 9;
    String name = StringDecoder.readPrefixedString(payload, offset);
    // On a fresh record the name and comment are set only as far as the DefinedNameRecord
    // constructor leaves flags at zero and the comment null.
    if (definedName.getFlags() == 0) {
      definedName.setName(name);
    }
    if (definedName.getComment() == null) {
      definedName.setComment(name);
    }
    int length = payload.length - offset[0];
    byte[] data = new byte[length];
    System.arraycopy(payload, offset[0], data, 0, data.length);
    // The data block is two int-prefixed parts; i becomes both lengths plus their two 4-byte
    // prefixes. E.g. parts of 3 and 5 bytes give i = 3 + 8 + 5 = 16, and those 16 bytes are copied
    // with their prefixes.
    length = checkLength(payload, offset[0] + 4, ByteEncoder.readInt(payload, offset[0]));
    int i = length + 8;
    i += checkLength(payload, offset[0] + i, ByteEncoder.readInt(payload, offset[0] + 4 + length));
    definedName.setData(new byte[i]);
    System.arraycopy(payload, offset[0], definedName.getData(), 0, i);
    // A block of exactly 8 bytes means both parts were empty, so no data is kept.
    if (definedName.getData().length == 8) {
      definedName.setData(null);
    }
    offset[0] = offset[0] + i;
    String formula = StringDecoder.readPrefixedString(payload, offset);
    definedName.setFormula(formula);
    // Four more prefixed strings follow only for local names that are not built-in.
    if (definedName.isLocal() && !definedName.isBuiltIn()) {
      String sheet = StringDecoder.readPrefixedString(payload, offset);
      definedName.setSheetName(sheet);
      String book1 = StringDecoder.readPrefixedString(payload, offset);
      definedName.setBookName(book1);
      String extern = StringDecoder.readPrefixedString(payload, offset);
      definedName.setExternalName(extern);
      String local = StringDecoder.readPrefixedString(payload, offset);
      definedName.setLocalName(local);
    }
    bookData.getNames().addName(definedName, false);
  }

  /**
   * Rebuilds the external book list and extern sheet table from empty, reading records until type
   * 354, then fills in self-references through addMissingCells.
   */
  private void readSheetRecords() {
    boolean flag = false;

    reader.skip(1);
    book.getWorkbook().getExternalBooks().clear();
    bookData.getExternSheetTable().clear();
    SheetOwner columns = book.getWorkbook().getExternalBooks();
    ExternalLink2 column = null;
    // column tracks the latest link so type-361 names attach to it; a name seen before any link is
    // built but added to no list.
    do {
      recordType = reader.readType();
      if (recordType == 354) {
        break;
      }
      switch (recordType) {
        case 355: {
          payload = reader.readPayload();
          String name = StringDecoder.readString(payload, 0);
          column = new ExternalLink2(0);
          columns.add(column);
          sheetsByName.put(name, column);
          break;
        }

        case 357:
          reader.skip(1);
          column = new ExternalLink2(1);
          columns.add(column);
          // Records the self link's position and sets flag so addMissingCells does not append a
          // second one.
          bookData.setSelfIndex(columns.getCount() - 1);
          flag = true;
          break;

        case 358:
          reader.skip(1);
          column = new ExternalLink2(5);
          columns.add(column);
          break;

        case 361: {
          payload = reader.readPayload();
          String name = StringDecoder.readString(payload, 0);
          DefinedNameRecord nameRecord = new DefinedNameRecord(column);
          nameRecord.setName(name);
          if (column != null)
            ListUtil.add(column.getDefinedNames(), nameRecord);
          break;
        }

        case 362:
          readRowCells();
          break;

        case 667:
          reader.skip(1);
          column = new ExternalLink2(2);
          columns.add(column);
          break;

        default:
          // Unknown records are skipped by their declared length.
          length = reader.readLength();
          reader.skip(length);
          break;
      }
    } while (true);

    // Skips past the closing record before the missing references are added.
    reader.skip(1);
    addMissingCells(columns, flag);
  }

  private void readRowCells() {
    payload = reader.readPayload();
    // After a 4-byte count, entries are 12 bytes: three ints at 4+12i, 8+12i and 12+12i, each cut
    // to 16 bits before addRef; e.g. entry 1 reads offsets 16, 20 and 24.
    int count = ByteEncoder.readInt(payload, 0);
    for (int i = 0; i < count; i++) {
      int zone = ByteEncoder.readInt(payload, i * 12 + 4);
      int textId = ByteEncoder.readInt(payload, i * 12 + 8);
      int imageId = ByteEncoder.readInt(payload, i * 12 + 4 + 8);
      bookData.getExternSheetTable().addRef(zone & 0xFFFF, textId & 0xFFFF, imageId & 0xFFFF);
    }
  }

  void applySheetOptions() {
    payload = reader.readPayload();
    // The flags word at 24 drives most settings; other values come from fixed offsets 0, 4, 8 and
    // 12.
    short paneFlags = ByteEncoder.readShort(payload, 24);
    CalcSettings info = book.getSettings().calcSettings;
    // Bit 0 set marks the workbook uncalculated; otherwise the int at 0 is stored as a
    // decimal-string recalc id.
    if ((paneFlags & 1) != 0) {
      info.setUncalculated(true);
    }
    else {
      info.setUncalculated(false);
      info.setRecalcId(String.valueOf(ByteEncoder.readInt(payload, 0)));
    }
    int orient = payload[4];
    // Values other than 0, 1 and 2 leave the calc mode as it was.
    switch (orient) {
      case 0:
        info.setCalcMode(0);
        break;

      case 1:
        info.setCalcMode(1);
        break;

      case 2:
        info.setCalcMode(2);
        break;
    }
    // Iteration count and max change are read only when the bit of value 4 is set.
    if ((paneFlags & 4) != 0) {
      info.setIterate(true);
      info.setIterationCount(ByteEncoder.readInt(payload, 8));
      info.setMaxChange(ByteEncoder.readDouble(payload, 8 + 4));
    } else {
      info.setIterate(false);
    }
    // Bits of value 2 and 8 act inverted: a clear bit turns the option on, and a set bit leaves it
    // unchanged rather than clearing it.
    if ((paneFlags & 2) == 0) {
      info.setR1C1(true);
    }
    if ((paneFlags & 8) == 0) {
      info.setPrecisionAsDisplayed(true);
    }
    // Bits 0x20, 0x40 and 0x100 can only switch their options on.
    if ((paneFlags & 0x20) != 0) {
      info.setSaveRecalc(true);
    }
    if ((paneFlags & 0x40) != 0) {
      info.setMultiThreaded(true);
    }
    if ((paneFlags & 0x100) != 0) {
      info.setNoDependencies(true);
    }
  }

  /**
   * Main dispatch loop; it stores section as the shared reader, and its only exit is type 132 or
   * an exception from a handler or the reader.
   */
  void parseRecords(ByteReader2 section) {
    this.reader = section;
    do {
      recordType = reader.readType();
      switch (recordType) {
        default:
          // Unknown types are skipped by length; a zero length skips nothing.
          length = reader.readLength();
          if (length != 0) {
            reader.skip(length);
          }
          break;

        case 143:
          readSheetList();
          break;

        case 153:
          readWorkbookProperties();
          break;

        case 39:
          readSheetView();
          break;

        case 135:
          readFormats();
          break;

        case 397:
          readRangeStyles();
          break;

        case 548:
          readSheetProperties();
          break;

        case 157:
          applySheetOptions();
          break;

        case 353:
          readSheetRecords();
          break;

        case 132:
          reader.skip(1);
          return;

        case 534:
          readColumnFlags();
          break;

        case 677:
          readSheetFlags();
          break;

        case 676:
          readSheetInfo();
          break;

        case 1133:
          addChartSheet();
          break;

        case 2085:
          addTableSheet();
          break;

        case 549:
          setDefaultName();
          break;

        case 386:
          addSheetAt();
          break;

        case 5097:
          applyStringProperty();
          break;

        case 2071:
          setCaption();
          break;
      }
    } while (true);
  }

  void readSheetProperties() {
    payload = reader.readPayload();
    SheetEntry entry = book.getSettings().newEntry();
    // The flag is true only when byte 0 is exactly 1; the unsigned 16-bit index is at 2 and the
    // name at 4.
    entry.setFlag(payload[0] == 1);
    entry.setIndex(ByteEncoder.readUInt16(payload, 2));
    entry.name = StringDecoder.readString(payload, 4);
  }

  void readWorkbookProperties() {
    PartRelations relations = book.workbookInfo.relations;
    payload = reader.readPayload();
    // Bit 0 can only turn auto recalc on; a clear bit keeps the previous setting.
    if ((payload[0] & 0xFF & 1) != 0) {
      book.getSettings().setAutoRecalc(true);
    }
    book.getSettings().setRecalcOnLoad((payload[0] & 0xFF & 8) != 0);
    // Calc mode is the low two bits of byte 1; value 3 falls back to 0. E.g. byte 1 = 0x07 gives
    // mode 0 with iterate true.
    int calcMode = payload[1] & 0xFF & 3;
    int b;
    if(calcMode == 0) b = 0;
    else if(calcMode == 1) b = 1;
    else if(calcMode == 2) b = 2;
    else b = 0;
    book.getSettings().setCalcMode(b);
    book.getSettings().setIterate((payload[1] & 0xFF & 4) != 0);
    // Bit 3 of byte 1 shifted down yields 0 or 1 for the dirty flag.
    int i = (payload[1] & 0xFF & 8) >> 3;
    relations.dirty = i != 0;
    i = ByteEncoder.readInt(payload, 4);
    // A zero int leaves the relations name unset; any other is formatted by
    // DateTimeFormatter.formatIndex.
    if (i != 0) {
      relations.name = DateTimeFormatter.formatIndex(i);
    }
    int[] offset = new int[1];
    offset[0] = 8;
    String s = StringDecoder.readPrefixedString(payload, offset);
    int length = s.length();
    // An empty code name leaves the workbook's code name unchanged.
    if (length > 0) {
      book.getWorkbook().setCodeName(s);
    }
  }

  /**
   * Reads render settings until type 136; the first type-158 record fills the existing entry 0 of
   * renderSettings and each later one appends a new RenderSettings3.
   */
  void readFormats() {
    reader.skip(1);
    RenderSettings3 rs = null;
    do {
      recordType = reader.readType();
      if (recordType == 136) {
        reader.skip(1);
        return;
      }
      switch (recordType) {
        case 158:
          if (rs == null) {
            rs = (RenderSettings3) book.getSettings().renderSettings.get(0);
          } else {
            rs = new RenderSettings3();
            book.getSettings().renderSettings.add(rs);
          }
          payload = reader.readPayload();
          rs.marginLeft = ByteEncoder.readInt(payload, 0);
          rs.marginTop = ByteEncoder.readInt(payload, 4);
          rs.maxHeight = ByteEncoder.readInt(payload, 8);
          rs.maxWidth = ByteEncoder.readInt(payload, 12);
          rs.timeout = ByteEncoder.readInt(payload, 16);
          rs.kind = ByteEncoder.readInt(payload, 20);
          rs.count = ByteEncoder.readInt(payload, 24);
          // A negative count is clamped to 0.
          if (rs.count < 0) {
            rs.count = 0;
          }
          // Bit 0 picks mode 1 or 0; the bit of value 2 is not read.
          rs.mode = (payload[28] & 0xFF & 1) == 0 ? 0 : 1;
          rs.verbose = (payload[28] & 0xFF & 4) != 0;
          rs.antialias = (payload[28] & 0xFF & 8) != 0;
          rs.smooth = (payload[28] & 0xFF & 0x10) != 0;
          rs.enabled = (payload[28] & 0xFF & 0x20) != 0;
          break;

        default:
          length = reader.readLength();
          if (length != 0) {
            reader.skip(length);
          }
          break;
      }
    } while (true);
  }

  void readRangeStyles() {
    payload = reader.readPayload();
    CellFlags cell = new CellFlags();
    // The CellFlags is added to the user views before reading, so it stays there even if a later
    // read throws.
    bookData.getUserViews().add(cell);
    int offset = 0;
    cell.width = ByteEncoder.readInt(payload, offset);
    offset = 4;
    // The second and fourth ints are stored as differences from the first and third; e.g. 100 and
    // 350 give width 100 and fontSize 250.
    cell.fontSize = ByteEncoder.readInt(payload, offset) - cell.width;
    offset += 4;
    cell.height = ByteEncoder.readInt(payload, offset);
    offset += 4;
    cell.fillColor = ByteEncoder.readInt(payload, offset) - cell.height;
    offset += 4;
    cell.level = ByteEncoder.readInt(payload, offset);
    offset += 4;
    cell.margin = ByteEncoder.readInt(payload, offset);
    offset += 4;
    // The 16 bytes at offset 24 become a Guid; the short index follows at 40 and the property bits
    // at 42.
    byte[] fontRecord = new byte[16];
    System.arraycopy(payload, offset, fontRecord, 0, fontRecord.length);
    cell.font = new Guid(fontRecord);
    offset += fontRecord.length;
    cell.index = ByteEncoder.readShort(payload, offset);
    offset += 2;
    int properties = ByteEncoder.readInt(payload, offset);
    cell.setLocked((properties & 1) != 0);
    cell.setWrapText((properties & 2) != 0);
    cell.setUnderline((properties & 4) != 0);
    cell.setStrikethrough((properties & 8) != 0);
    cell.setShrinkToFit((properties & 0x10) != 0);
    cell.setBold((properties & 0x20) != 0);
    cell.setItalic((properties & 0x40) != 0);
    // Bits 7-8 pick alignment: 0 gives 2, 0x80 gives 1, 0x100 gives 0; both set matches no case
    // and leaves it unset.
    switch (properties & 0x180) {
      case 0:
        cell.setAlignment(2);
        break;
      case 128:
        cell.setAlignment(1);
        break;
      case 256:
        cell.setAlignment(0);
        break;
    }
    // Bits 9-10 pick the border: 0 gives 0, 0x200 gives 2, 0x400 gives 1; both set leaves it
    // unset.
    switch (properties & 0x600) {
      case 0:
        cell.setBorder(0);
        break;
      case 512:
        cell.setBorder(2);
        break;
      case 1024:
        cell.setBorder(1);
        break;
    }
    cell.setIndent((properties & 0x800) != 0);
    cell.setShadow((properties & 0x1000) != 0);
    cell.setVertical((properties & 0x2000) != 0);
    cell.setMerged((properties & 0x4000) != 0);
    cell.setQuotePrefix((properties & 0x8000) != 0);
    cell.setHidden((properties & 0x10000) != 0);
    // The name string starts at offset 46, after the 4-byte property word.
    offset += 4;
    cell.name = StringDecoder.readString(payload, offset);
  }

  /**
   * Clears the workbook and shared strings, then reads type-156 sheet records until 144; any other
   * type leaves the loop and throws FormatException.
   */
  void readSheetList() {
    reader.skip(1);
    bookData.sharedStrings = null;
    book.getWorkbook().clear();
    // Starts at 1, so a workbook whose sheet ids are all 0 or 1 still records 1 as the maximum.
    int maxSheetId = 1;
    int count = 0;
    do {
      recordType = reader.readType();
      if (recordType == 144) {
        bookData.maxSheetIndex = maxSheetId;
        reader.skip(1);
        return;
      }
      if (recordType != 156) {
        break;
      }
      payload = reader.readPayload();
      // Payload: hidden-state byte at 0, sheet id int at 4, then a prefixed relation id and name
      // from offset 8.
      int sheetIndex = ByteEncoder.readInt(payload, 4);
      int[] offset = new int[1];
      offset[0] = 8;
      String relationId = StringDecoder.readPrefixedString(payload, offset);
      String name = StringDecoder.readPrefixedString(payload, offset);
      Sheet sheet = book.getWorkbook().addSheet(name);
      sheet.settings = new SheetSettings();
      sheet.setSheetId(sheetIndex);
      if (sheetIndex > maxSheetId) {
        maxSheetId = sheetIndex;
      }
      // Values other than 1 and 2 leave the sheet's hidden state at its default.
      if (payload[0] == 1) {
        sheet.setHiddenState((byte) 1);
      } else if (payload[0] == 2) {
        sheet.setHiddenState((byte) 2);
      }
      SheetState sheetState = new SheetState(context.bookState, sheet);
      sheetState.sheet = sheet;
      sheetState.index = count;
      sheetState.relationId = relationId;
      // A sheet with an empty relation id gets its settings flag set.
      if (StringUtil.isEmpty(relationId)) {
        sheet.settings.flag = true;
      }
      ListUtil.add(context.bookState.sheetStates, sheetState);
      // count is the position in list order and keys sheetStateMap, apart from the sheet id in the
      // payload.
      context.bookState.sheetStateMap.put(count, sheetState);
      count++;
    } while (true);

    throw new FormatException(6, "Invalid workbook setting in the xlsb workbook.");
  }
}
