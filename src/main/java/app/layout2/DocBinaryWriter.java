package app.layout2;

import app.core.BlockContainer;
import app.core.ByteReader;
import app.core.ByteSink2;
import app.core.Lists;
import app.core.MapUtils;
import app.core.PrimitiveWriter;
import app.core.ReverseStack;
import app.core.Sequence;
import app.core.StorageDirectory;
import app.core.StreamUtil;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TempFileManager;
import app.core.TextEncoding;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

final class DocBinaryWriter extends NodeVisitor9 implements ObjectFactory2
{
    private static ByteReader WORD_CLSID = new ByteReader("00020906-0000-0000-C000-000000000046");

    private static ParseToken PLAIN_TOKEN = new ParseToken();

    static ParseToken END_TOKEN = ParseToken.ofEnd();

    /**
     * The token of a drawn-object anchor character (0x08): special (sprmCFSpec), with no picture
     * location.
     */
    static ParseToken charProps = specialToken();

    private static ParseToken specialToken()
    {
        ParseToken token = new ParseToken();
        token.isPresent = true;
        return token;
    }

    private static ParseFlags DEFAULT_FLAGS = new ParseFlags();

    private static byte[] trailingData = new byte[] {
            (byte) 0xFF, (byte) 0xFF, 0x01, 0x00, 0x08, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            (byte) 0xFF, (byte) 0xFF, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00,
            (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x02, 0x00, (byte) 0xFF, (byte) 0xFF,
            0x00, 0x00, 0x00, 0x00, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00,
            0x02, 0x00, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00
    };

    private RunSource lastProperties;

    private ShapeFieldWriter shapeFieldWriter;

    private int nestingDepth;

    private TempFileManager streamPool;

    private WriterContext documentContext;

    private DocumentEncryption extraStreamWriter;

    private boolean inTable;

    private NodeIndex fieldCache;

    private int bookmarkCount;

    private Document document;

    private SheetCalcState container;

    private ShapeExportTable shapeTable;

    private ByteSink2 wordStream;

    private PrimitiveWriter wordStreamWriter;

    private ByteSink2 tableStream;

    private PrimitiveWriter tableStreamWriter;

    private ByteSink2 dataStream;

    private PrimitiveWriter dataStreamWriter;

    private StringTable listTable;

    private TableSettingsWriter fieldTable;

    private StyleBlockWriter paragraphBuilder;

    private DocRowPropertiesWriter shapeBuilder;

    private RecordWriter chpxWriter;

    private SegmentList pieceTable;

    private EntryList fileInformationTable;

    private TableGridBoundary fontFaceTable;

    private NoteTable footnoteTable;

    private NoteTable endnoteTable;

    private CommentSerializer headerFooterTable;

    private SubDocTables mainStoryTable;

    private SubDocTables commentStoryTable;

    private FileInformationBlock fib;

    private PlcfStructure characterBinTable;

    private PlcfStructure paragraphBinTable;

    private ReverseStack<ParagraphCounter> tableStack = new ReverseStack<>();

    private ParagraphCounter peekTable()
    {
        if (tableStack.size() > 0)
            return tableStack.peek();
        return null;
    }


    private boolean writeHeaderStory()
    {
        return writeStoryRange(3, headerFooterTable.getDates(), null);
    }

    private boolean writeFontFaceStory()
    {
        return writeStoryRange(2, fontFaceTable, null);
    }


    private void buildCharacterBinTable()
    {
        FormattedPageBuilder builder = new ContextFactory();
        Iterator<LayoutState4> iterator = pieceTable.iterator();
        BinaryBlob2 currentEntry = null;
        int startOffset = 0;
        int endOffset = 0;

        for(; iterator.hasNext(); )
        {
            LayoutState4 segment = iterator.next();
            ZeroIndexSlot imageSlot = segment.getImages();

            for (int s = 0; s < imageSlot.size(); s++)
            {
                int imageStart = imageSlot.keyAt(s);
                int imageEnd = imageSlot.keyAt(s + 1);
                BinaryBlob2 image = imageSlot.get(s);

                if (currentEntry == null)
                {
                    currentEntry = image;
                    startOffset = imageStart;
                }
                else
                {
                    // Neighbouring runs with the same property bytes share one entry.
                    if (!currentEntry.equals(image))
                    {
                        builder.addEntry(startOffset, endOffset, currentEntry);
                        currentEntry = image;
                        startOffset = imageStart;
                    }
                    else
                    {
                        if (endOffset != imageStart)
                        {
                            throw new IllegalStateException("Found a gap between file runs.");
                        }
                    }
                }

                endOffset = imageEnd;
            }
        }

        if (currentEntry != null)
        {
            builder.addEntry(startOffset, endOffset, currentEntry);
        }

        characterBinTable = builder.build(wordStream);
    }


    private void buildParagraphBinTable()
    {
        FormattedPageBuilder builder = new ValueRunBuilder();
        Iterator<LayoutState4> iterator = pieceTable.iterator();

        for(; iterator.hasNext(); )
        {
            LayoutState4 mapping = iterator.next();
            IndexedListHolder fontRef = mapping.getFonts();

            for (int i = 0; i < fontRef.size(); i++)
            {
                ValueRecord props = fontRef.get(i);
                if (ValueRecord.hasLongData(props))
                    props = ValueRecord.copyRecord(dataStream, props);
                builder.addEntry(fontRef.offsetAt(i), fontRef.offsetAt(i + 1), props);
            }
        }
        paragraphBinTable = builder.build(wordStream);
    }

    private int buildSummaryInformation()
    {
        ArrayList<String> strList = new ArrayList<>();
        Lists.addAndGetIndex(strList, limitStringLength(""));
        DocumentSettings4 settings = document.getRangeSet();
        Lists.addAndGetIndex(strList, limitStringLength(settings.defaultFontName));
        Lists.addAndGetIndex(strList, limitStringLength(document.getDocumentProps().getTitle()));
        Lists.addAndGetIndex(strList, limitStringLength(document.getDocumentProps().getSubject()));
        // SttbfAssoc slots (MS-DOC 2.9.276): 4 keywords, 5 comments, 6 author, 7 last revised by,
        // 8 mail merge data document, 9 mail merge header document (the second Pmfs' file, getLabel).
        Lists.addAndGetIndex(strList, limitStringLength(document.getDocumentProps().getKeywords()));
        Lists.addAndGetIndex(strList, limitStringLength(document.getDocumentProps().getComments()));
        Lists.addAndGetIndex(strList, limitStringLength(document.getDocumentProps().getAuthor()));
        Lists.addAndGetIndex(strList, limitStringLength(document.getDocumentProps().getLastAuthor()));
        Lists.addAndGetIndex(strList, limitStringLength(settings.mailMerge.getKeywords()));
        Lists.addAndGetIndex(strList, limitStringLength(settings.mailMerge.getLabel()));
        for (int i = 0; i < 7; i++)
        {
            Lists.addAndGetIndex(strList, limitStringLength(""));
        }
        Lists.addAndGetIndex(strList, limitStringLength(settings.printSettings.getPassword()));
        strList.size();
        return StringCollector3.countStrings(tableStreamWriter, strList);
    }

    private int writeDataSize()
    {
        if (!StringUtils3.isNotEmpty(document.getRangeSet().defaultLanguage))
            return 0;
        byte[] data = TextEncoding.utf16Le().encode(document.getRangeSet().defaultLanguage);
        tableStreamWriter.writeBytes(data);
        return data.length;
    }

    private void writeFileOffsetTable()
    {
        if (document.getRangeSet().numberingScheme.size() == 0)
            return;

        // FibRgFcLcb2002 fcPlrsid/lcbPlrsid (counterF): the revision save ids.

        fib.bookmarkInfo.counterF.first = (int)tableStream.position();
        fib.bookmarkInfo.counterF.second = document.getRangeSet().numberingScheme.size() * 4 + 24;
        tableStreamWriter.writeLittleEndianInt(document.getRangeSet().numberingScheme.size());
        tableStreamWriter.writeLittleEndianInt(4);
        tableStreamWriter.writeLittleEndianInt(8);
        tableStreamWriter.writeLittleEndianInt(0xE5);
        tableStreamWriter.writeLittleEndianInt(0);
        tableStreamWriter.writeLittleEndianInt(0);

        for (int i = 0; i < document.getRangeSet().numberingScheme.size(); i++)
        {
            tableStreamWriter.writeLittleEndianInt(document.getRangeSet().numberingScheme.get(i));
        }
    }

    private void buildFib()
    {
        if (hasOfficeArt())
        {
            extraStreamWriter = new DocumentEncryption();
            extraStreamWriter.writeEncryptionHeader(tableStreamWriter, getStyleSheet().getPassword());
        }

        fib.wordSpecialInfo.styleSheet.first = (int)tableStream.position();
        fib.wordSpecialInfo.styleSheetBackup.first = fib.wordSpecialInfo.styleSheet.first;
        StyleWriter styleWriter = new StyleWriter(documentContext, document.getStyleCollection());
        int length = styleWriter.writeStyleSheet(tableStreamWriter);
        fib.wordSpecialInfo.styleSheet.second = length;
        fib.wordSpecialInfo.styleSheetBackup.second = length;
        fib.wordSpecialInfo.sectionTable.first = (int)tableStream.position();
        fib.wordSpecialInfo.sectionTable.second = fileInformationTable.writeTable(tableStreamWriter);
        this.fib.wordSpecialInfo.setFileOffset((int)tableStream.position());
        fib.wordSpecialInfo.headerTable.first = (int)tableStream.position();
        fib.wordSpecialInfo.headerTable.second = fontFaceTable.writePlcf(tableStreamWriter);
        fib.wordSpecialInfo.chpxBteOffset.first = (int)tableStream.position();
        fib.wordSpecialInfo.chpxBteOffset.second = characterBinTable.writePlcf(tableStreamWriter);
        fib.wordSpecialInfo.papxBteOffset.first = (int)tableStream.position();
        fib.wordSpecialInfo.papxBteOffset.second = paragraphBinTable.writePlcf(tableStreamWriter);

        footnoteTable.writeReferences(fib, tableStreamWriter);
        endnoteTable.writeReferences(fib, tableStreamWriter);

        headerFooterTable.write(fib, tableStreamWriter);
        fib.wordSpecialInfo.plcfFldMom.first = (int)tableStream.position();
        fib.wordSpecialInfo.plcfFldMom.second = pieceTable.getSegment(0).getPositions().writePlcf(tableStreamWriter);
        fib.wordSpecialInfo.plcfFldFtn.first = (int)tableStream.position();
        fib.wordSpecialInfo.plcfFldFtn.second = pieceTable.getSegment(1).getPositions().writePlcf(tableStreamWriter);
        fib.wordSpecialInfo.plcfFldHdr.first = (int)tableStream.position();
        fib.wordSpecialInfo.plcfFldHdr.second = pieceTable.getSegment(2).getPositions().writePlcf(tableStreamWriter);
        fib.wordSpecialInfo.plcfFldAtn.first = (int)tableStream.position();
        fib.wordSpecialInfo.plcfFldAtn.second = pieceTable.getSegment(3).getPositions().writePlcf(tableStreamWriter);
        fib.wordSpecialInfo.plcfFldEdn.first = (int)tableStream.position();
        fib.wordSpecialInfo.plcfFldEdn.second = pieceTable.getSegment(4).getPositions().writePlcf(tableStreamWriter);
        fib.wordSpecialInfo.plcfFldTxbx.first = (int)tableStream.position();
        fib.wordSpecialInfo.plcfFldTxbx.second = pieceTable.getSegment(5).getPositions().writePlcf(tableStreamWriter);
        fib.wordSpecialInfo.plcfFldHdrTxbx.first = (int)tableStream.position();
        fib.wordSpecialInfo.plcfFldHdrTxbx.second = pieceTable.getSegment(6).getPositions().writePlcf(tableStreamWriter);
        fib.wordSpecialInfo.drawingData.first = (int)tableStream.position();
        boolean hasComments = this.fib.ccpAtn > 0;
        fib.wordSpecialInfo.drawingData.second = shapeFieldWriter.getLayoutHelper().serialize(tableStreamWriter, wordStreamWriter, hasComments, getStyleSheet());
        mainStoryTable.store(fib, tableStreamWriter);
        commentStoryTable.store(fib, tableStreamWriter);
        pieceTable.getOffsetTable().writeOffsets(fib, tableStreamWriter, pieceTable.totalLength());
        pieceTable.getStyleTable().readFileInfo(fib, tableStreamWriter);
        pieceTable.getSpanTable().writeTo(fib, tableStreamWriter, pieceTable.totalLength());
        if (document.getFooterBytes() != null)
        {
            fib.wordSpecialInfo.undoData.first = (int)tableStream.position();
            tableStreamWriter.writeBytes(document.getFooterBytes());
            fib.wordSpecialInfo.undoData.second = document.getFooterBytes().length;
        }
        if (document.getHeaderBytes() != null)
        {
            fib.listInfo.headerBytesRange.first = (int)tableStream.position();
            tableStreamWriter.writeBytes(document.getHeaderBytes());
            fib.listInfo.headerBytesRange.second = document.getHeaderBytes().length;
        }


        DocumentWriter2 docWriter = new DocumentWriter2(documentContext, document.getLists());
        docWriter.writeTables(fib, tableStreamWriter);

        ChartRecordIo.writeAll(fib, tableStreamWriter, document.getLists(), document.getDocumentFormat());

        ShapeStyleWriter2.writeStyles(fib, tableStreamWriter, document.getEventHub());



        if (document.getStyleData() != null && getStyleSheet().isPreserveCase())
        {
            fib.wordSpecialInfo.routeSlip.first = (int)tableStream.position();
            // The routing slip strings are ANSI text in the Windows Latin-1 code page.
            int length_ = document.getStyleData().write(tableStreamWriter, 1252);
            fib.wordSpecialInfo.routeSlip.second = length_;
        }

        DocumentWriter writer = new DocumentWriter();
        fib.wordSpecialInfo.commands.first = (int)tableStream.position();
        int smartTagLength = writer.write(document, tableStreamWriter);
        fib.wordSpecialInfo.commands.second = smartTagLength;


        fib.wordSpecialInfo.variablesEntry.first = (int)tableStream.position();
        fib.wordSpecialInfo.variablesEntry.second = DocumentVariables.writeVariables(document, tableStreamWriter);

        fib.listInfo.setEndOffset((int)tableStream.position());
        PieceTable pieceMap = new PieceTable();
        pieceMap.addPiece(new SymbolEntry(0, pieceTable.totalLength(), 2048, true));

        fib.wordSpecialInfo.pieceTableRange.first = (int)tableStream.position();
        pieceMap.writePieceTable(tableStreamWriter);
        fib.wordSpecialInfo.pieceTableRange.second = (int)tableStream.position() - fib.wordSpecialInfo.pieceTableRange.first;
        fib.fComplex = false;
        fib.cQuickSaves = 15;

        FontTableCodec.writeFontTable(documentContext.fontTable, fib, tableStreamWriter, wordStreamWriter);

        fib.wordSpecialInfo.documentProperties.first = (int)tableStream.position();
        fib.wordSpecialInfo.documentProperties.second = DopWriter.write(document, tableStreamWriter, getConverterOptions(), getFibVersion());
        fib.revisionInfo.revisionRange.first = (int)tableStream.position();


        fib.revisionInfo.revisionRange.second = writeDataSize();
        fib.wordSpecialInfo.associatedStrings.first = (int)tableStream.position();
        fib.wordSpecialInfo.associatedStrings.second = buildSummaryInformation();
        fib.wordSpecialInfo.revisionAuthors.first = (int)tableStream.position();
        fib.wordSpecialInfo.revisionAuthors.second = listTable.readIndex(tableStreamWriter);
        NameTable nameTable = new NameTable();
        new BinaryWriter().write(document.getRangeSet().mailMerge, fib, nameTable, tableStreamWriter);
        pieceTable.getIndexTable().applyLabels(fib, nameTable, tableStreamWriter);
        // The name table is the SttbFnm (MS-DOC 2.9.288: file names with an 8-byte FNIF each; fnpt 3
        // mail merge data sources, 5 subdocuments), so it goes to fcSttbFnm, not fcSttbListNames.
        fib.wordSpecialInfo.fileNames.first = (int)tableStream.position();
        fib.wordSpecialInfo.fileNames.second = nameTable.writeRecord(tableStreamWriter, false);
        fib.listInfo.listRange.first = (int)tableStream.position();
        fib.listInfo.listRange.second = trailingData.length;
        tableStreamWriter.writeBytes(trailingData);
        writeFileOffsetTable();
    }

    private void computeFibLengths()
    {
        fib.fcMin = 2048;
        wordStream.seek(2048L, 0);
        fib.ccpFtn = pieceTable.getSegment(0).writeTo(wordStreamWriter);
        fib.ccpHdd = pieceTable.getSegment(1).writeTo(wordStreamWriter);
        fib.ccpAtn = pieceTable.getSegment(2).writeTo(wordStreamWriter);
        fib.ccpTxbx = pieceTable.getSegment(3).writeTo(wordStreamWriter);
        fib.ccpHdrTxbx = pieceTable.getSegment(4).writeTo(wordStreamWriter);
        fib.ccpMcr = pieceTable.getSegment(5).writeTo(wordStreamWriter);
        fib.ccpReserved = pieceTable.getSegment(6).writeTo(wordStreamWriter);
        if (this.fib.ccpHdd > 0 || this.fib.ccpAtn > 0 || this.fib.ccpTxbx > 0 || this.fib.ccpHdrTxbx > 0 || this.fib.ccpMcr > 0 || this.fib.ccpReserved > 0)
        {
            fib.ccpReserved--;
        }
        fib.fcMac = (int)wordStream.position();
    }

    private EventHandler getConverterOptions()
    {
        return container.workbook.getExporterValue();
    }


    private boolean isSkippingSubDocument()
    {
        return pieceTable.currentOffset() == 2 && container.hasChanges;
    }

    private boolean hasOfficeArt()
    {
        return StringUtils3.isNotEmpty(getStyleSheet().getPassword());
    }

    private ValueRecord createListProperties()
    {
        ParseFlags flags = new ParseFlags();
        flags.count = pieceTable.currentCount();
        if (pieceTable.currentCount() > 1)
        {
            flags.nested = true;
            flags.multiItem = true;
        }
        else
        {
            flags.single = true;
        }
        return paragraphBuilder.buildRecord(new DocumentProperties(), flags, false);
    }

    // Writes all stories of the document into the piece table
    private void writeDocument()
    {
        writeStoryContent(document.getStateMap().getElement(0));
        writeStoryContent(document.getStateMap().getElement(1));
        writeStoryContent(document.getStateMap().getElement(2));
        writeStoryContent(document.getStateMap().getElement(3));
        writeStoryContent(document.getStateMap().getElement(4));
        writeStoryContent(document.getStateMap().getElement(5));
        pieceTable.pushSegment(0);
        for (Node2 node = document.getFirstChild(); node != null; node = node.getNextSibling())
        {
            writeSectionContent((FieldResult) node);
        }
        pieceTable.popSegment();
        // Non-short-circuit: every story must be written
        if (writeNoteReferences(0) | writeFontFaceStory() | writeHeaderStory() | writeNoteReferences(1)
                | writeSubdocumentText(5) | writeSubdocumentText(6))
        {
            writeTerminalParagraph();
        }
        pieceTable.layoutAll();
        int totalLength = pieceTable.totalLength();
        fileInformationTable.seekTo(totalLength);
        footnoteTable.getTextRanges().seekTo(totalLength);
        // The comment texts end with the text; the comment range starts and ends (main story
        // positions) end after the main story.
        headerFooterTable.getDates().seekTo(totalLength);
        int mainEnd = pieceTable.getSegment(0).getLength() + 2;
        headerFooterTable.getAnchors().seekTo(mainEnd);
        headerFooterTable.getRanges().seekTo(mainEnd);
        // The comment references (PlcfandRef) need their closing CP too: n references take n + 1 CPs.
        headerFooterTable.getAuthors().seekTo(mainEnd);
        endnoteTable.getTextRanges().seekTo(totalLength);
        mainStoryTable.getBlockMap().seekTo(totalLength);
        mainStoryTable.getPairList().seekTo(totalLength);
        commentStoryTable.getBlockMap().seekTo(fontFaceTable.lastPosition());
        commentStoryTable.getPairList().seekTo(totalLength);
    }

    private void writePictureBulletsBookmark()
    {
        addBookmarkStart(new BookmarkField(document, "_PictureBullets"));
        for (int i = 0; i < document.getLists().getPictureBulletCount(); i++)
        {
            ChartPart shape = document.getLists().getPictureBullet(i);
            shape.getOleFormat().setVisible(true);
            shape.accept(this);
        }
        addBookmarkEnd(new NamedOption2(document, "_PictureBullets"));
    }

    private NoteTable getNoteTable(int footnoteType)
    {
        switch(footnoteType)
        {
            case 0:
                return footnoteTable;
            case 1:
                return endnoteTable;
            default:
                throw new IllegalStateException("Unknown footnote type.");
        }
    }


    private void initStreams()
    {
        wordStream = streamPool.openOutput();
        wordStreamWriter = new PrimitiveWriter(wordStream, TextEncoding.utf16Le());
        tableStream = streamPool.openOutput();
        tableStreamWriter = new PrimitiveWriter(tableStream, TextEncoding.utf16Le());
        dataStream = streamPool.openOutput();
        dataStreamWriter = new PrimitiveWriter(dataStream, TextEncoding.utf16Le());

        listTable = new StringTable();
        // The revision authors met while the document was prepared come first in the author table.
        for (String author : document.getRangeSet().u2.getAuthors()) {
            listTable.getOrAdd(author);
        }
        documentContext = new WriterContext(
                FontEmbeddingProcessor.applyFontEmbedding(document, getStyleSheet().isEmbedFontsFlag()), listTable,
                document.getLayoutEngine(), getConverterOptions());

        fieldTable = new TableSettingsWriter(documentContext);
        paragraphBuilder = new StyleBlockWriter(documentContext);
        shapeBuilder = new DocRowPropertiesWriter(documentContext);
        chpxWriter = new RecordWriter(documentContext);
        pieceTable = new SegmentList();
        fileInformationTable = new EntryList();
        fontFaceTable = new TableGridBoundary();
        footnoteTable = new NoteTable(0);
        endnoteTable = new NoteTable(1);
        headerFooterTable = new CommentSerializer(container);
        this.mainStoryTable = new SubDocTables(0);
        this.commentStoryTable = new SubDocTables(2);
        this.shapeFieldWriter = new ShapeFieldWriter(this);
        // The document background shape is written with the main document's drawing.
        this.shapeFieldWriter.getLayoutHelper().setAnchor(this.document.getBackgroundShape());
        fib = new FileInformationBlock(getFibVersion());
        fib.fWhichTblStm = true;
    }


    private boolean writeNoteReferences(int footnoteType)
    {
        return writeStoryRange(footnoteType == 0 ? 1 : 4,
                getNoteTable(footnoteType).getReferences(), null);
    }


    private boolean writeSubdocumentText(int subdocumentType)
    {
        if (pieceTable.getSegment(subdocumentType).getLength() > 0)
        {
            SubDocTables tables = getSubdocumentTable(subdocumentType);
            TextBoxRecord textBox = new TextBoxRecord();
            textBox.txbxCount = -1;
            tables.getPairList().put(pieceTable.getSegment(subdocumentType).getLength(), textBox);
            BkdRecord breakRecord = new BkdRecord();
            breakRecord.charCount = 0xFFFF;
            writeStoryRange(subdocumentType, tables.getExtraList(), breakRecord);
            return true;
        }
        return false;
    }

    private SubDocTables getSubdocumentTable(int subdocument)
    {
        switch(subdocument)
        {
            case 0:
            case 5:
                return mainStoryTable;

            case 2:
            case 6:
                return commentStoryTable;


            default:
                throw new IllegalStateException("Unexpected subdocument type.");
        }

    }

    private String getStyleNameForParagraph(StyledBox paragraph)
    {

        if (paragraph.isChildOfRoot())
        {
            if (pieceTable.currentCount() > 1)
                return ControlChars.charCrAlt;
            return ControlChars.charBel;
        }
        else
        {
            if (paragraph.isSingleLine())
            {
                if (paragraph.getHeader().isLastChild())
                    return ControlChars.charCrAlt;
                return ControlChars.charFfAlt;
            }
            else
            {
                return ControlChars.charCrAlt;
            }
        }
    }


    private static String limitStringLength(String s)
    {
        // An unset value (no attached template, no password) is written as an empty string.
        if (s == null)
            return "";
        if (s.length() > 255)
            return "";
        return s;
    }


    private void writeStoryContent(ContentNode4 story)
    {
        pieceTable.pushSegment(2);
        fontFaceTable.attach(pieceTable.currentId(), null);

        if (story != null)
        {
            Node2 node = story.getFirstChild();
            while (node != null)
            {
                node.accept(this);
                node = node.getNextSibling();
            }
            // A story must end with a paragraph mark: an empty one, or one ending with a table,
            // gets an empty paragraph.
            if (story.getLastChild() == null || story.getLastChild().getNodeType() != 8)
            {
                StyledBox run = new StyledBox(document);
                run.accept(this);
            }
        }

        pieceTable.popSegment();
    }

    private void addBookmarkEnd(NamedOption2 bookmarkEnd)
    {
        if (bookmarkCount <= 0x3FFC)
        {
            pieceTable.setId(bookmarkEnd.getName());
        }
    }


    private void reportWarning(int idx, String s)
    {
        if (getConverterOptions() != null)
        {
            getConverterOptions().handle(new FormatMapper(idx, 10, s));
        }
    }

    private BlockContainer buildCompoundFile()
    {
        DocumentSettings4 settings = document.getRangeSet();
        int saveFormat = container.owner.getSaveFormat();
        switch(saveFormat)
        {
            case 10:
                fib.fDot = false;
                break;
            case 11:
                fib.fDot = true;
                break;
            default:
                throw new IllegalStateException("Unexpected save format.");
        }
        fib.fReadOnlyRec = settings.printSettings.isEncryptionEnabled();
        fib.fWriteReserve = settings.printSettings.isProtected();
        fib.fHasPic = true;
        fib.write(wordStream);
        computeFibLengths();
        StreamUtil.align(wordStream, 512);
        buildCharacterBinTable();
        buildParagraphBinTable();
        fileInformationTable.applyLayout(wordStreamWriter);
        buildFib();
        fib.lcbClx = (int)wordStream.size();
        wordStream.seek(0L, 0);
        if (hasOfficeArt())
        {
            fib.fEncrypted = true;
            fib.fObfuscated = false;
            fib.lKey = 0x34;
        }
        fib.write(wordStream);
        BlockContainer docFile = new BlockContainer(WORD_CLSID);

        docFile.getRoot().addStream("WordDocument", StreamUtil.toBuffer(wordStream));
        docFile.getRoot().addStream(fib.getTableStreamName(), StreamUtil.toBuffer(tableStream));
        if (dataStream.size() > 0)
            docFile.getRoot().addStream("Data", StreamUtil.toBuffer(dataStream));
        if (hasOfficeArt())
        {
            extraStreamWriter.encryptDocument(docFile, fib.getTableStreamName());
        }

        if (document.getStreamSource() != null)
            docFile.getRoot().addBytes("\u0001CompObj", document.getStreamSource());

        if (document.hasEncryption())
            docFile.getRoot().addEntry("Macros", document.getKeyStore().buildCompoundFile());

        if (container.loadLatch.getCount() > 0)
            docFile.getRoot().addEntry("ObjectPool", container.loadLatch);

        StorageDirectory dataStore = CustomXmlStore.buildDataStore(document.getPropertyBag());
        if (dataStore != null)
            docFile.getRoot().addEntry("MsoDataStore", dataStore);


        SummaryPropertiesWriter sw = new SummaryPropertiesWriter(getConverterOptions());
        sw.write(document.getDocumentProps(), document.getWriterHelper(), docFile.getRoot());
        return docFile;
    }



    private int getFibVersion()
    {
        // Word 2007 (0x112) for a document set to compatibility mode 12 or later, else Word 2003
        // (0x10C); a document with the Word 2007 latent style table (more than Word 2003's 156
        // entries) or a Word 2013 compatibility mode is written as Word 2007 as well.
        int version = document.getViewSettings().isModeSetAtLeast12() ? 0x112 : 0x10C;
        if (document.getCompatibilityOptions().isCompatAtLeast15() || document.getStyleCollection().getLatentStyles().getDeclaredCount() > 156)
            version = 0x112;
        return version;
    }

    private Map<Node2, FieldBase> getFieldMap()
    {
        if (fieldCache == null)
        {
            fieldCache = new NodeIndex(23);
            fieldCache.indexDocument(document);
        }
        return fieldCache.getNodeMap();
    }

    /** The DOC save options this writer works with. */
    final SaveOptions3 getStyleSheet()
    {
        return (SaveOptions3)this.container.owner;
    }

    final SheetCalcState getContainer()
    {
        return container;
    }

    final int getTableDepth()
    {
        return pieceTable.currentOffset();
    }

    final PrimitiveWriter getDataStreamWriter()
    { return dataStreamWriter; }


    @Override
    public final int visitStructuredDocumentTagEnd(Section2 tag)
    {
        reportWarning(1, "Structured Document Tags feature is not supported in DOC.");
        return 0;
    }

    final void endPieceRange()
    {
        pieceTable.popSegment();
    }

    @Override
    public final int visitSubDocument(SubDocumentNode control)
    {
        pieceTable.addEffect(new LabelItem(control.getLink(), false, false, null));
        return 0;
    }

    @Override
    public final int visitDocumentContextAfter(DocumentContext3 context)
    {
        tableStack.pop();
        return 0;
    }

    @Override
    public final int visitDocumentContextBefore(DocumentContext3 context)
    {
        tableStack.push(new ParagraphCounter(document, context));
        if (peekTable().isPending() && context.getFirstRow() != null && context.getFirstRow().getData().getStyleIndex() != 0xB)
        {
            reportWarning(65536, StringUtils2.format
                    ("Table style 0x{0:x2} can not be preserved and will be converted to direct formatting.",
                            context.getFirstRow().getData().getStyleIndex()));
        }
        return 0;
    }

    @Override
    public final int visitTabContext(TabContext tab)
    {
        reportWarning(65536, "Absolute position tabs are not supported in DOC, using regular tab character.");
        writeTextWithProps(StringUtils2.repeat('\t', 1), tab.getRunPr());
        return 0;
    }

    @Override
    public final int visitNamedOption(NamedOption2 bookmarkEnd)
    {
        if (!"_PictureBullets".equals(bookmarkEnd.getName()))
            addBookmarkEnd(bookmarkEnd);
        return 0;
    }

    final Document getDocument()
    {
        return document;
    }

    /** The shapes of the document being written by shape id, built on first use. */
    final ShapeExportTable getShapeTable()
    {
        if (shapeTable == null)
            shapeTable = new ShapeExportTable(document);
        return shapeTable;
    }

    /** Anchors a drawn object (FSPA) at the current position of the main or header story. */
    final void addAnchor(ShapeAnchor anchor)
    {
        getSubdocumentTable(getTableDepth()).getBlockMap().put(pieceTable.currentId(), anchor);
    }

    /**
     * Starts a text box (FTXBXS) at the current position of the text box story; returns its
     * index among the text boxes of that story.
     */
    final int addTextbox(TextBoxRecord textBox)
    {
        return getSubdocumentTable(getTableDepth()).getPairList().put(pieceTable.currentId(), textBox);
    }

    /** Adds the break descriptor (BKD) of the text box that starts at the current position. */
    final void addBkd(BkdRecord breakRecord)
    {
        getSubdocumentTable(getTableDepth()).getExtraList().put(pieceTable.currentId(), breakRecord);
    }

    private void addBookmarkStart(BookmarkField bookmark)
    {
        if (bookmarkCount < 0x3FFC)
        {
            pieceTable.addText(bookmark.getName(), bookmark.getPosition());
        }
        else
        {
            if (bookmarkCount == 0x3FFC)
            {
                reportWarning(1, "Maximum bookmarks count supported by binary DOC file format is reached.");
            }
        }
        bookmarkCount++;
    }

    @Override
    public final int visitBookmarkField(BookmarkField bookmark)
    {
        if (!"_PictureBullets".equals(bookmark.getName()))
            addBookmarkStart(bookmark);
        else
        {
            reportWarning(1, "Bookmark name _PictureBullets is reserved in DOC format, bookmark removed.");
        }
        return 0;
    }

    final void beginSubdocument(int storyType)
    {
        pieceTable.pushSegment(storyType);
    }

    @Override
    public final int visitCommentBefore(Comment comment)
    {
        // Before the comment's paragraphs: its reference mark in the current story, then the
        // annotation story takes the comment text (the pop is in visitCommentAfter).
        headerFooterTable.addComment(pieceTable.currentId(), comment);
        writeCharacterRun(ControlChars.charEnq, comment.getRunPr(), END_TOKEN);
        pieceTable.pushSegment(3);
        headerFooterTable.resetAt(pieceTable.currentId());
        return 0;
    }

    @Override
    public final int visitSection(Section section)
    {
        headerFooterTable.setParent(pieceTable.currentId(), section.getLevel());
        return 0;
    }

    @Override
    public final int visitTextGroup(TextGroup anchor)
    {
        headerFooterTable.addAnchor(pieceTable.currentId(), anchor.getId());
        return 0;
    }

    @Override
    public final int visitCommentAfter(Comment comment)
    {
        pieceTable.popSegment();
        return 0;
    }

    final void reportUnsupportedText(String s)
    {
        reportWarning(16777216, s);
    }

    @Override
    public final int visitDocumentStyle(DocumentStyle style)
    {
        pieceTable.addShape(style);
        return 0;
    }

    @Override
    public final int visitTextSpan(TextSpan2 span)
    {
        pieceTable.addImage(span);
        return 0;
    }

    final void writeTextRun(RunSource props)
    {
        writeFieldEnd(props, END_TOKEN);
    }

    @Override
    public final int visitFlaggedShapeBefore(FlaggedShape marker)
    {
        if(marker.getKind() == 67)
        {
            inTable = false;
        }
        writeFieldCharacter(marker);
        return 0;
    }

    @Override
    public final int visitElementNode(ElementNode2 fieldNode)
    {
        int type = fieldNode.getKind();
        if (type == 67)
        {
            inTable = true;
        }
        FieldBase field = MapUtils.mapGetOrNull(getFieldMap(), fieldNode);
        if (FontNameWriter.isTextBlockType(type) && FontNameWriter.hasStyleFlag(field))
        {
            writeObjectPictureAsField(fieldNode);
        }
        else if (field != null && field.getStartNode().getBytes() != null && Flags.isEmbeddable(type))
        {
            writeObjectPicture(fieldNode);
        }
        else
        {
            if (fieldNode.getData() != null)
            {
                writePictureAnchor(fieldNode.getRunProps(), fieldNode.getData().getId());
            }
            else
            {
                writeTextRun(fieldNode.getRunProps());
            }
        }
        return 0;
    }

    final void closeField(int type, RunSource props)
    {
        writeFieldCharacter(new FlaggedShape(document, props, type, true));
    }

    @Override
    public final int visitGroupNode(GroupNode2 fieldCode)
    {
        writeFieldMark(fieldCode.getKind(), fieldCode.getRunProps());
        return 0;
    }

    @Override
    public final int visitFootnoteBefore(Footnote footnote)
    {
        // Before the note's paragraphs: its reference mark in the current story, then the note story
        // takes the note text (the pop is in visitFootnoteAfter).
        NoteTable notes = getNoteTable(footnote.getFootnoteType());
        notes.markStart(pieceTable.currentId(), footnote.isNumbered());
        String styleChar;
        RunSource source;
        ParseToken token;
        if (footnote.isNumbered())
        {
            styleChar = ControlChars.charStx;
            source = footnote.getProperties();
            token = END_TOKEN;
        }
        else
        {
            styleChar = footnote.getText();
            source = footnote.getProperties();
            token = PLAIN_TOKEN;
        }
        writeCharacterRun(styleChar, source, token);
        pieceTable.pushSegment((footnote.getFootnoteType() == 0 ? 1 : 4));
        notes.markEnd(pieceTable.currentId());
        return 0;
    }

    @Override
    public final int visitFootnoteAfter(Footnote footnote)
    {
        pieceTable.popSegment();
        return 0;
    }

    @Override
    public final MimeResult create(SheetCalcState container)
    {
        try
        {
            streamPool = new TempFileManager(container.owner.getTempFolder());
            this.container = container;
            document = container.workbook;
            initStreams();
            writeDocument();
            buildCompoundFile().save(container.sheetData);
        }
        finally
        {
            streamPool.deleteTempFiles();
        }
        return new MimeResult("application/msword");
    }

    @Override
    public final int visitFormTextField(FormTextField formField)
    {
        if(!Flags.isFormField(formField.getFieldType()))
            return 1;

        ParseToken token = new ParseToken();
        token.isPresent = true;
        token.isFlagged = true;
        token.index = (int)dataStream.position();
        nestingDepth++;
        writeCharacterRun(formField.getText(), formField.getRunProps(), token);
        nestingDepth--;
        FormFieldCodec.writeField(formField, dataStreamWriter);
        return 0;
    }

    final int writeSubdocumentRange(TextBoxRecord textBox)
    {
        return getSubdocumentTable(pieceTable.currentOffset()).getPairList().put(pieceTable.currentId(), textBox);
    }

    @Override
    public final int visitNodeListAfter(NodeList2 glossary)
    {
        reportWarning(1, "Glossary Document feature is not supported in DOC.");
        return 0;
    }

    @Override
    public final int visitGroupShapeBefore(GroupShape group)
    {
        return ShapeFieldWriter.defaultFlags();
    }

    final void writeFieldMark(int type, RunSource props)
    {
        if (Flags.isMarkerType(type))
        {
            nestingDepth++;
        }
        else
        {
            int chValue = type == 0x5F ? 0x93 : 0x13;
            TextFlags flags = new TextFlags(chValue & 0xFF, (byte) type & 0xFF);
            pieceTable.addPath(flags);
        }
        writeCharacterRun(ControlChars.charDc3, props, END_TOKEN);
    }

    @Override
    public final int visitGroupShapeAfter(GroupShape group)
    {
        return shapeFieldWriter.writeShapeRef(group);
    }

    final void writeSubdocumentBreak(BkdRecord breakRecord)
    {
        getSubdocumentTable(pieceTable.currentOffset()).getExtraList().put(pieceTable.currentId(), breakRecord);
    }

    final void writePictureAnchor(RunSource props, int index)
    {
        ParseToken token = ParseToken.ofEnd();
        token.isSet = true;
        token.isMarked = true;
        token.index = index;
        writeFieldEnd(props, token);
    }

    @Override
    public final int visitStyledBoxBefore(StyledBox paragraph)
    {
        if (paragraph.isFirstChildBlock() && document.getLists().getCount() > 0 && getStyleSheet().isUseFormat())
        {
            writePictureBulletsBookmark();
        }
        return 0;
    }

    @Override
    public final int visitStyledBoxAfter(StyledBox paragraph)
    {
        // The paragraph mark ends the paragraph's text (MS-DOC: the last character of a paragraph is
        // its mark), so it is written here, after the runs, not before them.
        writeCharacterRun(getStyleNameForParagraph(paragraph), (RunSource) resolveTableStyle(paragraph.getStyleProps()), PLAIN_TOKEN);
        Object obj;
        ParseFlags flags = DEFAULT_FLAGS;
        if (pieceTable.currentCount() > 0)
        {
            flags = new ParseFlags();
            flags.count = pieceTable.currentCount();
            if (paragraph.isChildOfRoot() && pieceTable.currentCount() > 1)
            {
                flags.nested = true;
            }
        }
        obj = resolveTableStyle(paragraph.getProps());
        boolean booleanValue = (Boolean)paragraph.getPropertyValue(1560);
        ValueRecord record = paragraphBuilder.buildRecord((DocumentProperties)obj, flags, booleanValue);
        pieceTable.addPattern(record);
        return 0;

    }

    private CellProperties resolveTableStyle(CellProperties props)
    {
        if (peekTable() != null)
        {
            if (peekTable().isPending())
            {
                return props;
            }
            else
            {
                return (CellProperties) props.deepClone();
            }
        }
        else
        {
            return props;
        }
    }

    /** A table row ends: its row-end mark carries the row's table properties (TAP). */
    @Override
    public final int visitLayoutNodeBefore(LayoutNode row)
    {
        // Kept as ported: swapping these two bodies (as for paragraphs) loses the table on a .doc round
        // trip (tested 11:36 with table.docx), so the row hooks are not swapped.
        ValueRecord record = createListProperties();
        record = shapeBuilder.createRowRecord(row, record);
        writeParagraphProperties(record, row.getData());
        pieceTable.finish();
        return 0;
    }

    final void writeSubdocumentFormat(ShapeAnchor anchor)
    {
        getSubdocumentTable(pieceTable.currentOffset()).getBlockMap().attach(pieceTable.currentId(), anchor);
    }

    @Override
    public final int visitLayoutNodeAfter(LayoutNode row)
    {
        pieceTable.begin();
        return 0;
    }

    final void writeTextWithProps(String s, RunSource props)
    {
        writeCharacterRun(s, props, PLAIN_TOKEN);
    }

    @Override
    public final int visitTextRun(TextRun2 textRef)
    {
        if (textRef.isSpecialSpacing())
        {
            for (int i = 0; i < textRef.getText().length(); i++)
            {
                Theme fontLookup = document.getLayoutEngine();
                String s = FontRef.resolveFont(textRef.getRunPr().getFontRef(), fontLookup);
                ParseToken token = ParseToken.ofChar(textRef.getText().charAt(i), s);
                writeCharacterRun(Delimiters.openParen, (RunSource) resolveTableStyle(textRef.getRunPr()).deepClone(), token);
            }
        }
        else
        {
            ParseToken token = PLAIN_TOKEN;
            if (StringUtils2.equalsNullSafe(textRef.getText(), FormTextField.blankValue))
            {
                token = END_TOKEN;
            }
            writeCharacterRun(textRef.getText(), (RunSource) resolveTableStyle(textRef.getRunPr()), token);
        }
        return 0;
    }

    final void writeCharacterRun(String s, RunSource props, ParseToken token)
    {
        if (!StringUtils2.equalsNullSafe(s, ""))
        {
            int start = pieceTable.currentId();
            pieceTable.setName(s);
            int end = pieceTable.currentId();
            if (props == null)
                props = lastProperties;
            BinaryBlob2 frame = chpxWriter.buildFrame(props, token, (nestingDepth > 0));
            // applyStyle takes the run's start and LENGTH (ZeroIndexSlot.addRange).
            pieceTable.applyStyle(start, end - start, frame);
            lastProperties = props;
        }
    }

    @Override
    public final int visitChartPartBefore(ChartPart shape)
    {
        // The shape's field start is written before its content, the end after (bodies were swapped).
        return shapeFieldWriter.writeShapeStart(shape);
    }

    @Override
    public final int visitChartPartAfter(ChartPart shape)
    {
        return shapeFieldWriter.finishIfLast(shape);
    }

    @Override
    public final int visitXmlElementBefore(XmlElement element)
    {
        if (isSkippingSubDocument())
            return 0;
        pieceTable.addClip(element);
        return 0;
    }

    final boolean isInTable()
    { return inTable; }

    @Override
    public final int visitXmlElementAfter(XmlElement element)
    {
        if (isSkippingSubDocument())
            return 0;
        pieceTable.addMask(element);
        return 0;
    }

    private void writeParagraphProperties(ValueRecord record, ParseContext rowProps)
    {
        pieceTable.addPattern(record);
        String chPara = (pieceTable.currentCount() == 1) ? ControlChars.charBel : ControlChars.charCrAlt;

        // The row-end mark takes the row's tracked insertion (14) and deletion (12).
        RunSource props = new RunSource();
        if (rowProps.hasInsertion())
        {
            props.put(14, rowProps.getInsertedContent());
        }
        if (rowProps.hasDeletion())
        {
            props.put(12, rowProps.getDeletedContent());
        }
        writeCharacterRun(chPara, props, PLAIN_TOKEN);

    }

    private boolean writeStoryRange(int storyType, Sequence sequence, Visitor2 visitor)
    {
        if (pieceTable.getSegment(storyType).getLength() > 0)
        {
            pieceTable.pushSegment(storyType);
            sequence.attach(pieceTable.currentId(), visitor);
            new StyledBox(document).accept(this);
            sequence.seekTo(pieceTable.currentId() + 2);
            pieceTable.popSegment();
            return true;
        }
        sequence.clear();
        return false;

    }

    // Closes the open stories with a final paragraph copied from the last one of the document
    private void writeTerminalParagraph()
    {
        pieceTable.pushSegment(6);
        StyledBox lastParagraph = document.getLastSection().getBody().getLastParagraph();
        new StyledBox(document, lastParagraph.getProps(), lastParagraph.getStyleProps()).accept(this);
        pieceTable.popSegment();
    }

    @Override
    public final int visitShape(Shape shape)
    {
        writeCharacterRun(shape.getText(), shape.getRunPr(), END_TOKEN);
        return 0;
    }

    private void writeObjectPictureAsField(ElementNode2 fieldNode)
    {
        FieldBase field = MapUtils.mapGetOrNull(getFieldMap(), fieldNode);
        if (field != null)
        {
            writeEmbeddedObjectData(field, fieldNode.getRunProps());
        }
        writeTextRun(fieldNode.getRunProps());
    }

    private void writeObjectPicture(ElementNode2 fieldNode)
    {
        FieldBase field = MapUtils.mapGetOrNull(getFieldMap(), fieldNode);
        if (field != null)
        {
            writeEmbeddedObject(field, fieldNode.getRunProps());
        }
        writeTextRun(fieldNode.getRunProps());
    }

    private void writeSectionContent(FieldResult result)
    {
        ChunkHeader table = new ChunkHeader();
        table.payload = fieldTable.wrapFormat(result.getSettings());
        fileInformationTable.addEntry(pieceTable.currentId(), table);
        result.getBody().accept(this);
        writeStoryContent(result.getHeadersFooters().findById(0));
        writeStoryContent(result.getHeadersFooters().findById(1));
        writeStoryContent(result.getHeadersFooters().findById(2));
        writeStoryContent(result.getHeadersFooters().findById(3));
        writeStoryContent(result.getHeadersFooters().findById(4));
        writeStoryContent(result.getHeadersFooters().findById(5));
    }

    /**
     * Writes the end mark (0x15) of a field the writer builds itself (no field-end node): the
     * counterpart of writeFieldMark.
     */
    final void writeFieldClose(int type, RunSource props)
    {
        if (!Flags.isMarkerType(type))
        {
            TextFlags flags = new TextFlags(21, 0);
            if (type == 0x5F)
            {
                flags.setFlag16(true);
                flags.setFlag4(true);
                flags.setFlag8();
            }
            pieceTable.addPath(flags);
        }
        writeCharacterRun(ControlChars.charNak, props, END_TOKEN);

        if (Flags.isMarkerType(type))
        {
            nestingDepth--;
        }
    }

    private void writeFieldCharacter(FlaggedShape marker)
    {
        if (!Flags.isMarkerType(marker.getKind()))
        {
            TextFlags flags = new TextFlags(21, 0);
            flags.setFlag128(marker.isFlagged());
            if (marker.getKind() == 0x5F)
            {
                flags.setFlag16(true);
                flags.setFlag4(true);
                flags.setFlag8();
            }
            else
            {
                flags.setFlag16(marker.isFlagX());
                flags.setFlag4(marker.isFlagY());
            }
            pieceTable.addPath(flags);
        }
        writeCharacterRun(ControlChars.charNak, marker.getRunProps(), END_TOKEN);

        if (Flags.isMarkerType(marker.getKind()))
        {
            nestingDepth--;
        }
    }


    private void writeFieldEnd(RunSource props, ParseToken token)
    {
        pieceTable.addPath(new TextFlags(20, 255));
        writeCharacterRun(ControlChars.charDc4, props, token);
    }

    private void writeEmbeddedObject(FieldBase field, RunSource props)
    {
        ParseToken token = new ParseToken();
        token.isPresent = true;
        token.isFlagged = true;
        token.index = (int)dataStream.position();

        nestingDepth++;
        writeCharacterRun(Character.toString((char)1), props, token);
        nestingDepth--;

        dataStreamWriter.writeLittleEndianInt(field.getStartNode().getBytes().length + 68);
        dataStreamWriter.writeLittleEndianShort((short)68);
        dataStreamWriter.writeBytes(new byte[62]);
        dataStreamWriter.writeBytes(field.getStartNode().getBytes());
    }

    private void writeEmbeddedObjectData(FieldBase field, RunSource props)
    {
        ParseToken token = new ParseToken();
        token.isPresent = true;
        token.isFlagged = true;
        token.index = (int)dataStream.position();

        nestingDepth++;
        writeCharacterRun(Character.toString((char)1), props, token);
        nestingDepth--;

        long start = dataStream.position();
        dataStreamWriter.writeLittleEndianInt(0);
        dataStreamWriter.writeLittleEndianShort((short)68);
        dataStreamWriter.writeBytes(new byte[62]);
        FontNameWriter.writeFontEntry(dataStreamWriter, field);

        // Patch the length prefix now that the written size is known
        long end = dataStream.position();
        dataStream.setPosition(start);
        dataStreamWriter.writeLittleEndianInt((int)(end - start));
        dataStream.setPosition(end);

    }

}
