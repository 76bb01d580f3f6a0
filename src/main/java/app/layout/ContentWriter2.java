package app.layout;

import java.util.ArrayList;
import java.util.Iterator;


/**
 * Writes the global records of a document part.
 */
class ContentWriter2 extends BaseWriter {

  private PartContext document;
  private Context2 model;
  private Workbook2 dataModel;

  ContentWriter2(PartContext document) {
    this.document = document;
    this.model = document.model;
    this.dataModel = model.getWorkbook();
  }

  private void writeRows() {
    BaseRecord record = null;
    record = new BaseRecord(353);
    record.write(output);
    int i = 0;
    ExternalLinkList xRefSupTable = dataModel.getExternalLinks();
    for (i = 0; i < xRefSupTable.getCount(); i++) {
      ExternalLink2 refSup = xRefSupTable.get(i);
      switch (refSup.getKind()) {
        case 0:
          if (refSup.getSheetNames() == null
              && "\u0000".equals(refSup.getFullPath())) {
              new BaseRecord(358).write(output);
           ArrayList names = refSup.getDefinedNames();
            if (names.size() > 0) {
              writeCells(names);
            }
            break;
          }
          // Otherwise written like kinds 3 and 4.
        case 3:
        case 4:
          writeRowData(i);
          break;
        case 1:
          new BaseRecord(357).write(output);
          break;
        case 2:
          new BaseRecord(667).write(output);
          ArrayList names = refSup.getDefinedNames();
          if (names.size() == 0) {
            break;
          }
          writeCells(names);
          break;
        case 5:
          new BaseRecord(358).write(output);
          names = refSup.getDefinedNames();
          if (names.size() > 0) {
            writeCells(names);
          }
          break;
      }
    }
    new ColorTableRecord(dataModel).writeTo(output);
    record = new BaseRecord(354);
    record.write(output);
  }

  private void writeNamedRanges() {
    Iterator it = model.getWorkbook().getColumnRanges().iterator();
    while (it.hasNext()) {
      ColumnRange name = (ColumnRange)it.next();
      FillRecord record = new FillRecord();
      record.fillRecord(name);
      record.writeTo(output);
    }
  }

  private void writeCalcSettings() {
    ChecksumState state = model.getWorkbook().getChecksumState();
    if (state.dirty || state.loaded || state.verified) {
      boolean hasPassword = false;
      Region2 p1 = state.digest;
      if (p1 != null && !StringUtil.isEmpty(p1.name)) {
        hasPassword = true;
        BinaryRecordEncoder record = new BinaryRecordEncoder(model.getWorkbook().getChecksumState());
        record.writeTo(output);
      }
      StyleRecord2 record = new StyleRecord2(model
              .getDataModel().getChecksumState(), hasPassword);
      record.writeTo(output);
    }
  }

  private void writeRowData(int index) {
    CssColorValue handler = null;
    if (document.relationships.size() > 0) {
      Relationship row = (Relationship)document.relationships.get(index);
      if (row != null) {
        handler = new CssColorValue(
            row.target);
      }
    }
    if (handler == null) {
      return;
    }
    handler.writeTo(output);
  }

  private void writeCaption(int id, String guid) {
    CaptionRecord record = new CaptionRecord(id, guid);
    record.writeTo(output);
    BaseRecord record2 = new BaseRecord(387);
    record2.write(output);
  }

  private void writeCells(ArrayList names) {
    int i = 0;
    for (i = 0; i < names.size(); i++) {
      DefinedNameRecord item = (DefinedNameRecord)names.get(i);
      NamedRangeRecord xname = new NamedRangeRecord(item);
      xname.writeTo(output);
    }
  }

  private void writeStrings() {
    if (model.getStringTable().entries != null
        && model.getStringTable().entries.size() > 0) {
      BaseRecord.writeEmpty(5095, output);
      Iterator ir = model.getStringTable().entries.iterator();
      while (ir.hasNext()) {
        String name = (String)ir.next();
        StringBytes svec = new StringBytes(name);
        svec.writeTo(output);
      }
      BaseRecord.writeEmpty(5096, output);
    }
  }

  private void writeValidations() {
    CustomProperties vlist = dataModel.getCustomProperties();
    if (vlist == null || vlist.getCount() == 0) {
      return;
    }
    Iterator it = vlist.iterator();
    while (it.hasNext()) {
      CellFlags v = (CellFlags)it.next();
      HeaderRecord6 rec = new HeaderRecord6(v);
      rec.writeTo(output);
    }
  }

  private void writeDrawings() {
    EntryList3 groupList = dataModel.getTimelineCaches();
    if (groupList == null || groupList.getCount() <= 0) {
      return;
    }
    new StyleRecord3Marker().writeTo(output);
    BaseRecord record = new BaseRecord(2083);
    record.write(output);
    Iterator it = groupList.iterator();
    while (it.hasNext()) {
      SeriesConfig g = (SeriesConfig)it.next();
      StringRecord6 r = new StringRecord6(
          g.label);
      r.writeTo(output);
      record = new BaseRecord(2086);
      record.write(output);
    }
    record = new BaseRecord(2084);
    record.write(output);
    record = new BaseRecord(36);
    record.write(output);
  }

  private void writeAutoFilters() {
    ReferenceTable filterList = dataModel.getReferences();
    if (filterList == null || filterList.getCount() <= 0) {
      return;
    }
    PrefixedBytes header = new PrefixedBytes();
    header.writeTo(output);
    BaseRecord record = new BaseRecord(1070);
    record.write(output);
    Iterator it = filterList.iterator();
    while (it.hasNext()) {
      Owner f = (Owner)it.next();
      StringRecord4 r = new StringRecord4(
          f.reference);
      r.writeTo(output);
      record = new BaseRecord(1073);
      record.write(output);
    }
    record = new BaseRecord(1071);
    record.write(output);
    record = new BaseRecord(36);
    record.write(output);
  }

  private void writeFormulaRanges() {
    if (document.links == null) {
      return;
    }
    ArrayList valid = new ArrayList();
    ArrayList l = document.links;
    Iterator it = l.iterator();
    while (it.hasNext()) {
      ExternalLinkBuilder info = (ExternalLinkBuilder)it.next();
      if (info.owner.parent == null) {
        continue;
      }
      ListUtil.add(valid, info);
    }
    if (valid.size() == 0) {
      return;
    }
    PrefixedBytes header = new PrefixedBytes();
    header.writeTo(output);
    BaseRecord record = new BaseRecord(1113);
    record.write(output);
    it = valid.iterator();
    while (it.hasNext()) {
      ExternalLinkBuilder c = (ExternalLinkBuilder)it.next();
      ExternalLinkRecord r = new ExternalLinkRecord(
          c.id);
      r.writeTo(output);
      record = new BaseRecord(1134);
      record.write(output);
    }
    record = new BaseRecord(1114);
    record.write(output);
    record = new BaseRecord(36);
    record.write(output);
  }

  private void writeMergedCells() {
    if (document.links == null) {
      return;
    }
    ArrayList valid = new ArrayList();
    ArrayList l = document.links;
    Iterator it = l.iterator();
    while (it.hasNext()) {
      ExternalLinkBuilder info = (ExternalLinkBuilder)it.next();
      if (info.owner.parent != null) {
        continue;
      }
      ListUtil.add(valid, info);
    }
    if (valid.size() == 0) {
      return;
    }
    BaseRecord record = new BaseRecord(384);
    record.write(output);
    it = valid.iterator();
    while (it.hasNext()) {
      ExternalLinkBuilder c = (ExternalLinkBuilder)it.next();
      writeCaption(
          c.owner.index, c.id);
    }
    record = new BaseRecord(385);
    record.write(output);
  }

  private void writeStyles() {
    BaseRecord record = null;
        record = new BaseRecord(135);
        record.write(output);
    Iterator it = model.book.schemes.iterator();
    while (it.hasNext()) {
      RenderSettings3 scheme = (RenderSettings3)it.next();
      ChartSettingsRecord sufa = new ChartSettingsRecord();
      sufa.setSettings(scheme);
      sufa.writeTo(output);
    }
        record = new BaseRecord(136);
        record.write(output);
  }

  private void writeColumns() {
        BaseRecord record = new BaseRecord(143);
        record.write(output);
    int i = 0;
    for (i = 0; i < document.sessions.size(); i++) {
      Session table = (Session)document.sessions.get(i);
      InfoPacket td = new InfoPacket();
      td.writeBody(table,
          table.sheet.getTabId());
      td.writeTo(output);
    }
        record = new BaseRecord(144);
        record.write(output);
  }

  private void writeTitle() {
    if (StringUtil.isEmpty(model.getAlternateDirectory())) {
      return;
    }
    BaseRecord.writeBytes(37,
        new byte[] {
            0x01, 0x00, 0x03, 0x0f, 0x00, (byte) 0x80
        }, output);
    BaseRecord.writeString(2071, model.getAlternateDirectory(), output);
    BaseRecord.writeEmpty(38, output);
  }

  @Override
  void write() {
    ExtendedSettings props;
        new BaseRecord(131)
        .write(output);
    new MarkerRecord().writeTo(output);
    props = model.getSettings().extendedSettings;
    if (props != null && props.isEnabled()) {
      if (props.data != null && props.getInfo().value != null) {
        new PropertyRecord(props)
            .writeTo(output);
      }
      new PropertyListRecord(props)
          .writeTo(output);
    }
    ContextRecord brec = new ContextRecord();
    brec.setModel(model);
    brec.writeTo(output);
    writeTitle();
    writeCalcSettings();
    writeStyles();
    writeColumns();
    writeValidations();
    writeRows();
    SectionHeaderRecord mapping = new SectionHeaderRecord(
            model.getSettings());
    mapping.writeTo(output);
        writeNamedRanges();
    writeMergedCells();
    writeFormulaRanges();
    writeAutoFilters();
    writeDrawings();
    writeStrings();
        new BaseRecord(132)
        .write(output);
  }

}
