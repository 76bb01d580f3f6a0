/*
 * Parses one block of binary records from a RecordStream into a new MethodInfo (objectState) and a
 * record obtained from the workbook's style collection (current). parse reads the header record
 * and the properties record first, then dispatches each following record by its 16-bit type until
 * it meets a type it does not handle, which it pushes back for the caller. Every read goes through
 * readHeader, which fills the shared recordType, recordLength and recordData fields, so each
 * helper reads fixed offsets from whatever record was read last. objectState and current are
 * created early and later helpers write into them or cast them, so the call order in parse must
 * stay as it is.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class RecordParser {
   /**
    * Compared as an unsigned byte: at 3 or above, dimension records carry a source version, and at
    * 4 or above, field records carry a sequence number.
    */
   private byte biffVersion = (byte)0;
   private RecordStream stream;
   /**
    * If it is a ByteUtils the new MethodInfo is attached to it; otherwise the MethodInfo is added
    * to the host sheet's query tables, so host must then be non-null.
    */
   private Object target = null;
   private Context2 workbook = null;
   private Sheet host = null;
   private int rootId = 0;
   /**
    * Set first from the low three bits of the properties record, then overwritten by each
    * cell-format record; it selects which flag decoder readCellFormat applies.
    */
   private int objectType;
   private int recordType;
   private int recordLength;
   /**
    * Created in readObjectProperties; later helpers cast it to NameRecord2, ValueSymbol or
    * TextSettings depending on type bits, so they must run after it exists.
    */
   private RecordBase current = null;
   /**
    * Two-byte scratch buffer handed to every readShort call on the stream.
    */
   private byte[] header;
   /**
    * Body of the record read last by readHeader, or null when that record had zero length.
    */
   private byte[] recordData;
   private MethodInfo objectState = null;

   RecordParser(Context2 workbook, Sheet host, RecordStream stream, Object target, byte biffVersion, int rootId) {
      this.target = target;
      this.stream = stream;
      this.biffVersion = biffVersion;
      this.workbook = workbook;
      this.host = host;
      this.rootId = rootId;
      this.header = new byte[2];
   }

   /**
    * Listed types map to themselves; 65529 becomes -5 and 65534 becomes -2, and any other value is
    * kept to 16 bits, so readUInt16 input 9 stays 9.
    */
   private static int normalizeType(int type) {
      switch(type) {
      case 0:
         type = 0;
         break;
      case 1:
         type = 1;
         break;
      case 3:
         type = 3;
         break;
      case 4:
         type = 4;
         break;
      case 5:
         type = 5;
         break;
      case 6:
         type = 6;
         break;
      case 7:
         type = 7;
         break;
      case 8:
         type = 8;
         break;
      case 10:
         type = 10;
         break;
      case 11:
         type = 11;
         break;
      case 12:
         type = 12;
         break;
      case 65529:
         type = -5;
         break;
      case 65534:
         type = -2;
         break;
      default:
         type &= 65535;
      }

      return type;
   }

   /**
    * Decodes a text-settings body starting at offset: flags at offset + 4, a state int at + 8,
    * delimiter bits at + 12, a column-format count at + 16, two separator bytes, the column pairs
    * and a closing string; returns the offset after that string.
    */
   static int readRecordBody(TextSettings settings, byte[] data, int offset) {
      int position = offset + 4;
      short flags = ByteEncoder.readShort(data, position);
      settings.setDelimited((flags & 2) != 0);
      // Bits 2-3 give the line mode; the value 3 leaves the current setting unchanged.
      switch(flags >> 2 & 3) {
      case 0:
         settings.setLineMode(0);
         break;
      case 1:
         settings.setLineMode(1);
         break;
      case 2:
         settings.setLineMode(2);
      }

      settings.setFlag200000((flags & 16) != 0);
      // The code page is read only when bit 15 is set. Mask 1023 keeps original bits 5-14, so sign
      // extension of the negative short cannot reach the index.
      if ((flags & '耀') != 0) {
         settings.codePage = TextSettings.indexToCodePage(flags >> 5 & 1023);
      }

      // Steps over the flags and the two bytes after them, so the state int sits at offset + 8.
      position += 4;
      settings.state = ByteEncoder.readInt(data, position);
      position += 4;
      int delimiters = ByteEncoder.readInt(data, position);
      settings.setFlag1000((delimiters & 1) != 0);
      settings.setFlag2000((delimiters & 2) != 0);
      settings.setFlag4000((delimiters & 4) != 0);
      settings.setFlag8000((delimiters & 8) != 0);
      settings.setFlag10000((delimiters & 16) != 0);
      settings.setFlag20000((delimiters & 32) != 0);
      // Bits 6-7 give the round mode and bits 8-15 the delimiter character, used only when bit 4
      // is set; for example 0x2C10 sets flag10000, round mode 0 and delimiter ','.
      switch(delimiters >> 6 & 3) {
      case 0:
         settings.setRoundMode(0);
         break;
      case 1:
         settings.setRoundMode(1);
         break;
      case 2:
         settings.setRoundMode(2);
      }

      if (settings.isFlag10000()) {
         settings.setDelimiter((char)(delimiters >> 8 & 255));
      }

      position += 4;
      int count = ByteEncoder.readInt(data, position);
      position += 4;
      // Each separator is a single byte widened to a char without sign extension.
      settings.decimalPoint = (char)(data[position] & 255);
      settings.thousandsSep = (char)(data[position + 1] & 255);
      position += 2;
      if (count > 0) {
         // Column formats already present: skip the stored pairs
         if (settings.extraData2 != null && settings.extraData2.getCount() > 0) {
            // Each stored pair is a column int and a format int, eight bytes in all.
            position += 8 * count;
         } else {
            for(int index = 0; index < count; ++index) {
               int column = ByteEncoder.readInt(data, position);
               position += 4;
               int format = ByteEncoder.readInt(data, position);
               position += 4;
               settings.getExtraData2().addPair(format, column);
            }
         }
      }

      // Character count of the closing string; if it runs past the buffer a fixed default label is
      // used and -1 is returned instead of an end offset.
      count = ByteEncoder.readShort(data, position);
      if (position + count > data.length) {
         settings.label2 = "Aspose.Cells.csv";
         return -1;
      } else {
         // The one-element array lets readStringAt advance the cursor; its final value is the
         // offset just past the string, which the caller receives.
         int[] cursor = new int[]{position};
         settings.label2 = ByteWriter.readStringAt(data, cursor);
         return cursor[0];
      }
   }

   /**
    * Reads the type-220 value record that follows each attribute name and fills the attribute
    * according to the low two bits of byte 2.
    */
   private void readValue(Attribute attribute) {
      this.readHeader(220);
      attribute.setDataType(normalizeType(ByteEncoder.readUInt16(this.recordData, 0)));
      int kind = this.recordData[2] & 255;
      // Bit 3 of byte 2 marks a non-default name; the low two bits are kept only after this read,
      // so the mask must come later.
      attribute.nonDefaultName = (this.recordData[2] & 255 & 8) != 0;
      int valueType = ByteEncoder.readShort(this.recordData, 4);
      int flag = ByteEncoder.readShort(this.recordData, 6);
      // 0 gives an optional string at offset 8, 1 a constant typed by the short at offset 4, 2 raw
      // bytes; 3 leaves type and data unset.
      kind &= 3;
      switch(kind) {
      case 0:
         attribute.parameterType = 1;
         attribute.type = 2;
         if (ByteEncoder.readShort(this.recordData, 8) != 0) {
            attribute.data = ByteWriter.readString(this.recordData, 8);
         }
         break;
      case 1:
         attribute.parameterType = 2;
         // Type 4 is a boolean taken from the short at offset 6, so no payload at offset 8 is
         // read.
         if (valueType == 4) {
            attribute.type = 2;
            attribute.data = flag != 0;
         } else {
            // Types 1, 2 and 2048 read a double, a string or an int at offset 8; any other type
            // leaves data unset even though parameterType is already 2.
            switch(valueType) {
            case 1:
               attribute.data = ByteEncoder.readDouble(this.recordData, 8);
               attribute.type = 2;
               break;
            case 2:
               attribute.data = this.readString(8);
               attribute.type = 2;
            case 3:
            case 4:
            case 5:
            default:
               break;
            case 2048:
               attribute.data = ByteEncoder.readInt(this.recordData, 8);
               attribute.type = 2;
            }
         }
         break;
      case 2:
         attribute.parameterType = 0;
         attribute.type = 0;
         // The payload is the record minus its eight-byte prefix, so a 20-byte record yields 12
         // bytes; a negative or oversized length is rejected before copying.
         int length = (this.recordLength & '\uffff') - 8;
         if (this.recordData == null || length < 0 || length > this.recordData.length - 8) {
            throw new FormatException(6, "Invalid data.");
         }

         byte[] bytes = new byte[length];
         System.arraycopy(this.recordData, 8, bytes, 0, length);
         attribute.data = bytes;
      }

   }

   /**
    * Casts to NameRecord2, so record must be one; the low six bits of flags map one to one onto
    * its setters.
    */
   static void applyFlags(RecordBase record, short flags) {
      NameRecord2 webQuery = (NameRecord2)record;
      webQuery.setReadOnly((flags & 1) != 0);
      webQuery.setHidden((flags & 2) != 0);
      webQuery.setRequired((flags & 4) != 0);
      webQuery.setItalic((flags & 8) != 0);
      webQuery.setEnabled2((flags & 16) != 0);
      webQuery.setVisible((flags & 32) != 0);
   }

   /**
    * With pendingOnly, only bit 8 is read, into pending; otherwise record must be a ValueSymbol
    * and the command type and flag set are decoded.
    */
   static void applyStyleFlags(RecordBase record, short flags, boolean pendingOnly) {
      if (pendingOnly) {
         record.pending = (flags & 256) != 0;
      } else {
         ValueSymbol query = (ValueSymbol)record;
         // The low three bits pick the command type; values 6 and 7 leave it unchanged.
         switch(flags & 7) {
         case 0:
            query.setCommandType(0);
            break;
         case 1:
            query.setCommandType(1);
            break;
         case 2:
            query.setCommandType(2);
            break;
         case 3:
            query.setCommandType(3);
            break;
         case 4:
            query.setCommandType(4);
            break;
         case 5:
            query.setCommandType(5);
         }

         // The flag set is written only if one of bits 7-15 is set; for example flags 0x0018
         // leaves it untouched although bits 3 and 4 are set.
         if ((flags & '\uff80') != 0) {
            FlagSet flagSet = record.getExtraData();
            flagSet.hidden = (flags & 8) != 0;
            // Inverted: this flag is true when bit 4 is clear.
            flagSet.setFlag2((flags & 16) == 0);
            flagSet.locked = (flags & 32) != 0;
            flagSet.setFlag32((flags & 64) != 0);
            flagSet.setFlag4((flags & 128) != 0);
            flagSet.setFlag8((flags & 256) != 0);
            flagSet.setFlag16((flags & 512) != 0);
            flagSet.setFlag64((flags & 1024) != 0);
            flagSet.setFlag1((flags & 2048) != 0);
         }
      }

   }

   /**
    * An SXString: a 2-byte character count, a flag byte (1 for two-byte characters), then the
    * characters, as ClassEncoder.writeAttributeValue writes it with ByteWriter.writeString.
    */
   private String readString(int offset) {
      short length = ByteEncoder.readShort(this.recordData, offset);
      // 0xFFFF marks an empty string
      if ((length & 0xffff) == 0xffff) {
         return "";
      } else {
         return ByteWriter.readString(this.recordData, offset);
      }
   }

   /**
    * Reads the first record with readHeader(-1), so the stream must already be past its type;
    * creates objectState, which every later helper writes into.
    */
   private void readObjectHeader() {
      this.readHeader(-1);
      this.objectState = new MethodInfo(this.target);
      if (this.target instanceof ByteUtils) {
         ((ByteUtils)this.target).queryTable = this.objectState;
      } else {
         this.host.getQueryTables().add(this.objectState);
      }

      int flags = ByteEncoder.readShort(this.recordData, 0);
      this.objectState.setHasHeaders((flags & 1) != 0);
      this.objectState.setRowNumbers((flags & 2) != 0);
      this.objectState.setDisableRefresh((flags & 4) != 0);
      this.objectState.setBackgroundQuery((flags & 8) != 0);
      this.objectState.setInsertRows((flags & 16) != 0);
      this.objectState.setAutoRefresh((flags & 32) != 0);
      // Bit 6 gives insertion mode 1; only when it is clear does bit 12 give mode 2, so 0x1000
      // yields 2 and 0x1040 yields 1.
      this.objectState.setInsertionMode(((flags & 64) != 0 ? 1 : 0));
      this.objectState.setFillDown((flags & 128) != 0);
      this.objectState.autoFormat = (flags & 256) != 0;
      this.objectState.setSaveData((flags & 512) != 0);
      this.objectState.setDisableEdit((flags & 1024) != 0);
      if (this.objectState.getInsertionMode() == 0) {
         this.objectState.setInsertionMode(((flags & 4096) != 0 ? 2 : 0));
      }

      this.objectState.autoFormatIndex = ByteEncoder.readShort(this.recordData, 2);
      flags = ByteEncoder.readShort(this.recordData, 4);
      this.objectState.setApplyNumberFormat((flags & 1) != 0);
      this.objectState.setApplyFont((flags & 2) != 0);
      this.objectState.setApplyAlignment((flags & 4) != 0);
      this.objectState.setApplyBorder((flags & 8) != 0);
      this.objectState.setApplyPattern((flags & 16) != 0);
      this.objectState.setApplyProtection((flags & 32) != 0);
      // This name may later be replaced by readExtendedFlags or by a property record.
      this.objectState.name = ByteWriter.readString(this.recordData, 10);
   }

   /**
    * Needs objectState from readObjectHeader; a sheet named "Data" and a name "Sales" give
    * "Data!Sales".
    */
   private String buildReference() {
      return this.host.getName() + "!" + this.objectState.name;
   }

   /**
    * Joins count consecutive type-205 records, one part each, into one string; a count of 0
    * returns null rather than empty text.
    */
   private String readStrings(int count) {
      if (count == 0) {
         return null;
      } else {
         StringBuilder builder = new StringBuilder();
         int[] cursor = new int[1];

         for(int index = 0; index < count; ++index) {
            this.readHeader(205);
            String part;
            // An all-ones length marks an empty part, which adds nothing to the builder.
            if ((ByteEncoder.readShort(this.recordData, 0) & 0xffff) == 0xffff) {
               part = "";
            } else {
               cursor[0] = 0;
               part = ByteWriter.readStringBounded(this.recordData, cursor);
            }

            builder.append(part);
         }

         String text = BuilderResults.asString(builder);
         return text;
      }
   }

   // Reads a record header and its data; with -1 the record type is not read or checked.
   private int readHeader(int expectedType) {
      // Because of short-circuit evaluation, recordType is updated only when a type is expected;
      // with -1 it keeps the value parse read.
      if (expectedType != -1 && expectedType != ((this.recordType = this.stream.readShort(this.header)) & '\uffff')) {
         throw new FormatException(6, "Invalid data.");
      } else {
         // The length is read as a signed short into recordLength; callers mask it to 16 bits
         // where they need the unsigned size.
         int length = this.recordLength = this.stream.readShort(this.header);
         if ((length & '\uffff') != 0) {
            this.recordData = new byte[length];
            this.stream.readFully(this.recordData);
         } else {
            // Null rather than an empty array, which is why prefixData checks for null.
            this.recordData = null;
         }

         return this.recordLength;
      }
   }

   /**
    * Reads the properties record, gets current from the workbook's style collection with result[0]
    * as an output flag, then reads the string records the counts announce.
    */
   private void readObjectProperties() {
      this.readHeader(220);
      boolean flagged = false;
      int flags = ByteEncoder.readShort(this.recordData, 0);
      this.objectType = flags & 7;
      boolean[] result = new boolean[]{false};
      // buildReference needs objectState, so readObjectHeader must already have run.
      this.current = this.workbook.getSettings().getStyles().add(this.rootId, this.objectType, this.workbook, this.buildReference(), result);
      flagged = result[0];
      this.objectState.recordCount = this.current.getCount();
      boolean hasConnection = (flags & 8) != 0;
      boolean hasQuery = (flags & 16) != 0;
      boolean hasSqlText = (flags & 32) != 0;
      boolean isWebQuery = (flags & 64) != 0;
      this.current.setEnabled((flags & 128) != 0);
      // The cast to NameRecord2 is made only when alignment is 4.
      if (this.current.alignment == 4) {
         ((NameRecord2)this.current).setLocked((flags & 256) != 0);
      }

      if (flagged) {
         this.current.setFlagTen(true);
      }

      // Each count gives how many string records make up the matching part.
      int attributeCount = ByteEncoder.readShort(this.recordData, 2);
      int queryCount = ByteEncoder.readShort(this.recordData, 4);
      int postCount = ByteEncoder.readShort(this.recordData, 6);
      int sqlCount = ByteEncoder.readShort(this.recordData, 8);
      int connectionCount = ByteEncoder.readShort(this.recordData, 10);
      // The blocks below follow stream order: query, connection, web caption and name, attributes,
      // then SQL text; reordering them would put parts in the wrong fields.
      if (hasQuery) {
         ((ValueSymbol)this.current).setExpression(this.readStrings(queryCount));
      }

      if (hasConnection) {
         ((ValueSymbol)this.current).initialValue = this.readStrings(connectionCount);
      }

      if (isWebQuery) {
         ((NameRecord2)this.current).setCaption(this.readStrings(queryCount));
         ((NameRecord2)this.current).setName(this.readStrings(postCount));
      }

      if (attributeCount > 0) {
         StyleRunList attributes = this.current.getStyle();

         // Each attribute is a single name string record followed by its value record, so the two
         // reads must stay paired.
         for(int index = 0; index < attributeCount; ++index) {
            Attribute attribute = new Attribute(this.current);
            attributes.add(attribute);
            attribute.name = this.readStrings(1);
            this.readValue(attribute);
         }
      }

      if (hasSqlText) {
         ((ValueSymbol)this.current).note = this.readStrings(sqlCount);
      }

   }

   /**
    * Reads an extended-flags record whose type parse already consumed; its name at offset 16
    * replaces any earlier one.
    */
   private void readExtendedFlags() {
      this.readHeader(-1);
      this.objectState.pivotSource = (this.recordData[6] & 255 & 1) != 0;
      int flags = ByteEncoder.readInt(this.recordData, 8);
      this.objectState.setEnableRefresh((flags & 1) != 0);
      this.objectState.setInvalid((flags & 2) != 0);
      this.objectState.setPreserveFormatting((flags & 16) != 0);
      this.objectState.setAdjustColumnWidth((flags & 64) != 0);
      this.objectState.setRefreshOnLoad((flags & 128) != 0);
      this.objectState.name = ByteWriter.readString(this.recordData, 16);
   }

   /**
    * Reads range, preservation and sort settings, then deleted-field labels from this body and
    * fieldCount field records from the stream.
    */
   private void readDimensions() {
      this.readHeader(-1);
      CellRange range = new CellRange();
      range.firstRow = ByteEncoder.readShort(this.recordData, 4);
      range.lastRow = ByteEncoder.readShort(this.recordData, 6);
      range.firstColumn = ByteEncoder.readShort(this.recordData, 8);
      range.lastColumn = ByteEncoder.readShort(this.recordData, 10);
      this.objectState.getSortState().setRange(range);
      int unused1 = ByteEncoder.readShort(this.recordData, 12);
      int unused2 = ByteEncoder.readShort(this.recordData, 14);
      int flags = ByteEncoder.readShort(this.recordData, 16);
      int sortFlags = ByteEncoder.readShort(this.recordData, 18);
      this.objectState.setPreserveColumnSort((flags & 1) != 0);
      this.objectState.setPreserveColumnFilter((flags & 2) != 0);
      this.objectState.setPreserveColumnLayout((flags & 4) != 0);
      this.objectState.getSortState().hasHeader = (sortFlags & 16) != 0;
      this.objectState.getSortState().setCaseSensitive((sortFlags & 32) != 0);
      this.objectState.getSortState().setLeftToRight((sortFlags & 64) != 0);
      this.objectState.setFilterEnabled((sortFlags & 128) != 0);
      this.objectState.setSortEnabled((sortFlags & 512) != 0);
      // Bits 10-14 of sortFlags; for example 0x0C00 gives data version 3.
      this.objectState.setDataVersion(sortFlags >> 10 & 31);
      this.objectState.getSortState().sortMethod = this.recordData[20];
      int fieldCount = ByteEncoder.readInt(this.recordData, 24);
      int deletedCount = ByteEncoder.readInt(this.recordData, 28);
      this.objectState.nextFieldId = ByteEncoder.readInt(this.recordData, 32);
      this.objectState.extraLeftColumns = ByteEncoder.readShort(this.recordData, 36);
      this.objectState.extraRightColumns = ByteEncoder.readShort(this.recordData, 38);
      int offset = 40;
      // From version 3 a four-byte source version follows, moving the deleted-field labels from
      // offset 40 to 44.
      if ((this.biffVersion & 255) >= 3) {
         this.objectState.sourceVersion = ByteEncoder.readInt(this.recordData, 40);
         offset = 44;
      }

      if (deletedCount != 0) {
         // Each label needs at least one byte, so a count above the remaining bytes cannot fit and
         // is rejected.
         if (deletedCount < 0 || deletedCount > this.recordData.length - offset) {
            throw new FormatException(6, "Invalid data.");
         }

         // Shared cursor: each readStringBounded call continues where the previous label ended.
         int[] cursor = new int[]{offset};

         for(int index = 0; index < deletedCount; ++index) {
            FlagSet2 deleted = new FlagSet2();
            this.objectState.getDeletedFields().add(deleted);
            deleted.label = ByteWriter.readStringBounded(this.recordData, cursor);
         }
      }

      // Field records follow this record in the stream, one per field, and must be consumed before
      // parse reads the next type.
      for(int index = 0; index < fieldCount; ++index) {
         this.readChildRecord();
      }

   }

   /**
    * Reads one type-2055 field record and appends a FlagSet2 to objectState's fields.
    */
   private void readChildRecord() {
      this.readHeader(2055);
      FlagSet2 field = new FlagSet2();
      this.objectState.getFields().add(field);
      int flags = ByteEncoder.readInt(this.recordData, 4);
      field.setEnabled((flags & 1) != 0);
      field.setSelected((flags & 2) != 0);
      field.setReadOnly((flags & 4) != 0);
      // Bits 3-10 give the level, so flags 0x28 set level 5.
      field.setLevel(flags >> 3 & 255);
      field.setLocked((flags & 2048) != 0);
      field.setDirty((flags & 8192) != 0);
      field.setHidden((flags & '耀') != 0);
      field.level = ByteEncoder.readInt(this.recordData, 8);
      int offset = 12;
      if ((this.biffVersion & 255) >= 4) {
         field.sequence = ByteEncoder.readInt(this.recordData, 12);
         offset += 4;
      } else {
         // Without a stored sequence, the sequence falls back to the value read at offset 8.
         field.sequence = field.level;
         // Older versions may still carry the sequence if the record length matches
         if (19 <= this.recordData.length) {
            int length = ByteEncoder.readShort(this.recordData, 16);
            // Accepts a sequence only when the length equals 19 plus the label size, doubled when
            // byte 14 is 1; five characters give 24 bytes, or 29 doubled.
            if (19 + (this.recordData[14] == 1 ? length + length : length) == this.recordData.length) {
               field.sequence = ByteEncoder.readInt(this.recordData, 12);
               offset += 4;
            }
         }
      }

      // The label starts at 12 or 16 depending on whether a sequence was read.
      int[] cursor = new int[]{offset};
      field.label = ByteWriter.readStringAt(this.recordData, cursor);
      offset = cursor[0];
   }

   /**
    * Reads a cell-format record, applies its flags to current by objectType, updates existing
    * attributes, then reads the trailing records its option bits and counts announce.
    */
   private void readCellFormat() {
      this.readHeader(-1);
      this.objectType = ByteEncoder.readShort(this.recordData, 4);
      short flags = ByteEncoder.readShort(this.recordData, 6);
      this.current.setFlagOne((flags & 1) != 0);
      this.current.setFlagForty((flags & 2) == 0);
      short typeFlags = ByteEncoder.readShort(this.recordData, 8);
      // objectType selects the decoder for typeFlags: 4 per-record flags, 5 full style flags, 7
      // only the pending bit, anything else none.
      switch(this.objectType) {
      case 4:
         applyFlags(this.current, typeFlags);
         break;
      case 5:
         applyStyleFlags(this.current, typeFlags, false);
         break;
      case 6:
      default:
         break;
      case 7:
         applyStyleFlags(this.current, typeFlags, true);
      }

      short optionFlags = ByteEncoder.readShort(this.recordData, 10);
      this.current.kind = this.recordData[12];
      this.current.attr = this.recordData[13];
      this.current.mode = this.recordData[14];
      short connectionCount = ByteEncoder.readShort(this.recordData, 18);
      ByteEncoder.readShort(this.recordData, 20);
      this.current.position = ByteEncoder.readShort(this.recordData, 22);
      short index = ByteEncoder.readShort(this.recordData, 24);
      String text;
      if (this.objectType == 4) {
         ((NameRecord2)this.current).setFixed((flags & 4) != 0);
         ((NameRecord2)this.current).setDefault((flags & 128) != 0);
         // Index 1 and 2 map to themselves and 3 maps to 0; other values leave index2 unchanged.
         switch(index) {
         case 1:
            ((NameRecord2)this.current).setIndex2(1);
            break;
         case 2:
            ((NameRecord2)this.current).setIndex2(2);
            break;
         case 3:
            ((NameRecord2)this.current).setIndex2(0);
         }
      }

      short attributeCount = ByteEncoder.readShort(this.recordData, 26);
      int offset = 28;

      // Each attribute takes two bytes from offset 28 (a PBT). Only existing parameters bound to a
      // cell are updated (fAutoRefresh is defined for cell parameters only); the others are
      // skipped.
      for(int position = 0; position < attributeCount; ++position) {
         if (this.current.style != null && position < this.current.style.getCount()) {
            Attribute attribute = (Attribute) this.current.style.get(position);
            if (attribute.getKind() == 0) {
               attribute.refreshOnChange = (this.recordData[offset] & 255 & 8) != 0;
            }
         }

         offset += 2;
      }

      // Trailing records must be read in this order: a text record if bit 1 is set, a
      // text-settings record if bit 0 is set, then connectionCount rich-text records.
      if ((optionFlags & 2) != 0) {
         text = this.readText();
         if (this.objectType == 4) {
            ((NameRecord2)this.current).label3 = text;
         }
      }

      if ((optionFlags & 1) != 0) {
         this.readHeader(2053);
         // current must be a TextSettings here; the returned end offset is not needed.
         readRecordBody((TextSettings)this.current, this.recordData, 0);
      }

      if (connectionCount > 0) {
         for(int position = 0; position < connectionCount; ++position) {
            this.readRichText();
         }
      }

   }

   /**
    * Reads a type-2052 record and returns the string stored at offset 4.
    */
   private String readText() {
      this.readHeader(2052);
      String text = ByteWriter.readString(this.recordData, 4);
      return text;
   }

   /**
    * Reads a type-2058 record whose short at offset 6 counts the text records after it; their
    * strings are joined into the query value.
    */
   private void readRichText() {
      this.readHeader(2058);
      ValueSymbol query = (ValueSymbol)this.current;
      boolean flag = (this.recordData[4] & 255 & 2) != 0;
      short count = ByteEncoder.readShort(this.recordData, 6);
      StringBuilder builder = new StringBuilder();

      for(int index = 0; index < count; ++index) {
         builder.append(this.readText());
      }

      query.setValue(BuilderResults.asString(builder));
   }

   /**
    * Reads a record, then reads and drops as many type-135 records as the int at offset 30 gives;
    * any other type throws.
    */
   private void skipRecords() {
      this.readHeader(-1);
      int count = ByteEncoder.readInt(this.recordData, 30);

      for(int index = 0; index < count; ++index) {
         this.readHeader(135);
      }

   }

   /**
    * A byte 5 of 255 means nothing is stored; byte 4 picks a group, and group 6 chooses by byte 5
    * among source name, description and version.
    */
   private void readProperty() {
      this.readHeader(-1);
      if ((this.recordData[5] & 255) != 255) {
         switch(this.recordData[4]) {
         case 5:
            this.objectState.name = ByteWriter.readString(this.recordData, 12);
            break;
         case 6:
            switch(this.recordData[5]) {
            case 4:
               this.objectState.sourceName = ByteWriter.readString(this.recordData, 12);
               break;
            case 5:
               ByteWriter.readString(this.recordData, 12);
               break;
            case 6:
               this.objectState.description = ByteWriter.readString(this.recordData, 12);
               break;
            case 7:
               this.objectState.version = ByteEncoder.readInt(this.recordData, 6);
            }
         }

      }
   }

   /**
    * Runs after parse has read the type; reads the length and skips the body as an unsigned size,
    * leaving recordData as it was.
    */
   private void skipRecord() {
      this.recordLength = this.stream.readShort(this.header);
      this.stream.skip(this.recordLength & '\uffff');
   }

   /**
    * Entry point; the caller must have read the first record's type, and the loop ends only at a
    * type not listed.
    */
   void parse() {
      this.readObjectHeader();
      this.readObjectProperties();

      while(true) {
         while(true) {
            // Each handler below reads only the length, since the type is consumed here.
            this.recordType = this.stream.readShort(this.header);
            switch(this.recordType) {
            case 239:
               this.skipRecord();
               break;
            case 2050:
               this.readExtendedFlags();
               break;
            case 2051:
               this.readCellFormat();
               break;
            case 2054:
               this.readDimensions();
               break;
            case 2148:
               this.readProperty();
               break;
            case 2164:
               // Kept as raw bytes with a type and length prefix rather than decoded.
               this.objectState.extensionData = this.prefixData(this.stream, this.recordType & '\uffff');
               break;
            case 2197:
               this.skipRecords();
               break;
            default:
               // Unknown record: step back over its type and stop
               this.stream.skip(-2);
               return;
            }
         }
      }
   }

   // Returns the record data prefixed with the record type and data length.
   byte[] prefixData(RecordStream source, int type) {
      // Replaces recordData with the returned array; a 10-byte body gives 14 bytes, and an empty
      // record gives 4 bytes with a zero length field.
      this.readHeader(-1);
      byte[] bytes;
      if (this.recordData != null && this.recordData.length != 0) {
         bytes = new byte[this.recordData.length + 4];
         // Only the first two bytes of each encoded int are copied, so type and length take two
         // bytes each.
         System.arraycopy(ByteEncoder.toBytes(type), 0, bytes, 0, 2);
         System.arraycopy(ByteEncoder.toBytes(this.recordData.length), 0, bytes, 2, 2);
         System.arraycopy(this.recordData, 0, bytes, 4, this.recordData.length);
         this.recordData = bytes;
      } else {
         this.recordData = new byte[4];
         System.arraycopy(ByteEncoder.toBytes(type), 0, this.recordData, 0, 2);
      }

      bytes = this.recordData;
      return bytes;
   }
}
