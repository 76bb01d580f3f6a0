/*
 * Turns the grid values of an SfntReader into bytes. toBytes first writes the reader's 16-byte
 * header, then, depending on the type, a field record and any follow-up records. Each record opens
 * with the bytes 0 and 2 and a two-byte length slot that is filled in once the body is complete.
 * Numbers are written in place, aligned to 2 or 4 bytes counted from the record start. Strings and
 * coordinates are queued as chunks and appended after the fixed fields, while byte arrays leave a
 * -1 marker and follow the record as separate blocks. toBytes rebuilds all working state, so the
 * write methods only work inside it.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import java.util.ArrayList;
import java.util.Iterator;

class ChunkEncoder {

  private ByteBuffer2 output;
  /**
   * Offset within the current record, counting its four opening bytes. beginRecord resets it to 4,
   * and every alignment and length is computed from it rather than from the buffer.
   */
  private int position;
  /**
   * Variable-length pieces (string bytes, their filler, coordinates) held back until writeChunks
   * appends them after the record's fixed fields.
   */
  private ArrayList chunks;
  /**
   * Arrays marked by writeBytes and emitted by writeExtras after the record closes. They never
   * count toward position.
   */
  private ArrayList extras;
  /**
   * Zero-filled fillers indexed by the pad count 1 to 3. Slot 0 stays null because a pad of 0 is
   * never queued.
   */
  private byte[][] padding;
  private SfntReader info;

  ChunkEncoder(SfntReader source) {
    info = source;
  }

  private void writeByte(byte value) {
    output.writeByte(value);
    position++;
  }

  /**
   * Skips forward to a 4-byte boundary before writing. At position 9 it skips 3 bytes, writes at
   * 12 and leaves position at 16.
   */
  private void writeInt(int value) {
    int pad = padding(position, 4);
    if (pad != 0) {
      output.seek(pad, 1);
      position += pad;
    }
    output.write(ByteEncoder.toBytes(value), 0, 4);
    position += 4;
  }

  private void writeString(String str) {
    boolean latin1 = false;
    byte[] bytes = ByteWriter.toLatin1Bytes(str);

    // A byte count equal to the char count is taken as Latin-1 text, flagged by the top bit of the
    // length. Otherwise the stored length is the char count doubled.
    if (bytes.length == str.length()) {
      latin1 = true;
    }

    int length = str.length();

    if (latin1) {
      length |= 0x80000000;
    }
    else {
      length += length;
    }

    // Only the length goes in place; the bytes are queued so they land after all fixed fields. For
    // "abc" the int is 0x80000003 and the chunks are 3 bytes plus one filler byte.
    writeInt(length);
    ListUtil.add(chunks, bytes);

    int pad = padding(bytes.length, 4);
    if (pad != 0) {
      ListUtil.add(chunks, padding[pad]);
    }
  }

  /**
   * Aligns to 2 bytes the way writeInt aligns to 4, so an odd position skips one byte.
   */
  private void writeShort(short value) {
    int pad = padding(position, 2);
    if (pad != 0) {
      output.seek(pad, 1);
      position += pad;
    }
    output.write(ByteEncoder.toBytes(value), 0, 2);
    position += 2;
  }

  private void writeBytes(byte[] data) {
    // The -1 short marks where the data belongs; the data itself is emitted later by writeExtras.
    writeShort((short) -1);
    ListUtil.add(extras, data);
  }

  /**
   * Layout for types 0 and 7: the mask, the fields present, then chunks, the record length, the
   * extra blocks and the closing section.
   */
  private void writeBasicFields() {
    CellSpec brush = info.grid;
    beginRecord();
    writeInt(info.mask);

    if (info.hasField(3)) {
      writeInt(brush.value3);
    }
    if (info.hasField(4)) {
      writeInt(brush.value4);
    }
    if (info.hasField(14)) {
      writeInt(brush.value14);
    }
    if (info.hasField(16)) {
      writeString(brush.text16);
    }
    if (info.hasField(12)) {
      writeInt(brush.value12);
    }
    if (info.hasField(8)) {
      writeCoordinates();
    }
    if (info.hasField(5)) {
      writeByte(brush.byte5);
    }
    // Fields 2, 1 and 7 appear only in the type 7 layout. Its bytes are widened as unsigned
    // values, so a byte of -1 is written as 255.
    if (info.getType() == 7) {
      if (info.hasField(2)) {
        writeInt(brush.value2);
      }
      if (info.hasField(1)) {
        writeShort((short) (brush.byte1 & 0xff));
      }
      if (info.hasField(7)) {
        writeShort((short) (brush.byte7 & 0xff));
      }
    }
    if (info.hasField(9)) {
      writeBytes(brush.bytes9);
    }
    if (info.hasField(0)) {
      writeShort((short) brush.short0);
    }
    if (info.hasField(15)) {
      writeBytes(brush.bytes15);
    }
    // The closing steps depend on their order. alignPadding starts chunk data on a 4-byte
    // boundary, and writeChunks must run before endRecord so the chunks count in the length.
    // writeExtras must come after endRecord, because it moves the buffer without updating
    // position, and endRecord relies on position to find the length slot.
    alignPadding();
    writeChunks();
    endRecord();
    writeExtras();
    writeFinalSection();
  }

  /**
   * Layout for types 1, 2, 3, 4, 6 and 9. It reads the grid as a ChartOptionSet and may add a pair
   * record after the closing section.
   */
  private void writeExtendedFields() {
    ChartOptionSet opts = (ChartOptionSet) info.grid;
    beginRecord();

    int mask = info.mask;
    int initMask = ChartOptionSet.optionMask(41);
    int initVal = 0;

    // Option 41 is not sent as a mask bit. It is cleared from the written mask and reported
    // instead as a separate int of 1 or 0 right after the mask.
    if ((mask & initMask) != 0) {
      mask &= (~initMask);
      initVal = 1;
    }
    
    writeInt(mask);
    writeInt(initVal);
    if (info.hasField(14)) {
      writeInt(opts.value14);
    }
    if (info.hasField(4)) {
      writeInt(opts.value4);
    }
    if (info.hasField(3)) {
      writeInt(opts.value3);
    }
    if (info.hasField(25)) {
      writeInt(opts.value25);
    }
    if (info.hasField(1)) {
      writeByte(opts.byte1);
    }
    if (info.hasField(26)) {
      writeByte(opts.byte26);
    }
    if (info.hasField(27)) {
      writeByte(opts.byte27);
    }
    if (info.hasField(5)) {
      writeByte(opts.byte5);
    }
    if (info.hasField(8)) {
      writeCoordinates();
    }
    if (info.hasField(28)) {
      writeShort((short) opts.short28);
    }
    if (info.hasField(29)) {
      writeInt(opts.value29);
    }
    if (info.hasField(30)) {
      writeShort((short) opts.short30);
    }
    if (info.hasField(31)) {
      writeShort((short) opts.short31);
    }
    if (info.hasField(32)) {
      writeShort((short) opts.short32);
    }
    if (info.hasField(33)) {
      writeShort((short) opts.short33);
    }
    if (info.hasField(34)) {
      writeShort((short) opts.short34);
    }
    if (info.hasField(35)) {
      writeByte(opts.byte35);
    }
    if (info.hasField(36)) {
      writeByte(opts.byte36);
    }
    if (info.hasField(37)) {
      writeByte(opts.byte37);
    }
    if (info.hasField(38)) {
      writeByte(opts.byte38);
    }
    if (info.hasField(39)) {
      writeByte(opts.byte39);
    }
    if (info.hasField(40)) {
      writeString(opts.text40);
    }
    if (info.hasField(16)) {
      writeString(opts.text16);
    }
    if (info.hasField(12)) {
      writeInt(opts.value12);
    }
    if (info.hasField(2)) {
      writeInt(opts.value2);
    }
    if (info.hasField(7)) {
      // Field 7 takes a full int here, but its value is the unsigned byte, 0 to 255.
      writeInt(opts.byte7 & 0xff);
    }
    if (info.hasField(15)) {
      writeBytes(opts.bytes15);
    }
    if (info.hasField(9)) {
      writeBytes(opts.bytes9);
    }
    if (info.hasField(0)) {
      writeShort((short) opts.short0);
    }
    if (info.hasField(41)) {
      writeString(opts.text41);
    }
    alignPadding();
    writeChunks();
    endRecord();
    writeExtras();
    writeFinalSection();
    writeOptionalPair();
  }

  //writes an extra record holding a pair of values when option 42 is set
  private void writeOptionalPair() {
    ChartOptionSet chartset = (ChartOptionSet) info.grid;
    // A value43 of -1 suppresses the record even when option 42 is set.
    if (chartset.value43 != -1 && chartset.hasOption(42)) {
      beginRecord();
      writeInt(chartset.value42);
      writeInt(chartset.value43);
      endRecord();
    }
  }

  /**
   * Layout for type 8: one record plus its extras, with no closing section.
   */
  private void writeShortFields() {
    CellSpec brush = info.grid;
    beginRecord();
    writeInt(info.mask);

    if (info.hasField(2)) {
      writeInt(brush.value2);
    }
    if (info.hasField(4)) {
      writeInt(brush.value4);
    }
    if (info.hasField(1)) {
      writeByte(brush.byte1);
    }
    if (info.hasField(5)) {
      writeByte(brush.byte5);
    }
    if (info.hasField(6)) {
      writeByte(brush.byte6);
    }
    if (info.hasField(7)) {
      writeByte(brush.byte7);
    }
    if (info.hasField(8)) {
      writeCoordinates();
    }
    if (info.hasField(9)) {
      writeBytes(brush.bytes9);
    }
    if (info.hasField(10)) {
      writeByte(brush.byte10);
    }
    if (info.hasField(14)) {
      writeInt(brush.value14);
    }
    if (info.hasField(15)) {
      writeBytes(brush.bytes15);
    }
    alignPadding();
    writeChunks();
    endRecord();
    writeExtras();
  }

  /**
   * Layout for types 5 and 10. byte5 comes early for type 10 but last for type 5, and fields 49
   * and 51 appear only for type 10.
   */
  private void writeCompactFields() {
    SeriesOptions brush = (SeriesOptions) info.grid;
    beginRecord();
    writeInt(info.mask);
    if (info.hasField(3)) {
      writeInt(brush.value3);
    }
    if (info.hasField(4)) {
      writeInt(brush.value4);
    }
    if (info.hasField(14)) {
      writeInt(brush.value14);
    }
    if (info.hasField(8)) {
      writeCoordinates();
    }
    if (info.getType() == 10 && info.hasField(5)) {
      writeByte(brush.byte5);
    }
    if (info.hasField(43)) {
      writeInt(brush.value43);
    }
    if (info.hasField(44)) {
      writeInt(brush.value44);
    }
    if (info.hasField(45)) {
      writeInt(brush.value45);
    }
    if (info.hasField(46)) {
      writeInt(brush.value46);
    }
    if (info.hasField(47)) {
      writeInt(brush.value47);
    }
    if (info.hasField(48)) {
      writeInt(brush.value48);
    }
    if (info.getType() == 10 && info.hasField(49)) {
      writeInt(brush.value49);
    }
    if (info.hasField(50)) {
      // A flag of 3 is sent as all ones (-1). Any other value keeps only its low eight bits, so
      // 200 is sent as 200.
      int flag = (brush.flag50 == 3) ? 0xffffffff : (brush.flag50 & 0xff);
      writeInt(flag);
    }
    if (info.getType() == 10 && info.hasField(51)) {
      writeShort((short) brush.short51);
    }
    if (info.hasField(52)) {
      writeInt(brush.value52);
    }
    if (info.hasField(15)) {
      writeBytes(brush.bytes15);
    }
    if (info.getType() == 5 && info.hasField(5)) {
      writeByte(brush.byte5);
    }
    alignPadding();
    writeChunks();
    endRecord();
    writeExtras();
    writeFinalSection();
  }

  /**
   * Trailing record whose first int is a placeholder for a bit set naming which values follow.
   * Each value written sets one of bits 17 to 23, and the placeholder is patched at the end
   * together with the length.
   */
  private void writeFinalSection() {
    Brush brush = info.getBrush();
    beginRecord();
    writeInt(0);
    int bits = 0;

    if (brush.hasOption(2)) {
      writeString(brush.getText());
      bits |= bit(17);
    }
    {
      // The four flags are packed into one int that is written only when at least one flag is set;
      // flag1 and flag4 alone give 0x09.
      int subfield = 0;

      if (brush.isFlag1()) {
        subfield |= 0x01;
      }
      if (brush.isFlag2()) {
        subfield |= 0x02;
      }
      if (brush.getFlag3() != 0) {
        subfield |= 0x04;
      }
      if (brush.isFlag4()) {
        subfield |= 0x08;
      }
      if (subfield != 0) {
        writeInt(subfield);
        bits |= bit(18);
      }
    }
    if (brush.hasOption(1)) {
      writeInt(brush.getValue1());
      bits |= bit(19);
    }
    if (brush.hasOption(10)) {
      writeByte((byte) brush.getByte10());
      bits |= bit(20);
    }
    if (brush.hasOption(9)) {
      writeByte(brush.byte9);
      bits |= bit(21);
    }
    // This value comes from the grid, not the brush, and is written only when nonzero.
    if (info.grid.byte22 != 0) {
      writeByte(info.grid.byte22);
      bits |= bit(22);
    }
    if (brush.hasOption(4)) {
      writeShort((short) brush.getShort4());
      bits |= bit(23);
    }
    alignPadding();
    writeChunks();
    // Works like endRecord, but after the length it also overwrites the placeholder at offset 4
    // with bits, then skips position - 8 to reach the record end. At position 24 it moves back 22,
    // writes length 20 and the bits, then skips 16.
    final int adjusted = position - 2;
    output.seek(-adjusted, 1);
    output.write(ByteEncoder.toBytes((short) (position - 4)), 0, 2);
    output.write(ByteEncoder.toBytes(bits), 0, 4);
    output.seek(position - 8, 1);
  }

  /**
   * Skips the two-byte length slot that is filled in later, and sets position to 4 so that later
   * alignment is relative to this record.
   */
  private void beginRecord() {
    output.writeByte((byte) 0);
    output.writeByte((byte) 2);
    output.seek(2L, 1);
    position = 4;
  }

  //goes back to write the record length, then returns to the end of the record
  private void endRecord() {
    // At position 20 it moves back 18 to the length slot, writes 16 (the body without the four
    // opening bytes), then skips 16 to return to offset 20.
    final int adjusted = position - 2;
    output.seek(-adjusted, 1);
    output.write(ByteEncoder.toBytes((short) (position - 4)), 0, 2);
    output.seek(position - 4, 1);
  }

  private void writeCoordinates() {
    // Coordinates go to chunks rather than inline, so they follow the fixed fields no matter where
    // field 8 is checked.
    ListUtil.add(chunks, ByteEncoder.toBytes(info.grid.x));
    ListUtil.add(chunks, ByteEncoder.toBytes(info.grid.y));
  }

  private void writeExtras() {
    Iterator itor = extras.iterator();
    for (; itor.hasNext(); ) {
      byte[] bytes = (byte[]) itor.next();
      // Each queued array becomes a block made of the shared 16-byte header, the int 29804, its
      // length and its bytes. Position is untouched because these blocks lie outside the record.
      output.write(DefaultFlags.HEADER, 0, 16);
      output.write(ByteEncoder.toBytes(29804), 0, 4);
      output.write(ByteEncoder.toBytes(bytes.length), 0, 4);
      output.write(bytes, 0, bytes.length);
    }
  }

  private void writeChunks() {
    byte[] bytes;
    Iterator itor = chunks.iterator();
    for (; itor.hasNext(); )  {
      bytes = (byte[]) itor.next();
      // Null entries are skipped, so they add nothing to the output or to position.
      if (bytes == null)  {
        continue;
      }
      output.write(bytes, 0, bytes.length);
      position += bytes.length;
    }
    // Clearing lets the next record start with an empty queue.
    chunks.clear();
  }

  /** The bytes that bring position up to the next multiple of alignment (0 when it is one). */
  private static int padding(int position, int alignment) {
    // Position 9 with alignment 4 gives (4 - 1) % 4 = 3; position 8 gives 4 % 4 = 0.
    return (alignment - position % alignment) % alignment;
  }

  /** The flag with only bit n set. */
  private static int bit(int n) {
    return 1 << n;
  }

  private void alignPadding() {
    int pad = padding(position, 4);
    if (pad != 0) {
      // The gap is skipped rather than written, so nothing here fills those bytes.
      output.seek(pad, 1);
      position += pad;
    }
  }

  byte[] toBytes() {
    // Type 11 skips encoding and returns the payload already held, without the header. A reader of
    // that type must be a Bookmarks, or the cast fails.
    if (info.getType() == 11)
      return ((Bookmarks) info).payload;

    // Fresh buffer and queues on every call, so no bytes or queued pieces carry over between
    // calls.
    output = new ByteBuffer2();
    chunks = new ArrayList();
    extras = new ArrayList();
    padding = new byte[4][];
    padding[1] = new byte[1];
    padding[2] = new byte[2];
    padding[3] = new byte[3];
    output.write(info.header, 0, 16);

    switch (info.getType()) {
      case 7:
      case 0:
        writeBasicFields();
        break;
      case 2:
      case 9:
      case 1:
      case 6:
      case 4:
      case 3:
        writeExtendedFields();
        break;
      case 8:
        writeShortFields();
        break;
      case 5:
      case 10:
        writeCompactFields();
        break;
      // Unknown types produce only the 16-byte header.
      default:
        break;
    }
    output.flush();
    return output.toByteArray();
  }
} // ChunkEncoder
