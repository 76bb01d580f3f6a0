package app.layout;

import app.layout.common.text.fonts.AttributeIndex;
import app.layout.common.util.ByteEncoder;
import app.layout.common.util.Texts;
import app.layout.model.values.ByteValues;
import java.io.IOException;
import java.util.Iterator;

class BiffRecordReader extends BaseRecordReader {
   private static final AttributeIndex FONT_NAMES = new AttributeIndex("Berlin Sans FB Demi", "Aharoni", "Monotype Corsiva", "ＭＳ Ｐゴシック");
   boolean clearItems;
   Sheet currentSheet;
   int maxLevel;
   protected int recordType;
   protected int recordLength;
   protected byte[] recordData;
   ReaderState readerState;
   private int auxIndex;
   private final byte[] shortBuf = new byte[2];
   private int[] bufferIndexes = null;
   int baseRow;
   int[] cursor;
   boolean hasDefault;
   private OffsetList sheetOffsets;
   private StringBuilder textBuffer;
   private StringBuilder nameBuffer;
   private int textLength;
   private boolean finished2;
   final Workbook workbook;
   private final RecordSource cellWriter;

   private class StringRecordReader extends ForwardingListener {
      private String text;

      StringRecordReader() {
         super(new ByteDecoder());
      }

      String decode(byte[] data) {
         // Null input returns null without running the decoder.
         if(data == null) {
            return null;
         } else {
            this.target.setInput(data, 0, -1);
            this.target.run(this);
            return this.text;
         }
      }

      @Override
      public boolean readChunk() {
         if(this.text != null) {
            this.text = null;
            return true;
         } else {
            this.target.skip(1);
            CodeCursor reader = this.target;
            boolean handled = false;
            this.text = reader.readString(false);
            return handled;
         }
      }
   }

   void readSheets(RecordStream stream) throws IOException {
      RecordSource source = this.cellWriter;
      if(source != null) {
         int[] order = source.getSheetInfo().getOrder();
         if(order != null) {
            // Order entries at or beyond the offset list are ignored, both in this check and in
            // the reading loop below.
            int offsetCount = this.sheetOffsets.size();
            boolean allKnown = true;
            for(int sheetIndex : order) {
               if(sheetIndex < offsetCount && this.sheetOffsets.get(sheetIndex) < 0) {
                  allKnown = false;
                  break;
               }
            }

            // every listed sheet has a known offset: read them in the given order
            if(allKnown) {
               for(int sheetIndex : order) {
                  if(sheetIndex < offsetCount) {
                     stream.input.seek(this.sheetOffsets.get(sheetIndex));
                     this.currentSheet = this.workbook.get(sheetIndex);
                     this.readSheet(stream);
                  }
               }

               return;
            }
         }
      }

      FlagArray done = FlagArray.create(this.workbook.getCount());
      // Reading stops once fewer than 12 bytes remain after the current position.
      int limit = (int)stream.input.length() - 12;
      int sheetIndex = 0;
      sheetLoop:
      while(sheetIndex < done.size()) {
         int position = (int)stream.position();
         if(position > limit) {
            break;
         }

         if(done.get(sheetIndex)) {
            do {
               ++sheetIndex;
            } while(sheetIndex < done.size() && done.get(sheetIndex));

            // Every remaining sheet has already been read.
            if(sheetIndex == done.size()) {
               return;
            }
         }

         // the stream may be positioned at another sheet than the next expected one
         if(sheetIndex < this.sheetOffsets.size() && this.sheetOffsets.get(sheetIndex) != position) {
            // The search runs from the end, so with duplicate offsets the highest index wins. The
            // loop then restarts without advancing sheetIndex.
            for(int other = this.sheetOffsets.size() - 1; other > -1; --other) {
               if(this.sheetOffsets.get(other) == position) {
                  done.set(other, true);
                  this.currentSheet = this.workbook.get(other);
                  this.readSheet(stream);
                  continue sheetLoop;
               }
            }
         }

         done.set(sheetIndex, true);
         this.currentSheet = this.workbook.get(sheetIndex);
         this.readSheet(stream);
         ++sheetIndex;
      }
   }

   void readLabelCell(RecordStream stream, CommentNode node) {
      this.readRecord(stream, 0);
      this.cursor[0] = 0;
      // The second string is read from cursor[0] as it stands after this read.
      String text = this.readCompressedString(this.recordData, this.cursor);
      String name;
      // A leading "=" is dropped before the name is qualified.
      if(text.startsWith("=")) {
         name = text.substring(1);
      } else {
         name = text;
      }

      String qualified = this.qualifyName(this.readStringAt(this.recordData, this.cursor[0]), name);
      node.text = qualified;
   }

   void readCellRecord2(RecordStream stream) {
      this.readRecord(stream, 6);
      int row = ByteEncoder.readShort(this.recordData, 0) & '\uffff';
      // With readAll set, a filtered row or column is still read (as skipped) so its trailing
      // records are consumed.
      if(!this.acceptsRow(row) && !this.readAll) {
         return;
      }

      int column = this.recordData[2] & 255;
      boolean skip = this.skipCellData;
      if(!skip && !this.acceptsColumn(column)) {
         if(!this.readAll) {
            return;
         }

         skip = true;
      }

      boolean recalc;
      int styleIndex;
      int valueType;
      boolean hasValue;
      Object value;
      byte[] tokens;
      // Decoding happens only when the record is longer than baseRow + 16 bytes.
      if(!skip && (this.recordLength & '\uffff') - (this.baseRow + 16) > 0) {
         if(this.readAll) {
            int size = payloadSize(this.recordData, this.recordLength & '\uffff', this.baseRow + 16);
            byte[] raw = new byte[size];
            System.arraycopy(this.recordData, this.baseRow + 16, raw, 0, size);
            tokens = this.transformData(raw);
            recalc = (this.recordData[14] & 255 & 1) != 0;
         } else {
            tokens = null;
            recalc = false;
         }

         styleIndex = ByteEncoder.readShort(this.recordData, 4) & '\uffff';
         // A style index above maxLevel falls back to 15.
         if(styleIndex > this.maxLevel) {
            styleIndex = 15;
         }

         byte[] data = this.recordData;
         valueType = 0;
         hasValue = false;
         value = null;
         // 0xFFFF in bytes 12 and 13 marks a non-numeric cached result whose kind is in byte 6
         if((data[12] & 255) == 255 && (data[13] & 255) == 255) {
            byte resultType = data[6];
            // Result types 0 and 3 carry no value here, so value stays null. A following string
            // record may fill it in.
            if(resultType == 0 || resultType == 3) {
               hasValue = this.readStrings || this.readAll;
            } else if(resultType == 1) {
               if(this.readBooleans || this.readAll) {
                  value = data[8] == 0 ? WorkbookConstants.falseValue : WorkbookConstants.trueValue;
                  valueType = 2;
                  hasValue = true;
               }
            } else if(resultType == 2) {
               if(this.readErrors || this.readAll) {
                  value = ByteValues.of(data[8]);
                  valueType = 3;
                  hasValue = true;
               }
            } else if(this.readNumbers || this.readAll) {
               value = ByteEncoder.readValue(data, 6);
               valueType = 1;
               hasValue = true;
            }
         } else if(this.readNumbers || this.readAll) {
            value = ByteEncoder.readValue(data, 6);
            valueType = 1;
            hasValue = true;
         }
      } else {
         tokens = null;
         recalc = false;
         styleIndex = -1;
         valueType = 0;
         hasValue = false;
         value = null;
      }

      BiffRecord pending = null;
      // Consumes the follow-on records that belong to this cell until some other record type
      // appears.
      while(true) {
         this.recordType = stream.readShort(this.shortBuf);
         int type = this.recordType;
         if(type == 519) {
            if(!this.readStrings && !this.readAll) {
               this.skipContinueRecords(stream);
            } else {
               value = this.readContinuedString(stream);
               valueType = 4;
               hasValue = true;
            }

            continue;
         }

         BiffRecord added;
         if(type == 545) {
            if(!this.readAll) {
               this.skipToRecordEnd(stream);
               continue;
            }

            this.readRecord(stream, 6);
            int firstRow = ByteEncoder.readShort(this.recordData, 0) & '\uffff';
            byte[] data = this.recordData;
            RangeRef range = RangeRef.create(firstRow, data[4] & 255, ByteEncoder.readShort(data, 2) & '\uffff', this.recordData[5] & 255);
            // With skipCellData set, complete ranges are dropped. Otherwise simple ranges are
            // dropped only when this cell itself is being skipped.
            if(this.skipCellData ? range.isComplete() : skip && range.isSimple()) {
               continue;
            }

            int length = this.recordLength & '\uffff';
            int offset = this.baseRow;
            int size = payloadSize(this.recordData, length, offset + 8);
            byte[] raw = new byte[size];
            System.arraycopy(this.recordData, offset + 8, raw, 0, size);
            byte[] transformed = this.transformData(raw);
            pending = new ConnectionInfo(row, column, range, transformed);
            pending.setMarked(true);
            // A simple range stays pending so it can take this cell's formula. It is not added as
            // a record of its own.
            if(range.isSimple()) {
               continue;
            }

            added = this.extended ? this.wrap(pending) : pending;
         } else if(type == 566) {
            if(!this.readAll) {
               this.skipToRecordEnd(stream);
               continue;
            }

            this.readRecord(stream, 12);
            int firstRow = ByteEncoder.readShort(this.recordData, 0) & '\uffff';
            byte[] data = this.recordData;
            RangeRef range = RangeRef.create(firstRow, data[4] & 255, ByteEncoder.readShort(data, 2) & '\uffff', this.recordData[5] & 255);
            if(this.skipCellData ? range.isComplete() : skip && range.isSimple()) {
               continue;
            }

            TextFrame frame = new TextFrame(row, column, range);
            pending = frame;
            frame.setKind(this.recordData[6]);
            if(frame.hasBothEnds()) {
               frame.startX = ByteEncoder.readShort(this.recordData, 8) & '\uffff';
               frame.startY = ByteEncoder.readShort(this.recordData, 10) & '\uffff';
               frame.endX = ByteEncoder.readShort(this.recordData, 12) & '\uffff';
               frame.endY = ByteEncoder.readShort(this.recordData, 14) & '\uffff';
            } else if(!frame.hasEndOnly()) {
               frame.startX = ByteEncoder.readShort(this.recordData, 8) & '\uffff';
               frame.startY = ByteEncoder.readShort(this.recordData, 10) & '\uffff';
            } else {
               frame.endX = ByteEncoder.readShort(this.recordData, 8) & '\uffff';
               frame.endY = ByteEncoder.readShort(this.recordData, 10) & '\uffff';
            }

            if(!this.extended || range.isSimple()) {
               continue;
            }

            added = this.wrap(pending);
         } else if(type == 1212) {
            if(!this.readAll) {
               this.skipToRecordEnd(stream);
               continue;
            }

            this.readRecord(stream, 6);
            int firstRow = ByteEncoder.readShort(this.recordData, 0) & '\uffff';
            byte[] data = this.recordData;
            RangeRef range = RangeRef.create(firstRow, data[4] & 255, ByteEncoder.readShort(data, 2) & '\uffff', this.recordData[5] & 255);
            if(this.skipCellData ? range.isComplete() : skip && range.isSimple()) {
               continue;
            }

            int size = payloadSize(this.recordData, this.recordLength & '\uffff', 8);
            byte[] raw = new byte[size];
            System.arraycopy(this.recordData, 8, raw, 0, size);
            byte[] transformed = this.transformData(raw);
            pending = new ConnectionInfo(row, column, range, transformed);
            if(!this.extended || range.isSimple()) {
               continue;
            }

            added = this.wrap(pending);
         } else {
            // The type just read belongs to the next record, not to this cell, so the stream steps
            // back two bytes for the caller to read it again.
            stream.skip(-2);
            if(!skip && !this.skipCellData && tokens != null) {
               if(!this.readAll) {
                  if(hasValue) {
                     if(valueType == 4) {
                        this.putString(styleIndex, (String)value);
                     } else {
                        this.putValue(styleIndex, valueType, value);
                     }
                  }

                  return;
               }

               // A pending range record takes the cell's tokens and cached value and is stored in
               // place of a plain cell.
               if(pending != null) {
                  pending.setRecalc(recalc);
                  pending.tokens = tokens;
                  pending.valueType = valueType;
                  pending.cachedValue = value;
                  this.putRecord(styleIndex, pending);
                  return;
               }

               PackedBlockPos cell = new PackedBlockPos(row, column);
               cell.setRecalc(recalc);
               cell.tokens = tokens;
               cell.valueType = valueType;
               cell.cachedValue = value;
               // A token stream that starts with 5, 0 and then 1 (or 2 in extended mode) is first
               // offered to tryPutShared. Only if that declines is the cell stored as an ordinary
               // record.
               if(tokens.length > 2 && tokens[0] == 5 && tokens[1] == 0 && (tokens[2] == 1 || this.extended && tokens[2] == 2) && this.tryPutShared(styleIndex, cell)) {
                  return;
               }

               this.putRecord(styleIndex, cell);
            }

            return;
         }

         this.addRecord(added);
      }
   }

   /**
    * Clamps to the bytes actually held and never goes below zero, e.g. length 30, data of 26
    * bytes, offset 20 gives 6.
    */
   private static int payloadSize(byte[] data, int length, int offset) {
      int size = Math.min(length, data.length) - offset;
      return size > 0 ? size : 0;
   }

   int headerSize() {
      return 2;
   }

   byte[] transformData(byte[] data) {
      return data;
   }

   void readHeaderBlock(RecordStream stream) {
      this.recordType = stream.readShort(this.shortBuf);
      int type = this.recordType & '\uffff';
      // After a 2057 record, the 18 bytes after its type are skipped, then every record up to type
      // 10, whose remaining two bytes are consumed.
      if(type == 2057) {
         stream.skip(18);

         while(true) {
            this.recordType = stream.readShort(this.shortBuf);
            if(this.recordType == 10) {
               stream.skip(2);
               return;
            }

            this.skipToRecordEnd(stream);
         }
      } else {
         this.skipToRecordEnd(stream);
      }
   }

   void readRecordType(RecordStream stream) {
      this.recordType = stream.readShort(this.shortBuf);
      this.prependRecordHeader(stream, this.recordType & '\uffff');
   }

   void resetState() {
   }

   void applyStyleFlags(CellStyle2 style, int colors) {
      // Pattern 0 leaves both colors automatic. Otherwise an index from 0 to 63 is explicit and
      // anything else is automatic.
      if(style.fillPattern == 0) {
         style.foreground.setAuto(true);
      } else {
         style.setFlag(4194304);
         // low 7 bits hold the foreground index, the next 7 bits the background index
         int foreground = colors & 127;
         if(foreground >= 0 && foreground < 64) {
            style.foreground.set(3, foreground);
            style.setFlag(8388608);
         } else {
            style.foreground.setAuto(true);
         }

         int background = colors >> 7 & 127;
         if(background >= 0 && background < 64) {
            style.background.set(3, background);
            style.setFlag(16777216);
            return;
         }
      }

      style.background.setAuto(true);
   }

   int resolveXfIndex(CellStyle2 style, int index) {
      byte shifted;
      // Indexes above 4 shift down by one, so 4 and 5 both give 4. An index past the format list
      // falls back to 0, and the index actually used is returned.
      if(index > 4) {
         shifted = 1;
      } else {
         shifted = 0;
      }

      int adjusted = index;
      if(shifted != 0) {
         adjusted = index - 1;
      }

      index = adjusted;
      if(adjusted >= this.workbook.getNumberFormats().getCount()) {
         index = 0;
      }

      style.getNumberFormat().assign(this.workbook.getNumberFormats().formatAt(index), null);
      return index;
   }

   void applyBorderFlags(CellStyle2 style, byte[] data, int offset) {
      if(style.isCellXf()) {
         // Mask 252 keeps bits 2 to 7. For a cell XF a set bit means the attribute is used, while
         // a style XF stores the inverse.
         style.usedFlags = (byte)(255 & data[offset] & 252);
         if(!style.hasOwnFlags() && this.hasDefault) {
            int parent = style.parentIndex;
            // A cell XF without its own flags inherits unless it has a valid parent (index above
            // 0) that has its own flags.
            if(parent <= 0 || parent >= style.getWorkbook().getStyles().count() || !style.getWorkbook().getStyles().at(style.parentIndex).hasOwnFlags()) {
               style.setInherited(true);
            }
         }
      } else {
         style.usedFlags = (byte)(~(255 & data[offset]) & 252);
      }

   }

   int readXfRecord(CellStyle2 style, byte[] data) {
      int result = this.readCellFormat(style, data);
      int value = data[7] & 255;
      if(value > 90 && (data[7] & 255) != 255) {
         // Values above 90, except 255, become 90 minus the value, e.g. 135 becomes -45. Values 0
         // to 90 and 255 are kept.
         value = 90 - (data[7] & 255);
      } else {
         value = data[7] & 255;
      }

      style.rotation = value;
      style.indent = (byte)(255 & data[8] & 15);
      style.setShrinkToFit((data[8] & 255 & 16) != 0);
      style.alignFlags = (byte)(255 & style.alignFlags | data[8] & 255 & 192);
      this.applyColorIndex(style, data[10] & 255 & 15, 1);
      this.applyColorIndex(style, (data[10] & 255 & 240) >> 4, 2);
      this.applyColorIndex(style, data[11] & 255 & 15, 4);
      this.applyColorIndex(style, (data[11] & 255 & 240) >> 4, 8);
      value = data[12] & 255 & 127;
      // Indexes below 64 are stored with kind 3; any other value keeps its raw number under kind
      // 1.
      if(value >= 0 && value < 64) {
         style.getBorders().get(1).color.set(3, value);
      } else {
         style.getBorders().get(1).color.set(1, value);
      }

      // This index spans two bytes: bit 7 of byte 12 is the low bit, and the low six bits of byte
      // 13 sit above it. E.g. 0x80 and 0x05 give 1 + 10 = 11.
      value = ((data[12] & 255 & 128) >> 7) + ((data[13] & 255 & 63) << 1);
      if(value >= 0 && value < 64) {
         style.getBorders().get(2).color.set(3, value);
      } else {
         style.getBorders().get(2).color.set(1, value);
      }

      // The top two bits of byte 13 pick the diagonals: 1 sets border 16, 2 sets border 32, 3 sets
      // both sharing one ColorSpec instance, and 0 leaves them unchanged.
      int diagonalMode = (data[13] & 255 & 192) >> 6;
      value = data[14] & 255 & 127;
      if(value >= 0 && value < 64) {
         style.getBorders().get(4).color.set(3, value);
      } else {
         style.getBorders().get(4).color.set(1, value);
      }

      value = ((data[14] & 255 & 128) >> 7) + ((data[15] & 255 & 63) << 1);
      if(value >= 0 && value < 64) {
         style.getBorders().get(8).color.set(3, value);
      } else {
         style.getBorders().get(8).color.set(1, value);
      }

      // A seven-bit index built from the top two bits of byte 15 and the low five bits of byte 16.
      value = ((data[15] & 255 & 192) >> 6) + ((data[16] & 255 & 31) << 2);
      ColorSpec diagonalColor = new ColorSpec(false);
      if(value >= 0 && value < 64) {
         diagonalColor.set(3, value);
      } else {
         diagonalColor.set(1, value);
      }

      // A four-bit value built from the top three bits of byte 16 and the low bit of byte 17.
      value = ((data[16] & 255 & 224) >> 5) + ((data[17] & 255 & 1) << 3);
      switch(diagonalMode) {
      case 1:
         style.getBorders().get(16).color = diagonalColor;
         this.applyColorIndex(style, value, 16);
         break;
      case 2:
         style.getBorders().get(32).color = diagonalColor;
         this.applyColorIndex(style, value, 32);
         break;
      case 3:
         style.getBorders().get(16).color = diagonalColor;
         this.applyColorIndex(style, value, 16);
         style.getBorders().get(32).color = diagonalColor;
         this.applyColorIndex(style, value, 32);
      }

      // The fill pattern is the top six bits of byte 17.
      value = (data[17] & 255 & 252) >> 2;
      style.fillPattern = value;
      this.applyStyleFlags(style, ByteEncoder.readUnsignedShort(data, 18));
      if((data[19] & 255 & 64) != 0) {
         style.setButton(true);
      }

      this.applyBorderFlags(style, data, 9);
      return result;
   }

   void postProcess(boolean full) {
      // Clamps the active sheet, e.g. 5 sheets with active index 7 becomes 4.
      if(this.workbook.getActiveIndex() >= this.workbook.getCount()) {
         Workbook book = this.workbook;
         book.setActiveIndex(book.getCount() - 1);
      }

      if(this.extended) {
         this.workbook.normalize();
      }

      // Sheet items are removed only when clearItems and full are both set.
      if(!this.clearItems || !full) {
         if(!this.finished2) {
            this.workbook.nameCache = null;
         } else if(this.workbook.nameCache != null) {
            this.workbook.getNameTable().rebuild(null, 1);
         }
      } else {
         this.workbook.nameCache = null;

         for(int sheetIndex = 0; sheetIndex < this.workbook.getCount(); ++sheetIndex) {
            if(this.workbook.get(sheetIndex).items != null) {
               for(int itemIndex = this.workbook.get(sheetIndex).items.getCount() - 1; itemIndex >= 0; --itemIndex) {
                  this.workbook.get(sheetIndex).items.remove(itemIndex, true);
               }
            }
         }
      }

      if(full) {
         if(this.workbook.getFontList().getCount() == 0) {
            this.workbook.createDefaults(1);
         }

         if(this.workbook.getStyles().count() == 0) {
            this.workbook.createDefaults(48);
         }
      }

      // The try wraps the whole loop, so the first exception also skips every later context
      // refresh.
      try {
         Iterator sheets = this.workbook.iterator();
         while(sheets.hasNext()) {
            for(Context context : (Iterable<Context>)((Sheet)sheets.next()).getContexts()) {
               if(Texts.isEmpty(context.getSource()) || context.getItems().getCount() <= 0 || context.getItems().get(0).getLink() == null
                     || context.getItems().get(0).getLink().getType() == 1) {
                  continue;
               }

               context.refresh();
            }
         }
      } catch (Exception ignored) {
      }

      // From here full is reused as an all-unlocked flag.
      full = true;
      Iterator sheetIterator = this.workbook.iterator();

      boolean unlocked;
      // The scan stops at the first sheet in state 2 or with a lock key. The workbook lock is
      // cleared only if no sheet has either.
      while(true) {
         unlocked = full;
         if(sheetIterator.hasNext()) {
            Sheet sheet = (Sheet)sheetIterator.next();
            check: {
               if(sheet.getState() != 2) {
                  unlocked = full;
                  if(sheet.getLockKey() == null) {
                     break check;
                  }
               }

               unlocked = false;
            }

            full = unlocked;
            if(unlocked) {
               continue;
            }
         }
         break;
      }

      if(unlocked) {
         this.workbook.setLockKey(null);
      }

      // The link table is dropped when no sheet's main link or context link has a target.
      if(this.workbook.links != null) {
         boolean unused = true;
         Iterator sheets = this.workbook.iterator();

         sheetLoop:
         while(sheets.hasNext()) {
            Sheet sheet = (Sheet)sheets.next();
            if(sheet.getMainLink() != null && sheet.getMainLink().target != null) {
               unused = false;
               break;
            }

            if(sheet.getContexts() == null) {
               continue;
            }

            Iterator contexts = sheet.getContexts().iterator();
            while(contexts.hasNext()) {
               LinkInfo link = ((Context)contexts.next()).link;
               if(link != null && link.target != null) {
                  unused = false;
                  break sheetLoop;
               }
            }
         }

         if(unused) {
            this.workbook.links = null;
         }

      }
   }

   void readNameRecord3(RecordStream stream) {
      this.readRecord(stream, 4);
      byte mode = this.recordData[0];
      int value = ByteEncoder.readShort(this.recordData, 2);
      int next = stream.readShort(this.shortBuf) & '\uffff';
      // A following record of type 128 suppresses the settings entirely.
      if(next != 128) {
         this.pageSettings.setMode(mode);
         // The value is applied unless the settings are default and unmodified and the default
         // font is the fourth FONT_NAMES entry at size 12.
         if(!this.pageSettings.isDefault() || this.pageSettings.isModified() || FONT_NAMES.indexOf(this.workbook.getDefaultFont().getName()) != 3 || this.workbook.getDefaultFont().getSize() != 12) {
            this.pageSettings.setValue(value);
         }
      }

      // The peeked type is pushed back so the caller sees the next record intact, whether or not
      // the value was applied.
      stream.skip(-2);
   }
}
