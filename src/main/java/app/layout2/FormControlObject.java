/*
 * Writes and reads a form control's "x" stream: the shared body first, then one property record
 * for a blank ActiveXControlRecord, then one for each child of control type 13 in getControls
 * order, and finally the form's own record. readContents walks the same sequence, so both sides
 * depend on the child list holding the same type-13 members in the same order. Before writing, the
 * number of type-13 children is stored as property 31700, which the form record writes under flag
 * bit 2.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StorageDirectory;

final class FormControlObject extends ActiveXControlRecord {
  /**
   * Default page size, applied by the constructor.
   */
  private RawSize defaultSize = RawSize.fromDoubles(144.0D, 108.0D);
  
  FormControlObject(String name) {
    super(name);
    setPageSize(this.defaultSize);
  }
  
  /**
   * Starts a record at the current stream position and writes property 31700. It adds at most one
   * aligned int, the first type-9 control's special effect, then hands the start position and flag
   * byte to writeRecord. The special effects of type-13 children follow after the record.
   */
  private void writeFormProperties(PrimitiveWriter writer) {
    int recordStart = (int)writer.getStream().getPosition();
    writer.writeLittleEndianShort((short)512);
    writer.computeChecksum(2, 1);
    writer.computeChecksum(4, 1);
    BinaryRecordWriter propertyWriter = new BinaryRecordWriter(writer, this.properties);
    // Bit 2 marks that writeProperty wrote 31700.
    byte countFlag = (byte)(propertyWriter.writeProperty(31700, 4) ? 2 : 0);
    byte flags = countFlag;
    for (ChartObject controlRecord : getControls()) {
      if (controlRecord.getControlType() == 9) {
        propertyWriter.writeAlignedInt(controlRecord.getSpecialEffect());
        // Bit 4 marks that the aligned special-effect value is present.
        flags |= 0x4;
        break;
      } 
    } 
    // Bit 8 is set when 31705 is false; readFormProperties restores 31705 as (flags & 8) == 0.
    flags = (byte)(flags | (!(boolean)this.properties.getOrDefault(31705) ? 8 : 0));
    propertyWriter.writeRecord(recordStart, flags);
    for (ChartObject childRecord : getControls()) {
      if (childRecord.getControlType() == 13)
        propertyWriter.writeAlignedInt(childRecord.getSpecialEffect()); 
    } 
  }
  
  /**
   * Same record layout as writeFormProperties, with properties 31710 and 31715 flagged by bits 2
   * and 4.
   */
  private static void writeControlProperties(PrimitiveWriter writer, ChartObject controlRecord) {
    int recordStart = (int)writer.getStream().getPosition();
    writer.writeLittleEndianShort((short)512);
    writer.computeChecksum(2, 1);
    writer.computeChecksum(4, 1);
    BinaryRecordWriter propertyWriter = new BinaryRecordWriter(writer, controlRecord.properties);
    int flags = 0;
    flags = (byte)(flags | (propertyWriter.writeProperty(31710, 4) ? 2 : 0));
    flags = (byte)(flags | (propertyWriter.writeProperty(31715, 4) ? 4 : 0));
    propertyWriter.writeRecord(recordStart, flags);
  }
  
  /**
   * Mirrors writeControlProperties: skips the two leading ints, reads the flag word, and passes
   * bits 2 and 4 to the reader along with the ids 31710 and 31715.
   */
  private static void readControlProperties(DataReader reader, ChartObject controlRecord) {
    reader.skipInt();
    reader.skipInt();
    int flags = (int)(reader.readUnsignedInt() & 0xFFFFFFFFL);
    ControlPropertyReader propertyReader = new ControlPropertyReader(reader, controlRecord.properties);
    propertyReader.flags = flags;
    propertyReader.dispatchIntValue(2, 4, 31710);
    propertyReader.dispatchIntValue(4, 4, 31715);
  }
  
  private void readFormProperties(DataReader reader) {
    reader.skipInt();
    reader.skipInt();
    int flags = (int)(reader.readUnsignedInt() & 0xFFFFFFFFL);
    ControlPropertyReader propertyReader = new ControlPropertyReader(reader, this.properties);
    propertyReader.flags = flags;
    propertyReader.dispatchIntValue(2, 4, 31700);
    // skipBytes gets bit 4 and a size of 4, matching the aligned int that writeFormProperties adds
    // under that bit; the value is not stored.
    propertyReader.skipBytes(4, 4);
    this.properties.setValue2(31705, ((flags & 0x8) == 0));
  }
  
  @Override
  final boolean isSimple() {
    return true;
  }
  
  @Override
  protected final String getClassId() {
    return "46e31370-3f7a-11ce-bed6-00aa00611080";
  }
  
  @Override
  public final int getControlType() {
    return 8;
  }
  
  @Override
  protected final String getTitle() {
    return "Microsoft Forms 2.0 Form";
  }
  
  @Override
  final void writeContents(StorageDirectory storage) {
    writeBody(storage);
    Buffer2 stream = new Buffer2();
    PrimitiveWriter w = new PrimitiveWriter(stream);
    // A fresh unnamed record fills the first slot, so its default properties lead the stream ahead
    // of the children.
    ActiveXControlRecord controlRecord = new ActiveXControlRecord("");
    writeControlProperties(w, controlRecord);
    int count = 0;
    for (ChartObject control : getControls()) {
      if (control.getControlType() == 13) {
        writeControlProperties(w, control);
        count++;
      } 
    } 
    // With no type-13 children, 31700 keeps whatever value it already had.
    if (count > 0)
      this.properties.setValue2(31700, count); 
    writeFormProperties(w);
    storage.writeStream("x", stream);
  }
  
  @Override
  final void readContents(StorageDirectory storage) {
    readBody(storage);
    Buffer2 stream = storage.openStream("x");
    DataReader r = new DataReader(stream);
    ActiveXControlRecord controlRecord = new ActiveXControlRecord("");
    readControlProperties(r, controlRecord);
    for (ChartObject control : getControls()) {
      if (control.getControlType() == 13)
        readControlProperties(r, control); 
    } 
    readFormProperties(r);
  }
}
