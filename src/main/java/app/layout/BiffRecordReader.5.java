package app.layout;

import app.layout.core.util.BuilderResults;
import app.layout.core.util.ByteEncoder;
import app.layout.core.util.codec.CodecRegistry;
import app.layout.core.util.collection.EquationCache;
import app.layout.core.util.collection.ListUtil;
import app.layout.core.util.storage.ByteBuffer2;
import app.layout.core.util.storage.ByteStream;
import app.text.codec.DateTimeFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class BiffRecordReader extends BaseRecordReader {

    private final Context2 context;
    final SheetModel2 workbook;

    final int biffVersion;

    final ColorFilterBase cellSink;
    Sheet workbook2;
    private boolean dirtyFlag;
    private boolean firstPassDone;

    private CoordMapper colorCache;
    private MetricSource metricSource;

    int op;

    protected int recordType;

    protected int recordLength;

    protected byte[] recordData;

    int flags;
    private HashMap cellCache;
    private String currentKey;
    private String bookName;

    final boolean continueAllowed;
    private boolean finished;
    private ArrayList chunkList;
    private ArrayList pendingRecords;
    private ArrayList cellList;
    private HashMap attributes;
    private int sectionIndex;

    private final byte[] shortBuf = new byte[2];

    private int[] bufferIndexes = null;

    private int rowCount;

    private StringBuilder textBuilder;
    private StringBuilder altTextBuilder;
    private int depth;
    private int altTextRemaining;
    CompoundFile oleStorage;

    private void applyFormatRecords(RecordStream aRecordStream){

        int i;

        if (((this.flags & 0x2000) == 0)
                && ((this.flags & 0x4000) == 0)
                && ((this.flags & 0x800) == 0))
        {

            skipToRecordEnd(aRecordStream);
            return;

        }

        readRecord(aRecordStream,0);


        SystemMetrics2 formatRecord = new SystemMetrics2(workbook);

        int len = (recordLength & 0xffff);

        if(len > 18) {

            boolean isEysyst97 = ((recordData[12] & 0xff) & 2) != 0;

            formatRecord.overrideFlag = isEysyst97;

            if(isEysyst97)
                formatRecord.style.getStyleSet().ignoreFontFromStyle = true;

            int finalNumFonts = ByteEncoder.readShort(recordData, 16);
            int posFontSizeArr = -1;

            boolean leftFontSet = false;
            boolean rightFontSet = false;

            boolean s = false;

            int j = 18;

            for(i = 0 ; i < finalNumFonts ; i++) {

                int recordType = ByteEncoder.readShort(recordData, j);
                int recordLen = ByteEncoder.readShort(recordData, j + 2);

                switch(recordType) {

                    case 0: {

                        formatRecord.style.setFormatType(Bytes.formatTypeOf(recordData[j + 4] & 0xff));

                        break;

                    }

                    case 1: {

                        boolean[] isNaChoice = { s };

                        formatRecord.style.primaryValue = readRkNumber(recordData, j + 4, isNaChoice);

                        s = isNaChoice[0];

                        formatRecord.style.addFlags(8388608);

                        break;

                    }

                    case 2: {

                        boolean[] isNaChoice = { s };

                        formatRecord.style.secondaryValue = readRkNumber(recordData, j + 4, isNaChoice);

                        s = isNaChoice[0];

                        formatRecord.style.addFlags(16777216);

                        break;

                    }

                    case 5: {

                        boolean[] isNaChoice = { s };

                        formatRecord.getPageSetup().setMargins(readRkNumber(recordData, j + 4, isNaChoice));

                        s = isNaChoice[0];

                        formatRecord.style.addFlags(3);

                        break;

                    }

                    case 6: {

                        readStyle(formatRecord.style.getStyleSet().getByMask(4), recordData, j + 4);

                        break;

                    }

                    case 7: {

                        readStyle(formatRecord.style.getStyleSet().getByMask(8), recordData, j + 4);

                        break;

                    }

                    case 8: {

                        readStyle(formatRecord.style.getStyleSet().getByMask(1), recordData, j + 4);

                        break;

                    }

                    case 9: {

                        readStyle(formatRecord.style.getStyleSet().getByMask(2), recordData, j + 4);

                        break;

                    }

                    case 10:

                        posFontSizeArr = j;

                        break;

                    case 11: {

                        readStyle(formatRecord.style.getStyleSet().getByMask(0x40), recordData, j + 4);

                        break;

                    }

                    case 12: {

                        readStyle(formatRecord.style.getStyleSet().getByMask(0x80), recordData, j + 4);

                        break;

                    }

                    case 13:

                        leftFontSet = recordData[j + 4] == 1;

                        break;

                    case 14:

                        rightFontSet = recordData[j + 4] == 1;

                        break;

                    case 15:

                        formatRecord.style.setStyleKind(Bytes.styleKindOf(recordData[j + 4] & 0xff));

                        break;

                    case 16:

                        formatRecord.style.setAlignment(Bytes.alignmentOf(recordData[j + 4] & 0xff));

                        break;

                    case 17:

                        formatRecord.style.setLevel(recordData[j + 4]);

                        break;

                    case 18:

                        formatRecord.style.setSize(ByteEncoder.readShort(recordData, j + 4));

                        break;

                    case 19:

                        byte pattern = recordData[j + 4];

                        switch(pattern) {

                            case 1:

                                formatRecord.style.setFillMode(1);

                                break;

                            case 2:

                                formatRecord.style.setFillMode(2);

                                break;

                            default:

                                formatRecord.style.setFillMode(0);

                        }

                        break;

                    case 20:

                        formatRecord.style.setEnabled(recordData[j + 4] != 0);

                        break;

                    case 22:

                        formatRecord.style.setLocked(recordData[j + 4] != 0);

                        break;

                    case 24:

                        formatRecord.getPageSetup().setPrintArea(ByteWriter.readReference(recordData, j + 4), true, 0);

                        break;

                    case 25:

                        formatRecord.getPageSetup().setPaperSize(ByteEncoder.readShort(recordData,j + 4));

                        break;

                    case 26:

                        formatRecord.getPageSetup().setOrientation(Bytes.orientationOf(ByteEncoder.readShort(recordData, j + 4)));

                        break;

                    case 27:

                        switch(recordData[j + 4]) {

                            case 0:

                                // NOOP

                                break;

                            case 1:

                                formatRecord.getPageSetup().setFitToWidth(true);

                                break;

                            case 2:

                                formatRecord.getPageSetup().setFitToHeight(true);

                        }

                        break;

                    case 28:

                        formatRecord.getPageSetup().setCenterHorizontally(recordData[j + 4] != 0);

                        break;

                    case 29:

                        formatRecord.getPageSetup().setCenterVertically(recordData[j + 4] != 0);

                        break;

                    case 34:

                        formatRecord.getPageSetup().setScale(recordData[j + 4]);

                        break;

                    case 35:

                        formatRecord.getPageSetup().setCopies(recordData[j + 4]);

                        break;

                    case 36:

                        formatRecord.getPageSetup().setFirstPageNumber(ByteEncoder.readShort(recordData, j + 4));

                        break;

                    case 37:

                        formatRecord.getPageSetup().setPageOrder(Bytes.orderOf(recordData[j + 4]));

                        break;

                    case 38:

                        formatRecord.style.setReference(ByteWriter.readReference(recordData, j + 4));

                        break;

                    case 41:

                        formatRecord.style.setWidth(ByteEncoder.readShort(recordData, j + 4));

                        break;

                    case 43:

                        formatRecord.style.setHidden(recordData[j + 4] != 0);

                        break;

                    case 44:

                        formatRecord.style.setWrapped(recordData[j + 4] != 0);

                        break;

                }

                j += recordLen;

            }


            if(posFontSizeArr != -1) {

                if(leftFontSet) {
                    if(j + 4 < recordData.length)
                        readStyle(formatRecord.style.getStyleSet().getByMask(0x20), recordData, j + 4);
                }

                if(rightFontSet) {
                    if(j + 4 < recordData.length)
                        readStyle(formatRecord.style.getStyleSet().getByMask(0x10), recordData, j + 4);
                }

            }

        }

        workbook.getPageSetups().add(formatRecord.style);

    }

    private void readNameRecord2(RecordStream aRecordStream) {

        readRecord(aRecordStream, 20);

        int recNameLen = ByteEncoder.readWord(recordData, 18) & 0xffff;

        String ns_recName = TextDecoder.unicode().decode(recordData, 20, recNameLen * 2);

        int recNum = workbook.getNames().register(ns_recName);

        Sheet3 thisRec = workbook.getNames().get(recNum);

        thisRec.setHidden(((recordData[12] & 0xff) & 2) != 0);

        thisRec.setBuiltIn(((recordData[12] & 0xff) & 4) != 0);

        thisRec.setHandler(new NameHandler(thisRec));

        do {

            recordType = aRecordStream.nextRecordType(shortBuf);

            if (recordType != 2192) break;

            readCellFormat(thisRec, aRecordStream);

        } while (true);

        aRecordStream.skip(-2);

    }

    private void copyPreviewStreams(ByteStream   input,
                                      CompoundFile encryptedPackage,
                                      ColorSet encryptionSettings)
    {

        StreamScanner t = new StreamScanner();

        long pos = input.getPosition();

        t.scan(input,encryptionSettings);

        input.setPosition(pos);

        EquationCache cursors = encryptedPackage.getRoot().getStorage("_SX_DB_CUR");

        if (cursors != null) {

            ByteBuffer2 c;

            int i;

            for (i = 0; i < cursors.size(); ++i) {

                c = (ByteBuffer2) cursors.get(i);

                t.scan(c, encryptionSettings);
                c.setPosition(0L);

            }
        }

        ByteBuffer2 log = encryptedPackage.getRoot().getStream("Revision Log");

        if (log != null)
        {
            t.scan (log, encryptionSettings);
            log.setPosition( 0L );
        }

    }

    private int readPropertyBlock(int propEntryOffset, ElementInfo data)
    {

        int offset;

        if ((ByteEncoder.readWord(recordData, propEntryOffset) & 0xffff) != 0)
        {

            int stringSize = (ByteEncoder.readWord(recordData, propEntryOffset) & 0xffff) + 2;
            byte[] strBuf = new byte[stringSize];

            System.arraycopy(recordData, propEntryOffset, strBuf, 0, stringSize);

            data.setBytes(strBuf);

            offset = propEntryOffset + stringSize;

        } else {

            data.setValue(ByteEncoder.readLong(recordData, propEntryOffset + 2));

            offset = propEntryOffset + 8 + 2;

        }

        return offset;

    }

    private void readContinuedRecords2(RecordStream stream)
    {
        if (this.continueAllowed && (this.cellList == null))
            this.cellList = new ArrayList();

        do {
            if (this.continueAllowed) {
                readRecord(stream, 6);
                ListUtil.addCopy(this.cellList, recordData);

            } else
                skipToRecordEnd(stream);

            recordType = stream.nextRecordType(shortBuf);

        } while (((recordType & 65535) == 49) ||
                ((recordType & 65535) == 561));

        stream.skip(-2);
    }



    private void copyEncryptionStreams(ByteStream input,
                                       CompoundFile package2,
                                       ArrayFormula encryptionSettings)
    {

        StreamScanner t = new StreamScanner();

        long pos = input.getPosition();

        t.decrypt(input, encryptionSettings);

        input.setPosition(pos);

        EquationCache cursors = package2.getRoot().getStorage("_SX_DB_CUR");

        if (cursors != null) {

            ByteBuffer2 c;

            int i;

            for (i = 0; i < cursors.size(); ++i) {

                c = (ByteBuffer2) cursors.get(i);

                t.decrypt(c, encryptionSettings);
                c.setPosition(0L);

            }
        }

        ByteBuffer2 dataSpace = package2.getRoot().getStream("encryption");

        if (dataSpace != null) {

            EntryWriter.readEntries(dataSpace, package2, encryptionSettings);
            package2.getRoot().remove("encryption");

        }
    }

    private void readLinkString(RecordStream aRecordStream) {

        if ((this.flags & 0x1000000) == 0) {
            skipToRecordEnd(aRecordStream);
            return;        }

        readRecord(aRecordStream, 16);

        ColumnRange previousSum;
        String addressTos;

        int s;

        if(workbook.getColumnRanges().getCount() > 0) {

            previousSum = workbook.getColumnRanges().get(workbook.getColumnRanges().getCount() - 1);

            s = ByteEncoder.readWord(recordData,12) & 0xffff;

            int nched = (ByteEncoder.readWord(recordData,14) & 0xffff);

            if(nched == 0) return;

            if(recordData[16] != 0) s *= 2;

            s += 17;

            if(recordData[s] == 0)
                addressTos = TextDecoder.singleByte().decode(recordData, s+1, nched);
            else
                addressTos = TextDecoder.unicode().decode(recordData, s+1, nched * 2);

            previousSum.setText(addressTos);

        }

    }

    /**
     * Copies the summary properties from the storage into the work book.
     *
     * @param raw     document storage
     * @param wBook   work book to populate.
     */
    static void applyDocumentProperties(CompoundFile raw, SheetModel2 wBook)
    {

        PageMargins finalPages = wBook.getSummaryInfo();
        Hasher docProps        = wBook.getDocumentSummaryInfo();

        PropertyLoader.load(raw, finalPages, docProps);

        if( finalPages.contains("Version") ) {

            NodeValue currentProperty = finalPages.get("Version");

                if( currentProperty.getType() == 3)
                {

                    int version = currentProperty.getInt();
                   currentProperty.setValue(
                            DateTimeFormatter.format(
                                    (version & 0xffff0000) >> 16, 2)
                                    +
                                    "." +
                                    DateTimeFormatter.format(version & 0xffff, 4));
                }

            }

        if ((wBook.getSignature() != null) && finalPages.contains("DigSig")) {

            NodeValue withSign = finalPages.get("DigSig");

            if( withSign.getType() == 5) {

                    wBook.getSignature().setData( (byte[]) withSign.getValue() );

            }

            finalPages.remove("DigSig");

            }

        if( docProps.contains("_PID_LINKBASE") ) {

                NodeValue base = docProps.get("_PID_LINKBASE");
                String linkBaseVal = "";

                if( base.getValue() instanceof byte[] ) {
                    byte[] linkbaseData = (byte[]) base.getValue();

                    linkBaseVal = TextDecoder.unicode().decode(linkbaseData, 0,
                                                        linkbaseData.length
                                                        - 2);

                } else {
                    linkBaseVal = BuilderResults.toText(base);
                }

            finalPages.setLinkBase(linkBaseVal);

            docProps.remove("_PID_LINKBASE");

        }

        if( docProps.contains("_PID_HLINKS")) {

            NodeValue hlinks = docProps.get("_PID_HLINKS");

            TextDecoder decoder = TextDecoder.unicode();

            if( hlinks.getValue() instanceof byte[] ) {

                byte[] linkbaseData = (byte[]) hlinks.getValue();

                int i;

                Iterator iterator = wBook.iterator();

                Sheet s;

                int linkFlags, vt, typePos, addrLen, addrStart, monikerLenPos, monikerLen, monikerStart;

                String address, moniker;

                int pos = 4;

                while (iterator.hasNext()) {

                    s = (Sheet) iterator.next();

                    i = 0;

                    while (i < s.getHyperlinks().getCount()) {

                        // Each entry holds a fixed header followed by two length-prefixed
                        // strings, each padded to a multiple of 4 bytes.
                        while (pos < linkbaseData.length) {

                            pos += 16;

                            if (pos > linkbaseData.length - 24) {
                                pos = linkbaseData.length;
                                break;
                            }

                            linkFlags = ByteEncoder.readInt(linkbaseData, pos + 4);

                            typePos = pos + 8 + 6;
                            vt = ByteEncoder.readShort(linkbaseData, typePos);

                            addrStart = pos + 8 + 8 + 4;
                            addrLen = ByteEncoder.readInt(linkbaseData, addrStart) * 2;
                            addrStart += 4;

                            if (addrLen < 0 || addrLen > linkbaseData.length - addrStart) {
                                pos = linkbaseData.length;
                                break;
                            }

                            address = decoder.decode(linkbaseData, addrStart, addrLen - 2);

                            if ((addrLen % 4) != 0)
                                addrLen = addrLen / 4 * 4 + 4;

                            monikerLenPos = addrStart + addrLen + 4;

                            if (monikerLenPos > linkbaseData.length - 4) {
                                pos = linkbaseData.length;
                                break;
                            }

                            monikerLen = ByteEncoder.readInt(linkbaseData, monikerLenPos) * 2;
                            monikerStart = monikerLenPos + 4;

                            if (monikerLen < 0 || monikerLen > linkbaseData.length - monikerStart) {
                                pos = linkbaseData.length;
                                break;
                            }

                            moniker = decoder.decode(linkbaseData, monikerStart, monikerLen - 2);

                            pos = monikerStart + (((monikerLen % 4) != 0) ? monikerLen / 4 * 4 + 4 : monikerLen);

                            if( monikerLen > 2 )
                            {
                                address += "#" + moniker;
                            }

                            if (linkFlags != 0)
                                continue;

                            Hyperlink2 hyperlink = s.getHyperlinks().get(i);

                            if (vt == 1) {

                                hyperlink.address = address;
                                linkbaseData[typePos] = 0;
                            }
                            break;
                        }

                        ++i;
                    }
                }

            }
        }
    }

    /**
     * Applies the collected format and name records to the work book.
     */
    private void applyPendingRecords() {

        initCodePage();

        if( chunkList != null )
        {

            this.finished = true;

            Registry containers =
                    (Registry) workbook.getStyleRegistry();

            int i;

            if( cellList != null ) {

                for(i = 0; i < cellList.size(); ++i) {

                    addFormatRecord((byte[])cellList.get(i));

                }

            } else

                containers.resetDefaults();

            cellList = null;

            for( i = 0; i < chunkList.size(); ++i )
            {

                byte[] next = (byte[]) chunkList.get( i );
                CellStyle2 dstStyle = new CellStyle2( workbook );
                readXfRecord(dstStyle, next);
                containers.add( dstStyle );

                if((cellCache != null)
                    && (cellCache.get(i) != null))
                {

                    if (((FormulaCache) this.cellCache.get(i)).apply(dstStyle,
                            this.currentKey, this.bookName))
                        if (i == 0xf) {
                            workbook.getDefaultStyles().set(0, dstStyle.getKey());
                        }

                }
            }

            if (pendingRecords != null) for(i = 0; i < pendingRecords.size(); ++i)
                applyNameRecord((byte[]) pendingRecords.get(i));

            workbook.refreshStyles();

            chunkList = null;
        }
        else
        {
            if (!finished)
            {
                cellList = null;
                chunkList = null;
                workbook.getFormats().clear();
                workbook.setFlag(48);
            }
        }
    }

    private void readObjectRecords(RecordStream aRecordStream) {

        do {

            if((this.flags & 0x1000000) != 0) {

                readRecord(aRecordStream, 14);

                readNameEntry();

            } else

                skipToRecordEnd(aRecordStream);

            recordType = aRecordStream.nextRecordType(shortBuf);

        } while( (recordType & 0xffff) == 0x18);

        aRecordStream.skip( -2 );

    }



    private void readStream(RecordStream aRecordStream)
            throws IOException
    {
        this.metricSource = null;

        workbook.getStatus().counter.reset();

        cellSink.prepare(this.workbook2);
        this.flags = cellSink.getFlags();

        if ((this.flags & 0x180fffff) == 0)
        {

            skipUntil(10, aRecordStream);
            aRecordStream.skip(2);
            return;

        }

        cellTable = workbook2.getCellTable();

        dirtyFlag = false;

        if(workbook2.getType() == 2) {

            skipUntil(2057, aRecordStream);
            aRecordStream.skip(-2);

            if( (this.flags & 0x100) != 0) {

                Context3 chartParser =
                            new Context3(workbook2);

                workbook2.getContent().setChart(chartParser);

                ((biffVersion == 8)
                        ? new ChartRecordReader(
                    this, aRecordStream, workbook,
                    workbook2,
                    chartParser) :
                        new ObjectDrawer(this, aRecordStream, workbook,
                        workbook2,
                        chartParser)).readChartStream();

            } else {

                workbook2.setState(1);

                skipUntil(10, aRecordStream);
                aRecordStream.skip(2);

            }

        } else {

            if( !compactMode )
                cellTable.allocate(4096, 4096, 64);
            else {

                cellTable.allocate(128, 128, 16);
                dirtyFlag = true;

            }

            processRecords(aRecordStream);

            finishSheet();

        }
    }



    private void readStringRecord(TextBox someStringType){

        switch (recordType) {

            case 205:

                String bacula = readLongString(recordData);

                if( (this.textBuilder != null) && (depth > 0)) {

                    this.textBuilder.append(bacula);
                    --depth;

                } else {

                    this.altTextBuilder.append(bacula);
                    --altTextRemaining;

                }

                if(this.depth == 0 && this.textBuilder != null &&
                    someStringType.container.content.getKind() == 2) {

                    ((TextBox) someStringType.container.content).text =
                            BuilderResults.toText(this.textBuilder);

                    this.depth = -1;
                }

                if(this.altTextRemaining == 0 && this.altTextBuilder != null &&
                        someStringType.container.content.getKind() == 2) {

                    ((TextBox) someStringType.container.content).altText =
                            BuilderResults.toText(this.altTextBuilder);

                    this.altTextRemaining = -1;
                }

                break;

            case 220: {

                boolean biggies = (ByteEncoder.readShort(recordData, 4) & 1) > 0;

                if (biggies) {

                    int altTexts = ByteEncoder.readShort(recordData, 14);

                    this.altTextRemaining = altTexts;
                    this.altTextBuilder = (altTextRemaining > 0) ? new StringBuilder() : null;
                }

                int sty = ByteEncoder.readShort(recordData, 8);

                this.depth = sty;
                this.textBuilder = (depth > 0) ? new StringBuilder() : null;

            }
        }
    }

    private void initCodePage()
    {
        int codepage;

        if( this.context.getSettings().getCodePage() == 0 )
            codepage = CodecRegistry.getInstance().getCodePage();
        else
            codepage = NumberParser.toCodePage(this.context.getSettings().getCodePage());

        LocaleTable registry = this.context.getLocaleTable();

        this.currentKey = registry.names.lookup(codepage, true);
        this.bookName = registry.names.lookup(codepage, false);

    }

    private class StringRecordReader extends ForwardingListener
    {

        private String text;

        StringRecordReader()
        {
            super(new ByteDecoder());
        }

        String decode(byte[] bytes)
        {

            if( bytes == null )
                return null;

            target.setInput(bytes, 0, -1);
            target.parse(this);

            return this.text;
        }

        @Override
        public boolean readChunk()
        {
            boolean result = true;

            if( this.text != null )
                this.text = null;
            else {
                target.skip( 1 );
                this.text = target.readString(false);
                result = false;
            }

            return result;

        }

    }

}
