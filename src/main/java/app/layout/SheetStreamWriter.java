/*
 * Serializes one sheet into a sequence of binary records on the inherited output stream, and
 * write() fixes the order of the sections. Most sections follow one shape: an opening BaseRecord,
 * one record or record group per item, then a closing BaseRecord. Many optional sections return
 * early, or are skipped by write(), when their source list is null or empty. The constructor reads
 * book and session once into fields, and those fields supply styles, formats, config and sheet
 * data to every section writer. After the closing record, the sheet's cells may be cleared,
 * depending on the book's config.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every record goes to the inherited output field, except in writeFormulaTokens, which writes to
 * any buffer it is given. The write() override is the only non-private entry point besides that
 * static method.
 */
class SheetStreamWriter extends BaseWriter {
  private PartContext book;
  private Session session;

  /**
   * Taken from book.styles at construction. ArrayRecord and SheetDataRecord receive it, and its
   * format state is converted for each shared formula record.
   */
  private Context2 styles;
  /**
   * When true, writeCellBlock sets newLine to false for a cell directly right of the previous one.
   * When false, newLine stays true for every cell.
   */
  private boolean compactMode;

  SheetStreamWriter(PartContext book, Session session) {
    this.book = book;
    styles = book.styles;
    this.session = session;
    // If config is not an Options, the cast gives null and compactMode keeps its default of true.
    // Otherwise compactMode is the inverse of isEnabled().
    Options opt = ObjectLookup.castOrNull(book.config, Options.class);
    compactMode = true;
    if (opt != null)
      compactMode = !opt.isEnabled();
  }

  /**
   * Only rows whose getDepth(false) is 0 get records; nested rows are skipped. Each written row is
   * bracketed by a row block record and a 462 record, and each of its cells by a picture record
   * and a 464 record, whatever the cell kind.
   */
  private void writeRows(Sheet sheet) {
    if (sheet.getRows().getCount() == 0)
      return;
    sheet.getRows().resetState(null);
    for (int i = 0; i < sheet.getRows().getCount(); i++) {
      CellRow rowInfo = sheet.getRows().get(i);
      if (rowInfo.getDepth(false) != 0)
        continue;
      RowBlockRecord rowBlock = new RowBlockRecord();
      rowBlock.configure(rowInfo);
      rowBlock.writeTo(output);
      for (int j = 0; j < rowInfo.getCellCount(); j++) {
        ParentEntry cell = rowInfo.getCell(j);
        PictureRecordBuilder builder = new PictureRecordBuilder();
        builder.encodeRecord(cell);
        builder.writeTo(output);
        // Kind 4 gets a flags record with refs, kind 3 a formula group, and kind 2 an array
        // formula group. Any other kind gets only the surrounding picture and 464 records.
        if (cell.getKind() == 4) {
          writeRecordWithFlags(cell);
        } else if (cell.getKind() == 3) {
          writeFormulaRecord(cell);
          // After the formula record, kind 3 cells add prefixed bytes, a header seed built from
          // the record's range, and a 36 record. writeRowsAndCells, writeSlicers and
          // writeSlicerLinks close their sections with the same 36 record.
          new PrefixedBytes().writeTo(output);
          new HeaderSeed(cell.getRecord().getRange()).writeTo(output);
          new BaseRecord(36).write(output);
        } else if (cell.getKind() == 2) {
          writeArrayFormulaRecord(cell);
        }
        new BaseRecord(464).write(output);
      }
      new BaseRecord(462).write(output);
    }
  }

  /**
   * The 133/134 wrapper is written even when the sheet has no views. Each view gets a header
   * record, its pane image (skipped when the pane is null), its smart tags and a 138 close.
   */
  private void writeRanges() {
    new BaseRecord(133).write(output);
    for (SheetView3 view : session.sheet.views) {
      WorkbookHeaderRecord headerRec = new WorkbookHeaderRecord();
      headerRec.fillData(view);
      headerRec.writeTo(output);
      writeImage(view.pane, view.isPanesFrozen());
      writeSmartTags(view.smartTags);
      new BaseRecord(138).write(output);
    }
    new BaseRecord(134).write(output);
  }

  /**
   * Non-shared form (false flag throughout) of writeSharedFormulaRecord. It writes only one array,
   * from getFormat(), instead of the conditional list, and closes with 468.
   */
  private void writeFormulaRecord(ParentEntry cell) {
    FormatSpec format = cell.getSpec();
    PacketHeader3 header = new PacketHeader3(format, false);
    header.writeTo(output);
    writeRef(format.first, false);
    writeRef(format.second, false);
    ArrayRecord array = new ArrayRecord(format.getFormat(), styles, false);
    array.writeTo(output);
    new BaseRecord(468).write(output);
  }

  /**
   * The opening 177 record carries the region count, so the number of GuidBlocks that follow must
   * match it. write() calls this only when regions is non-null and non-empty.
   */
  private void writeExtraRecords(Sheet sheet) {
    RegionList regions = sheet.getCells().regions;
    new BaseRecord(177, regions.getCount()).write(output);
    for (int i = 0; i < regions.getCount(); i++) {
      CellRange range = regions.getRange(i);
      new GuidBlock(range).writeTo(output);
    }
    new BaseRecord(178).write(output);
  }

  /**
   * The shared flag is true for the header, refs and arrays. Up to four shapes are queued in fixed
   * order: the header value if header kind is 1, the footer tail if mode is 0, the footer head if
   * level is 0, and the expression unless type is 2. Example: header kind 1, footer mode 1, footer
   * level 0, type 2 gives two arrays, the header value and then the footer head.
   */
  private void writeSharedFormulaRecord(ParentEntry cell) {
    FormatSpec format = cell.getSpec();
    PacketHeader3 header = new PacketHeader3(format, true);
    header.writeTo(output);
    writeRef(format.first, true);
    writeRef(format.second, true);
    ArrayList<Shape2> arrays = new ArrayList<>();
    if (format.getHeader().getKind() == 1)
      ListUtil.add(arrays, format.getHeader().getValue());
    if (format.getFooter().getMode() == 0)
      ListUtil.add(arrays, format.getFooter().getTail());
    if (format.getFooter().getLevel() == 0)
      ListUtil.add(arrays, format.getFooter().getHead());
    if (format.getType() != 2)
      ListUtil.add(arrays, format.getExpression());
    for (Shape2 el : arrays) {
      ArrayRecord array = new ArrayRecord(el, styles, true);
      array.writeTo(output);
    }
    new BaseRecord(1156).write(output);
  }

  /**
   * The source is session.hyperlinkSource. An empty list writes nothing; otherwise it writes 638,
   * one encoded string record per link, then 640.
   */
  private void writeConditionalFormats() {
    ArrayList<OleObjectLink> formats = session.hyperlinkSource;
    if (formats.size() == 0)
      return;
    new BaseRecord(638).write(output);
    for (int i = 0; i < formats.size(); i++) {
      OleObjectLink ref1 = formats.get(i);
      new EncodedStringRecord2(ref1).writeTo(output);
    }
    new BaseRecord(640).write(output);
  }

  /**
   * writes hyperlinks
   */
  private void writeHyperlinks() {
    // Two passes put every link with a non-empty region name before every link without one,
    // whatever the list order. Example: list [A unnamed, B named] writes B payload, B target, then
    // A target. Only named links get a PayloadRecord.
    SheetList hyperlinks = session.sheet.getHyperlinks();
    if (hyperlinks.getCount() == 0)
      return;
    for (int i = 0; i < hyperlinks.getCount(); i++) {
      Hyperlink linkInfo = hyperlinks.get(i);
      Region2 regionInfo = linkInfo.region;
      if (regionInfo != null && !StringUtil.isEmpty(regionInfo.name)) {
        new PayloadRecord(linkInfo).writeTo(output);
        new HyperlinkTargetRecord(linkInfo).writeTo(output);
      }
    }

    for (int i = 0; i < hyperlinks.getCount(); i++) {
      Hyperlink linkInfo = hyperlinks.get(i);
      Region2 regionInfo = linkInfo.region;
      if (regionInfo == null || StringUtil.isEmpty(regionInfo.name)) {
        new HyperlinkTargetRecord(linkInfo).writeTo(output);
      }
    }
  }

  /**
   * It is static and takes its destination, so it does not depend on a writer instance; write()
   * passes output. A NameTableHeader starts the table and 162 ends it. Each entry written gets a
   * NameDefRecord, a kind-specific body, and a 164 close. An entry of a kind outside 0–5 gets only
   * the definition and 164.
   */
  static void writeFormulaTokens(BookmarkEnd sheetFormulaData, ByteBuffer2 dest) {
    new NameTableHeader(sheetFormulaData.getHeader()).writeTo(dest);
    for (ObjectDef el : sheetFormulaData.entries) {
      // A kind 6 entry that is a placeholder and not defined produces no records at all, not even
      // its NameDefRecord or 164.
      if (el.getKind() == 6 && el.isPlaceholder() && !el.isDefined())
        continue;
      new NameDefRecord(el).writeTo(dest);
      BaseRecord record = null;
      switch (el.getKind()) {
        case 0:
          record = new BoxNode();
          ((BoxNode) record).writeFlags((FlagSet) el.getValue());
          record.write(dest);
          break;
        case 1:
          RuleGroup group = (RuleGroup) el.getValue();
          // The 172 record's flag is 1 only for a match-all group with more than one item.
          // Example: match-all with one item writes 0, and so does a group of three that is not
          // match-all. A 173 record closes the item list.
          boolean multiItem = group.isMatchAll() && group.getCount() > 1;
          record = new BaseRecord(172, multiItem ? 1 : 0);
          record.write(dest);
          for (int i = 0; i < group.getCount(); i++) {
            ArrayItem imageInfo = group.get(i);
            record = new ListItemRecord();
            ((ListItemRecord) record).configure(imageInfo);
            record.write(dest);
          }
          new BaseRecord(173).write(dest);
          break;
        case 2:
          ConstantRecord constObj = (ConstantRecord) el.getValue();
          record = new ConstantValueRecord();
          ((ConstantValueRecord) record).configure(constObj);
          record.write(dest);
          break;
        case 3:
          CompositeArray array = (CompositeArray) el.getValue();
          new CompositeArrayRecord(array).writeTo(dest);
          for (int i = 0; i < array.getCount(); i++) {
            Object item = array.get(i);
            // Items that are ContentSource become shape bodies. Every other item is cast to
            // String, so any other item type throws ClassCastException here.
            ContentSource content = ObjectLookup.castOrNull(item, ContentSource.class);
            if (content != null) {
              ShapeRecordBody panel = new ShapeRecordBody();
              panel.writeBody(content);
              panel.writeTo(dest);
            } else {
              new StringRecord((String) item).writeTo(dest);
            }
          }
          new BaseRecord(166).write(dest);
          break;
        case 4:
          Range range = (Range) el.getValue();
          FooterWriter footer = new FooterWriter();
          footer.writeFields(range);
          footer.writeTo(dest);
          break;
        case 5:
          ElementGroup elements = (ElementGroup) el.getValue();
          record = new EcPointLong();
          ((EcPointLong) record).configure(elements);
          record.write(dest);
          break;
      }
      new BaseRecord(164).write(dest);
    }
    new BaseRecord(162).write(dest);
  }

  /**
   * The second ref and the right array are both tied to format.second being non-null, so the refs
   * and arrays stay paired. Order: first, optional second, third refs, then left, optional right,
   * tail arrays, all inside 469/470.
   */
  private void writeArrayFormulaRecord(ParentEntry cell) {
    StyleEntry format = cell.getStyle();
    new BaseRecord(469).write(output);
    writeRef(format.first, false);
    if (format.second != null)
      writeRef(format.second, false);
    writeRef(format.third, false);
    ArrayRecord array = new ArrayRecord(format.getLeft(), styles, false);
    array.writeTo(output);
    if (format.second != null) {
      array = new ArrayRecord(format.getRight(), styles, false);
      array.writeTo(output);
    }
    array = new ArrayRecord(format.getTail(), styles, false);
    array.writeTo(output);
    new BaseRecord(470).write(output);
  }

  private void writeDimension() {
    CellFactory grid = session.sheet.getCells();
    // When either column search gives a negative value, the grid is treated as empty and all four
    // bounds become 0, whatever the row bounds would be.
    int firstColumn = grid.findFirstColumn(0);
    int lastColumn = grid.findLastColumn((short) -1);
    int firstRow;
    int lastRow;
    if (firstColumn >= 0 && lastColumn >= 0) {
      firstRow = grid.getFirstRow();
      lastRow = grid.getLastRow();
    } else {
      lastRow = 0;
      firstColumn = 0;
      lastColumn = 0;
      firstRow = 0;
    }
    // The buffer holds three fixed leading bytes, then the encoded range written from offset 3,
    // and it is sent in one 19-byte write.
    byte[] dimensionRecord = new byte[19];
    dimensionRecord[0] = (byte) 0x94;
    dimensionRecord[1] = (byte) 0x01;
    dimensionRecord[2] = (byte) 0x10;
    RangeEncoder.write(CellRange.of(firstRow, firstColumn, lastRow, lastColumn), dimensionRecord, 3);
    output.write(dimensionRecord, 0, 19);
  }

  /**
   * The block header spans the row indexes of the first and last entries in rowInfo, so rowInfo
   * must hold at least one entry. writeCellRecords sends empty blocks to writeBlankRows instead.
   * Each iterated index becomes a Cell, and its type selects the record.
   */
  private void writeCellBlock(CellFactory view, CellRef cellBlock) {
    ChunkReader rowInfo = cellBlock.rows;
    RecordHeaderWriter writer = new RecordHeaderWriter();
    HashMap formats = book.formatTable.formats;
    writer.configure(rowInfo, rowInfo.getIndex(rowInfo.getRow(0)),
        rowInfo.getIndex(rowInfo.getRow(rowInfo.getCount() - 1)), formats);
    writer.writeTo(output);
    view.beginRows();
    int startIndex = -1;
    int finishIndex = -1;
    IndexIterator iterator = rowInfo.rangeIterator(startIndex, finishIndex, false);
    int columnIndex;
    // Scratch space reused for every cell; each static encoder fills it and returns how many bytes
    // to write.
    byte[] buffer = new byte[18];
    Cell prevCell = null, cell;
    boolean newLine = true;
    while ((columnIndex = iterator.next()) >= 0) {
      cell = new Cell(cellBlock, columnIndex);
      // Example with columns 3, 4, 7 in compact mode: newLine is true, false, true. A gap or the
      // first cell starts a new line.
      if (compactMode) {
        if (prevCell == null || prevCell.getColumn() + 1 != cell.getColumn())
          newLine = true;
        else
          newLine = false;
      }
      CellValue3 value = cell.value;
      Object object = value.raw;
      // valueType is the stored kind, cellType the kind that decides the record written
      int valueType = value.type;
      int cellType = valueType;
      // Type 5 cells carry an ArrayValue2. For an array, cellType becomes the array's own type, so
      // the switch below writes its result as an ordinary value. Otherwise cellType stays 5: the
      // switch writes nothing, and the value comes from ValueRecord and the connection records.
      if (valueType == 5) {
        ArrayValue2 array = cell.getArray();
        PartContext part = session.part;
        if (part.pendingRefresh) {
          // The flag is cleared before refresh, so a pending refresh on session.part runs for only
          // one cell per raised flag.
          part.pendingRefresh = false;
          part.refresh(view.source, array);
        }
        object = array.raw;
        if (array.isArray(false)) {
          if (array.isTable()) {
            FrameRecord frame = new FrameRecord((TextFrame) array);
            frame.writeTo(output);
          }
          cellType = array.type;
        } else {
          if (array.isTextual() && ((ConnectionInfo) array).getFlags() != 0) {
            byte[] connectionRecord = new byte[6];
            connectionRecord[0] = (byte) 0x31;
            connectionRecord[1] = (byte) 0x04;
            // The record is two fixed bytes, then the part id as an int at offset 2, six bytes in
            // all.
            ByteEncoder.writeInt(connectionRecord, 2, session.part.getId());
            output.write(connectionRecord, 0, 6);
          }
          ValueRecord valueRecord = new ValueRecord();
          valueRecord.writeValue(cell, formats);
          valueRecord.writeTo(output);
        }
      }
      int numChars;
      // Types 1 and 6 share the numeric encoder, which gets cellType to tell them apart. Type 3
      // ignores newLine. Types without a case, including 5, write nothing here.
      switch (cellType) {
        case 0:
          numChars = HeaderWriter4.writeHeader(buffer, newLine, cell, formats);
          output.write(buffer, 0, numChars);
          break;
        case 1:
        case 6:
          numChars = NumericRecord.encode(buffer, newLine, cell, cellType, object, formats);
          output.write(buffer, 0, numChars);
          break;
        case 4: {
          // A string taken from an array value is written through a TextValueRecord instance.
          // Plain text cells use the static encoder into the shared buffer.
          if (valueType == 5) {
            TextValueRecord headerRecord = new TextValueRecord(newLine, cell, (String) object, formats);
            headerRecord.writeTo(output);
          } else {
            numChars = TextValueRecord.encode(buffer, newLine, cell, formats);
            output.write(buffer, 0, numChars);
          }
          break;
        }
        case 3:
          numChars = BooleanRecord.encode(buffer, cell, formats);
          output.write(buffer, 0, numChars);
          break;
        case 2:
          numChars = ErrorRecord.encode(buffer, newLine, cell, formats);
          output.write(buffer, 0, numChars);
          break;
      }
      // Only non-array type 5 cells reach this, because array cells had cellType replaced. The
      // connected check wins over the streamed check.
      if (cellType == 5) {
        BaseRecord record = null;
        if (cell.isConnected()) {
          record = new RequestHeader((ConnectionInfo) cell.getArray());
          record.write(output);
        } else if (cell.isStreamed()) {
          record = new StreamRecord((ConnectionInfo) cell.getArray());
          record.write(output);
        }
      }
      // Updated for every iterated cell, even one that wrote nothing, so adjacency counts every
      // column visited.
      prevCell = cell;
    }
  }

  /**
   * Shared (true flag) counterpart of writeArrayFormulaRecord, with the same pairing of second ref
   * and right array, bracketed by 1157/1158.
   */
  private void writeArrayFormulaOverlay(ParentEntry cell) {
    new BaseRecord(1157).write(output);
    StyleEntry format = cell.getStyle();
    writeRef(format.first, true);
    if (format.second != null)
      writeRef(format.second, true);
    writeRef(format.third, true);
    ArrayRecord array = new ArrayRecord(format.getLeft(), styles, true);
    array.writeTo(output);
    if (format.second != null) {
      array = new ArrayRecord(format.getRight(), styles, true);
      array.writeTo(output);
    }
    array = new ArrayRecord(format.getTail(), styles, true);
    array.writeTo(output);
    new BaseRecord(1158).write(output);
  }

  /**
   * Every ref written by the formula, array formula and flags writers goes through here, and the
   * shared flag is passed on unchanged.
   */
  private void writeRef(Ref ref, boolean shared) {
    RefRecord refRecord = new RefRecord(ref, shared);
    refRecord.writeTo(output);
  }

  /**
   * Non-shared counterpart of writeProtectedRanges. It writes the flags record, then one ref per
   * entry in the char mapping, and closes with 466 without any protected records.
   */
  private void writeRecordWithFlags(ParentEntry cell) {
    CharMapping charMapping = cell.getCharMapping();
    FlagsRecord format = new FlagsRecord(false);
    format.configure(charMapping);
    format.writeTo(output);
    for (int i = 0; i < charMapping.getRefs().getCount(); i++) {
      Ref ref = charMapping.getRefs().get(i);
      writeRef(ref, false);
    }
    new BaseRecord(466).write(output);
  }

  /**
   * A null or empty table list writes nothing. Each table gets a name record, one record per cell
   * reference, and an empty 503 record; an empty 501 record closes the section.
   */
  private void writeTableParts() {
    TableList tables = session.sheet.tables;
    if (tables == null || tables.getCount() == 0)
      return;
    new SheetInfoRecord(tables).writeTo(output);
    for (Row2 tableDef : tables) {
      new ExternalNameRecord(tableDef).writeTo(output);
      for (CellReference ref : tableDef.getCells()) {
        new CellReferenceRecord(ref).writeTo(output);
      }
      BaseRecord.writeEmpty(503, output);
    }
    BaseRecord.writeEmpty(501, output);
  }

  /**
   * Each cell table gets a join record, its optional pane image and smart tags, and drawing
   * relations built from its own header/footer, page breaks and comments, all closed by 424. The
   * 422/425 pair wraps the set.
   */
  private void writeAutoFilterSection() {
    Sheet sheet = session.sheet;
    AbstractItemList items = sheet.cellTables;
    if (items == null || items.getCount() == 0)
      return;
    new BaseRecord(422).write(output);
    for (CellData el : sheet.cellTables) {
      new JoinRecord(el).writeTo(output);
      Block pane = el.view.pane;
      if (pane != null)
        writeImage(pane, el.isFrozen());
      StyleSet smartTags = el.view.smartTags;
      if (smartTags != null)
        writeSmartTags(smartTags);
      writeDrawingRelations(el.headerFooter, el.sheetName, el.pageBreaks, el.comments);
      new BaseRecord(424).write(output);
    }
    new BaseRecord(425).write(output);
  }

  /**
   * Runs only when the rows have outlines, and it covers only rows where isGrouped(true) holds. It
   * mirrors writeRows but uses the shared writers: kind 3 goes to writeSharedFormulaRecord, kind 2
   * to writeArrayFormulaOverlay, kind 4 to writeProtectedRanges. Cells close with 1049, rows with
   * 1047, and the section with 1136 and 36.
   */
  private void writeRowsAndCells() {
    Sheet sheet = session.sheet;
    if (!sheet.getRows().hasOutlines())
      return;
    new PrefixedBytes().writeTo(output);
    new BaseRecord(1135).write(output);
    for (int i = 0; i < sheet.getRows().getCount(); i++) {
      CellRow row = sheet.getRows().get(i);
      if (!row.isGrouped(true))
        continue;
      RowBlockHeader rowBlock = new RowBlockHeader();
      rowBlock.configure(row);
      rowBlock.writeTo(output);
      for (int j = 0; j < row.getCellCount(); j++) {
        ParentEntry cell = row.getCell(j);
        CellHeaderRecord blockHeader = new CellHeaderRecord();
        blockHeader.configure(cell);
        blockHeader.writeTo(output);
        switch (cell.getKind()) {
          case 3:
            writeSharedFormulaRecord(cell);
            break;
          case 2:
            writeArrayFormulaOverlay(cell);
            break;
          case 4:
            writeProtectedRanges(cell);
            break;
        }
        new BaseRecord(1049).write(output);
      }
      new BaseRecord(1047).write(output);
    }
    new BaseRecord(1136).write(output);
    new BaseRecord(36).write(output);
  }

  /**
   * For each smart tag, the tag record and the 1056/1057 item wrapper are followed by a 1042
   * record. Prefixed bytes open the section and a 36 record closes it.
   */
  private void writeSlicers() {
    Sheet sheet = session.sheet;
    if (sheet.getSmartTags() == null || sheet.getSmartTags().getCount() == 0)
      return;
    new PrefixedBytes().writeTo(output);
    new BaseRecord(1058).write(output);
    for (SmartTag slicerInfo : sheet.getSmartTags()) {
      new SmartTagRecord(slicerInfo).writeTo(output);
      new BaseRecord(1056).write(output);
      for (SmartTagItem slicerTagEntry : slicerInfo.getItems()) {
        new SmartTagItemRecord(slicerTagEntry).writeTo(output);
      }
      new BaseRecord(1057).write(output);
      new BaseRecord(1042).write(output);
    }
    new BaseRecord(1059).write(output);
    new BaseRecord(36).write(output);
  }

  private void writeTimelines() {
    Relationships relationships = session.relationships;
    if (relationships == null)
      return;
    // Only relationships whose type equals the fixed type string are kept, in the order the map's
    // values are iterated. No matches means no output at all.
    ArrayList<Relationship> list = new ArrayList<>();
    for (Relationship rel : relationships.relationships.values()) {
      if (rel.type.equals("http://schemas.microsoft.com/office/2011/relationships/timeline"))
        ListUtil.add(list, rel);
    }
    int count = list.size();
    if (count > 0) {
      new TimelineRecord().writeTo(output);
      new BaseRecord(2087).write(output);
      for (int i = 0; i < count; i++) {
        Relationship rel = list.get(i);
        new UnicodeStringRecord(rel.target).writeTo(output);
        new BaseRecord(2090).write(output);
      }
      new BaseRecord(2088).write(output);
      new BaseRecord(36).write(output);
    }
  }

  private void writeSlicerLinks() {
    Relationships relationships = session.relationships;
    if (relationships == null)
      return;
    // Same filtering as writeTimelines with a different type string. This section opens with
    // PrefixedBytes and 1079 instead of a TimelineRecord.
    ArrayList<Relationship> list = new ArrayList<>();
    for (Relationship rel : relationships.relationships.values()) {
      if (rel.type.equals("http://schemas.microsoft.com/office/2007/relationships/slicer"))
        ListUtil.add(list, rel);
    }
    int count = list.size();
    if (count > 0) {
      new PrefixedBytes().writeTo(output);
      new BaseRecord(1079).write(output);
      for (int i = 0; i < count; i++) {
        Relationship rel = list.get(i);
        new SlicerRecord(rel.target).writeTo(output);
        new BaseRecord(1082).write(output);
      }
      new BaseRecord(1080).write(output);
      new BaseRecord(36).write(output);
    }
  }

  /**
   * Writes one Shape record per entry of session.shapes between 643 and 645. An empty list writes
   * nothing.
   */
  private void writeHyperlinkList() {
    if (session.shapes.size() == 0)
      return;
    new BaseRecord(643).write(output);
    ArrayList<ShapeEntry> shapes = session.shapes;
    for (int i = 0; i < shapes.size(); i++) {
      ShapeEntry shape = shapes.get(i);
      new Shape(shape).writeTo(output);
    }
    new BaseRecord(645).write(output);
  }

  private void writeExternalLinks() {
    int count = session.resources.size();
    if (count == 0)
      return;
    // The opening record carries the resource count, which matches the number of NameBytes records
    // that follow, one per resource name.
    new BaseRecord(660, count).write(output);
    for (ResourceRef resourceRef : session.resources) {
      NameBytes nameBytes = new NameBytes(resourceRef.resource.name);
      nameBytes.writeTo(output);
    }
    new BaseRecord(662).write(output);
  }

  private void writeSheetObjects() {
    // One module record per reference, with no opening or closing record around them. write()
    // calls this only for a non-null, non-empty list.
    for (int i = 0; i < session.moduleRefs.size(); i++) {
      ModuleRef moduleRef = session.moduleRefs.get(i);
      ModuleRecord module = new ModuleRecord();
      module.configure(moduleRef);
      module.writeTo(output);
    }
  }

  /**
   * Runs of shared formula blocks become SharedFormulaRecords covering positions from getEnd().
   * Adjacent blocks that can merge share one record. When the first block is active, firstBlock is
   * a synthesized block that fills the gaps between runs, starting at IV_COL or later, and the
   * tail up to 16383. Example, no active first block, ends 2, 3, 4 all mergeable, then 7: records
   * cover 2..4 and 7..7.
   */
  private void writeSharedFormulaBlocks() {
    SharedFormulaSet sharedFormulas = session.sheet.getCells().getSharedFormulas();
    if (sharedFormulas.getCount() == 0
        && (sharedFormulas.first == null || !sharedFormulas.first.isActive()))
      return;
    new BaseRecord(390).write(output);
    SharedFormulaBlock first = sharedFormulas.first;
    SharedFormulaBlock firstBlock = null;
    int IV_COL = 16383;
    SharedFormulaBlock tailBlock = null;
    if (first != null && first.isActive()) {
      tailBlock = first;
      firstBlock = new SharedFormulaBlock(tailBlock.getEnd(), session.sheet, sharedFormulas.getSize(),
          tailBlock);
      IV_COL = firstBlock.getEnd();
    }
    int blockStart = 0;

    for (int i = 0; i < sharedFormulas.getCount(); i++) {
      SharedFormulaBlock sharedBlock = sharedFormulas.getFormula(i);
      // Gap filling needs an active first block and a run that starts past IV_COL. Example: IV_COL
      // 1, blockStart 0, run at 5 writes firstBlock over 1..4.
      if (sharedBlock.getEnd() - blockStart != 0 && firstBlock != null
          && sharedBlock.getEnd() > IV_COL) {
        if (blockStart < IV_COL)
          blockStart = IV_COL;
        firstBlock.setStart(blockStart);
        SharedFormulaRecord sharedFormula = new SharedFormulaRecord();
        sharedFormula.configure(firstBlock, sharedBlock.getEnd() - 1,
            FormatConverter.convert(styles.getFormatState()), book.formatTable.formats);
        sharedFormula.writeTo(output);
      }
      sharedBlock.close();
      int endColumn = 0;
      // The inner loop advances the shared index i. On a non-mergeable block, i-- undoes that step
      // so the outer i++ lands on that block. If the list runs out, the outer condition ends the
      // loop.
      for (i = i + 1; i < sharedFormulas.getCount(); i++) {
        SharedFormulaBlock next = sharedFormulas.getFormula(i);
        if (next.getEnd() == sharedBlock.getEnd() + endColumn + 1 && sharedBlock.canMerge(next))
          endColumn++;
        else {
          i--;
          break;
        }
      }
      SharedFormulaRecord sharedFormula = new SharedFormulaRecord();
      sharedFormula.configure(sharedBlock, sharedBlock.getEnd() + endColumn,
          FormatConverter.convert(styles.getFormatState()), book.formatTable.formats);
      sharedFormula.writeTo(output);
      // The next gap or tail record starts one past the last merged block.
      blockStart = sharedBlock.getEnd() + endColumn + 1;
    }
    // Covers the tail after the last run up to 16383. Example: last run ends at 8, so firstBlock
    // spans max(9, IV_COL) to 16383. It is skipped once blockStart passes 16383.
    if (firstBlock != null && blockStart <= 16383) {
      if (blockStart < IV_COL)
        blockStart = IV_COL;
      firstBlock.setStart(blockStart);
      SharedFormulaRecord sharedFormula = new SharedFormulaRecord();
      sharedFormula.configure(firstBlock, 16383, FormatConverter.convert(styles.getFormatState()),
          book.formatTable.formats);
      sharedFormula.writeTo(output);
    }
    new BaseRecord(391).write(output);
  }

  /**
   * Called only by writeDrawingRelations, as its last step and only when info is non-null. It
   * writes the sprm list, then a 480 close.
   */
  private void writeComments(HeaderFooterInfo info) {
    SprmListWriter sprmListWriter = new SprmListWriter();
    sprmListWriter.writeSprmList(info);
    sprmListWriter.writeTo(output);
    new BaseRecord(480).write(output);
  }

  /**
   * The 145/146 wrapper is written even when the column index is empty. Each index from the
   * iterator selects a block through getRowAt. A block with no rows becomes a blank header with
   * 0,0 bounds; any other block goes through writeCellBlock.
   */
  private void writeCellRecords() {
    new BaseRecord(145).write(output);
    CellFactory view = session.sheet.getCells();
    ColumnIndex columnIndex = view.getColumnIndex();
    if (columnIndex.count() > 0) {
      RowSet rows = view.beginRows();
      int startIndex = -1;
      int finishIndex = -1;
      int columnNumber;
      IndexIterator iterator = columnIndex.iterator(startIndex, finishIndex, false);
      while ((columnNumber = iterator.next()) >= 0) {
        CellRef cellBlock = rows.getRowAt(columnNumber, false);
        if (cellBlock.rows.size() == 0)
          writeBlankRows(cellBlock.rows);
        else
          writeCellBlock(view, cellBlock);
      }
    }
    new BaseRecord(146).write(output);
  }

  /**
   * The header/footer records come first and writeComments comes last, both only when info is
   * non-null. Page breaks (closed by 393) and annotations (closed by 395) are each skipped when
   * null or empty. write() passes the column breaks as annotations, while the auto filter section
   * passes each table's comments.
   */
  private void writeDrawingRelations(HeaderFooterInfo info, String sheetName, PageBreaks pageBreaks,
      EntryList2 annotations) {
    if (info != null) {
      new LongFieldOps(info).writeTo(output);
      new StringSetRecord(info).writeTo(output);
      new AliasRecord(info, sheetName).writeTo(output);
    }
    if (pageBreaks != null && pageBreaks.getCount() > 0) {
      new CountRecord(pageBreaks).writeTo(output);
      for (int i = 0; i < pageBreaks.getCount(); i++) {
        HeaderWriterA headerWriter = new HeaderWriterA();
        headerWriter.fillFromSession(pageBreaks.get(i));
        headerWriter.writeTo(output);
      }
      new BaseRecord(393).write(output);
    }
    if (annotations != null && annotations.getCount() > 0) {
      new EntryListRecord(annotations).writeTo(output);
      for (int i = 0; i < annotations.getCount(); i++) {
        HeaderWriterA headerWriter = new HeaderWriterA();
        headerWriter.fillFromHandshake(annotations.get(i));
        headerWriter.writeTo(output);
      }
      new BaseRecord(395).write(output);
    }
    if (info != null)
      writeComments(info);
  }

  /**
   * A null pane writes nothing. The record also takes the sheet style sheet's scale.
   */
  private void writeImage(Block pane, boolean frozen) {
    if (pane == null)
      return;
    ImageRecord sharedFormula = new ImageRecord();
    sharedFormula.configure(pane, frozen, session.sheet.getStyleSheet().getScale());
    sharedFormula.writeTo(output);
  }

  /**
   * A count record built from the cache list, one encoded record per cache, then 574. write() also
   * checks for emptiness before calling.
   */
  private void writePivotCaches(Sheet sheet) {
    if (sheet.getPivotCaches().getCount() == 0)
      return;
    RowCountRecord rowCountRecord = new RowCountRecord();
    rowCountRecord.setCount(sheet.getPivotCaches());
    rowCountRecord.writeTo(output);
    for (int i = 0; i < sheet.getPivotCaches().getCount(); i++) {
      CacheDefinition cache = sheet.getPivotCaches().get(i);
      PivotCacheEncoder pivotCacheEncoder = new PivotCacheEncoder();
      pivotCacheEncoder.encode(cache);
      pivotCacheEncoder.writeTo(output);
    }
    new BaseRecord(574).write(output);
  }

  private void writeSheetData(Sheet sheet, Context2 c) {
    SheetDataRecord sheetDataRecord = new SheetDataRecord(sheet, c);
    sheetDataRecord.writeTo(output);
  }

  /**
   * Uses the same header writer as writeCellBlock, but with 0 for both row bounds, since the block
   * has no rows to index.
   */
  private void writeBlankRows(ChunkReader rows) {
    RecordHeaderWriter rowAddressesRecord = new RecordHeaderWriter();
    rowAddressesRecord.configure(rows, 0, 0, book.formatTable.formats);
    rowAddressesRecord.writeTo(output);
  }

  /**
   * A null set writes nothing. Each reference becomes one record, with no surrounding wrapper.
   */
  private void writeSmartTags(StyleSet tags) {
    if (tags == null)
      return;
    for (int i = 0; i < tags.getCount(); i++) {
      SmartTagRef tagRef = tags.getRef(i);
      NameGenerator tagRecord = new NameGenerator();
      tagRecord.configure(tagRef);
      tagRecord.writeTo(output);
    }
  }

  /**
   * After the shared refs, ProtectedRecords are written only when the mapping is extended, and
   * 1155 closes the group.
   */
  private void writeProtectedRanges(ParentEntry record) {
    CharMapping charMapping = record.getCharMapping();
    FlagsRecord format = new FlagsRecord(true);
    format.configure(charMapping);
    format.writeTo(output);
    for (int i = 0; i < charMapping.getRefs().getCount(); i++) {
      Ref ref = charMapping.getRefs().get(i);
      writeRef(ref, true);
    }
    if (charMapping.isExtended()) {
      for (int i = 0; i < charMapping.getProtected().getCount(); i++) {
        Document2 protRange = charMapping.getProtected().get(i);
        new ProtectedRecord(protRange).writeTo(output);
      }
    }
    new BaseRecord(1155).write(output);
  }

  /**
   * The call order below is the stream layout; moving a call changes where its records fall
   * between the 129 opening and 130 closing records.
   */
  @Override
  void write() {
    Sheet sheet = session.sheet;
    new BaseRecord(129).write(output);
    SheetPropsRecord sheetPropsRecord = new SheetPropsRecord();
    sheetPropsRecord.configure(sheet);
    sheetPropsRecord.writeTo(output);
    writeDimension();
    writeRanges();
    writeSheetData(sheet, styles);
    writeSharedFormulaBlocks();
    writeCellRecords();

    // When a view state exists, ViewRecord is always written. ViewStateRecord precedes it only
    // when the state's region has a non-empty name.
    ViewState state = session.sheet.viewState;
    if (state != null) {
      Region2 region = state.region;
      if (region != null && !StringUtil.isEmpty(region.name))
        new ViewStateRecord(state).writeTo(output);
      new ViewRecord(state).writeTo(output);
    }

    writeHyperlinks();
    writeTableParts();
    if (sheet.hasNameTable())
      writeFormulaTokens(sheet.getNameTable(), output);

    writeAutoFilterSection();
    if (sheet.getCells().regions != null && sheet.getCells().regions.getCount() != 0)
      writeExtraRecords(sheet);
    // The field is checked for null before getRows() is called, so a sheet without rows skips
    // writeRows.
    if (sheet.rows != null && sheet.getRows().getCount() != 0) {
      writeRows(sheet);
    }
    if (sheet.getPivotCaches().getCount() != 0)
      writePivotCaches(sheet);
    if (session.moduleRefs != null && session.moduleRefs.size() > 0)
      writeSheetObjects();
    // Page setup, row breaks and column breaks feed the header/footer, page break and annotation
    // slots respectively.
    writeDrawingRelations(sheet.getPageSetup(), session.sheetName, sheet.getRowBreaks(),
        sheet.getColumnBreaks());
    // Each name record is independent and written only when its value is non-null.
    if (session.sheetInfo != null && session.sheetInfo.name != null)
      new ContentRecord(session.sheetInfo.name).writeTo(output);
    if (session.codeName != null)
      new CodeNameRecord(session.codeName).writeTo(output);
    if (session.tableName != null)
      new TableNameRecord(session.tableName).writeTo(output);
    if (session.docName != null)
      new DocNameRecord(session.docName).writeTo(output);

    writeConditionalFormats();
    writeHyperlinkList();
    writeExternalLinks();

    writeRowsAndCells();
    writeSlicers();
    writeSlicerLinks();
    writeTimelines();

    new BaseRecord(130).write(output);

    // Clearing comes after the closing record, so every section above reads the cells before they
    // are emptied.
    if (book.config.clearAfterWrite())
      session.sheet.getCells().clear();
  }

}
