package app.layout;

import app.layout.common.util.ByteEncoder;
import app.layout.common.util.ObjectLookup;
import app.layout.common.util.StringUtil;
import app.layout.common.util.io.ByteBuffer2;
import app.layout.common.util.io.ByteStream;
import java.io.IOException;
import java.util.ArrayList;
import lombok.SneakyThrows;

class BiffRecordReader extends BaseRecordReader {
   Sheet sheet;
   int maxLevel;
   private String label;
   protected int recordType;
   protected int recordLength;
   protected byte[] recordData;
   private ArrayList entries;
   private int firstRow;
   private int currentRow;
   private int columnCount2;
   private int runCount;
   CompoundFile oleStorage;
   int colorIndex;
   int[] cursor;
   private PivotSet pivotSet;
   boolean active;
   private final Context2 context;
   final Workbook2 workbook;
   private final LoadOptions options;
   final int biffVersion;
   int flags;

   // Reads a NAME record (flags, shortcut, formula, menu/description/help/status texts) into the workbook's name table.
   private void readNameEntry() {
      NameRecord name = new NameRecord(this.workbook);
      name.data.options = ByteEncoder.readShort(this.recordData, 0);
      name.setShortcut(this.recordData[2]);
      name.data.sheetIndex = ByteEncoder.readShort(this.recordData, 8) & '\uffff';
      this.updateRecord();
      byte nameLength = this.recordData[3];
      int offset;
      if (name.getType() == 0) {
         // The builtin code is the last byte of the name area.
         offset = this.getNameByteCount() + 14;
         byte[] data = this.recordData;
         int codeOffset = offset - 1;
         name.builtinCode = data[codeOffset];
         name.data.name = NameRecord.getBuiltinName(data[codeOffset]);
         // Before BIFF 8, a name longer than one byte carries readable text after the code, which
         // replaces the builtin name.
         if (this.biffVersion < 8) {
            int length = nameLength & 255;
            if (length > 1) {
               this.cursor[0] = offset;
               String text = this.readText(length - 1);
               name.data.name = text;
               offset = this.cursor[0];
            }
         }

         NameData nameData = name.data;
         // An unknown code still gets a unique name. A code byte of -32 is masked to 224 and gives
         // "_UnDefined_BuiltIn_Name_224".
         if (nameData.name == null) {
            nameData.name = "_UnDefined_BuiltIn_Name_" + (name.builtinCode & 255);
         }
      } else {
         this.cursor[0] = 14;
         String text = this.readText(nameLength & 255);
         offset = this.cursor[0];
         // Spaces are dropped from user names before the builtin lookup.
         if (text != null && text.indexOf(32) != -1) {
            text = StringUtil.replace(text, " ", "");
         }

         name.data.name = text;
         if (text != null) {
            int code = NameRecord.findBuiltin(text);
            // A user name spelled like a builtin is stored as that builtin, with type 0.
            if (code != -1) {
               byte builtin = name.builtinCode = (byte) code;
               name.data.name = NameRecord.getBuiltinName(builtin);
               name.setType(0);
            }
         }
      }

      int formulaLength = ByteEncoder.readShort(this.recordData, 4) & '\uffff';
      byte[] data = this.recordData;
      // bytes 10..13 hold the lengths of the menu, description, help and status texts
      if ((data[10] & 255) + (data[11] & 255) + (data[12] & 255) + (data[13] & 255) == 0) {
         if (formulaLength != 0) {
            // A builtin code of 1 whose formula length differs from the bytes left after the name
            // takes its formula from the record tail instead. For a 40-byte record with a formula
            // length of 11, the copy starts at 29.
            if (name.builtinCode == 1 && formulaLength != data.length - offset) {
               int start = (this.getLength() & '\uffff') - formulaLength;
               // Two extra bytes hold the formula length copied from offset 4, ahead of the token
               // bytes.
               byte[] formula = name.data.formula = new byte[formulaLength + 2];
               System.arraycopy(this.recordData, 4, formula, 0, 2);
               System.arraycopy(this.recordData, start, name.data.formula, 2, name.data.formula.length - 2);
               NameData nameData = name.data;
               nameData.formula = this.convertFormula(nameData.formula);
            } else {
               // Otherwise every byte after the name is treated as the formula.
               System.arraycopy(data, 4, name.data.formula = new byte[data.length - offset + 2], 0, 2);
               System.arraycopy(this.recordData, offset, name.data.formula, 2, name.data.formula.length - 2);
               NameData nameData = name.data;
               nameData.formula = this.convertFormula(nameData.formula);
            }
         }
      } else {
         if (formulaLength != 0) {
            int length = this.recordLength;
            // If the formula would run past the record, the offset jumps to the end, so the
            // formula stays unset and no texts are read below.
            if (offset + formulaLength > (length & '\uffff')) {
               offset = length & '\uffff';
            } else {
               System.arraycopy(data, 4, name.data.formula = new byte[formulaLength + 2], 0, 2);
               System.arraycopy(this.recordData, offset, name.data.formula, 2, name.data.formula.length - 2);
               NameData nameData = name.data;
               // The texts follow the formula, so the offset must pass it before the formula
               // buffer is replaced by its conversion.
               offset += nameData.formula.length - 2;
               nameData.formula = this.convertFormula(nameData.formula);
            }
         }

         // Texts are read in the order menu, description, help, status, each only when its length
         // byte is non-zero.
         if (offset < (this.recordLength & '\uffff')) {
            this.cursor[0] = offset;
            if (this.recordData[10] != 0) {
               name.setMenuText(this.readText(this.recordData[10] & 255));
            }

            if (this.recordData[11] != 0) {
               name.setDescription(this.readText(this.recordData[11] & 255));
            }

            if (this.recordData[12] != 0) {
               name.setHelpText(this.readText(this.recordData[12] & 255));
            }

            if (this.recordData[13] != 0) {
               name.setStatusText(this.readText(this.recordData[13] & 255));
            }
         }
      }

      // A listener on the event bus may supply a localized name. Only a non-null result replaces
      // it.
      if (this.options.isEnabled()) {
         String resolved = NameRecord.resolveName(name.getKey(), this.context.getLanguage());
         if (resolved != null) {
            EventRequest request = new EventRequest(3, resolved);
            request.source = name.getKey();
            this.context.services.getEventBus().post(request);
            Object result = request.getResult();
            if (result != null) {
               name.data.name = ObjectLookup.convert(result, String.class);
            }
         }
      }

      this.workbook.getNameTable().addName(name, false);
   }

   private void readSizeRecord(final RecordStream stream) {
      this.readRecord(stream, 6);
      // Rows are unsigned 16-bit and columns one byte. Cells outside the range are skipped
      // entirely.
      if (this.isRowInRange(ByteEncoder.readShort(this.recordData, 0) & '\uffff') && this.isColumnInRange(this.recordData[2] & 255)) {
         int style = ByteEncoder.readShort(this.recordData, 4) & '\uffff';
         // A style index above maxLevel falls back to 15.
         if (style > this.maxLevel) {
            style = 15;
         }

         this.addBlank(style);
         this.endCell();
      }

   }

   private void readTextRecord(final RecordStream stream) {
      this.readRecord(stream, 6);
      if (this.isRowInRange(ByteEncoder.readShort(this.recordData, 0) & '\uffff') && this.isColumnInRange(this.recordData[2] & 255)) {
         int style = ByteEncoder.readShort(this.recordData, 4) & '\uffff';
         this.cursor[0] = 6;
         String text = this.readCountedString(this.recordData, this.cursor);
         // A missing string becomes an empty cell text rather than null.
         if (text == null) {
            text = "";
         }

         if (style > this.maxLevel) {
            style = 15;
         }

         this.addText(style, text);
      }

   }

   private void resetRunState() {
      this.columnCount2 = 0;
      this.runCount = 0;
      // Rows read here are masked to 0..65535, so no real row equals this starting value.
      this.currentRow = Integer.MIN_VALUE;
   }

   private void readArrayRecord(final RecordStream stream) {
      this.readRecord(stream, 6);
      if (this.isRowInRange(ByteEncoder.readShort(this.recordData, 0) & '\uffff') && this.isColumnInRange(this.recordData[2] & 255)) {
         int runOffset = 0;
         int style = ByteEncoder.readShort(this.recordData, 4) & '\uffff';
         this.cursor[0] = 6;
         String text = this.readCountedString(this.recordData, this.cursor);
         if (text == null) {
            text = "";
         }

         int position = this.cursor[0];
         int runs = this.recordData[position] & 255;
         ++position;
         // Runs are kept only when every two-byte run fits in the record. Otherwise the cell falls
         // back to plain text.
         if (2 * runs + position <= (this.getLength() & '\uffff')) {
            // Each run gets a four-byte slot. Only bytes 0 and 2 are filled, so 3 runs give 12
            // bytes with the rest zero. A short record leaves later slots zero.
            byte[] runData = new byte[4 * runs];

            // each two-byte run is widened to four bytes
            while (runOffset < runData.length && position + 1 < (this.getLength() & '\uffff')) {
               runData[runOffset] = this.recordData[position];
               runData[runOffset + 2] = this.recordData[position + 1];
               position += 2;
               runOffset += 4;
            }

            TextPiece piece = new TextPiece(text, runData);

            if (style > this.maxLevel) {
               style = 15;
            }
            this.addRichText(style, piece);
         } else {
            style = style > this.maxLevel ? 15 : style;
            this.addText(style, text);
         }
      }

   }

   private void loadDocument(final CompoundFile storage, ByteStream stream) throws IOException {
      this.oleStorage = storage;
      if (stream == null) {
         stream = openWorkbookStream(storage);
      }

      if (stream == null) {
         throw new FormatException(18, "Corrupted file");
      } else {
         this.readWorkbook(stream);
         // Streams over 20,000,000 bytes are released once the workbook records are read.
         if (stream.size() > 20000000L) {
            stream.release();
         }

         this.loadEmbeddedObjects();
         // Only the presence of the "User Names" entry is recorded, not its content.
         if (storage.getRoot().getEntry("User Names") != null) {
            this.context.getDocumentInfo().setHasUserNames(true);
         }

         this.parseXmlSection();
      }
   }

   private void readCountRecord(RecordStream stream) {
      this.readRecord(stream, 14);
      if (isRowInRange(ByteEncoder.readShort(recordData, 0) & '\uffff') && isColumnInRange(recordData[2] & 255)) {
         int style = ByteEncoder.readShort(recordData, 4) & '\uffff';
         if (style > this.maxLevel) style = 15;

         addValue(style, 1, ByteEncoder.readDouble(this.recordData, 6));
      }
   }

   private void readSheetExtension(RecordStream stream, CellData obj) {
      readRecord(stream, 20);
      if (obj == null) {
         int code = ByteEncoder.readInt(this.recordData, 16);
         // Colour indexes above 65 are ignored. A null obj means the values apply to the current
         // sheet.
         if (code <= 65) {
            this.sheet.setTabColorIndex(code);
         }

         // Only a 40-byte record carries the extra colour value at offset 24.
         if ((this.recordLength & '\uffff') == 40) {
            this.sheet.tabColor = readCellValue(this.recordData, 24);
         }
      } else {
         int code = ByteEncoder.readInt(this.recordData, 16);
         if (code <= 65) {
            obj.setTabColorIndex(code);
         }

         if ((this.recordLength & '\uffff') == 40) {
            obj.tabColor = readCellValue(this.recordData, 24);
         }
      }

   }

   private void readLabelRecord(RecordStream stream, CommentNode node) {
      readRecord(stream, 6);
      int firstRow = ByteEncoder.readShort(recordData, 0) & '\uffff';
      int lastRow = ByteEncoder.readShort(recordData, 2) & '\uffff';
      int firstCol = recordData[4] & 255;
      int lastCol = recordData[5] & 255;
      String comment = readStringAt(recordData, 6);
      // The range is formatted against limits of 65535 rows and 255 columns.
      String ref = CellRef.formatRange(firstRow, firstCol, lastRow, lastCol, '\uffff', 255);
      node.text = qualifyName(comment, ref);
   }

   @SneakyThrows
   private void parseXmlSection() {
      // The XML entry is parsed only when this flag bit is set and the entry is non-empty. It is
      // removed from the storage first.
      if ((this.flags & 2097152) != 0) {
         ByteBuffer2 entry = this.oleStorage.getRoot().getEntry("XML");
         if (entry != null && entry.size() != 0L) {
            this.oleStorage.getRoot().removeEntry("XML");
            TextDecoder.getInstance().setSource(entry.getData());
            XmlReader reader = null;
            WorkbookReader workbookReader = null;

            try {
               reader = PackageWriter.openReader(entry);
               workbookReader = new WorkbookReader(this.context);
               (new CssDefaultNumber(workbookReader, true)).parse(reader);
               reader.close();
            } finally {
               if (reader != null) {
                  reader.close();
               }

               if (workbookReader != null) {
                  workbookReader.dispose();
               }

            }

         }
      }
   }

   private void readLimitRecord(RecordStream stream) {
      this.readRecord(stream, 10);
      if (this.isRowInRange(ByteEncoder.readShort(this.recordData, 0) & '\uffff') && this.isColumnInRange(this.recordData[2] & 255)) {
         int style = ByteEncoder.readShort(this.recordData, 4) & '\uffff';
         if (style > this.maxLevel) {
            style = 15;
         }

         // The value is a four-byte integer at offset 6, stored with type 6.
         this.addValue(style, 6, ByteEncoder.readInt(this.recordData, 6));
      }

   }
}
