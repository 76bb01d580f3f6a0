/*
 * Interprets a 14-byte formula token that names columns of a table on one sheet of this workbook
 * and turns it into a RangeValue or ErrorValue.REF. resolveRef reads the extern-sheet index at
 * offset 2 and looks the entry up in the workbook's ExternSheetTable. It then finds the table by
 * the int at offset 6 and picks columns from the range kind in byte 4 and rows from the mode bits
 * of the same byte. resolve keeps that result in cachedValue when a cache object exists, and most
 * Operand overrides call enableCache(false) before forwarding to the resolved operand. setRefRange
 * and setRelativeFlags rewrite the token bytes in place, which changes what later resolves return.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class CachedRefPtg extends Source {

   /**
    * The 14 passed to the base is the token length that appendTo prints. Fields sit at offsets 2
    * (extern-sheet index), 4 (range kind and mode), 5 (flags), 6 (table id), and 10 and 12 (column
    * bounds).
    */
   public CachedRefPtg(byte[] encodedData, int startIndex) {
       super(encodedData, startIndex, 14);
   }

   /**
    * Like the other forwarding overrides below, this turns caching off and answers from whatever
    * operand resolve produces, which may be ErrorValue.REF.
    */
   @Override
   public boolean isUnit(EvalContext context) {
       enableCache(false);
       return resolve(context).isUnit( context);
   }

   @Override
   public int findIndex(EvalContext context, boolean reverse) {
       enableCache( false);
       return resolve( context).findIndex( context, reverse);
   }

   /**
    * Every rejected step returns ErrorValue.REF instead of throwing, so callers get a #REF result
    * for a link that cannot be followed.
    */
   Operand resolveRef(ValueState vs) {
       byte[] bytes = this.bytes;
       int offset = this.offset;
       //
       // a token with relative flags set cannot be resolved
       //
       if ((bytes[offset + 5] & 255 & 48) != 0) {
           return ErrorValue.REF;
       }

       //
       // find external sheet table entry
       //
       int externSheetIndex = ByteEncoder.readShort(bytes, offset + 2) & '\uffff';
       Workbook2 items = vs.getItems();
       ExternSheetTable externSheets = items.getExternSheetTable();
       // The index was masked to 0..65535 when read, so a stored short above 32767 is compared as
       // a large positive number, not as a negative one.
       if (externSheetIndex >= externSheets.getCount()) {
           return ErrorValue.REF;
       }
       TreeNode2 es = externSheets.getEntry(externSheetIndex);

       //
       // the linked name has to be defined
       //
       if ((es.index & '\uffff') != items.getSelfIndex()) {
           // An entry whose book index differs from the workbook's own self index is not resolved.
           return ErrorValue.REF;
       }

       //
       // only links to a single sheet are resolved
       //
       int sheetId = es.row;
       // Only entries whose first and last sheet are equal, and not 65535, pass; everything else
       // falls through to the final REF.
       if (sheetId == es.column && (sheetId & '\uffff') != 65535) {
           //
           // find shared formula context
           //
           ByteUtils sharedFormula = items.get(sheetId & '\uffff').getTables().getById(ByteEncoder.readInt(this.bytes, this.offset + 6));
           // The table was looked up by the 32-bit id at offset 6, the same value getNameIndex
           // returns; an unknown id gives null and so REF.
           if (sharedFormula == null) {
               return ErrorValue.REF;
           }

           //
           // determine area type from range ( row, col, area)
           //
           byte[] tokenBytes = this.bytes;
           int pos = this.offset;
           // Range kind 0 covers all columns of the table, 1 one column read at offset 10, and 2
           // or 3 the columns from offset 10 to offset 12. Stored columns are relative to the
           // table's first column, so with first column 3 a stored 2 gives column 5. A stored
           // column not below the table's column count gives REF.
           int rangeKind = tokenBytes[pos + 4] & 255 & 3;
           boolean relative = true;
           int firstColumn;
           int lastColumn;
           if (rangeKind > 0) {
               pos += 10;
               int column = ByteEncoder.readShort( tokenBytes, pos) & '\uffff';
               if (column >= sharedFormula.getColumns().getCount()) {
                   return ErrorValue.REF;
               }

               firstColumn = column + sharedFormula.getFirstColumn();
               if (rangeKind > 1) {
                   int endColumn = '\uffff' & ByteEncoder.readShort( this.bytes, this.offset + 12);
                   if (endColumn >= sharedFormula.getColumns().getCount()) {
                       return ErrorValue.REF;
                   }

                   lastColumn = endColumn + sharedFormula.getFirstColumn();
               } else {
                   lastColumn = firstColumn;
               }
           } else {
               firstColumn = sharedFormula.getFirstColumn();
               lastColumn = sharedFormula.getLastColumn();
           }

           Operand resolved = null;
           // Bits 2 to 6 of byte 4 select the row rule: byte 4 equal to 13 gives range kind 1 and
           // mode 3, which takes the default branch.
           int mode = (this.bytes[this.offset + 4] & 255) >> 2 & 31;
           int firstRow;
           int lastRow;
           switch(mode) {
           // Mode 1 takes every row of the table, and mode 2 only its first row, and only if the
           // table has a head.
           case 1:
               firstRow = sharedFormula.getFirstRow();
               lastRow = sharedFormula.getLastRow();
               relative = false;
               break;
           case 2:
               if (!sharedFormula.isHead()) {
                   return ErrorValue.REF;
               }

               firstRow = sharedFormula.getFirstRow();
               lastRow = firstRow;
               relative = false;
               break;
           case 3:
           case 4:
           case 5:
           case 7:
           case 9:
           case 10:
           case 11:
           case 13:
           case 14:
           case 15:
           // The default rule trims the head row unless vs.kind is 12, and also trims a tail row;
           // for a table on rows 10 to 20 with both, rows 11 to 19 result.
           default:
               firstRow = sharedFormula.getFirstRow();
               lastRow = sharedFormula.getLastRow();
               if (sharedFormula.isHead() && vs.kind != 12) {
                   ++firstRow;
               }

               if (sharedFormula.isTail()) {
                   --lastRow;
               }
               relative = false;
               break;
           // Mode 6 keeps the head row and drops only a tail row.
           case 6:
               firstRow = sharedFormula.getFirstRow();
               lastRow = sharedFormula.getLastRow();
               if (sharedFormula.isTail()) {
                   --lastRow;
               }
               relative = false;
               break;
           // Mode 8 refers to the table's last row and requires the table to have rows.
           case 8:
               if (!sharedFormula.hasRows()) {
                   return ErrorValue.REF;
               }

               firstRow = sharedFormula.getLastRow();
               lastRow = firstRow;
               relative = false;
               break;
           // Mode 12 drops the head row whatever vs.kind is, and keeps a tail row.
           case 12:
               firstRow = sharedFormula.getFirstRow();
               lastRow = sharedFormula.getLastRow();
               if (sharedFormula.isHead()) {
                   ++firstRow;
               }
               relative = false;
               break;
           // Mode 16 uses the evaluator's current line as the row and is the only branch that
           // leaves relative true.
           case 16:
               //
               // a single column is resolved to the area of a defined name;
               // the resolver only exists in EvalContext
               //
               firstRow = vs.line;
               if (firstColumn == lastColumn && vs.countChildren() == 3) {
                   EvalContext evalContext = (EvalContext) vs;
                   resolved = evalContext.readCell(es, firstRow, firstColumn);
               }
               lastRow = firstRow;
           }

           // Both column ends are packed with the relative value left by the switch, so only mode
           // 16 yields relative columns.
           int firstFlags = Reference.packFlags(firstColumn, relative, false);
           int lastFlags = Reference.packFlags(lastColumn, relative, false);
           Reference ref;
           // With three children the area keeps the extern-sheet entry itself; otherwise it stores
           // the numeric extern-sheet index.
           if (vs.countChildren() == 3) {
               ref = Reference.newExternalArea(es, firstRow, firstFlags, lastRow, lastFlags);
           } else {
               ref = Reference.newExternArea(externSheetIndex, firstRow, firstFlags, lastRow, lastFlags);
           }

           // The cell read in mode 16 is placed in the new range's cache value before the range is
           // returned; other modes return the range with no stored value.
           if (resolved != null) {
               RangeValue range = new RangeValue(this.getMode(), ref);
               range.enableCache(false);
               range.getCache().value = resolved;
               return range;
           }
           return new RangeValue(this.getMode(), ref);
       }
       // Reached for entries that span several sheets or that hold 65535 as the sheet.
       return ErrorValue.REF;
   }

   /**
    * With a cache object, the first call stores resolveRef's result in it and later calls return
    * that stored value; without one, every call resolves again.
    */
   @Override
   public Operand resolve(EvalContext context) {
       return this.cachedValue != null ? (this.cachedValue.value != null ? this.cachedValue.value : (this.cachedValue.value = this.resolveRef( context))) : this.resolveRef( context);
   }

   /**
    * Clears the two range-kind bits of byte 4 and sets kind 1 for a single column or kind 2 for a
    * span, then writes both bounds. setRefRange(4, 4) gives kind 1 with 4 at offsets 10 and 12.
    * Values are cut to 16 bits.
    */
   void setRefRange(int start, int end) {
       byte[] bytes = this.bytes;
       int offset = this.offset;
       bytes[offset + 4] &= -4;
       if (start == end) {
           bytes[offset + 4] |= 1;
       } else {
           bytes[offset + 4] |= 2;
       }
       
       ByteEncoder.writeShort(bytes, offset + 10, (short) start);
       ByteEncoder.writeShort(this.bytes, this.offset + 12, (short) end);
   }

   /**
    * Returns the signed short as stored, without the 0xFFFF mask that resolveRef and appendTo
    * apply, so values above 32767 come back negative.
    */
   int getExternSheetIndex() {
       return ByteEncoder.readShort(this.bytes, this.offset + 2);
   }

   @Override
   public boolean matches(EvalContext context, int range, int direction, boolean boolArg) {
       enableCache(false);
       return resolve(context).matches(context, range, direction, boolArg);
   }

   int getNameIndex() {
       return ByteEncoder.readInt(this.bytes, this.offset + 6);
   }

   /**
    * Sets both bits tested by resolveRef's first check, after which resolving this token yields
    * REF.
    */
   void setRelativeFlags() {
       this.bytes[this.offset + 5] |= 48;
   }

   @Override
   public boolean isDefined(EvalContext context) {
       enableCache( false);
       return resolve( context).isDefined(context);
   }

   @Override
   public Operand extract(int[] range, EvalContext context) {
       enableCache(false);
       return resolve( context).extract(range, context);
   }

   @Override
   public void appendTo(StringBuilder builder, FormulaPrinter printer) {
       if (printer == null) {
           builder.append("[TABLE-NEED-CONTEXT-TO-BUILD-STRING-EXPRESSION]");
       } else {
           Workbook2 sheet = printer.metrics;
           ExternSheetTable externSheets = sheet.getExternSheetTable();
           int externSheetIndex = ByteEncoder.readShort(this.bytes, this.offset + 2) & '\uffff';
           int sheetIndex = sheet.getSelfIndex();
           externSheetIndex = externSheets.getFirstSheetOf(externSheetIndex, sheetIndex);
           if (externSheetIndex >= 0 && externSheetIndex < sheet.getCount()) {
               printer.appendTokenBytes(this.bytes, this.offset, this.offset + this.length, builder);
           } else {
               builder.append("#REF!");
           }

       }
   }

   @Override
   public boolean hasFlag(EvalContext context) {
       enableCache( false);
       return resolve( context).hasFlag(context);
   }

   /**
    * Unlike the other forwarding overrides, inverse leaves the cache setting unchanged, so a
    * stored resolution can be reused.
    */
   @Override
   public Operand inverse(EvalContext context) {
       return resolve( context).inverse(context);
   }

   @Override
   public Operand slice(int[] coords, EvalContext context) {
       enableCache( false);
       return resolve( context).slice( coords, context);
   }

   /**
    * In array mode with opcode 96 the token itself is wrapped in a ConstantCursor without being
    * resolved; every other case forwards to the resolved operand.
    */
   @Override
   public Grid getFactor(EvalContext context, int opcode) {
       if (context.arrayMode && opcode == 96) {
           return new ConstantCursor(this);
       } else {
           enableCache( false);
           return resolve( context).getFactor( context, opcode);
       }
   }

   /**
    * Bits 2 and 3 of byte 5 choose the mode: byte 5 equal to 0x34 masks to 4 and gives 64, a mask
    * of 8 gives 96, and 0 or 12 give 32.
    */
   @Override
   public int getMode() {
       int mask = this.bytes[this.offset + 5] & 255 & 12;
       switch(mask) {
       case 4:
           return 64;
       case 8:
           return 96;
       default:
           return 32;
       }
   }

   /**
    * Always reports true for this token type.
    */
   @Override
   public boolean isOpen() {
       return true;
   }

   /**
    * Matches getFactor's test: array mode with opcode 96 returns a fixed count without resolving;
    * anything else asks the resolved operand.
    */
   @Override
   public long countBits(EvalContext context, int opcode) {
       if (context.arrayMode && opcode == 96) {
           return 4294967297L;
       } else {
           enableCache(false);
           return resolve(context).countBits(context, opcode);
       }
   }

   @Override
   public Operand intersect(int[] useKindHint, EvalContext context, boolean reverse) {
       enableCache(false);
       return resolve(context).intersect(useKindHint, context, reverse);
   }
}
