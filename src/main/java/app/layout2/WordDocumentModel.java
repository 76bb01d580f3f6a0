/*
 * Opens a binary document held in a compound file and parses its tables into the objects the
 * getters return. initialize reads the file information block (FIB) from the main stream, unlocks
 * encrypted files, picks the character encoding and the stream that holds the tables, then builds
 * the piece table, section table, property bins and the remaining tables from that table stream.
 * The parsed tables stay in place until reload runs initialize again, which rebuilds every one.
 */
package app.layout2;

import app.core.BlockContainer;
import app.core.Buffer2;
import app.core.CodePageTables2;
import app.core.DataReader;
import app.core.StringUtils3;
import app.core.TextEncoding;
import java.util.Objects;

class WordDocumentModel {
    private BlockContainer storage;
    private DataReader table0;
    private TextEncoding fonts;
    private DataReader fontTableStream;
    private DataReader fontTable;
    private FileInformationBlock lists;
    private PieceTable doclists;
    private EntryList annotationRefs;
    private IndexedListHolder annotations;
    private ZeroIndexSlot annotationAuthors;
    private FieldPlcfTable annotationEngine;
    private TableGridBoundary annotationPeopleList;
    private SubDocTables mcrReferrerCount;
    private SubDocTables mcrSubSources;
    private FontTable mcrMiniSources;
    private BookmarkTable fft;
    private StoryTable fftFixedFontRefs;
    private StoryTable dropCapMiniRuns;
    private CommentSerializer experimentWidths;
    private FactoidData documentProtectionId;
    private ListLabels dateTimeIds;
    private StringTable mcrWbFrozenElement;
    private EventHandler loadHandler;

    WordDocumentModel(BlockContainer doc, String password, EventHandler handler) throws UnsupportedException, CryptoException {
        initialize(doc, password, 0, handler);
    }

    /**
     * Each table after the FIB is built from the FIB's offsets and the chosen table stream, so the
     * FIB must be read and the stream chosen first. A null doc fails at once with a
     * NullPointerException.
     */
    private void initialize(BlockContainer doc, String password, int nBytes, EventHandler handler) throws UnsupportedException, CryptoException {
        DataReader dataReader;
        Objects.requireNonNull(doc, "fs");
        storage = doc;
        loadHandler = handler;
        // This first reader, on code page 1252, only feeds the FIB; the main stream is opened
        // again below for the rest of the load.
        lists = new FileInformationBlock(new DataReader(storage.getRootStorage().getRequiredStream("WordDocument"), TextEncoding.forCodePage(1252)), handler, nBytes);
        if (lists.isPreWord97()) {
            throw new UnsupportedException("This document is in the pre-Word6.0 format and it is not currently supported.");
        }
        // Encrypted files take one of two unlock paths, chosen by a second FIB flag. Only the
        // first checks for a missing password up front; the other receives the password as given,
        // even if it is null or empty.
        if (lists.fEncrypted) {
            if (lists.fObfuscated) {
                if (!StringUtils3.isNotEmpty(password)) {
                    throw new CryptoException("The document password is not set.");
                }
                DocPasswordDecryptor.verifyAndApplyPassword(storage, lists.lKey, lists.getTableStreamName(), password);
            } else {
                new DocumentEncryption().unlockDocument(storage, lists.getTableStreamName(), password);
            }
        }
        // Opened after the unlock step, so this reader takes the stream from the storage as it
        // stands after any unlock call.
        table0 = new DataReader(storage.getRootStorage().getRequiredStream("WordDocument"), TextEncoding.forCodePage(1252));
        // The charset is picked before readFibSections. When isWord95 holds for the FIB version,
        // it comes from lidFE through a fallback code page; otherwise it is code page 1252.
        fonts = computeDocumentKey();
        lists.readFibSections(table0, nBytes);
        // When isWord95 holds, the tables are read from the main stream, and the table and data
        // readers both point at it.
        if (FileInformationBlock.isWord95(lists.nFib)) {
            fontTableStream = table0;
            this.fontTable = this.fontTableStream;
        } else {
            // Otherwise the tables come from the stream the FIB names, read as UTF-16LE. The Data
            // stream is optional, and without it getDataStream returns null.
            fontTableStream = new DataReader(storage.getRootStorage().getRequiredStream(lists.getTableStreamName()), TextEncoding.utf16Le());
            Buffer2 dataStream = storage.getRootStorage().getStreamOrNull("Data");
            if (dataStream != null) {
                dataReader = new DataReader(dataStream, TextEncoding.utf16Le());
            } else {
                dataReader = null;
            }
            this.fontTable = dataReader;
        }
        // The section table is built before the story ranges, which are sized from its entry
        // count.
        doclists = new PieceTable(lists, fontTableStream, true);
        annotationRefs = new EntryList(lists, table0, fontTableStream);
        // Property bins are read before the other tables. A damaged bin table logs a message and
        // keeps the bins read so far instead of failing the load.
        loadParagraphPropertyBins();
        loadCharPropertyBins();
        annotationEngine = new FieldPlcfTable(lists, fontTableStream);
        annotationPeopleList = new TableGridBoundary(lists, fontTableStream, annotationRefs.size());
        mcrReferrerCount = new SubDocTables(0, lists, fontTableStream);
        mcrSubSources = new SubDocTables(2, lists, fontTableStream);
        mcrMiniSources = new FontTable(lists, fontTableStream);
        fft = new BookmarkTable(lists, fontTableStream);
        fftFixedFontRefs = new StoryTable(0, lists, fontTableStream);
        dropCapMiniRuns = new StoryTable(1, lists, fontTableStream);
        experimentWidths = new CommentSerializer(lists, fontTableStream);
        documentProtectionId = new FactoidData(lists, fontTableStream, handler);
        dateTimeIds = new ListLabels(lists, fontTableStream);
        mcrWbFrozenElement = new StringTable(lists, fontTableStream);
    }

    /**
     * Reads the character property bin table at the FIB's chpx offset from the table stream. For
     * each entry it seeks the main stream to the offset getBlockSize returns and attaches one
     * block to the slot that getCharacterPropertyBins returns. An offset past the stream's end
     * logs the message and stops, keeping earlier blocks and skipping later entries.
     */
    private void loadCharPropertyBins() {
        annotationAuthors = new ZeroIndexSlot();
        IntTilePool plcBkf = new IntTilePool(lists.nFib);
        plcBkf.writeTo(fontTableStream, lists.wordSpecialInfo.chpxBteOffset);
        int i = 0;
        while (true) {
            if (i < plcBkf.size()) {
                table0.getCursor().seek(plcBkf.getBlockSize(i), 0);
                if (table0.getCursor().getPosition() > table0.getCursor().getLength()) {
                    DiagnosticLog.logMessage(loadHandler, 1, 10, "Invalid PlcfBteChpx structure, character properties are lost.");
                    break;
                }
                new SectionReader(table0).attach(annotationAuthors);
                i++;
            } else {
                break;
            }
        }
    }

    /**
     * Does the same walk as loadCharPropertyBins over the paragraph bin table at the papx offset,
     * handing each block to the holder that getParagraphPropertyBins returns.
     */
    private void loadParagraphPropertyBins() {
        annotations = new IndexedListHolder();
        IntTilePool plcBkf = new IntTilePool(lists.nFib);
        plcBkf.writeTo(fontTableStream, lists.wordSpecialInfo.papxBteOffset);
        int i = 0;
        while (true) {
            if (i < plcBkf.size()) {
                table0.getCursor().seek(plcBkf.getBlockSize(i), 0);
                if (table0.getCursor().getPosition() > table0.getCursor().getLength()) {
                    DiagnosticLog.logMessage(loadHandler, 1, 10, "Invalid PlcfBtePapx structure, paragraph properties are lost.");
                    return;
                }
                new ParagraphPapxWriter(table0, lists.nFib).setCallback(this.annotations);
                i++;
            } else {
                return;
            }
        }
    }

    /**
     * Chooses the encoding that getCharset returns. setDocumentKey can override it later, but
     * reload computes it again.
     */
    private TextEncoding computeDocumentKey() {
        if (FileInformationBlock.isWord95(lists.nFib)) {
            return TextEncoding.forCodePage(CodePageTables2.fallbackCodePage(lists.lidFE));
        }
        return TextEncoding.forCodePage(1252);
    }

    final BlockContainer getCompoundFile() {
        return storage;
    }

    /**
     * Reloads from the same storage with a new nBytes and password; logMessage is given a null
     * handler from then on.
     */
    protected final void reload(int nBytes, String password) throws UnsupportedException, CryptoException {
        initialize(storage, password, nBytes, null);
    }

    /**
     * Only types 0 and 2 have tables; 1 and any other value throw IllegalStateException.
     */
    final SubDocTables getSubDocTables(int subDocType) {
        switch (subDocType) {
            case 0:
                return mcrReferrerCount;
            case 1:
            default:
                throw new IllegalStateException("Unexpected subdocument type.");
            case 2:
                return mcrSubSources;
        }
    }

    final void setDocumentKey(TextEncoding value) {
        fonts = value;
    }

    final TextEncoding getCharset() {
        return fonts;
    }

    final StringTable getAnnotationStore() {
        return mcrWbFrozenElement;
    }

    final ListLabels getFieldStore() {
        return dateTimeIds;
    }

    final FactoidData getFactoidData() {
        return documentProtectionId;
    }

    final ZeroIndexSlot getCharacterPropertyBins() {
        return annotationAuthors;
    }

    final IndexedListHolder getParagraphPropertyBins() {
        return annotations;
    }

    final EntryList getSectionTable() {
        return annotationRefs;
    }

    final CommentSerializer getComments() {
        return experimentWidths;
    }

    final StoryTable getEndnoteIndex() {
        return dropCapMiniRuns;
    }

    final StoryTable getFootnoteIndex() {
        return fftFixedFontRefs;
    }

    final BookmarkTable getBookmarkTable() {
        return fft;
    }

    final FontTable getStyleTable() {
        return mcrMiniSources;
    }

    final TableGridBoundary getStoryRanges() {
        return annotationPeopleList;
    }

    final FieldPlcfTable getFieldTable() {
        return annotationEngine;
    }

    final PieceTable getPieceTable() {
        return doclists;
    }

    final FileInformationBlock getFib() {
        return lists;
    }

    /**
     * Null when a file has no Data stream and isWord95 does not hold; when isWord95 holds, this is
     * the main stream.
     */
    final DataReader getDataStream() {
        return this.fontTable;
    }

    final DataReader getDocumentTableStream() {
        return fontTableStream;
    }

    final DataReader getMainStream() {
        return table0;
    }
}
