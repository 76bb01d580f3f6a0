/*
 * Decodes the binary record stream of one worksheet into the sheet model. readSheetRecords pulls
 * each record id and hands the record to a reader for that block, and each block reader loops on
 * its own ids until its end id, skipping unknown records by their stated length. Cell records go
 * through parseRecordLoop, which turns each one into a value, string or formula on the inherited
 * cursor and tracks the current row and the last column seen. All readers share buffer, opcode and
 * stream, so a record's fields must be taken before the next read. Data tables raise pendingCount,
 * and addValue and addString then route cell values to them first.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import app.text.codec.ByteEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Reads the records of a binary worksheet part.
 */
class SheetRecordReader extends BaseRecordReader
{
    /**
     * Number of table cells still waiting for their values.
     */
    private int pendingCount=0;

    /**
     * Read in readSheetRecords for its record decoder, which is pointed at the same stream as this
     * reader.
     */
    private final ParseContext2 context;
    /**
     * Gives the workbook that supplies unit widths, padding, defined names and the differential
     * style list the readers consult.
     */
    private final Context2 settings;
    /**
     * Supplies mapStyle, which turns a raw style id from a record into the model's style index,
     * plus the feature mask, marked row set and pivot caches the cell loop consults.
     */
    private final WorkbookReader styleTable;
    /**
     * Sheet being loaded, set by readSheetRecords; holds relationships, the object map for OLE
     * objects and controls, the printer settings id and the document context used for sparkline
     * colors.
     */
    private SheetState loader;
    /**
     * Payload of the record read most recently; nearly every reader overwrites it, so values must
     * be taken from it before the next readRecord or readBytes call.
     */
    private byte[] buffer;
    /**
     * Sheet model filled by all readers; set from the SheetState passed to readSheetRecords, so no
     * reader may run before that call.
     */
    private Sheet sheetState;
    private ByteReader2 stream;
    /**
     * Bit 0 of the second sheet property byte; readPrintSetup uses it to store fit width, height
     * and scale instead of a plain scale, so it only takes effect when the properties record
     * precedes page setup.
     */
    private boolean legacyFlag;
    /**
     * Holds the length of the record a default branch is passing over, read back at once by the
     * skip call.
     */
    private int lastRecordOffset;
    /**
     * Id of the record fetched last by any loop; block readers share it, so after a block reader
     * returns it holds that block's end id.
     */
    private int opcode;

    /**
     * Hands the workbook and the style table options to the base reader, then caches the parse
     * context parts the readers use.
     */
    SheetRecordReader(ParseContext2 parseContext)
    {
        super(parseContext.settings.getWorkbook(),parseContext.styleTable.options);
        context = parseContext;
        settings = parseContext.settings;
        styleTable = parseContext.styleTable;
    }

    /**
     * Reads the column index that opens a full cell record and keeps the rest of the body in
     * buffer when isKnown accepts that column, returning the column. An unwanted column is skipped
     * and returned as -column-1 so the caller still knows it: column 5 gives -6. A body shorter
     * than the 4-byte column yields -1 without reading anything.
     */
    private int readBlockOrSkip()
    {
        int n = stream.recordLength()-4;
        if(n<0) return -1;
        int mapped = stream.readInt();
        if(isKnown(mapped)) {
            buffer=stream.readBytes(n);
            return mapped;
        }
        stream.skip(n);
        return -mapped-1;
    }

    /**
     * Parse the cell records of the sheet data.
     *
     * @return true when the end of the sheet data was reached, false on a truncated record
     */
    private boolean parseRecordLoop()
    {
        // Feature bits with none of the masked bits set mean no cell data is wanted: row headers
        // are then skipped and skipRow starts true. skipping starts true so cells before the first
        // accepted row header only have their column measured, never stored.
        boolean noCellData=(styleTable.features&0x400003f)==0;
        skipping=true;
        boolean skipRow=noCellData;
        // Column of the last cell record seen, or -column-1 when readBlockOrSkip skipped that
        // cell; compact records and array or shared formula records derive their own column from
        // it.
        int blen=0;
        // Row given by the last marker record, or -1 when none waits; the next array formula
        // consumes and resets it.
        int markedRow=-1;
        int rowIndex=0;

        while(true) {
            int type=stream.nextRecord();
            opcode=type;
            switch(type) {
            case 49:
                // row marker checked by the next array formula
                if(!readFormulas) {
                    stream.skipRecord();
                    continue;
                }
                // One leading byte is skipped, then the row number is kept for the following array
                // formula.
                stream.skip(1);
                markedRow=stream.readInt();
                continue;
            case 62:
                // rich text string
                if(!skipping&&readStrings) {
                    // Rich text is flagged as value type 4 on the cursor before addRichText stores
                    // the style and the runs parsed from offset 4 with the pivot caches.
                    blen=readBlockOrSkip();
                    if(blen<0) continue;
                    cursor.valueType=4;
                    addRichText(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),ExprParser.readRecord(buffer,4,styleTable.getPivotCaches()));
                    continue;
                }
                // A cell that is not being read still has its column taken by peekLength, so a
                // later compact record can continue counting from it.
                blen=peekLength();
                continue;
            case 146: //end of sheet data
                // Returning true tells readSheetRecords the data block ended normally and the
                // remaining sheet records can follow.
                stream.skip(1);
                return true;
            case 0: {
                // row header
                if(noCellData) {
                    stream.skipRecord();
                    continue;
                }
                // The previous row is completed before the new header replaces currentRow.
                finishBlock();
                int len=stream.recordLength()-4;
                // A row header needs more than eight bytes after its 4-byte row number; anything
                // shorter ends the cell loop with false.
                if(len<=8) return false;
                rowIndex=stream.readInt();
                // With row limiting on, a rejected row is passed over whole: its body is skipped
                // and skipping makes every cell record up to the next header only record its
                // column.
                if(limited&&!rowFilter.accepts(rowIndex)) {
                    stream.skip(len);
                    skipping=true;
                    skipRow=true;
                    continue;
                }
                buffer=stream.readBytes(len);
                skipping=false;
                RecordState r = new RecordState();
                currentRow=r;
                r.index=rowIndex;
                // The body holds a style id at 0, a 16-bit code at 4 and flag bits in byte 7.
                // flags keeps byte 7 shifted left once and cut to a byte, the low nibble its
                // lowest three bits: byte 7 = 0x85 gives flags 0x0A and nibble 5.
                r.code=(short)ByteEncoder.readShort(buffer,4);
                r.flags=(byte)((buffer[7]&0xff)<<1);
                r.setLowNibble((byte)((buffer[7]&0xff)&0x7));
                // The row style is mapped only when isBit7Set reports it; otherwise status keeps
                // its default.
                if(currentRow.isBit7Set()) {
                    currentRow.status=styleTable.mapStyle(ByteEncoder.readInt(buffer,0));
                }
                beginRecord();
                continue;
            }
            case 1:
                // blank cell
                if(!skipping&&readBlanks) {
                    // Blank cells measure the body first and end the loop with false when nothing
                    // follows the column, then read it through readBlockOrSkipSized.
                    int len=stream.recordLength()-4;
                    if(len<=0) return false;
                    blen=readBlockOrSkipSized(len);
                    if(blen<0) continue;
                    // The low 24 bits of the first body int are the raw style id, taken the same
                    // way by every cell record. Value type 0 with a null value marks a blank; the
                    // other records pass 1 for numbers, 2 booleans, 3 errors, 4 strings and 6 RK
                    // values.
                    addValue(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),0,null);
                    continue;
                }
                blen=peekLength();
                continue;
            case 2:
                // RK number
                if(!skipping&&readNumbers) {
                    blen=readBlockOrSkip();
                    if(blen<0) continue;
                    // The RK value goes to addValue as its raw int with type 6, not as a decoded
                    // number.
                    addValue(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),6,ByteEncoder.readInt(buffer,4));
                    continue;
                }
                blen=peekLength();
                continue;
            case 3:
                // error
                if(!skipping&&readErrors) {
                    blen=readBlockOrSkip();
                    if(blen<0) continue;
                    addValue(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),3,Byte.valueOf(buffer[4]));
                    continue;
                }
                blen=peekLength();
                continue;
            case 4:
                // boolean
                if(!skipping&&readBooleans) {
                    blen=readBlockOrSkip();
                    if(blen<0) continue;
                    // Any nonzero byte means true here, while the boolean formula case compares
                    // the byte with 1.
                    addValue(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),2,(buffer[4]!=0 ? FlagValue.trueValue : FlagValue.falseValue));
                    continue;
                }
                blen=peekLength();
                continue;
            case 5:
                // real number
                if(!skipping&&readNumbers) {
                    blen=readBlockOrSkip();
                    if(blen<0) continue;
                    addValue(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),1,ByteEncoder.readDouble(buffer,4));
                    continue;
                }
                blen=peekLength();
                continue;
            case 6:
                // inline string
                if(!skipping&&readStrings) {
                    blen=readBlockOrSkip();
                    if(blen<0) continue;
                    addString(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),StringDecoder.readString(buffer,4));
                    continue;
                }
                blen=peekLength();
                continue;
            case 7:
                // shared string index
                if(!skipping&&readStrings) {
                    blen=readBlockOrSkip();
                    if(blen<0) continue;
                    // The shared string is passed as the index at offset 4, not as text.
                    addRecordBytes(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),ByteEncoder.readInt(buffer,4));
                    continue;
                }
                blen=peekLength();
                continue;
            case 8:
                // string formula
                if(!skipping&&(readFormulas||readStrings)) {
                    blen=readBlockOrSkip();
                    // When the formula cell's column is not wanted, skipRow makes a following
                    // array or shared formula record be queued without a cached value.
                    if(blen<0) {
                        skipRow=true;
                        continue;
                    }
                    int[] idx={4};
                    // The cached string comes first; idx moves past it, so pos points at the flag
                    // byte whose bit 0x2 means always calculate. Formula bytes start two bytes
                    // later and take the rest of the body minus ten bytes and the string's UTF-16
                    // bytes: a 40-byte body with a 2-char value gives 26 formula bytes.
                    String key=StringDecoder.readPrefixedString(buffer,idx);
                    int pos=idx[0];
                    if(readFormulas) {
                        int len=buffer.length-10-(key.length()*2);
                        byte[] cf=new byte[len];
                        System.arraycopy(buffer,pos+2,cf,0,len);
                        addFormulaCell(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),4,key,cf,(((buffer[pos]&0xff)&0x2)!=0));
                        // Once a formula is stored, skipRow is cleared so the next array or shared
                        // formula record attaches to this cell.
                        skipRow=false;
                        continue;
                    }
                    // With formulas off only the cached string result is kept, as an ordinary
                    // string cell.
                    addString(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),key);
                    continue;
                }
                blen=peekLength();
                continue;
            case 9:
                // number formula
                if(!skipping&&(readFormulas||readNumbers)) {
                    blen=readBlockOrSkip();
                    if(blen<0) {
                        skipRow=true;
                        continue;
                    }
                    if(readFormulas) {
                        // Number formulas carry the double at 4, the flag byte at 12 and formula
                        // bytes from 14 to the end.
                        byte[] cf=new byte[buffer.length-14];
                        System.arraycopy(buffer,14,cf,0,cf.length);
                        addFormulaCell(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),1,ByteEncoder.readDouble(buffer,4),cf,((buffer[12]&0xff)&0x2)!=0);
                        skipRow=false;
                        continue;
                    }
                    addValue(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),1,ByteEncoder.readDouble(buffer,4));
                    continue;
                }
                blen=peekLength();
                continue;
            case 10:
                // boolean formula
                if(!skipping&&(readFormulas||readBooleans)) {
                    blen=readBlockOrSkip();
                    if(blen<0) {
                        skipRow=true;
                        continue;
                    }
                    if(readFormulas) {
                        // Boolean and error formulas keep the value byte at 4, the flag byte at 5
                        // and formula bytes from offset 7.
                        byte[] cf=new byte[buffer.length-7];
                        System.arraycopy(buffer,7,cf,0,cf.length);
                        int style=styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff);
                        addFormulaCell(style,2,buffer[4]==1 ? FlagValue.trueValue : FlagValue.falseValue,cf,((buffer[5]&0xff)&0x2)!=0);
                        skipRow=false;
                        continue;
                    }
                    addValue(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),2,buffer[4]==1 ? FlagValue.trueValue : FlagValue.falseValue);
                    continue;
                }
                blen=peekLength();
                continue;
            case 11:
                // error formula
                if(!skipping&&(readFormulas||readErrors)) {
                    blen=readBlockOrSkip();
                    if(blen<0) {
                        skipRow=true;
                        continue;
                    }
                    if(readFormulas) {
                        byte[] cf=new byte[buffer.length-7];
                        System.arraycopy(buffer,7,cf,0,cf.length);
                        addFormulaCell(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),3,Byte.valueOf(buffer[4]),cf,((buffer[5]&0xff)&0x2)!=0);
                        skipRow=false;
                        continue;
                    }
                    addValue(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),3,Byte.valueOf(buffer[4]));
                    continue;
                }
                blen=peekLength();
                continue;
            // Compact records omit the column; it is one past the previous cell's. A skipped
            // previous cell left -column-1, so negation gives column+1 directly; a read one left
            // its column, so it is incremented. Both turn column 5 into 6, and blen then holds the
            // new column for the next record.
            case 12:
                // compact blank cell
                if(blen<0)
                    blen=-blen;
                else
                    blen++;
                // The derived column must also pass isKnown; the whole body, starting with the
                // style id, then lands in buffer.
                if(!skipping&&readBlanks&&isKnown(blen)) {
                    buffer=stream.readRecord();
                    // A compact blank must hold at least the 4-byte style id; a shorter body ends
                    // the loop with false.
                    if(buffer.length<4) return false;
                    addValue(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),0,null);
                    continue;
                }
                stream.skipRecord();
                continue;
            case 13:
                // compact RK number
                if(blen<0)
                    blen=-blen;
                else
                    blen++;
                if(!skipping&&readNumbers&&isKnown(blen)) {
                    buffer=stream.readRecord();
                    // The RK int sits right after the style id, since compact bodies carry no
                    // column.
                    addValue(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),6,ByteEncoder.readInt(buffer,4));
                    continue;
                }
                stream.skipRecord();
                continue;
            case 14:
                // compact error
                if(blen<0)
                    blen=-blen;
                else
                    blen++;
                if(!skipping&&readErrors&&isKnown(blen)) {
                    buffer=stream.readRecord();
                    addValue(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),3,Byte.valueOf(buffer[4]));
                    continue;
                }
                stream.skipRecord();
                continue;
            case 15:
                // compact boolean
                if(blen<0)
                    blen=-blen;
                else
                    blen++;
                if(!skipping&&readBooleans&&isKnown(blen)) {
                    buffer=stream.readRecord();
                    if(buffer.length<4) return false;
                    addValue(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),2,buffer[4]!=0 ? FlagValue.trueValue : FlagValue.falseValue);
                    continue;
                }
                stream.skipRecord();
                continue;
            case 16:
                // compact real number
                if(blen<0)
                    blen=-blen;
                else
                    blen++;
                if(!skipping&&readNumbers&&isKnown(blen)) {
                    buffer=stream.readRecord();
                    addValue(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),1,ByteEncoder.readDouble(buffer,4));
                    continue;
                }
                stream.skipRecord();
                continue;
            case 17:
                // compact inline string
                if(blen<0)
                    blen=-blen;
                else
                    blen++;
                if(!skipping&&readStrings&&isKnown(blen)) {
                    buffer=stream.readRecord();
                    addString(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),StringDecoder.readString(buffer,4));
                    continue;
                }
                stream.skipRecord();
                continue;
            case 18:
                // compact shared string index
                if(blen<0)
                    blen=-blen;
                else
                    blen++;
                if(!skipping&&readStrings&&isKnown(blen)) {
                    buffer=stream.readRecord();
                    addRecordBytes(styleTable.mapStyle(ByteEncoder.readInt(buffer,0)&0xffffff),ByteEncoder.readInt(buffer,4));
                    continue;
                }
                stream.skipRecord();
                continue;
            case 426: {
                // array formula
                if(!readFormulas) {
                    stream.skipRecord();
                    continue;
                }
                // The body starts with the formula's cell range, read by readBounds; the formula
                // bytes follow from offset 17.
                buffer=stream.readRecord();
                CellRange table=ByteWriter.readBounds(buffer,0);
                // In a skipped row only ranges that isExtended reports are dropped; in a read row,
                // embedded ranges are dropped when the anchor cell's value was not stored.
                if(skipping ? table.isExtended() : skipRow&&table.isEmbedded()) {
                    continue;
                }
                byte[] formula=new byte[buffer.length-17];
                System.arraycopy(buffer,17,formula,0,formula.length);
                // Recovers the anchor column from blen, undoing the -column-1 form a skipped cell
                // leaves: -6 gives 5, while 5 stays 5.
                int column=(blen<0) ? -blen-1 : blen;
                ConnectionInfo object=new ConnectionInfo(rowIndex,column,table,formula);
                // A preceding row marker switches the formula to mode 1 when the style table's
                // markedRows contains that row; the marker is cleared so it applies to this
                // formula only.
                if(markedRow>-1) {
                    IndexSet markedRows=styleTable.markedRows;
                    if(markedRows!=null&&markedRows.find(markedRow)>=0) {
                        object.setMode(1);
                    }
                    markedRow=-1;
                }

                // flag object as display
                object.setDisplay(true);

                // When the anchor cell was skipped, the object is queued without a cached value.
                if(skipRow) {
                    queueCell(object);
                    continue;
                }
                // Otherwise the cached result comes from the cursor, which addFormulaCell filled
                // for the anchor cell, and bytes gets a reference built from the object's own row
                // and column.
                object.type=cursor.type;
                object.value=cursor.value;
                object.bytes=ParseContext.create(object.row,object.column,false,(byte)1);

                // add as display element only if not an embedded table
                if(!table.isEmbedded()) {
                    // With limiting on, queued objects are wrapped first; embedded tables are
                    // still registered through addTable below.
                    queueCell((limited) ? wrapRecord(object) : object);
                }
                addTable(object);
                continue;
            }
            case 427: {
                // shared formula
                if(!readFormulas) {
                    stream.skipRecord();
                    continue;
                }
                buffer=stream.readRecord();
                // Shared formulas follow the array formula path, with formula bytes from offset 16
                // and no row marker or display flag.
                CellRange table=ByteWriter.readBounds(buffer,0);
                if(skipping ? table.isExtended() : skipRow&&table.isEmbedded()) {
                    continue;
                }
                byte[] formula=new byte[buffer.length-16];
                System.arraycopy(buffer,16,formula,0,formula.length);
                int column=(blen<0) ? -blen-1 : blen;
                ConnectionInfo object=new ConnectionInfo(rowIndex,column,table,formula);
                if(skipRow) {
                    queueCell(object);
                    continue;
                }
                object.type=cursor.type;
                object.value=cursor.value;
                object.bytes=ParseContext.create(object.row,object.column,false,(byte)1);

                // add as display element only if not an embedded table
                if(!table.isEmbedded()) {
                    queueCell((limited) ? wrapRecord(object) : object);
                }
                addTable(object);
                continue;
            }
            case 428: {
                // data table
                if(!readFormulas) {
                    stream.skipRecord();
                    continue;
                }
                buffer=stream.readRecord();
                CellRange table=ByteWriter.readBounds(buffer,0);
                if(skipping ? table.isExtended() : skipRow&&table.isEmbedded()) {
                    continue;
                }
                // Byte 32 holds the data table flags: 1 row input, 2 two inputs, 4 and 8 first and
                // second input deleted, 0x10 always calculate. The input cell rows and columns are
                // the ints at 16 to 28.
                int f=buffer[32]&0xff;
                boolean twoInputs=(f&2)!=0;
                boolean rowInput=(f&1)!=0;
                int inputRow1=ByteEncoder.readInt(buffer,16);
                int inputCol1=ByteEncoder.readInt(buffer,20);
                int inputRow2=ByteEncoder.readInt(buffer,24);
                int inputCol2=ByteEncoder.readInt(buffer,28);
                boolean deleted1=(f&4)!=0;
                boolean deleted2=(f&8)!=0;
                // The table is anchored at the current row and the range's first column and shares
                // the sheet cells.
                TextFrame dataTable=new TextFrame(rowIndex,table.firstColumn,table,cells,twoInputs,rowInput,inputRow1,inputCol1,inputRow2,inputCol2,deleted1,deleted2);
                dataTable.setAlwaysCalc((f&0x10)!=0);
                queueCell((limited) ? wrapRecord(dataTable) : dataTable);
                // Counting the table and registering it as pending makes addValue and addString
                // offer later cell values to addValueMatch, so values inside its range fill the
                // table.
                pendingCount++; addPending(dataTable);
                continue;
            }
            default:
                // Unknown record ids are skipped by their stated length, the same fallback every
                // loop in this reader uses.
                lastRecordOffset=stream.recordLength();
                stream.skip(lastRecordOffset);
                continue;
            }
        }
    }

    /**
     * Applies one column info record to each column from its first to its last index. A range
     * reaching 16383 or beyond is stored once through addColumn and the loop stops after that
     * entry. Widths use computeAlpha: below pwidth+256 the raw width is divided by pwidth+256,
     * otherwise pwidth is subtracted and the rest divided by 256. With pwidth 20, width 2580 gives
     * 10.0 and width 138 gives 0.5.
     */
    private void applyColumnFormats()
    {
        buffer=stream.readRecord();
        int column=ByteEncoder.readInt(buffer,0);
        int lastColumn=ByteEncoder.readInt(buffer,4);
        int width=ByteEncoder.readInt(buffer,8);
        int xfId=ByteEncoder.readInt(buffer,12);
        int fmtIndex=styleTable.mapStyle(xfId);
        // A style id the table cannot map falls back to style index 15.
        if(fmtIndex<0)
            fmtIndex=15;
        // Byte 16 bit 0 hides the column and bit 1 turns off auto width; byte 17 gives the outline
        // level in its low three bits and collapse in bit 0x10.
        boolean hidden=((buffer[16]&0xff)&0x1)!=0;
        boolean locked=((buffer[16]&0xff)&0x2)!=0;
        boolean collapsed=((buffer[17]&0xff)&0x10)!=0;
        int outlineLevel=buffer[17]&0xff;
        outlineLevel&=0x7;
        SheetColumns columns=sheetState.getCells().getColumns();
        while(column<=lastColumn) {

            StyleList c;

            if(lastColumn>=16383) {
                // a range reaching the last column is stored as a single entry
                c=columns.addColumn();
                c.setIndex(column);
            }
            else {
                c=columns.get(column);
            }
            c.setStyle(fmtIndex);
            int pwidth=SizeUtils.computeAlpha(settings.getWorkbook());
            double cwidth=(width<pwidth+256) ? width/(double)(pwidth+256) : (width-pwidth)/256.0;
            c.width=cwidth;
            // hidden is only ever set here, so a column hidden by an earlier record stays hidden
            // when a later record covers it.
            if(hidden)
                c.setHidden(true);
            c.setOutlineLevel((byte)outlineLevel);
            c.setCollapsed(collapsed);
            c.setAutoWidth(!locked);
            if(lastColumn>=16383)
                break;
            column++;
        }
    }

    /**
     * Reads sheet properties: summary row and column placement from byte 0 bits 0x40 and 0x80, the
     * print legacy flag and outline display from byte 1, the tab color at 3, the first visible row
     * and column at 11 and 15, and the code name at 19.
     */
    private void readSheetProperties()
    {
        buffer=stream.readRecord();
        int flags=buffer[0]&0xff;
        sheetState.getOutlineSettings().summaryBelow=((flags&0x40)!=0);
        sheetState.getOutlineSettings().summaryRight=((flags&0x80)!=0);
        flags=buffer[1]&0xff;
        legacyFlag=((flags&0x1)!=0);
        sheetState.getMainView().setShowOutline(((flags&0x4)!=0));
        boolean[] b=new boolean[1];
        ColorSpec tabColor=readColor(buffer,3,b);
        boolean smudged=b[0];
        sheetState.tabColor=tabColor;
        int xssindex=ByteEncoder.readInt(buffer,11);
        // -1 means no first row is given and the main view keeps its current value; the column at
        // 15 works the same way.
        if(xssindex!=-1) {
            sheetState.getMainView().firstRow=xssindex;
        }
        xssindex=ByteEncoder.readInt(buffer,15);
        if(xssindex!=-1) {
            sheetState.getMainView().firstCol=xssindex;
        }
        sheetState.codeName=StringDecoder.readString(buffer,19);
    }

    /**
     * Reads a views block until its end id. The first view record fills the main view, each later
     * one adds a new view, and pane and selection records apply to whichever view was read last.
     */
    private void readSheetViews()
    {
        stream.skip(1);
        SheetView3 view=null;
        short fieldIndex;
        while(true) {
            opcode=stream.nextRecord();
            switch(opcode) {
            case 134: //end of views
                stream.skip(1);
                return;
            case 137: //view
                if(view==null) {
                    view=sheetState.getMainView();
                }
                else {
                    view=new SheetView3(sheetState);
                    sheetState.views.add(view);
                }
                buffer=stream.readRecord();
                // Byte 0 bits 0x2 to 0x80 hold formula, gridline, header, zero, right-to-left,
                // selected and ruler display; byte 1 bit 0 holds outline display.
                view.setShowFormulas(((buffer[0]&0xff)&0x2)!=0);
                view.setGridlines(((buffer[0]&0xff)&0x4)!=0);
                view.setRowColHeaders(((buffer[0]&0xff)&0x8)!=0);
                view.setShowZeros(((buffer[0]&0xff)&0x10)!=0);
                view.setRightToLeft(((buffer[0]&0xff)&0x20)!=0);
                view.setSelected(((buffer[0]&0xff)&0x40)!=0);
                view.showRuler=((buffer[0]&0xff)&0x80)!=0;
                view.setShowOutline(((buffer[1]&0xff)&0x1)!=0);
                // Byte 2 picks view mode 1 or 2; any other value leaves the default mode.
                switch(buffer[2]) {
                case 1:
                    view.setViewMode(1);
                    break;
                case 2:
                    view.setViewMode(2);
                    break;
                default:
                    break;
                }
                // Top-left visible row and column at 6 and 10, header color index at 14, zoom as a
                // 16-bit value at 18 and the workbook view id at 26.
                view.firstRow=ByteEncoder.readInt(buffer,6);
                view.firstCol=ByteEncoder.readInt(buffer,10);
                view.headerColor=buffer[14]&0xff;
                fieldIndex=ByteEncoder.readShort(buffer,18);
                view.setZoomLevel(fieldIndex);
                view.workbookViewId=ByteEncoder.readInt(buffer,26);
                break;
            case 151: //pane
                readPane(view.getPane());
                break;
            case 152: //selection
                readSelection(view);
                break;
            default:
                lastRecordOffset=stream.recordLength();
                stream.skip(lastRecordOffset);
                break;
            }
        }
    }

    /**
     * Reads sheet format defaults. A width of -1 means it is derived from the default character
     * count at offset 4 with the workbook's unitWidth and padding, in integer steps before the
     * final division: unitWidth 7, padding 5 and 8 characters give ((56+5)/8+1)*8-5 = 59, then
     * 59/7 ≈ 8.43. Other widths convert like column widths, and a negative result leaves 0.
     */
    private void readFormatInfo()
    {
        buffer=stream.readRecord();
        int internalUnits=ByteEncoder.readInt(buffer,0);
        double dbunits=0.0;
        if(internalUnits==-1) {
            int defaultWidth=ByteEncoder.readShort(buffer,4);
            int units=settings.getWorkbook().unitWidth;
            int chars=defaultWidth&0xffff;
            dbunits=(double)(((units*chars+settings.getWorkbook().padding)/chars+1)*chars-settings.getWorkbook().padding)/settings.getWorkbook().unitWidth;
        }
        else {
            double value;
            if(SizeUtils.computeAlpha(settings.getWorkbook())+256>internalUnits)
                value=internalUnits/(SizeUtils.computeAlpha(settings.getWorkbook())+256.0);
            else
                value=(internalUnits-SizeUtils.computeAlpha(settings.getWorkbook()))/256.0;
            if(!(value<0.0))
                dbunits=value;
        }
        sheetState.getColumnDefaults().defaultColumnWidth=dbunits;
        int defaultHeight=ByteEncoder.readShort(buffer,6)&0xffff;
        // Default row height is the unsigned short at 6 unless bit 0x2 of byte 8 is set, which
        // stores 0; bytes 10 and 11 are the row and column outline levels.
        int height=((buffer[8]&0xff)&0x2)==0 ? defaultHeight : 0;
        sheetState.getCells().setDefaultRowHeight(height);
        sheetState.getCells().setRowOutlineLevel(buffer[10]);
        sheetState.getCells().setColumnOutlineLevel(buffer[11]);
    }

    /**
     * Like readBlockOrSkip, but the caller supplies the body length it has already measured and
     * checked, so no length is computed here.
     */
    private int readBlockOrSkipSized(int len)
    {
        int mapped=stream.readInt();
        if(isKnown(mapped)) {
            buffer=stream.readBytes(len);
            return mapped;
        }
        stream.skip(len);
        return -mapped-1;
    }

    /**
     * Reads sixteen protection flags, each in a 4-byte field starting at i: unprotected when the
     * byte at offset 2 is 0, every other permission when its byte is 1. Returns the offset after
     * the block, so i = 2 gives 68.
     */
    private int readProtectionFlags(SheetProtection protection,int i)
    {
        protection.setUnprotected(buffer[i+2]==0);
        protection.setObjects(buffer[i+6]==1);
        protection.setScenarios(buffer[i+10]==1);
        protection.setFormatCells(buffer[i+14]==1);
        protection.setFormatColumns(buffer[i+18]==1);
        protection.setFormatRows(buffer[i+22]==1);
        protection.setInsertColumns(buffer[i+26]==1);
        protection.setInsertRows(buffer[i+30]==1);
        protection.setInsertHyperlinks(buffer[i+34]==1);
        protection.setDeleteColumns(buffer[i+38]==1);
        protection.setDeleteRows(buffer[i+42]==1);
        protection.setSelectLockedCells(buffer[i+46]==1);
        protection.setSort(buffer[i+50]==1);
        protection.setAutoFilter(buffer[i+54]==1);
        protection.setPivotTables(buffer[i+58]==1);
        protection.setSelectUnlockedCells(buffer[i+62]==1);
        return i+66;
    }

    /**
     * Stores a formula cell for the cursor's column in the current row, or only its cached value
     * when the cell is the anchor of a shared or table formula.
     */
    private void addFormulaCell(int style,int valueType,Object value,byte[] cf,boolean alwaysCalc)
    {
        boolean shortForm=false;
        // A formula of kind 5 whose byte 4 is 1 or 2 refers to a shared or table formula anchored
        // at the row int at 5 and the column short at 13.
        if(cf[0]==5&&(cf[4]==1||cf[4]==2)) {
            // formula only refers to a shared or table formula
            if(ByteEncoder.readInt(cf,5)==currentRow.index) {
                int f=ByteEncoder.readShort(cf,13)&0xFFFF;
                if(f==cursor.column) {
                    cursor.style=style;
                    cursor.valueType=valueType;
                    cursor.value=value;
                    return;
                }
            }
            // Otherwise the reference is rebuilt as a 15-byte kind 7 form: byte 0 set to 7, the
            // same byte 4, the row copied to 5 to 8 and the column to 9 and 10, the layout hashKey
            // and decodeValue key on.
            byte[] vals=new byte[15];
            vals[0]=7;
            vals[4]=cf[4];
            System.arraycopy(cf,5,vals,5,4);
            System.arraycopy(cf,13,vals,9,2);
            cf=vals;
            shortForm=true;
        }
        else if(limited&&cf[0]==7&&cf[1]==0&&cf[2]==0&&cf[3]==0&&(cf[4]==1||cf[4]==2)) {
            if(ByteEncoder.readInt(cf,5)==currentRow.index) {
                int f=ByteEncoder.readShort(cf,9)&0xFFFF;
                if(f==cursor.column) {
                    cursor.style=style;
                    cursor.valueType=valueType;
                    cursor.value=value;
                    return;
                }
            }
            shortForm=true;
        }

        ArrayValue2 packedBlockPos=new ArrayValue2(currentRow.index,cursor.column);
        packedBlockPos.setAlwaysCalc(alwaysCalc);
        packedBlockPos.type=valueType;
        packedBlockPos.value=value;
        packedBlockPos.bytes=cf;
        // Short forms are first offered to tryAddDerived; a full formula, or one tryAddDerived
        // declines, is stored through addRecord.
        if(!shortForm||!tryAddDerived(style,packedBlockPos)) {
            addRecord(style,packedBlockPos);
        }
    }

    /**
     * Decodes the three validation flag bytes at i for the extended block, matching the inline
     * decoding in readDataValidations. The low nibble of byte i is the type 0 to 7, and its bits
     * 0x70 pick error style 1, 2 or 0 for 0, 0x10 and 0x20; other values keep the default.
     */
    private void readValidationFlags(int i,DataValidation validation)
    {
        switch(buffer[i]&0xFF&0xf) {
        case 0:
            validation.setValidationType(0);
            break;
        case 1:
            validation.setValidationType(1);
            break;
        case 2:
            validation.setValidationType(2);
            break;
        case 3:
            validation.setValidationType(3);
            break;
        case 4:
            validation.setValidationType(4);
            break;
        case 5:
            validation.setValidationType(5);
            break;
        case 6:
            validation.setValidationType(6);
            break;
        case 7:
            validation.setValidationType(7);
            break;
        default:
            break;
        }
        switch(buffer[i]&0xff&0x70) {
        case 0x0:
            validation.setErrorStyle(1);
            break;
        case 0x10:
            validation.setErrorStyle(2);
            break;
        case 0x20:
            validation.setErrorStyle(0);
            break;
        default:
            break;
        }
        // Byte i+1 bit 0 allows blanks; its bit 1 set hides the drop-down.
        int first=(buffer[i+1]&0xff)&0x1;
        if(first!=0) {
            validation.setAllowBlank(true);
        }
        else {
            validation.setAllowBlank(false);
        }
        first=(buffer[i+1]&0xff)&2;
        if(first==0) {
            validation.setShowDropDown(true);
        }
        else {
            validation.setShowDropDown(false);
        }
        // The IME mode joins the low two bits of byte i+2, as bits 6 and 7, with the top six bits
        // of byte i+1: byte i+1 = 0x04 and i+2 = 0 give 1. Values 1 and 2 are kept, 4 to 10 leave
        // the mode unchanged and all others store 0.
        switch((((buffer[i+2]&0xff)&3)<<6)+(((buffer[i+1]&0xff)&0xfc)>>2)) {
        case 1:
            validation.setImeMode(1);
            break;
        case 2:
            validation.setImeMode(2);
            break;
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
            break;
        default:
            validation.setImeMode(0);
            break;
        }
        // Byte i+2 bits 4 and 8 show the input and error messages; its high nibble maps to an
        // operator, so 0x20 becomes 1 and 0x10 becomes 7.
        first=(buffer[i+2]&0xff)&4;
        if(first==0) {
            validation.setShowInputMessage(false);
        }
        else {
            validation.setShowInputMessage(true);
        }
        first=(buffer[i+2]&0xff)&8;
        if(first==0) {
            validation.setShowErrorMessage(false);
        }
        else {
            validation.setShowErrorMessage(true);
        }
        switch((buffer[i+2]&0xff)&0xf0) {
        case 0x0:
            validation.setOperator(0);
            break;
        case 0x10:
            validation.setOperator(7);
            break;
        case 0x20:
            validation.setOperator(1);
            break;
        case 0x30:
            validation.setOperator(8);
            break;
        case 0x40:
            validation.setOperator(2);
            break;
        case 0x50:
            validation.setOperator(4);
            break;
        case 0x60:
            validation.setOperator(3);
            break;
        case 0x70:
            validation.setOperator(5);
            break;
        default:
            break;
        }
    }

    /**
     * Reads an auto filter block from the given reader without touching instance fields. Bounds
     * come as first row, last row, first column, last column at 0 to 12, and setBounds takes them
     * reordered as first row, first column, last row, last column.
     */
    static void readAutoFilterBlock(ColorRef filter,ByteReader2 rec)
    {
        byte[] buffer=rec.readRecord();
        int firstRow=ByteEncoder.readInt(buffer,0);
        int lastRow=ByteEncoder.readInt(buffer,4);
        int firstColumn=ByteEncoder.readInt(buffer,8);
        int lastColumn=ByteEncoder.readInt(buffer,12);
        filter.setBounds(firstRow,firstColumn,lastRow,lastColumn,false);

        while(true) {
            int opcode=rec.nextRecord();
            switch(opcode) {
            case 162: //end of filter
                rec.skip(1);
                return;
            case 163: //filter column
                readFilterColumn(filter,rec);
                break;
            default:
                rec.skip(rec.recordLength());
                break;

            }
        }
    }

    /**
     * Reads a custom filter group: byte 0 equal to 1 makes all rules required. Each rule uses its
     * subtype as operator; data type 6 carries a string from offset 10, any other type a double at
     * 2.
     */
    private static void readCustomFilters(FormulaCell r,RuleGroup rules,ByteReader2 rec)
    {
        byte[] buffer=rec.readRecord();
        rules.setMatchAll(buffer[0]==1);
        while(true) {
            int opcode=rec.nextRecord();
            switch(opcode) {
            case 174: //custom filter
                buffer=rec.readRecord();
                byte dataType=buffer[0];
                byte subType=buffer[1];
                ArrayItem rule=new ArrayItem(r);
                rules.addRule(rule);
                switch(dataType) {
                case 6:
                    rule.set(Bytes.toOperator(subType&0xFF),4,StringDecoder.readString(buffer,10));
                    break;
                default:
                    rule.set(Bytes.toOperator(subType&0xFF),1,ByteEncoder.readDouble(buffer,2));
                    break;
                }
                break;
            case 173: //end of custom filters
                rec.skip(1);
                return;
            default:
                rec.skip(rec.recordLength());
                break;
            }
        }
    }

    /**
     * Reads a classic icon set rule: set id at 0, byte 4 bit 0x2 hides the value and bit 0x4
     * reverses the icon order, then value objects in arrival order until the end id.
     */
    private void readIconSet(ParentEntry x)
    {
        CharMapping charMapping=new CharMapping(x);

        buffer=stream.readRecord();
        int r=ByteEncoder.readInt(buffer,0);
        charMapping.setIconSet(Bytes.toIconSet(r));
        if(((buffer[4]&0xff)&0x2)==0)
            charMapping.setShowValue(true);
        else
            charMapping.setShowValue(false);
        if(((buffer[4]&0xff)&0x4)!=0)
            charMapping.reverse=true;
        x.setCharMapping(charMapping);

        while(true) {
            opcode=stream.nextRecord();
            switch(opcode) {
            case 466: //end of icon set
                stream.skip(1);
                return;
            case 471: //value object
                ObjectItem valueObject=readObjectItem(x);
                charMapping.getValueObjects().add(valueObject);
                break;
            default:
                lastRecordOffset=stream.recordLength();
                stream.skip(lastRecordOffset);
                break;
            }
        }
    }

    /**
     * Reads a row break block; each break record goes to readBreak as a row break into b until the
     * end id.
     */
    private void readRowBreaks(PageBreaks b)
    {
        buffer=stream.readRecord();
        int n=ByteEncoder.readInt(buffer,0);
        while(true) {
            opcode=stream.nextRecord();
            switch(opcode) {
            case 393: //end of row breaks
                stream.skip(1);
                return;
            case 396: //break
                readBreak(false,null,b);
                break;
            default:
                lastRecordOffset=stream.recordLength();
                stream.skip(lastRecordOffset);
                break;
            }
        }
    }

    /**
     * Reads value filters: byte 0 equal to 1 includes blanks, the calendar type is at 4, then
     * single values as strings and date group items until the end id.
     */
    private static void readValueFilters(CellValueFilters filters,ByteReader2 rec)
    {
        byte[] buffer=rec.readRecord();
        filters.setBlank(buffer[0]==1);
        filters.calendarType=Bytes.toCalendarType(ByteEncoder.readInt(buffer,4));

        while(true) {
            int opcode=rec.nextRecord();
            switch(opcode) {
            case 166: //end of filters
                rec.skip(1);
                return;
            case 167: //filter value
                buffer=rec.readRecord();
                filters.addValue(StringDecoder.readString(buffer,0));
                break;
            case 175: //date group item
                buffer=rec.readRecord();
                MergeEntry dateGroup=new MergeEntry();
                filters.add(dateGroup);

                // Date groups hold year and month as shorts at 0 and 2, day as an int at 4, hour,
                // minute and second as shorts at 8 to 12 and the group type at 20.
                dateGroup.setYear(ByteEncoder.readShort(buffer,0));
                dateGroup.setMonth(ByteEncoder.readShort(buffer,2));
                dateGroup.setDay(ByteEncoder.readInt(buffer,4));
                dateGroup.setHour(ByteEncoder.readShort(buffer,8));
                dateGroup.setMinute(ByteEncoder.readShort(buffer,10));
                dateGroup.setSecond(ByteEncoder.readShort(buffer,12));
                dateGroup.setGroupType(Bytes.toDateGroupType(ByteEncoder.readInt(buffer,20)));
                break;
            default:
                rec.skip(rec.recordLength());
                break;
            }
        }
    }

    /**
     * Reads a pane record into the given pane: the split sizes are doubles cut to ints, then top
     * row, left column and active pane. Frozen and split flags in byte 28 always go to the main
     * view, even for a custom view's pane.
     */
    private void readPane(FieldInfo pane)
    {
        buffer=stream.readRecord();
        double w=ByteEncoder.readDouble(buffer,0);
        double h=ByteEncoder.readDouble(buffer,8);
        int iparam=ByteEncoder.readInt(buffer,16);
        pane.setSplitX((int)w);
        pane.setSplitY((int)h);
        pane.setTopRow(iparam);
        iparam=ByteEncoder.readInt(buffer,20);
        pane.setLeftColumn(iparam);
        iparam=ByteEncoder.readInt(buffer,24);
        pane.setActivePane((byte)iparam);
        sheetState.getMainView().setPanesFrozen((buffer[28]&0xff&0x1)!=0);
        sheetState.getMainView().setPanesSplit(((buffer[28]&0xff)&0x2)!=0);
    }

    /**
     * Reads a column break block; breaks go to list l through readBreak until the end id.
     */
    private void readColumnBreaks(EntryList2 l)
    {
        buffer=stream.readRecord();
        int n=ByteEncoder.readInt(buffer,0);

        while(true) {
            opcode=stream.nextRecord();
            switch(opcode) {
            case 395: //end of column breaks
                stream.skip(1);
                return;
            case 396: //break
                readBreak(true,l,null);
                break;
            default:
                lastRecordOffset=stream.recordLength();
                stream.skip(lastRecordOffset);
                break;
            }

        }
    }

    /**
     * Adds one selection to the view, creating the view's selection list on first use. Ints at 0
     * to 12 give the constructor argument, active row, column and active range index; the range
     * list follows from 16.
     */
    private void readSelection(SheetView3 view)
    {
        int i,j;

        SeriesList2 selections=view.sheet;
        if(selections==null) {
            selections=new SeriesList2(view);
            view.sheet=selections;
        }
        buffer=stream.readRecord();
        i=ByteEncoder.readInt(buffer,0);
        CellEntry selection=new CellEntry(i);
        j=ByteEncoder.readInt(buffer,4);
        selection.setRow(j);
        i=ByteEncoder.readInt(buffer,8);
        selection.setColumn(i);
        j=ByteEncoder.readInt(buffer,12);
        selection.setActiveIndex(j);
        selection.getRanges().addAll(ByteWriter.readRangeList(buffer,16));
        selections.addItem(selection);
    }

    /**
     * Reads one break: its position at 0 and the two bounds at 4 and 8, swapped when reversed so
     * 10 and 3 become 3 and 10. Column breaks go to l, row breaks to b; the other target is not
     * touched and may be null.
     */
    private void readBreak(boolean columnBreak,EntryList2 l,PageBreaks b)
    {
        int r,c1,c2;

        buffer=stream.readRecord();
        r=ByteEncoder.readInt(buffer,0);
        c1=ByteEncoder.readInt(buffer,4);
        c2=ByteEncoder.readInt(buffer,8);
        if(c2<c1) {
            int c=c2;
            c2=c1;
            c1=c;
        }
        if(columnBreak)
            l.add(c1,c2,r);
        else
            b.addBreak(r,c1,c2);
    }

    /**
     * Reads one filter column block. Byte 4 bit 0 hides the button and bit 1 clear shows it. Each
     * filter sub-block replaces r with a new entry of its own filter type, so only the last one is
     * added. With no filter, an entry is added only when the button flags differ from a visible
     * button.
     */
    private static void readFilterColumn(ColorRef filter,ByteReader2 rec)
    {
        byte[] buffer=rec.readRecord();
        int columnIndex=ByteEncoder.readInt(buffer,0);
        boolean hiddenButton=(((buffer[4]&0xff)&1)==1);
        boolean showButton=(((buffer[4]&0xff)&2)==0);
        FormulaCell r=null;
        while(true) {
            int opcode=rec.nextRecord();
            switch(opcode) {
            case 164: //end of filter column
                rec.skip(1);
                if(r!=null)
                    filter.columns.add(r);
                else if(!hiddenButton&&showButton) {

                }
                else {
                    r=new FormulaCell(filter.columns,columnIndex,hiddenButton,showButton);
                    filter.columns.add(r);
                }
                return;
            case 165: //value filters
                r=new FormulaCell(filter.columns,columnIndex,hiddenButton,showButton);
                r.setFilterType(3);
                CellValueFilters valueFilters=new CellValueFilters();
                r.setFilter(valueFilters);
                readValueFilters(valueFilters,rec);
                break;
            case 168: //color filter
                buffer=rec.readRecord();
                r=new FormulaCell(filter.columns,columnIndex,hiddenButton,showButton);
                r.setFilterType(0);
                CellColorFilter colorFilter=new CellColorFilter();
                r.setFilter(colorFilter);
                colorFilter.setCellColor(buffer[4]==1);
                colorFilter.setStyleId(ByteEncoder.readInt(buffer,0));
                break;
            case 169: //icon filter
                buffer=rec.readRecord();
                int iconSet=ByteEncoder.readInt(buffer,0);
                int iconId=ByteEncoder.readInt(buffer,4);
                r=new FormulaCell(filter.columns,columnIndex,hiddenButton,showButton);
                r.setFilterType(4);
                Range iconFilter=new Range(r);
                r.setFilter(iconFilter);
                iconFilter.setStart(Bytes.toIconSet(iconSet));
                iconFilter.setEnd(iconId);
                break;
            case 170: //top 10 filter
                buffer=rec.readRecord();
                r=new FormulaCell(filter.columns,columnIndex,hiddenButton,showButton);
                r.setFilterType(5);
                boolean top=(((buffer[0]&0xff)&1)!=0);
                boolean percent=(((buffer[0]&0xff)&2)!=0);
                boolean hasCount=(((buffer[0]&0xff)&4)!=0);
                double countValue=ByteEncoder.readDouble(buffer,1);
                double filterValue=ByteEncoder.readDouble(buffer,9);
                // Without the count flag the top filter keeps 10 items; otherwise the double at 1
                // is cut to an int.
                int count=(hasCount) ? (int)countValue : 10;
                StyleState2 topFilter=new StyleState2(top,percent,count);
                r.setFilter(topFilter);
                topFilter.setData(filterValue);
                break;
            case 171: //dynamic filter
                buffer=rec.readRecord();
                r=new FormulaCell(filter.columns,columnIndex,hiddenButton,showButton);
                r.setFilterType(2);
                DynamicFilter dynamicFilter=new DynamicFilter();
                r.setFilter(dynamicFilter);
                dynamicFilter.setDynamicType(Bytes.toDynamicType(ByteEncoder.readInt(buffer,0)));
                // The maximum is stored only when byte 4 bit 0 is set; the minimum at 5 is always
                // stored as the value.
                boolean hasMax=((buffer[4]&0xff&0x1)==1);
                double min=ByteEncoder.readDouble(buffer,5);
                double max=ByteEncoder.readDouble(buffer,13);
                if(hasMax)
                    dynamicFilter.setMaxValue(max);
                dynamicFilter.setValue(min);
                break;
            case 172: //custom filters
                r=new FormulaCell(filter.columns,columnIndex,hiddenButton,showButton);
                r.setFilterType(1);
                RuleGroup customFilters=new RuleGroup();
                r.setFilter(customFilters);
                readCustomFilters(r,customFilters,rec);
                break;
            default:
                rec.skip(rec.recordLength());
                break;

            }
        }
    }

    /**
     * Reads an extended icon set into rule x: set id at 4, flags in byte 8 as in readIconSet, then
     * value objects with a range header and custom icons, each an icon set id at 4 and an icon
     * index at 8.
     */
    private void readExtIconSet(ParentEntry x)
    {
        CharMapping charMapping=new CharMapping(x);

        buffer=stream.readRecord();
        int r=ByteEncoder.readInt(buffer,4);
        charMapping.setIconSet(Bytes.toIconSet(r));
        if(((buffer[8]&0xff)&0x2)==0)
            charMapping.setShowValue(true);
        else
            charMapping.setShowValue(false);
        if(((buffer[8]&0xff)&0x4)!=0)
            charMapping.reverse=true;

        x.setCharMapping(charMapping);
        int count=0;
        while(true) {
            opcode=stream.nextRecord();
            switch(opcode) {
            case 1050: //value object
                ObjectItem valueObject=readObjectItem2(x);
                charMapping.getValueObjects().add(valueObject);
                break;
            case 1112: //icon
                buffer=stream.readRecord();
                int nc=ByteEncoder.readInt(buffer,4);
                int iconSet;
                iconSet=Bytes.toIconSet(nc);
                nc=ByteEncoder.readInt(buffer,8);
                charMapping.getCustomIcons().add(new CharMapping.CustomIcon(iconSet,nc));
                count++;
                break;
            case 1155: //end of icon set
                stream.skip(1);
                return;
            default:
                lastRecordOffset=stream.recordLength();
                stream.skip(lastRecordOffset);
                break;
            }
        }
    }

    /**
     * Offers a cell value to each pending formula in dirty. At a formula's first cell the value
     * becomes its cached result, the cursor gets type 5 holding the formula, the formula joins
     * formulaCells and pending work is flushed. At its last cell, or any cell inside its range,
     * applyPending takes the value. The first match returns true; false lets the caller store the
     * value normally.
     */
    private boolean addValueMatch(int style,int type,Object value)
    {
        int id=currentRow.index;
        for(ConnectionInfo formula: (Collection<ConnectionInfo>)dirty.values()) {
            if(formula.isPending()) {
                CellRange b=formula.getRange();
                if(b.firstRow==id&&b.firstColumn==cursor.column) {
                    // Embedded ranges are counted down at their first cell, all ranges at their
                    // last cell.
                    if(b.isEmbedded())
                        pendingCount--;
                    formula.type=type;
                    formula.value=value;

                    cursor.valueType=5;
                    cursor.value=formula;

                    cells.formulaCells.add(formula);
                    flushPending();
                    return true;
                }
                if(b.lastRow==id&&b.lastColumn==cursor.column) {
                    pendingCount--;
                    applyPending(formula,style,type,value);
                    return true;
                }
                if(b.contains(id,cursor.column)) {
                    applyPending(formula,style,type,value);
                    return true;
                }
            }
        }
        return false;
    }

    /*
    * Reads a conditional format value object.
    */
    private ObjectItem readObjectItem(ParentEntry x)
    {
        // Reads a classic value object: type at 0, value double at 4, a greater-or-equal byte at
        // 16 used only when byte 12 is 1, and formula bytes from 24 to the end when the length at
        // 20 is positive.
        ObjectItem item=new ObjectItem(x);

        buffer=stream.readRecord();
        int id=ByteEncoder.readInt(buffer,0);
        item.setType(Bytes.toValueType(id));
        double value=ByteEncoder.readDouble(buffer,4);
        item.setValue(value);
        if(buffer[12]==1) {
            if(buffer[16]==1)
                item.setGreaterOrEqual(true);
            else
                item.setGreaterOrEqual(false);
        }

        int len=ByteEncoder.readInt(buffer,20);
        if(len>0) {
            byte[] cf=new byte[buffer.length-24];
            System.arraycopy(buffer,24,cf,0,cf.length);
            item.setFormula(cf);
        }
        return item;
    }

    /**
     * Reads the flag byte at 0, then six length-prefixed strings from offset 2 in the order
     * header, footer, even header, even footer, first header, first footer. idx carries the
     * position from one read to the next, so an empty string still advances it. Each non-empty
     * string is split into sections and a null section leaves that part unchanged.
     */
    private void readHeaderFooter(HeaderFooterInfo info)
    {
        buffer=stream.readRecord();
        //Flag
        info.setFlags(buffer[0]);
        int[] idx={2};
        String str=StringDecoder.readPrefixedString(buffer,idx);
        if(!StringUtil.isEmpty(str)) {
            String[] headers=HeaderFooterInfo.split(str);
            for(int index=0;index<headers.length;index++) {
                if(headers[index]!=null)
                    info.setHeader(index,headers[index]);
            }
        }

        str=StringDecoder.readPrefixedString(buffer,idx);
        if(!StringUtil.isEmpty(str)) {
            String[] headers=HeaderFooterInfo.split(str);
            for(int index=0;index<headers.length;index++) {
                if(headers[index]!=null)
                    info.setFooter(index,headers[index]);
            }
        }

        str=StringDecoder.readPrefixedString(buffer,idx);
        if(!StringUtil.isEmpty(str)) {
            String[] headers=HeaderFooterInfo.split(str);
            for(int index=0;index<headers.length;index++) {
                if(headers[index]!=null)
                    info.setEvenHeader(index,headers[index]);
            }
        }

        str=StringDecoder.readPrefixedString(buffer,idx);
        if(!StringUtil.isEmpty(str)) {
            String[] headers=HeaderFooterInfo.split(str);
            for(int index=0;index<headers.length;index++) {
                if(headers[index]!=null)
                    info.setEvenFooter(index,headers[index]);
            }
        }

        str=StringDecoder.readPrefixedString(buffer,idx);
        if(!StringUtil.isEmpty(str)) {
            String[] headers=HeaderFooterInfo.split(str);
            for(int index=0;index<headers.length;index++) {
                if(headers[index]!=null)
                    info.setFirstHeader(index,headers[index]);
            }
        }

        str=StringDecoder.readPrefixedString(buffer,idx);
        if(!StringUtil.isEmpty(str)) {
            String[] headers=HeaderFooterInfo.split(str);
            for(int index=0;index<headers.length;index++) {
                if(headers[index]!=null)
                    info.setFirstFooter(index,headers[index]);
            }
        }
    }

    /*
    * Reads a conditional format value object with a leading range header.
    */
    private ObjectItem readObjectItem2(ParentEntry x)
    {
        // Reads an extended value object: parse skips the range header and collects its formulas,
        // so type, value and the greater-or-equal bytes follow at the returned index and the
        // formula comes from parser.data rather than the buffer.
        ObjectItem item=new ObjectItem(x);

        buffer=stream.readRecord();
        ArrayParser parser=new ArrayParser();
        int index=parser.parse(buffer,0);
        int id=ByteEncoder.readInt(buffer,index);
        item.setType(Bytes.toValueType(id));
        index+=4;
        double value=ByteEncoder.readDouble(buffer,index);
        item.setValue(value);
        index+=8;
        if(buffer[index]==1) {
            if(buffer[index+4]==1)
                item.setGreaterOrEqual(true);
            else
                item.setGreaterOrEqual(false);
        }

        index+=8;
        int len=ByteEncoder.readInt(buffer,index);
        if(len>0) {
            item.setFormula(parser.data[0]);
        }
        return item;
    }

    /**
     * Reads a sparkline group and its sparklines. After the range header come a flags short, eight
     * 8-byte colors in the order series, negative, axis, markers, first, last, high and low, two
     * manual axis doubles, the line weight and the empty cell mode byte. A color readTransform
     * flags as clear is not set, and the offset advances the same way either way.
     */
    private void readSparklineGroup()
    {
        buffer=stream.readRecord();
        SparklineGroup group=new SparklineGroup(sheetState.getSparklineGroups());
        sheetState.getSparklineGroups().add(group);
        group.setEmptyCellsMode(0);
        group.setType(1);

        ArrayParser parser=new ArrayParser();
        int index=parser.parse(buffer,0);
        group.flags=ByteEncoder.readShort(buffer,index);
        index+=2;
        // The group formula is taken only when flag bit 0x01 is set and the parser found a
        // formula.
        if((group.flags&0x01)!=0&&parser.data!=null&&parser.data.length>0)
            group.formula=parser.data[0];
        boolean[] b=new boolean[1];
        ColorSpec c=RecordDecoder.readTransform(buffer,index,b);
        boolean clearColor=b[0];
        index+=8;
        if(!clearColor) {
            Shape2 color=new Shape2(loader.document.getContext(),c);
            group.setSeriesColor(color);
        }

        b=new boolean[1];
        c=RecordDecoder.readTransform(buffer,index,b);
        clearColor=b[0];
        index+=8;
        if(!clearColor) {
            Shape2 color=new Shape2(loader.document.getContext(),c);
            group.setNegativeColor(color);
        }

        b=new boolean[1];
        c=RecordDecoder.readTransform(buffer,index,b);
        clearColor=b[0];
        index+=8;
        if(!clearColor) {
            Shape2 color=new Shape2(loader.document.getContext(),c);
            group.setAxisColor(color);
        }

        b=new boolean[1];
        c=RecordDecoder.readTransform(buffer,index,b);
        clearColor=b[0];
        index+=8;
        if(!clearColor) {
            Shape2 color=new Shape2(loader.document.getContext(),c);
            group.setMarkersColor(color);
        }

        b=new boolean[1];
        c=RecordDecoder.readTransform(buffer,index,b);
        clearColor=b[0];
        index+=8;
        if(!clearColor) {
            Shape2 color=new Shape2(loader.document.getContext(),c);
            group.setFirstColor(color);
        }

        b=new boolean[1];
        c=RecordDecoder.readTransform(buffer,index,b);
        clearColor=b[0];
        index+=8;
        if(!clearColor) {
            Shape2 color=new Shape2(loader.document.getContext(),c);
            group.setLastColor(color);
        }

        b=new boolean[1];
        c=RecordDecoder.readTransform(buffer,index,b);
        clearColor=b[0];
        index+=8;
        if(!clearColor) {
            Shape2 color=new Shape2(loader.document.getContext(),c);
            group.setHighColor(color);
        }

        b=new boolean[1];
        c=RecordDecoder.readTransform(buffer,index,b);
        clearColor=b[0];
        index+=8;
        if(!clearColor) {
            Shape2 color=new Shape2(loader.document.getContext(),c);
            group.setLowColor(color);
        }
        // Manual axis bounds are read only for axis type 2, but the offset advances past both
        // doubles regardless.
        if(group.getMinAxisType()==2)
            group.manualMin=ByteEncoder.readDouble(buffer,index);
        index+=8;
        if(group.getMaxAxisType()==2)
            group.manualMax=ByteEncoder.readDouble(buffer,index);
        index+=8;
        double size=ByteEncoder.readDouble(buffer,index);
        group.setLineWeight(size);
        index+=8;
        // Empty cell modes 0 to 2 are copied; any other byte keeps mode 0 set at the start.
        switch(buffer[index]) {
        case 2:
            group.setEmptyCellsMode(2);
            break;
        case 1:
            group.setEmptyCellsMode(1);
            break;
        case 0:
            group.setEmptyCellsMode(0);
            break;
        }

        while(true) {
            opcode=stream.nextRecord();
            switch(opcode) {
            case 1043: //sparkline
                buffer=stream.readRecord();
                Sparkline sparkline=new Sparkline(group.getSparklines());
                group.getSparklines().add(sparkline);
                parser=new ArrayParser();
                parser.parse(buffer,0);
                // Each sparkline is placed at the first cell of its first range; its data formula
                // comes from the parser when present.
                CellRange r=parser.getRanges().getRange(0);
                sparkline.setRow(r.firstRow);
                sparkline.setColumn(r.firstColumn);
                if(parser.data!=null)
                    sparkline.formula=parser.data[0];
                break;
            case 1059: //end of sparklines
                // The end record is skipped by its length rather than by one byte.
                lastRecordOffset=stream.recordLength();
                stream.skip(lastRecordOffset);
                return;
            default:
                lastRecordOffset=stream.recordLength();
                stream.skip(lastRecordOffset);
                break;
            }
        }
    }

    /**
     * Reads a classic data bar: min and max length bytes at 0 and 1 and show value at 2. The first
     * value object becomes the minimum, any later one the maximum. The bar is attached to x only
     * on the end id.
     */
    private void readDataBar(ParentEntry x)
    {
        LineEntry dataBar=new LineEntry(x);

        buffer=stream.readRecord();
        dataBar.setMinLength(buffer[0]);
        dataBar.setMaxLength(buffer[1]);
        dataBar.setShowValue(buffer[2]==1);
        while(true) {
            opcode=stream.nextRecord();
            switch(opcode) {
            case 468: //end of data bar
                stream.skip(1);
                x.setLine(dataBar);
                return;
            case 471: //value object
                ObjectItem valueObject=readObjectItem(x);
                if(dataBar.getMinPoint()==null)
                    dataBar.setMinPoint(valueObject);
                else
                    dataBar.setMaxPoint(valueObject);
                break;
            case 564: //color
                buffer=stream.readRecord();
                boolean[] b=new boolean[1];
                ColorSpec c=RecordDecoder.readTransform(buffer,0,b);
                dataBar.setColor(c);
                boolean clearColor=b[0];
                break;
            default:
                lastRecordOffset=stream.recordLength();
                stream.skip(lastRecordOffset);
                break;
            }
        }
    }

    /**
     * Updates the data bar x already holds, so the classic data bar must have been read first.
     * Bytes 4 to 9 hold lengths, show value, axis position, direction and flag bits for gradient,
     * border and negative fill and border modes.
     */
    private void readExtDataBar(ParentEntry x)
    {
        LineEntry dataBar=x.getLine();

        buffer=stream.readRecord();
        dataBar.setMinLength(buffer[4]);
        dataBar.setMaxLength(buffer[5]);
        dataBar.setShowValue(buffer[6]==1);
        dataBar.setAxisPosition(Bytes.toAxisPosition(buffer[7]&0xff));
        dataBar.setDirection(Bytes.toBarDirection(buffer[8]&0xff));
        int attr=buffer[9]&0xff;
        if((attr&1)!=0)
            dataBar.getGradient().setMode(1);
        else
            dataBar.getGradient().setMode(0);
        if((attr&2)!=0)
            dataBar.setBorderType(1);
        else
            dataBar.setBorderType(0);
        if((attr&4)!=0)
            dataBar.getNegative().setFillMode(0);
        if((attr&8)!=0)
            dataBar.getNegative().setBorderMode(0);
        // Lists, in a fixed order, the colors the current modes use: gradient, negative fill,
        // negative border, then border unless its type is 2. Color records overwrite these in turn
        // and extra records are ignored: with the gradient on and both negative modes not 0, the
        // first record sets the gradient color and the second the border color.
        ArrayList colors=new ArrayList();
        if(dataBar.getGradient().getMode()==1) {
            ListUtil.add(colors,dataBar.getGradient().getColor());
        }
        if(dataBar.getNegative().getFillMode()==0) {
            ListUtil.add(colors,dataBar.getNegative().getFillColor());
        }
        if(dataBar.getNegative().getBorderMode()==0) {
            ListUtil.add(colors,dataBar.getNegative().getBorderColor());
        }
        if(dataBar.getBorderType()!=2)
            ListUtil.add(colors,dataBar.getBorderColor());

        int index=0;
        while(true) {
            opcode=stream.nextRecord();
            switch(opcode) {
            case 1156: //end of data bar
                stream.skip(1);
                x.setLine(dataBar);
                return;
            case 1050: //value object
                ObjectItem valueObject=readObjectItem2(x);
                if(dataBar.getMinPoint()==null)
                    dataBar.setMinPoint(valueObject);
                else
                    dataBar.setMaxPoint(valueObject);
                break;
            case 1055: //color
                buffer=stream.readRecord();
                boolean[] b=new boolean[1];
                ColorSpec c=RecordDecoder.readTransform(buffer,4,b);
                boolean clearColor=b[0];
                if(index<colors.size()) {
                    ColorSpec color=(ColorSpec)colors.get(index);
                    color.copyFrom(c);
                }
                index++;
                break;
            default:
                lastRecordOffset=stream.recordLength();
                stream.skip(lastRecordOffset);
                break;
            }
        }
    }

    /**
     * Reads a classic color scale: colors and value objects are collected in arrival order and
     * paired at the end id, two of each giving minimum and maximum, three adding a midpoint. Other
     * counts leave the scale without points, and it is attached to x either way.
     */
    private void readColorScale(ParentEntry x)
    {
        ColorScale colorScale=new ColorScale(x);
        CharMapping.ValueObjects valueObjects=new CharMapping.ValueObjects();

        ArrayList colors=new ArrayList(3);
        buffer=stream.readRecord();
        while(true) {
            opcode=stream.nextRecord();
            switch(opcode) {
            case 564: //color
                buffer=stream.readRecord();
                boolean[] b=new boolean[1];
                ColorSpec c=RecordDecoder.readTransform(buffer,0,b);
                boolean clearColor=b[0];
                ListUtil.add(colors,c);
                break;
            case 471: //value object
                ObjectItem valueObject=readObjectItem(x);
                valueObjects.add(valueObject);
                break;
            case 470: //end of color scale
                stream.skip(1);
                if(valueObjects.getCount()==2) {
                    colorScale.minValue=valueObjects.get(0);
                    colorScale.maxValue=valueObjects.get(1);
                    colorScale.minColor=(ColorSpec)colors.get(0);
                    colorScale.setMaxColor((ColorSpec)colors.get(1));
                }
                else if(valueObjects.getCount()==3) {
                    colorScale.minValue=valueObjects.get(0);
                    colorScale.midValue=valueObjects.get(1);
                    colorScale.maxValue=valueObjects.get(2);
                    colorScale.setMinColor((ColorSpec)colors.get(0));
                    colorScale.setMidColor((ColorSpec)colors.get(1));
                    colorScale.setMaxColor((ColorSpec)colors.get(2));
                }
                x.setColorScale(colorScale);
                return;
            default:
                lastRecordOffset=stream.recordLength();
                stream.skip(lastRecordOffset);
                break;
            }
        }
    }

    /**
     * Extended form of readColorScale: colors sit at offset 4 of their records and value objects
     * carry a range header.
     */
    private void readExtColorScale(ParentEntry x)
    {
        ColorScale colorScale=new ColorScale(x);
        CharMapping.ValueObjects valueObjects=new CharMapping.ValueObjects();

        ArrayList colors=new ArrayList(3);
        buffer=stream.readRecord();
        while(true) {
            opcode=stream.nextRecord();
            switch(opcode) {
            case 1055: //color
                buffer=stream.readRecord();
                boolean[] b=new boolean[1];
                ColorSpec c=RecordDecoder.readTransform(buffer,4,b);
                boolean clearColor=b[0];
                ListUtil.add(colors,c);
                break;
            case 1050: //value object
                ObjectItem valueObject=readObjectItem2(x);
                valueObjects.add(valueObject);
                break;

            case 1158: //end of color scale
                stream.skip(1);
                if(valueObjects.getCount()==2) {
                    colorScale.minValue=valueObjects.get(0);
                    colorScale.maxValue=valueObjects.get(1);
                    colorScale.minColor=(ColorSpec)colors.get(0);
                    colorScale.setMaxColor((ColorSpec)colors.get(1));
                }
                else if(valueObjects.getCount()==3) {
                    colorScale.minValue=valueObjects.get(0);
                    colorScale.midValue=valueObjects.get(1);
                    colorScale.maxValue=valueObjects.get(2);
                    colorScale.setMinColor((ColorSpec)colors.get(0));
                    colorScale.setMidColor((ColorSpec)colors.get(1));
                    colorScale.setMaxColor((ColorSpec)colors.get(2));
                }
                x.setColorScale(colorScale);
                return;

            default:
                lastRecordOffset=stream.recordLength();
                stream.skip(lastRecordOffset);
                break;
            }
        }

    }

    /**
     * Reads an OLE object: display as icon unless the int at 0 is 1, auto update from byte 4 bit
     * 0, shape id at 8, linked and auto load from byte 12 bits 0 and 1, and the program id from
     * 14.
     */
    private void readOleObject()
    {
        buffer=stream.readRecord();
        OleObjectLink link=new OleObjectLink(false);
        link.showAsIcon=(ByteEncoder.readInt(buffer,0)!=1);
        link.autoUpdate=(((buffer[4]&0xff)&1)==1);
        int shapeId=ByteEncoder.readInt(buffer,8);
        link.shapeId=shapeId;
        link.linked=(((buffer[12]&0xff)&1)==1);
        link.autoLoad=(((buffer[12]&0xff)&2)==2);
        int[] idx={14};
        link.progId=StringDecoder.readPrefixedString(buffer,idx);
        int index=idx[0];
        if(link.linked) {
            int len=ByteEncoder.readInt(buffer,index);
            // Linked data is kept only when its length plus the 8 bytes from the length field on
            // fit in the record.
            if(len>=0&&len<=buffer.length-index-8) {
                link.linkData=new byte[len+8];
                System.arraycopy(buffer,index,link.linkData,0,link.linkData.length);
            }
        }
        else {
            idx=new int[]{index};
            String ref=StringDecoder.readPrefixedString(buffer,idx);
            link.relId=ref;
            index=idx[0];
            // An embedded object's relationship id is resolved to its target when the loader knows
            // it.
            Relationship r=loader.findRelationship(ref);
            if(r!=null)
                link.target=r.target;
        }
        // Objects are keyed by a NUL character, the letter s and the shape id, so shape 1025 gives
        // NUL followed by s1025; readControl uses the same key form.
        loader.objects.put(String.valueOf('\0')+'s'+link.shapeId,link);
    }

    /**
     * Reads a control: shape id at 0, then a name the loader resolves to a target and a
     * persistence string, stored under the same key form as OLE objects.
     */
    private void readControl()
    {
        buffer=stream.readRecord();
        ControlLink link=new ControlLink(false);
        link.shapeId=ByteEncoder.readInt(buffer,0);
        int[] idx={4};
        String name=StringDecoder.readPrefixedString(buffer,idx);
        int index=idx[0];
        link.target=loader.resolveTarget(name);
        link.persistence=StringDecoder.readPrefixedString(buffer,idx);
        index=idx[0];
        loader.objects.put(String.valueOf('\0')+'s'+link.shapeId,link);
    }

    private void readAutoFilter()
    {
        // The sheet-scoped _FILTERDATABASE name, when defined, gives the filter range before the
        // block itself sets the bounds.
        ColorRef autoFilter=sheetState.getAutoFilter();
        String rangeName="_FILTERDATABASE";
        DefinedNameRecord definedName=settings.getWorkbook().getNames().find(rangeName,sheetState.getIndex());
        if(definedName!=null)
            autoFilter.setRange(definedName.getRange());
        readAutoFilterBlock(autoFilter,stream);
    }

    /**
     * Reads the extended conditional formatting block. A begin record starts a format with its
     * ranges, rule records create or update rules, and color scale, data bar, icon set and
     * extension data records apply to the rule read last. At a format's end it is added only when
     * it holds new rules, and the current rule and format are cleared.
     */
    private void readExtConditionalFormats()
    {
        stream.skip(1);
        ParentEntry x=null;
        ConditionalFormat y=null;

        while(true) {
            opcode=stream.nextRecord();
            switch(opcode) {
            case 507:
            case 1171: {
                // extension data of the current rule
                buffer=stream.readRecord();
                // Extension data is decoded from offset 4 against the sheet's extension table and
                // kept on the current rule, if one is open.
                BlockInfo value=RecordDecoder.readBlock(buffer,4,sheetState.extensionTable);
                if(x!=null)
                    x.extData=value.data;
                continue;
            }
            case 1136: //end of block
                stream.skip(1);
                return;
            case 1157:
                readExtColorScale(x);
                continue;
            case 1051:
                readExtDataBar(x);
                continue;
            case 1052:
                readExtIconSet(x);
                continue;
            case 1046: {
                // begin conditional formatting
                buffer=stream.readRecord();
                y=new ConditionalFormat(sheetState.getConditionalFormats());
                boolean pivot=false;
                ArrayParser parser=new ArrayParser();
                int index=parser.parse(buffer,0);
                // The pivot flag is the byte four past the range header.
                if(buffer[index+4]==1)
                    pivot=true;
                y.pivot=pivot;
                y.ranges=parser.getRangeList();
                continue;
            }
            case 1047: //end of conditional formatting
                if(y.getRuleCount()>0)
                    sheetState.getConditionalFormats().add(y);
                stream.skip(1);
                x=null;
                y=null;
                continue;
            case 1048: {
                // rule
                buffer=stream.readRecord();
                ArrayParser parser=new ArrayParser();
                int index=parser.parse(buffer,0);
                // The rule id sits 46 bytes past the header; the byte 16 beyond it set to 1 marks
                // an id to match. A matching id in an already stored format reuses that rule, so
                // the extended data updates the rule the classic block read instead of adding a
                // copy.
                int guidPos=index+46;
                boolean newVersion=(buffer[guidPos+16]==1);
                boolean newItem;
                if(newVersion) {
                    byte[] id=new byte[16];
                    System.arraycopy(buffer,guidPos,id,0,16);
                    Guid guid=new Guid(id);
                    int count=sheetState.getConditionalFormats().getCount();
                    if(count>0&&newVersion) {
                        x=null;
                        newItem=true;
                        for(int i=0; i<count; i++) {
                            ConditionalFormat format=sheetState.getConditionalFormats().get(i);
                            for(int ix=0; ix<format.getRuleCount(); ix++) {
                                ParentEntry rule=format.getRule(ix);
                                if(guid.equals(rule.getGuid())) {
                                    x=rule;
                                    newItem=false;
                                    break;
                                }
                            }
                            if(x!=null)
                                break;
                        }
                    }
                    else {
                        x=null;
                        newItem=true;
                    }
                }
                else {
                    x=null;
                    newItem=true;
                }
                // no rule with this id yet
                if(x==null) {
                    x=new ParentEntry(y);
                }
                int type=buffer[index]&0xff;
                int template=ByteEncoder.readInt(buffer,index+4);
                int dxfId=ByteEncoder.readInt(buffer,index+8);
                short priority=ByteEncoder.readShort(buffer,index+12);
                // A priority of -1 keeps whatever the rule already had.
                if(priority!=-1)
                    x.priority=priority;
                int param=ByteEncoder.readInt(buffer,index+16);
                Bytes.applyRuleType(buffer,type,template,param,x);
                x.setOperator(Bytes.toRuleOperator(param));
                // The differential style applies only when dxfId indexes the workbook's drawing
                // list.
                if(dxfId>=0&&dxfId<settings.getWorkbook().getDrawingList().size()) {
                    x.getStyle().apply(settings.getWorkbook().getDrawingList().get(dxfId),null);
                }
                x.setStopIfTrue(((buffer[index+28]&0xff)&0x2)!=0);
                ByteEncoder.readInt(buffer,index+30);
                ByteEncoder.readInt(buffer,index+34);
                index+=38;
                ByteEncoder.readInt(buffer,index);
                // The first parsed formula becomes formula 1; each later one overwrites formula 2,
                // so the last one wins.
                if(parser.data!=null) {
                    for(int i=0; i<parser.data.length; i++) {
                        if(i==0)
                            x.setFormula1(parser.data[0]);
                        else
                            x.setFormula2(parser.data[i]);
                    }
                }
                // Rule text starts 20 bytes after the id and is read only when at least 4 bytes
                // remain.
                guidPos+=20;
                if(guidPos+4<=buffer.length)
                    x.setText(ByteWriter.readText(buffer,guidPos,true));
                if(newItem)
                    y.addRule(x);
                continue;
            }
            case 1049: //end of rule
                stream.skip(1);
                x=null;
                continue;
            default:
                lastRecordOffset=stream.recordLength();
                stream.skip(lastRecordOffset);
                continue;
            }
        }
    }

    /**
     * Parse a conditional formatting block.
     *
     * @return true if a row record was reached before the end of the block
     */
    private boolean readConditionalFormat()
    {
        // Reads a classic conditional formatting block. The format slot is created at once by
        // addRow, with the pivot flag at 4 and ranges from 8. A row header id inside the block
        // makes it return true, which stops readSheetRecords; the end id returns false.
        buffer=stream.readRecord();
        int formatIndex=sheetState.getConditionalFormats().addRow();
        ConditionalFormat y=sheetState.getConditionalFormats().get(formatIndex);
        y.pivot=(buffer[4]==1);
        y.ranges=ByteWriter.readRangeList(buffer,8);
        ParentEntry x=null;
        while(true) {
            opcode=stream.nextRecord();
            switch(opcode) {
            case 0:
                return true;
            case 465: //icon set
                readIconSet(x);
                continue;
            case 467: //data bar
                readDataBar(x);
                continue;
            case 469: //color scale
                readColorScale(x);
                continue;
            case 1146: {
                // rule id
                buffer=stream.readRecord();
                // The rule id at offset 4 goes on the rule just read, so the extended block can
                // find that rule by id later.
                byte[] guidBytes=new byte[16];
                System.arraycopy(buffer,4,guidBytes,0,16);
                if(x!=null)
                    x.setGuid(new Guid(guidBytes));
                continue;
            }
            case 462: //end of block
                stream.skip(1);
                return false;
            case 463: {
                // rule
                buffer=stream.readRecord();
                // Rule fields: type byte at 0, template at 4, differential style at 8, priority at
                // 12, parameter and operator at 16, stop-if-true bit 0x2 at 28, formula lengths at
                // 30 and 34 and rule text at 42.
                x=new ParentEntry(y);
                int f=buffer[0]&0xff;
                int template=ByteEncoder.readInt(buffer,4);
                int param=ByteEncoder.readInt(buffer,16);
                Bytes.applyRuleType(buffer,f,template,param,x);
                x.setOperator(Bytes.toRuleOperator(ByteEncoder.readInt(buffer,16)));
                int dxfId=ByteEncoder.readInt(buffer,8);
                if(dxfId!=-1
                    &&dxfId<settings.getWorkbook().getDrawingList().size()) {
                    x.getStyle().apply(settings.getWorkbook().getDrawingList().get(dxfId),null);
                }
                x.setStopIfTrue(((buffer[28]&0xff)&0x2)!=0);
                x.priority=ByteEncoder.readShort(buffer,12);
                y.addRule(x);

                int formula1Length=ByteEncoder.readInt(buffer,30);
                int formula2Length=ByteEncoder.readInt(buffer,34);
                ByteEncoder.readInt(buffer,38);
                x.setText(StringDecoder.readString(buffer,42));
                // A rule with text keeps no formulas from this record.
                if(x.getText()!=null) {
                    x.getText().length();
                    continue;
                }
                int index=46;
                // Each formula is copied together with its 8 leading bytes from the length field
                // on; formula 2 begins right after formula 1, or at 46 when there is none.
                if(formula1Length!=0) {
                    int len=ByteEncoder.readInt(buffer,46);
                    // skip a length field that runs past the record
                    if(len<0||len>buffer.length-46-8)
                        continue;
                    len+=8;
                    x.setFormula1(new byte[len]);
                    System.arraycopy(buffer,46,x.getFormula1(),0,x.getFormula1().length);
                    index=46+x.getFormula1().length;
                }
                if(formula2Length!=0) {
                    int len2=ByteEncoder.readInt(buffer,index);
                    if(len2<0||len2>buffer.length-index-8)
                        continue;
                    x.setFormula2(new byte[len2+8]);
                    System.arraycopy(buffer,index,x.getFormula2(),0,x.getFormula2().length);
                    int length=x.getFormula2().length;
                }
                continue;
            }
            default:
                lastRecordOffset=stream.recordLength();
                stream.skip(lastRecordOffset);
                continue;
            }
        }
    }

    /**
     * Reads a classic data validation block. Each validation is added to the sheet list first,
     * then its flags, ranges, messages and formulas are filled in.
     */
    private void readDataValidations()
    {
        int i;

        buffer=stream.readRecord();
        DataValidationList validations=sheetState.getDataValidations();

        while(true) {
            opcode=stream.nextRecord();
            switch(opcode) {
            case 574: //end of validations
                stream.skip(1);
                return;
            case 64: //validation
                buffer=stream.readRecord();
                DataValidation validation=new DataValidation(validations);
                validations.add(validation);
                switch(buffer[0]&0xFF&0xf) {
                case 0:
                    validation.setValidationType(0);
                    break;
                case 1:
                    validation.setValidationType(1);
                    break;
                case 2:
                    validation.setValidationType(2);
                    break;
                case 3:
                    validation.setValidationType(3);
                    break;
                case 4:
                    validation.setValidationType(4);
                    break;
                case 5:
                    validation.setValidationType(5);
                    break;
                case 6:
                    validation.setValidationType(6);
                    break;
                case 7:
                    validation.setValidationType(7);
                    break;
                default:
                    break;
                }
                switch(buffer[0]&0xff&0x70) {
                case 0x0:
                    validation.setErrorStyle(1);
                    break;
                case 0x10:
                    validation.setErrorStyle(2);
                    break;
                case 0x20:
                    validation.setErrorStyle(0);
                    break;
                default:
                    break;
                }
                // The flag decoding matches readValidationFlags applied at offset 0.
                int first=buffer[1]&0xff;
                validation.setAllowBlank((first&0x1)!=0);
                validation.setShowDropDown((first&2)==0);
                switch((((buffer[2]&0xff)&3)<<6)+(((buffer[1]&0xff)&0xfc)>>2)) {
                case 1:
                    validation.setImeMode(1);
                    break;
                case 2:
                    validation.setImeMode(2);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    break;
                default:
                    validation.setImeMode(0);
                    break;
                }
                first=buffer[2]&0xff;
                validation.setShowInputMessage((first&4)!=0);
                validation.setShowErrorMessage((first&8)!=0);
                switch((buffer[2]&0xff)&0xf0) {
                case 0x0:
                    validation.setOperator(0);
                    break;
                case 0x10:
                    validation.setOperator(7);
                    break;
                case 0x20:
                    validation.setOperator(1);
                    break;
                case 0x30:
                    validation.setOperator(8);
                    break;
                case 0x40:
                    validation.setOperator(2);
                    break;
                case 0x50:
                    validation.setOperator(4);
                    break;
                case 0x60:
                    validation.setOperator(3);
                    break;
                case 0x70:
                    validation.setOperator(5);
                    break;
                default:
                    break;
                }
                // The range count is at 4 and each range takes 16 bytes from 8 as first row, last
                // row, first column, last column, so two ranges put the strings at 40. Error
                // title, error, prompt title and prompt follow, then each formula with its 8
                // leading bytes when its length fits.
                int n=8;
                i=ByteEncoder.readInt(buffer,4);
                for(int k=0; k<i; k++) {
                    CellRange b=new CellRange();
                    b.firstRow=ByteEncoder.readInt(buffer,n);
                    b.lastRow=ByteEncoder.readInt(buffer,n+4);
                    b.firstColumn=ByteEncoder.readInt(buffer,n+8);
                    b.lastColumn=ByteEncoder.readInt(buffer,n+12);
                    validation.ranges.add(b);
                    n+=16;
                }
                int[] idx=new int[]{n};
                validation.setErrorTitle(StringDecoder.readPrefixedString(buffer,idx));
                validation.setError(StringDecoder.readPrefixedString(buffer,idx));
                validation.setPromptTitle(StringDecoder.readPrefixedString(buffer,idx));
                validation.setPrompt(StringDecoder.readPrefixedString(buffer,idx));
                n=idx[0];
                i=ByteEncoder.readInt(buffer,n);
                if(i>0&&i<=buffer.length-n-8) {
                    validation.formula1=new byte[8+i];
                    System.arraycopy(buffer,n,validation.formula1,0,validation.formula1.length);
                    n+=validation.formula1.length;
                }
                i=ByteEncoder.readInt(buffer,n);
                if(i>0&&i<=buffer.length-n-8) {
                    validation.formula2=new byte[8+i];
                    System.arraycopy(buffer,n,validation.formula2,0,validation.formula2.length);
                }
                break;
            default:
                lastRecordOffset=stream.recordLength();
                stream.skip(lastRecordOffset);
                break;
            }
        }

    }

    /**
     * Reads the extended data validation block: header byte 0 with bit 4 marking formulas, style
     * id at 4, range count at 12 and ranges from 16, formulas through readByteArrays when marked,
     * and the flag bytes last through readValidationFlags.
     */
    private void readExtDataValidations()
    {
        int ix;

        buffer=stream.readRecord();
        DataValidationList validations=sheetState.getDataValidations();

        while(true) {
            opcode=stream.nextRecord();
            switch(opcode) {
            case 1154: //end of validations
                stream.skip(1);
                return;
            case 1053: //validation
                buffer=stream.readRecord();
                DataValidation validation=new DataValidation(validations);
                validations.add(validation);
                int hdr=buffer[0]&0xff;
                boolean complexStyle=(hdr&2)!=0;
                boolean hasFormulas=(hdr&4)!=0;
                int xfId=ByteEncoder.readInt(buffer,4);
                ix=16;

                int count=ByteEncoder.readInt(buffer,12);
                if(count>0) {
                    while(count>0) {
                        CellRange b=new CellRange();
                        b.firstRow=ByteEncoder.readInt(buffer,ix);
                        b.lastRow=ByteEncoder.readInt(buffer,ix+4);
                        b.firstColumn=ByteEncoder.readInt(buffer,ix+8);
                        b.lastColumn=ByteEncoder.readInt(buffer,ix+12);
                        validation.ranges.add(b);
                        ix+=16;
                        count--;
                    }
                }

                if(hasFormulas) {
                    int[] idx=new int[]{ix};
                    byte[][] formulas=ByteWriter.readByteArrays(buffer,idx);
                    if(formulas!=null) {
                        if(formulas.length>0&&formulas[0]!=null) {
                            validation.formula1=formulas[0];
                        }
                        if(formulas.length>1&&formulas[1]!=null) {
                            validation.formula2=formulas[1];
                        }
                    }
                    ix=idx[0];
                }
                readValidationFlags(ix,validation);
                break;
            default:
                lastRecordOffset=stream.recordLength();
                stream.skip(lastRecordOffset);
                break;
            }
        }

    }

    /**
     * Reads a hyperlink: its cell range, then the relationship id, location, tooltip and one more
     * string. An empty location takes the relationship target when the id is known. The range is
     * stored as a start cell with row and column counts, so rows 2 to 4 give 3.
     */
    private void readHyperlink()
    {
        buffer=stream.readRecord();
        CellRange b=ByteWriter.readBounds(buffer,0);
        int[] idx={16};
        String location;
        String id=StringDecoder.readPrefixedString(buffer,idx);
        location=StringDecoder.readPrefixedString(buffer,idx);
        String tooltip=StringDecoder.readPrefixedString(buffer,idx);
        StringDecoder.readPrefixedString(buffer,idx);
        int index=idx[0];
        if(id!=null) {
            HashMap rels=loader.relationships;
            if(rels!=null&&rels.containsKey(id)) {
                Relationship relationship=(Relationship)rels.get(id);
                if(location==null||"".equals(location)) {
                    location=relationship.target;
                }
            }
        }
        SheetList hyperlinks=sheetState.getHyperlinks();
        int rowIndex=b.firstRow;
        int colIndex=b.firstColumn;
        int rowNum=b.lastRow-rowIndex+1;
        int colNum=b.lastColumn-colIndex+1;
        // add returns the index of the new entry, reused here to fetch it and attach the tooltip.
        rowIndex=hyperlinks.add(rowIndex,colIndex,rowNum,colNum,location,false,0);
        Hyperlink2 h=sheetState.getHyperlinks().get(rowIndex);
        if(tooltip!=null&&tooltip.length()!=0)
            h.setTooltip(tooltip);
    }

    /**
     * Reads a protected range with a hashed password: spin count at 0, ranges from 4, then the
     * name at 8 plus 16 bytes per range, so two ranges put it at 40. After the name and a
     * length-prefixed block come the hash strings. A range named like the one stored last replaces
     * it.
     */
    private void readRangeProtectionWithHash()
    {
        buffer=stream.readRecord();
        ListEntry2 protectedRange=new ListEntry2(sheetState.getProtectedRanges());
        int spinCount=ByteEncoder.readInt(buffer,0);
        int index=(protectedRange.ranges=ByteWriter.readRangeList(buffer,4)).size()*16+4+4;
        protectedRange.setName(StringDecoder.readString(buffer,index));
        // A name takes its UTF-16 chars times two plus 4 bytes, and the next block its int length
        // plus 4.
        index+=(protectedRange.getName().length()*2+4);
        index+=(ByteEncoder.readInt(buffer,index)+4);
        RecordReader2.readStrings(protectedRange.getHashInfo(),buffer,index,spinCount);
        if(sheetState.getProtectedRanges().getCount()>0) {
            int last=sheetState.getProtectedRanges().getCount()-1;
            ListEntry2 prev=sheetState.getProtectedRanges().get(last);
            String prevName=prev.getName();
            if(StringUtil.areEqual(prevName,protectedRange.getName()))
                sheetState.getProtectedRanges().remove(last);
        }
        sheetState.getProtectedRanges().add(protectedRange);
    }

    /**
     * Reads a protected range with a 16-bit hash at 0 and ranges from 2; the name follows the
     * ranges. Unlike the hashed form, a range named like the last stored one is dropped, keeping
     * the earlier entry.
     */
    private void readRangeProtection()
    {
        buffer=stream.readRecord();
        ListEntry2 protectedRange=new ListEntry2(sheetState.getProtectedRanges());
        protectedRange.setPasswordHash(ByteEncoder.readShort(buffer,0));
        int index=2+((protectedRange.ranges=ByteWriter.readRangeList(buffer,2)).size()*16+4);
        protectedRange.setName(StringDecoder.readString(buffer,index));
        boolean skip=false;
        if(sheetState.getProtectedRanges().getCount()>0) {
            int last=sheetState.getProtectedRanges().getCount()-1;
            ListEntry2 prev=sheetState.getProtectedRanges().get(last);
            String prevName=prev.getName();
            if(StringUtil.areEqual(prevName,protectedRange.getName()))
                skip=true;
        }
        if((!skip))
            sheetState.getProtectedRanges().add(protectedRange);
    }

    /**
     * Plain protection is applied only while no hashed password info is stored, so a hashed record
     * read earlier takes precedence. The flags follow the 16-bit hash.
     */
    private void readSheetProtection()
    {
        buffer=stream.readRecord();
        int passwordHash;
        int i=0;
        SheetProtection protection=sheetState.getProtection();
        passwordHash=ByteEncoder.readShort(buffer,i);
        Region2 r=protection.hashInfo;
        if(r==null||r.head==null) {
            protection.setPasswordHash(passwordHash);
            i=readProtectionFlags(protection,i);
        }
    }

    /**
     * Reads hashed sheet protection: spin count at 0, flags from offset 2, giving 68 as the start
     * of the hash strings, which readStrings stores with the spin count.
     */
    private void readSheetProtectionWithHash()
    {

        buffer=stream.readRecord();
        int i=0;
        SheetProtection protection=sheetState.getProtection();
        int spinCount=ByteEncoder.readInt(buffer,i);
        i+=2;
        i=readProtectionFlags(protection,i);

        RecordReader2.readStrings(protection.getHashInfo(),buffer,i,spinCount);
    }

    /**
     * Reads only a record's first int, the column for cell records, and skips the rest, so cells
     * not being read still update blen.
     */
    private int peekLength()
    {
        int m=stream.recordLength();
        int len=stream.readInt();
        stream.skip(m-4);
        return len;
    }

    /**
     * Keys a formula anchor as row shifted left 16 bits OR column: row 3, column 5 gives 0x30005.
     */
    @Override
    protected Object hashKey(ArrayValue2 anchor)
    {
        return (long)anchor.row<<16|anchor.column;
    }

    /**
     * Rebuilds the same key from a 15-byte reference: the row int at 5 to 8 fills bits 16 to 47
     * and the column short at 9 and 10 fills bits 0 to 15, matching hashKey and the offsets
     * writeRecordHeader and addFormulaCell use.
     */
    @Override
    protected Object decodeValue(byte[] buffer)
    {
        return (buffer[5]&0xff)<<16|(long)(buffer[6]&0xff)<<24|(long)(buffer[7]&0xff)<<32
            |(long)(buffer[8]&0xff)<<40|buffer[9]&0xff|(buffer[10]&0xff)<<8;
    }

    /**
     * Decodes a color whose kind is in the top seven bits of byte index: 0 automatic, 1 indexed
     * below 64, 2 RGB from bytes index+4 to +6, 3 theme with a tint short divided by 32767, so
     * -16384 gives about -0.5. Automatic, high indexed and unknown kinds return a color with the
     * direct flag set; only unknown kinds set property[0].
     */
    ColorSpec readColor(byte[] record,int index,boolean[] property)
    {
        property[0]=false;
        ColorSpec c=new ColorSpec(false);
        switch(((record[index]&0xff)>>1)) {
        case 0: //automatic
            break;
        case 3: //theme color with tint
            int R=((record[index+1])&0xff);
            c.setMode(4,R);
            int A=ByteEncoder.readShort(record,index+2);
            c.setAmount(A/32767.0);
            return c;
        case 1: //indexed color
            R=(record[index+1]&0xff);
            if(R<64) {
                c.setMode(3,R);
                return c;
            }
            break;
        case 2: //rgb
            int i=index+4;
            R=(record[i]&0xff);
            int G=(record[i+1]&0xff);
            int B=(record[i+2]&0xff);
            // Bytes 0x12, 0x34 and 0x56 give 0x123456.
            int color=(R<<16)+(G<<8)+B;
            c.setMode(2,color);
            return c;
        default:
            property[0]=true;
        }
        c.setDirectFlag(true);
        return c;
    }

    /**
     * Reads the scenario list: current and shown indexes as shorts, ranges from 4, then scenarios
     * with their input cells until the end id. Each scenario end restarts the outer loop with no
     * current scenario, so input cells outside a scenario are not stored on any.
     */
    void readScenarios()
    {
        buffer=stream.readRecord();
        ScenarioList l=sheetState.getScenarios();
        l.current=ByteEncoder.readShort(buffer,0);
        l.shown=ByteEncoder.readShort(buffer,2);
        l.ranges=ByteWriter.readRangeList(buffer,4);
        scenarios: while(true) {
            Scenario c=null;
            while(true) {
                opcode=stream.nextRecord();
                switch(opcode) {
                case 501: //end of scenarios
                    stream.skip(1);
                    return;
                case 502: { //scenario
                    buffer=stream.readRecord();
                    c=new Scenario();
                    l.add(c);
                    c.locked=(buffer[2]==1);
                    c.hidden=(buffer[6]==1);
                    String name=StringDecoder.readString(buffer,10);
                    c.name=name;
                    // The comment follows the name's UTF-16 chars plus a 4-byte length, so name
                    // "Q1" puts it at 18; the user name follows in the same way.
                    int i=10+((name==null ? 0 : name.length()*2)+4);
                    c.comment=StringDecoder.readString(buffer,i);
                    i+=((c.getComment()==null ? 0 : c.getComment().length()*2)+4);
                    c.user=StringDecoder.readString(buffer,i);
                    if(c.getUser()==null)
                        continue;
                    c.getUser().length();
                    continue;
                }
                case 503: //end of scenario
                    stream.skip(1);
                    continue scenarios;
                case 504: { //input cell
                    buffer=stream.readRecord();
                    ItemEntry s=new ItemEntry();
                    if(c!=null)
                        c.getInputCells().add(s);
                    // Input cells hold the row at 0, column at 4, a style id at 16 and the value
                    // string at 18.
                    s.row=ByteEncoder.readInt(buffer,0);
                    s.column=ByteEncoder.readInt(buffer,4);
                    s.styleId=ByteEncoder.readShort(buffer,16);
                    s.value=StringDecoder.readString(buffer,18);
                    continue;
                }
                default:
                    lastRecordOffset=stream.recordLength();
                    stream.skip(lastRecordOffset);
                    continue;
                }
            }
        }
    }

    /**
     * Reads print options from byte 0: bit 1 centers horizontally, bit 2 vertically, bit 4 prints
     * headings, and gridlines print only when both 0x8 and 0x10 are set.
     */
    void readPrintOptions(HeaderFooterInfo header)
    {
        int flags=0;
        buffer=stream.readRecord();
        flags=buffer[0]&0xff;
        header.setHorizontalCentered(((flags&1)!=0));
        flags&=2;
        header.setVerticalCentered((flags!=0));
        flags=buffer[0]&0xff;
        flags&=4;
        header.setPrintHeadings((flags!=0));
        flags=buffer[0]&0xff;
        flags&=0x18;
        header.setPrintGridLines((flags==0x18));
    }

    /**
     * Reads page setup, with flags in bytes 32 and 33 and the printer settings id from 34.
     */
    void readPrintSetup(HeaderFooterInfo header,CustomView view)
    {
        int index=32;
        int f=0;
        int flags=0;
        buffer=stream.readRecord();
        flags=buffer[index]&0xff;
        flags&=4;
        // Bit 4 of byte 32 clear means the paper, scale, resolution and orientation fields are
        // used.
        if((flags==0)) {
            header.setPaperSize(ByteEncoder.readInt(buffer,0));
            f=ByteEncoder.readInt(buffer,4);
            // Scale is clamped to 10 through 400, so 5 becomes 10 and 500 becomes 400; with
            // legacyFlag it is stored as fit scale along with fit width and height.
            if(f<10)
                f=10;
            else if(f>400)
                f=400;

            if(legacyFlag) {
                header.setFitWidth(ByteEncoder.readInt(buffer,24));
                header.setFitHeight(ByteEncoder.readInt(buffer,28));
                header.setFitScale(f);
            }
            else
                header.setScale(f);
            header.setResolution(ByteEncoder.readInt(buffer,8));
            header.setVerticalResolution(ByteEncoder.readInt(buffer,12));
            flags=buffer[index]&0xff;
            flags&=0x40;
            // Orientation is read only when bit 0x40 is clear: bit 2 set gives 0, clear gives 1.
            if(flags==0) {
                flags=buffer[index]&0xff;
                flags&=2;
                flags=(flags!=0) ? 0 : 1;
                header.setOrientation((int)flags);
            }
        }
        flags=buffer[index]&0xff;
        flags&=0x80;
        // An explicit first page number at 20 turns off automatic numbering.
        if(flags!=0) {
            header.setFirstPageNumber(ByteEncoder.readInt(buffer,20));
            header.setAutoFirstPage(false);
        }
        flags=buffer[index]&0xff;
        flags&=1;
        header.setPageOrder((int)flags);
        flags=buffer[index]&0xff;
        flags&=8;
        header.setBlackAndWhite(flags!=0);
        flags=buffer[index]&0xff;
        flags&=0x10;
        header.setDraft(flags!=0);
        flags=buffer[index]&0xff;
        flags&=0x20;
        // Bit 0x20 of byte 32 sets comments mode 0, and bit 1 of byte 33 then overrides it with 2.
        if((flags!=0))
            header.setCommentsMode((int)0);
        index=33;
        flags=buffer[index]&0xff;
        flags&=1;
        if((flags!=0))
            header.setCommentsMode((int)2);
        flags=buffer[index]&0xff;
        flags&=6;
        // Bits 1 and 2 of byte 33 pick error display: 1 gives 0, 2 gives 1, 3 gives 3 and 0 gives
        // 2.
        f=(flags>>1);
        switch(f) {
        case 1:
            header.setErrorMode(0);
            break;
        case 2:
            header.setErrorMode(1);
            break;
        case 3:
            header.setErrorMode(3);
            break;
        default:
            header.setErrorMode(2);
            break;
        }
        int[] idx=new int[]{34};
        String printerSettingsId=StringDecoder.readPrefixedString(buffer,idx);
        index=idx[0];
        // The id belongs to the sheet when no custom view is given, otherwise to that view.
        if(view==null)
            loader.printerSettingsId=printerSettingsId;
        else
            view.printerSettingsId=printerSettingsId;
    }

    /**
     * Read all records in worksheet.
     */
    void readSheetRecords(SheetState r,ByteReader2 rec)
    {
        // Reads every record of the sheet part from rec into r's sheet until the end-of-sheet id,
        // dispatching each block to its reader. It sets the shared stream, loader, sheetState and
        // cells first, so all other readers depend on this call.
        RecordDecoder decoder=context.recordDecoder;
        if(decoder!=null)
            decoder.stream=rec;
        loader=r;
        cells=(sheetState=r.sheet).getCells();
        stream=rec;
        // cellLayout stays true until the first sheet data block decides the layout; finishSheet
        // runs at the end only when it ended false.
        boolean cellLayout=true;
        while(true) {
            switch(opcode=stream.nextRecord()) {
            case 60: //column info
                applyColumnFormats();
                continue;
            case 130: //end of sheet
                if(!metadataOnly&&!cellLayout)
                    finishSheet();
                stream.skip(1);
                return;
            case 133: //sheet views
                readSheetViews();
                continue;
            case 145: //sheet data
                // Unlimited reading allocates the full cell store. Limited reading allocates a
                // small one only for sheets isRecordGroup accepts, keeping cellLayout true so
                // finishSheet is not run; other limited sheets get no allocation.
                if(cellLayout) {
                    if(limited) {
                        if(isRecordGroup(sheetState)) {
                            cells.allocate(128,128,16);
                            applyDefaults(cells,styleTable.features);
                            cellLayout=true;
                        }
                        else {
                            cellLayout=false;
                        }
                    }
                    else {
                        cells.allocate(4096,4096,64);
                        applyDefaults(cells,styleTable.features);
                        cellLayout=false;
                    }
                }
                // When metadataOnly is set the cell loop does not run and the following cell
                // records reach the default branch below, which skips them by length.
                stream.skip(1);
                if(!metadataOnly) {
                    boolean more=parseRecordLoop();
                    // finishBlock completes the last row; a false result means the data ended
                    // early, and reading stops without finishSheet.
                    finishBlock();
                    if(!more) {
                        return;
                    }
                }
                continue;
            case 147: //sheet properties
                readSheetProperties();
                continue;
            case 161: //auto filter
                readAutoFilter();
                continue;
            case 177: //merged cells
                readMergedCells();
                continue;
            case 392: //row breaks
                readRowBreaks(sheetState.getRowBreaks());
                continue;
            case 394: //column breaks
                readColumnBreaks(sheetState.getColumnBreaks());
                continue;
            case 422: //custom views
                readCustomViews();
                continue;
            case 461: //conditional formatting
                // A row header met inside conditional formatting ends the whole read.
                if(readConditionalFormat())
                    return;
                continue;
            case 476: //margins
                readMargins(sheetState.getPageSetup());
                continue;
            case 477: //print options
                readPrintOptions(sheetState.getPageSetup());
                continue;
            case 478: //page setup
                readPrintSetup(sheetState.getPageSetup(),null);
                continue;
            case 479: //header and footer
                readHeaderFooter(sheetState.getPageSetup());
                continue;
            case 485: //format info
                readFormatInfo();
                continue;
            case 494: //hyperlink
                readHyperlink();
                continue;
            case 500: //scenarios
                readScenarios();
                continue;
            case 535: //sheet protection
                readSheetProtection();
                continue;
            case 536: //range protection
                readRangeProtection();
                continue;
            case 550:
                // These four records each hold a relationship id as a string at offset 0, kept on
                // the loader for drawings and the background picture.
                r.drawingId=StringDecoder.readString(buffer=stream.readRecord(),0);
                continue;
            case 551:
                r.legacyDrawingId=StringDecoder.readString(buffer=stream.readRecord(),0);
                continue;
            case 552:
                r.legacyHeaderFooterDrawingId=StringDecoder.readString(buffer=stream.readRecord(),0);
                continue;
            case 562:
                r.backgroundPictureId=StringDecoder.readString(buffer=stream.readRecord(),0);
                continue;
            case 573: //data validations
                readDataValidations();
                continue;
            case 639: //ole object
                readOleObject();
                continue;
            case 644: //control
                readControl();
                continue;
            case 678: //sheet protection with hash
                readSheetProtectionWithHash();
                continue;
            case 680: //range protection with hash
                readRangeProtectionWithHash();
                continue;
            case 1041: //sparkline group
                readSparklineGroup();
                continue;
            case 1054: //extended data validations
                readExtDataValidations();
                continue;
            case 1135: //extended conditional formatting
                readExtConditionalFormats();
                continue;
            default:
                lastRecordOffset=stream.recordLength();
                stream.skip(lastRecordOffset);
                continue;
            }
        }
    }

    /**
     * Reads the custom views block. Pane, selection, break and page setup records apply to the
     * view read last; the view made at the start and the fresh one made after each end id are not
     * added to the sheet.
     */
    void readCustomViews()
    {
        stream.skip(1);
        CustomView customView=new CustomView(sheetState);
        while(true) {
            opcode=stream.nextRecord();
            switch(opcode) {
            case 151: //pane
                readPane(customView.getPane());
                continue;
            case 152: //selection
                readSelection(customView.sheetView);
                continue;
            case 392: //row breaks
                readRowBreaks(customView.getRowBreaks());
                continue;
            case 394: //column breaks
                readColumnBreaks(customView.getColumnBreaks());
                continue;
            case 423: { //custom view
                customView=new CustomView(sheetState);
                sheetState.getCustomViews().add(customView);
                buffer=stream.readRecord();
                byte[] id=new byte[16];
                System.arraycopy(buffer,0,id,0,16);
                customView.guid=new Guid(id);
                customView.tabId=ByteEncoder.readInt(buffer,16);
                customView.setScale(ByteEncoder.readInt(buffer,20));
                customView.setHeaderColor(ByteEncoder.readInt(buffer,24));
                // The flags int at 28 maps bit by bit from 0x1 page breaks up to 0x20000000
                // whitespace hiding; two 2-bit fields pick hidden objects and view type, and a
                // field value of 3 leaves the default.
                int flags=ByteEncoder.readInt(buffer,28);
                customView.setShowPageBreaks((flags&0x1)!=0);
                customView.setShowFormulas((flags&0x2)!=0);
                customView.setShowGrid((flags&0x4)!=0);
                customView.setShowHeaders((flags&0x8)!=0);
                customView.setShowOutline((flags&0x10)!=0);
                customView.setShowZeros((flags&0x20)!=0);
                customView.getPageSetup().setHorizontalCentered((flags&0x40)!=0);
                customView.getPageSetup().setVerticalCentered((flags&0x80)!=0);
                customView.getPageSetup().setPrintHeadings((flags&0x100)!=0);
                customView.getPageSetup().setPrintGridLines((flags&0x200)!=0);
                customView.getPageSetup().setFitToPage((flags&0x400)!=0 ? 1 : 0);
                customView.setPrintArea((flags&0x800)!=0);
                customView.setOnePrintArea((flags&0x1000)!=0);
                customView.setFilterMode((flags&0x2000)!=0);
                customView.setAutoFilter((flags&0x4000)!=0);
                customView.setSplitVertical((flags&0x20000)!=0);
                customView.setSplitHorizontal((flags&0x40000)!=0);
                customView.setHiddenRows((flags&0x80000)!=0);
                customView.setHiddenColumns((flags&0x200000)!=0);
                switch(flags&0xC00000) {
                case 0:
                    customView.setHiddenObjects(0);
                    break;
                case 0x400000:
                    customView.setHiddenObjects(1);
                    break;
                case 0x800000:
                    customView.setHiddenObjects(2);
                    break;
                }
                customView.setShowRuler((flags&0x2000000)!=0);
                switch(flags&0xC000000) {
                case 0:
                    customView.setViewType(0);
                    break;
                case 0x4000000:
                    customView.setViewType(1);
                    break;
                case 0x8000000:
                    customView.setViewType(2);
                    break;
                }
                customView.setWhitespaceHidden((flags&0x20000000)!=0);

                // Only the first row and column of the range at 32 are used, as top row and left
                // column.
                CellRange b=ByteWriter.readBounds(buffer,32);
                customView.setTopRow(b.firstRow);
                customView.setLeftColumn(b.firstColumn);
                continue;
            }
            case 424: //end of custom view
                stream.skip(1);
                customView=new CustomView(sheetState);
                continue;
            case 425: //end of custom views
                stream.skip(1);
                return;
            case 476: //margins
                readMargins(customView.getPageSetup());
                continue;
            case 477: //print options
                readPrintOptions(customView.getPageSetup());
                continue;
            case 478: //page setup
                readPrintSetup(customView.getPageSetup(),customView);
                continue;
            case 479: //header and footer
                readHeaderFooter(customView.getPageSetup());
                continue;
            default:
                lastRecordOffset=stream.recordLength();
                stream.skip(lastRecordOffset);
                continue;
            }
        }

    }

    @Override
    void addValue(int style,int type,Object value)
    {
        // With data tables pending, values go to addValueMatch first and reach the base reader
        // only when no table takes them.
        if(pendingCount>0&&addValueMatch(style,type,value))
            return;
        super.addValue(style,type,value);
    }

    /**
     * Reads six doubles in order: left, right, top, bottom, header and footer margins.
     */
    void readMargins(HeaderFooterInfo header)
    {
        buffer=stream.readRecord();
        double leftMargin=ByteEncoder.readDouble(buffer,0);
        double rightMargin=ByteEncoder.readDouble(buffer,8);
        double topMargin=ByteEncoder.readDouble(buffer,16);
        double bottomMargin=ByteEncoder.readDouble(buffer,24);
        double headerMargin=ByteEncoder.readDouble(buffer,32);
        double footerMargin=ByteEncoder.readDouble(buffer,40);
        header.setLeftMargin(leftMargin);
        header.setRightMargin(rightMargin);
        header.setTopMargin(topMargin);
        header.setBottomMargin(bottomMargin);
        header.setHeaderMargin(headerMargin);
        header.setFooterMargin(footerMargin);
    }

    /**
     * Reads merged ranges: a count at 0, then that many range records. An end id stops early after
     * its byte is skipped; any other id stops early after stream.skip(-2).
     */
    void readMergedCells()
    {
        buffer=stream.readRecord();
        int count=ByteEncoder.readInt(buffer,0);
        RegionList mergedCells=sheetState.getCells().mergedCells;
        for(int i=0; i<count; i++) {
            opcode=stream.nextRecord();
            if(opcode!=176) {
                if(opcode==178)
                    stream.skip(1);
                else
                    stream.skip(-2);
                return;
            }
            buffer=stream.readRecord();
            mergedCells.add(ByteWriter.readBounds(buffer,0));
        }
    }

    @Override
    void addString(int style,String s)
    {
        // Strings follow the same pending table path as addValue, as value type 4.
        if(pendingCount>0&&addValueMatch(style,4,s))
            return;
        super.addString(style,s);
    }

    /**
     * Writes lead as an int at 5 and byteLength as a short at 9, the positions decodeValue
     * combines into a key.
     */
    @Override
    protected void writeRecordHeader(byte[] record,int lead,int byteLength)
    {
        ByteEncoder.writeInt(record,5,lead);
        ByteEncoder.writeShort(record,9,(short)byteLength);
    }
}
