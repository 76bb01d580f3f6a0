package app.layout2;

import app.core.ArrayAccessor;
import app.core.BlockContainer;
import app.core.StorageDirectory;

/**
 * Reads a binary Word document (.doc) into a Document. WordDocumentModel reads the FIB, the piece
 * table and the other tables of the streams; this class adds the drawing, the OLE object pool and
 * the property lookups, and DocumentRenderer2 walks the stories and hands every paragraph, run,
 * field and shape to the model builder (getObjectPoolRef).
 */
final class DocumentReader extends WordDocumentModel {
    private Document document;
    private LoadOptions options;
    /**
     * True when the format detector found the file encrypted: for a .doc file the detector stores
     * the FIB's fEncrypted flag in BlockParserState.isLastLineBlank, which ExportAction passes on.
     * It is handed to the model builder when the main story ends (see hasTrailingMarker).
     */
    private boolean sourceEncrypted;
    private WordDocBuilder builder;
    private EscherDrawingReader drawing;
    private DocReaderContext context;
    private DocSprmReader charReader;
    private DocSprmHandler paragraphReader;
    private SprmApplier sectionReader;
    private TableFormatHandler tableReader;
    /**
     * Set while the bookmark "_PictureBullets" is open: the shapes read inside it are the picture
     * bullets of the lists, not shapes of the text.
     */
    private boolean overrideFlag;
    /** The smart tag opened last; its properties are added to it as they come. */
    private XmlElement currentElement;
    /**
     * The positions where PictureApplier ends a picture bullet range and where PropertyApplier
     * adds the attributes of getAttributeTable to the current element. Both belong to custom XML
     * markup, which this reader drops (see the i4i warning of DocumentRenderer2), so both stay
     * empty.
     */
    private PlcfStructure pictureAnchors = new PlcfStructure(0);
    private PlcfStructure attributeAnchors = new PlcfStructure(0);
    private AttributeTable attributeTable = new AttributeTable();
    /**
     * The footnote and endnote separators a Word 95 document has (bit 0 the footnote separator,
     * then the continuation separator and notice, then the same for endnotes): grpfIhdt, the
     * second byte of the document properties (DOP).
     */
    private int separatorFlags;

    DocumentReader(BlockContainer container, Document document, LoadOptions options, boolean sourceEncrypted) throws UnsupportedException, CryptoException {
        super(container, options.getCaption(), options.getSource());
        this.document = document;
        this.options = options;
        this.sourceEncrypted = sourceEncrypted;
        this.builder = new WordDocBuilder(document, getFib().nFib, getFib().getLid(), options);
        this.context = new DocReaderContext(this, options);
        this.charReader = new DocSprmReader(this.context);
        this.paragraphReader = new DocSprmHandler(this.context);
        this.sectionReader = new SprmApplier(this.context);
        this.tableReader = new TableFormatHandler(this.context);
    }

    /**
     * Reads the document properties, the fonts, the styles, the lists, the document variables and
     * the drawing first, since the text refers to them, then renders all stories into the
     * document. The fonts come before the styles, which name their fonts by index.
     */
    final void loadDocument() {
        new SummaryPropertiesWriter(this.options.getSource()).read(getCompoundFile().getRoot(), this.document.getDocumentProps(), this.document.getWriterHelper());
        FontTableCodec.readFontTable(this.document.getStyles(), getFib(), getDocumentTableStream(), getDataStream(), this.options.getSource());
        new StyleSheetReader(this.context, this.document.getStyleCollection()).readStyleSheet(getDocumentTableStream(), getFib());
        ListReader lists = new ListReader(this.context, this.document.getLists());
        lists.read(getFib(), getDocumentTableStream());
        lists.removeInvalid();
        DocumentVariables.readVariables(getFib(), getDocumentTableStream(), this.document);
        readMailMerge();
        IntPair dop = getFib().wordSpecialInfo.documentProperties;
        if (dop.second > 1) {
            getDocumentTableStream().getStream().seek(dop.first + 1);
            this.separatorFlags = getDocumentTableStream().readByte() & 0xFF;
        }
        this.drawing = new EscherDrawingReader(this.document, this.options.getSource());
        IntPair drawingData = getFib().wordSpecialInfo.drawingData;
        this.drawing.read(getDocumentTableStream(), drawingData.first, drawingData.second, getMainStream());
        new DocumentRenderer2(this).render();
    }

    /**
     * The mail merge state (Pms at fcPmsNew, or the older fcPms, and the ODSO records at fcODSO) into
     * the document's mail merge settings, the inverse of BinaryWriter. The data source file names it
     * refers to by FNPI come from the SttbFnm (fcSttbFnm). A document without mail merge state has
     * empty ranges and reads nothing; malformed state is reported and dropped, as the bin tables are.
     */
    private void readMailMerge() {
        if (FileInformationBlock.isWord95(getFib().nFib)) {
            return;
        }
        IntPair pms = getFib().bookmarkInfo.counterS;
        if (pms.second <= 0 && getFib().wordSpecialInfo.printMergeState.second <= 0 && getFib().bookmarkInfo.counterT.second <= 0) {
            return;
        }
        try {
            NameTable names = new NameTable();
            IntPair fileNames = getFib().wordSpecialInfo.fileNames;
            names.readRange(getDocumentTableStream(), fileNames.first, fileNames.second);
            new ContentReader().init(getDocumentTableStream(), getFib(), names, this.document.getRangeSet().mailMerge);
        } catch (RuntimeException e) {
            this.document.getRangeSet().mailMerge = new DocumentSettings3();
            DiagnosticLog.logMessage(this.options.getSource(), 1, 10, "Invalid mail merge data, the mail merge settings are lost.");
        }
    }

    final Document getDocument() {
        return this.document;
    }

    final LoadOptions getOptionsTable() {
        return this.options;
    }

    final ObjectPool getObjectPoolRef() {
        return this.builder;
    }

    final PlcfStructure getPictureAnchors() {
        return this.pictureAnchors;
    }

    final PlcfStructure getAttributeAnchors() {
        return this.attributeAnchors;
    }

    final AttributeTable getAttributeTable() {
        return this.attributeTable;
    }

    /**
     * True when the file was encrypted (see sourceEncrypted).
     */
    final boolean hasTrailingMarker() {
        return this.sourceEncrypted;
    }

    final boolean isOverrideFlagSet() {
        return this.overrideFlag;
    }

    final void setOverrideFlag(boolean value) {
        this.overrideFlag = value;
    }

    final int getSeparatorFlags() {
        return this.separatorFlags;
    }

    final XmlElement getCurrentElement() {
        return this.currentElement;
    }

    final void setCurrentElement(XmlElement element) {
        this.currentElement = element;
    }

    /**
     * The shape of the drawing with the given id: type 0 is the main document drawing, 1 the
     * header drawing.
     */
    final ShapeBase getDrawingShape(int shapeId, int type) {
        return this.drawing.getShape(shapeId, type);
    }

    /**
     * Reads an inline picture whose OfficeArt records start at the current position of the data
     * stream.
     */
    final ShapeBase getPicture(int length) {
        return EscherShapeCodec.readEscherShape(this.drawing, getDataStream(), length, this.options.getSource());
    }

    /**
     * The OLE object stored in the ObjectPool storage under "_" + id, or null when there is none.
     */
    final OleObjectWriter getObjectPoolEntry(int id) {
        StorageDirectory pool = getCompoundFile().getRoot().getStorageOrNull("ObjectPool");
        if (pool == null) {
            return null;
        }
        StorageDirectory object = pool.getStorageOrNull("_" + id);
        if (object == null) {
            return null;
        }
        return new OleObjectWriter(id, object);
    }

    /**
     * Reads the character properties of the run that holds file offset fc: the CHPX of its bin
     * and then the property modifier of its piece are applied. runProps gets the properties and
     * token the special character state; returns the file offset where the run ends.
     */
    final int renderObject(int fc, RecordPayload piecePrm, ArrayAccessor runProps, ArrayAccessor token) {
        RunSource props = new RunSource();
        ParseToken charState = new ParseToken();
        ZeroIndexSlot bins = getCharacterPropertyBins();
        int index = findRun(bins, fc);
        int end = fc;
        if (index >= 0) {
            BinaryBlob2 chpx = bins.get(index);
            if (chpx != null) {
                this.charReader.parseWithStyle(chpx.getBytes(), props, charState);
            }
            end = bins.getFixedValue(index + 1);
        }
        if (hasModifiers(piecePrm)) {
            this.charReader.parseWithStyle(piecePrm.getData(), props, charState);
        }
        runProps.set(props);
        token.set(charState);
        return end;
    }

    /**
     * Reads the paragraph properties of the paragraph whose mark is at file offset fc, with the
     * property modifier of its piece applied last.
     */
    final StyleBundle getShapeStyle(int fc, RecordPayload piecePrm) {
        DocumentProperties paragraph = new DocumentProperties();
        ParagraphState state = new ParagraphState();
        IndexedListHolder bins = getParagraphPropertyBins();
        int index = bins.findRun(fc);
        this.paragraphReader.setTargets(paragraph, state);
        if (index >= 0 && bins.get(index) != null) {
            this.paragraphReader.applyDocument(bins.get(index), paragraph, state);
        }
        if (hasModifiers(piecePrm)) {
            this.paragraphReader.applyBytes(piecePrm.getData(), paragraph, state);
        }
        ParseContext rowFormat = new ParseContext();
        if (state.isRowEnd()) {
            if (index >= 0 && bins.get(index) != null) {
                this.tableReader.readRow(bins.get(index).getData(), rowFormat);
            }
        }
        return new StyleBundle(paragraph, state, rowFormat);
    }

    /**
     * The section properties of the section that holds cp, or null when the section table has no
     * section there.
     */
    final ColumnInfo getRunProperties(int cp) {
        EntryList sections = getSectionTable();
        for (int i = 0; i < sections.size(); i++) {
            if (cp >= sections.keyAt(i) && cp < sections.getFixedValue(i + 1)) {
                ColumnInfo properties = new ColumnInfo();
                ChunkHeader sed = sections.get(i);
                // The section descriptor keeps the file offset of its SEPX in size (-1: none). An
                // offset past the stream leaves the section with the default properties.
                if (sed.size >= 0 && sed.size < getMainStream().getStream().getLength()) {
                    getMainStream().getCursor().seek(sed.size);
                    int length = getMainStream().readShort() & 0xFFFF;
                    this.sectionReader.readStream(getMainStream().readBytes(length), properties);
                }
                return properties;
            }
        }
        return null;
    }

    /**
     * True when the property modifier of a piece holds a property: an inline modifier (Prm0) with
     * sprm code 0 stands for none.
     */
    private static boolean hasModifiers(RecordPayload piecePrm) {
        if (piecePrm == null || piecePrm.getData().length == 0) {
            return false;
        }
        byte[] data = piecePrm.getData();
        return !(data.length == 3 && data[0] == 0 && data[1] == 0);
    }

    /**
     * The index of the run of the bin table that holds file offset fc, or -1 when none does.
     */
    private static int findRun(ZeroIndexSlot bins, int fc) {
        // The runs are in file order, so the last run starting at or before fc is the candidate.
        int low = 0;
        int high = bins.size() - 1;
        int found = -1;
        while (low <= high) {
            int middle = (low + high) >>> 1;
            if (bins.keyAt(middle) <= fc) {
                found = middle;
                low = middle + 1;
            } else {
                high = middle - 1;
            }
        }
        if (found >= 0 && fc < bins.getFixedValue(found + 1)) {
            return found;
        }
        return -1;
    }
}
