/*
 * Reads a Word XML document whose root is wordDocument into a Document, through one ElementReader
 * that every method shares and advances. reset drives the read: it notes xml:space, makes sure
 * style id 0 exists and dispatches each top-level child by its index in wordTags. Once the
 * children are done, it runs the voice, bar and settings passes. Base64 binData parts are decoded
 * into binaryData, found again by name through readBytes. docOleData and docSuppData collect their
 * binData first, then decode oledata.mso and editdata.mso from it.
 */
package app.layout2;

import app.core.BlockContainer;
import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.DataReader;
import app.core.GzipCodec;
import app.core.MapUtils;
import app.core.PathUtils;
import app.core.StorageDirectory;
import app.core.StreamUtil;
import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class WordDocumentParser extends ScoreLayoutBase implements StreamSource, RtfResources {
    @Override
    final boolean hasPendingTitle() {
        return false;
    }

    @Override
    final boolean isSplitSystem() {
        // True only when the current element name has no recorded smart-tag entry and the reader
        // reports no abstract call.
        return (!hasStaffBreak() && !this.reader.isAbstractCall());
    }

    @Override
    final boolean hasStaffBreak() {
        // The key is namespace plus local name, the same concatenation readBookmarkName stores
        // from namespaceuri and name.
        return this.bookmarks.containsKey(this.reader.getNamespace() + this.reader.readName());
    }

    @Override
    final boolean hasSystemBreak() {
        // Returns the flag given to the constructor.
        return this.preserveFlag;
    }

    @Override
    final Footnote createFontMetrics(int n0, int n1) {
        // This parser builds none of these nodes, so any call throws.
        throw new IllegalStateException("Not supposed to call this.");
    }

    @Override
    final Comment createSlotNode(int id) {
        throw new IllegalStateException("Not supposed to call this.");
    }

    final Map<ParagraphFormat, String> getStringsByKey() {
        return this.stringsByKey;
    }

    final Map<StyleNode3, String> getStringsByRef() {
        return this.stringsByRef;
    }

    /**
     * The lists read so far (w:list), by their number; paragraphs refer to them by that number.
     */
    final Map<Integer, StyleNode3> getListTable() {
        return this.listTable;
    }

    @Override
    public final ElementReader getReader() {
        return this.reader;
    }

    @Override
    public final NamedEntity find(String name) {
        // Only names stored by readOleData match; each call wraps the entry in a new
        // OleObjectWriter.
        StorageDirectory entry = MapUtils.mapGetOrNull(this.oleObjects, name);
        if (entry != null) {
            return new OleObjectWriter(entry);
        }
        return null;
    }

    @Override
    public final boolean contains(String name) {
        int mode = SequenceConstants.FIVE;
        return (!StringUtils2.contains(name, "wordml://", mode) && !StringUtils2.contains(name, "cms://", mode));
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    /**
     * Walks the textbox element's children and reads only txbxContent into the shape; every other
     * child is skipped. Always returns false.
     */
    @Override
    public final boolean remove(ShapeBase range) {
        while (this.reader.isNextElement("textbox")) {
            int token = wordTags.indexOf(this.reader.readName());
            if (token != 20) {
                this.reader.skip();
                continue;
            }

            RenderServices.getMeasureRegistry();
            readTextbox(range);
        }
        return false;
    }

    /**
     * Reads the w:txbxContent the reader stands on into the shape: its paragraphs and tables are
     * built as the shape's children, then the node that was current before is restored.
     */
    private void readTextbox(ShapeBase shape) {
        ContentNode4 current = getCurrentNode();
        setCurrentNode(shape);
        RenderServices.getMeasureRegistry().exit(this);
        setCurrentNode(current);
    }

    @Override
    public final ByteSink2 readNext() {
        return null;
    }

    @Override
    public final byte[] readBytes(String name) {
        // Null when no binData with that name has been stored.
        return MapUtils.mapGetOrNull(this.binaryData, name);
    }

    @Override
    public final void reset() {
        // The root's xml:space is read before the reader moves into the children.
        setPendingFlag("preserve".equals(this.reader.getAttribute("space", "")));
        // The default style is in place before fonts, styles or body are read.
        applyDefaultSettings();
        while (this.reader.isNextElement("wordDocument")) {
            int token = wordTags.indexOf(this.reader.readName());
            switch (token) {
                // Cases 0–13 follow the first fourteen names of wordTags; unknown children are
                // skipped.
                case 0:
                    readBookmarkName();
                    break;
                case 1:
                    DocumentPropertiesReader.readDocumentProperties(this);
                    break;
                case 2:
                    DocumentPropertiesReader.readCustomProperties(this);
                    break;
                case 3:
                    FontTableReader.readFonts(this);
                    break;
                case 4:
                    Config format = new Config();
                    format.setMode(2);
                    ((Document) getStyles()).setDocumentFormat(format);
                    FramesetParser.parseFrameset(this, format, false);
                    break;
                case 5:
                    this.fieldHandler.readLists(this);
                    break;
                case 6:
                    this.mainHandler.readStyles(this);
                    // Deferred list text is applied only after the styles are read.
                    ListReader2.applyDeferredText(this);
                    break;
                case 7:
                    DocSettingsParser.parseDocDivs(this);
                    break;
                case 8:
                    readOleData();
                    break;
                case 9:
                    readEditData();
                    break;
                case 10:
                    ShapeLayoutParser.readDocument(this.reader, this.staffFonts);
                    break;
                case 11:
                    VmlShapeParser.importBackground(this);
                    break;
                case 12:
                    SettingsReader.readDocumentSettings(this);
                    break;
                case 13:
                    SectionPropsParser.applySectionProps(this);
                    break;
                default:
                    this.reader.skip();
                    break;
            }
        }

        // These passes run once, after every top-level element has been read.
        reindexVoices();
        fixVoiceReferences();
        applyVoiceLinks();
        applyInstrumentIds();
        createInitialBars();

        // The settings are finished before they are flushed.
        getStyles().getSettings().finish();
        getStyles().getSettings().flush();

        clearFlagsOnAllNodes();
    }

    /**
     * Walks the children of the current element, passes each binData to clear, which stores it,
     * and skips everything else.
     */
    private void readBinaryParts() {
        this.reader.moveToContent();
        String partName = this.reader.readName();

        while (this.reader.isNextElement(partName)) {
            int wordTag = wordTags.indexOf(this.reader.readName());
            if (wordTag == 16) {
                clear();
                continue;
            }
            this.reader.skip();
        }
    }

    /**
     * editdata.mso is a 10-byte header followed by records, each led by a 4-byte type. Two types
     * carry two ints, which are skipped. One carries load flags, optional extra data and a
     * compressed key block. The last carries a size-prefixed drawing part.
     */
    private void readEditData() {
        Document document = (Document) getStyles();

        readBinaryParts();
        byte[] bytes = readBytes("editdata.mso");
        // More than 10 bytes are needed, since the first 10 are the skipped header.
        if (bytes != null && bytes.length > 10) {
            Buffer2 buffer = new Buffer2(bytes);
            DataReader in = new DataReader(buffer);
            in.readBytes(10);

            // Reading stops once fewer than 4 bytes remain for a type.
            while (StreamUtil.hasAvailable(in, 4)) {
                int type = in.readInt();
                switch (type) {
                    case -268369920:
                    case -267714560:
                        in.readInt();
                        in.readInt();
                        break;
                    case -267976704:
                        int size1 = in.readInt();
                        in.readBytes(8);
                        int size2 = in.readInt();
                        int flags = in.readInt();
                        document.setLoadFlags(flags);

                        byte[] extraData = null;
                        if (size2 > 0) {
                            if (!StreamUtil.hasAvailable(in, size2)) {
                                // A declared size beyond the remaining bytes ends the read;
                                // records applied earlier stay applied.
                                return;
                            }
                            extraData = in.readBytes(size2);
                        }
                        int size3 = in.readInt();
                        // The compressed payload is what size1 leaves after the extra data and 20
                        // header bytes: size1 120 with size2 16 gives 84 bytes.
                        int compressedSize = size1 - size2 - 20;
                        if (compressedSize > 0) {
                            if (size3 < 0 || !StreamUtil.hasAvailable(in, compressedSize)) {
                                return;
                            }
                            byte[] compressed = in.readBytes(compressedSize);
                            // size3 is the expected decompressed size.
                            byte[] decompressed = GzipCodec.decompress(compressed, size3, 1);
                            Buffer2 decompressedBuffer = new Buffer2(decompressed);
                            BlockContainer container = new BlockContainer(decompressedBuffer);
                            StorageDirectory key = container.read();
                            document.setEncryptionKey(key, extraData);
                        }
                        break;
                    case -267583488:
                        int size = in.readInt();
                        // A negative or oversized length ends the read.
                        if (size < 0 || !StreamUtil.hasAvailable(in, size)) {
                            return;
                        }
                        byte[] oadData = in.readBytes(size);
                        parseDrawingPart(oadData);
                        break;
                }
            }
        }
    }

    /**
     * oledata.mso is read as a storage container; each entry's stream is decoded into its own
     * directory and kept in oleObjects under the entry's key.
     */
    private void readOleData() {
        readBinaryParts();
        byte[] bytes = readBytes("oledata.mso");
        if (bytes != null && bytes.length > 0) {
            Buffer2 buffer = new Buffer2(bytes);
            BlockContainer container = new BlockContainer(buffer);
            StorageDirectory directory = container.read();
            for (Iterator iterator = directory.iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                StorageDirectory nestedDirectory = readEmbeddedObject((Buffer2) entry.getValue());
                ((HashMap) this.oleObjects).put(entry.getKey(), nestedDirectory);
            }
        }
    }

    private static StorageDirectory readEmbeddedObject(ByteSink2 s) {
        // Skips 4 bytes from the current position, then decompresses the rest of the stream and
        // reads it as a storage container.
        s.setPosition(s.getPosition() + 4L);
        byte[] data = GzipCodec.readStream(s, 0, 1);
        Buffer2 buffer = new Buffer2(data);
        BlockContainer container = new BlockContainer(buffer);
        return container.read();
    }

    private void parseDrawingPart(byte[] data) {
        Buffer2 buffer = new Buffer2(data);
        // The first 16 bytes of the drawing part are skipped.
        buffer.setPosition(buffer.getPosition() + 16L);

        TcgReader tableReader = new TcgReader();
        // Count is the bytes left after the skip: a 100-byte part gives 84.
        int count = (int) (buffer.getLimit() - buffer.getPosition());
        tableReader.parseBlock(new DataReader(buffer), count, (Document) getStyles());

        // Entry points are set only when the table read gave at least one name.
        if (tableReader.getNames().size() > 0) {
            ((Document) getStyles()).getKeyStore().setEntryPoints(tableReader.getNames());
        }
    }

    /**
     * Reads the namespaceuri and name attributes of a SmartTagType and stores their concatenation
     * as both key and value. Example: namespaceuri "urn:x" and name "tag" give "urn:xtag". A
     * missing attribute adds "", and a repeated pair overwrites itself.
     */
    private void readBookmarkName() {
        String name = "";
        String value = "";
        while (this.reader.moveToNextAttribute()) {
            int wordTag = wordTags.indexOf(this.reader.readName());

            switch (wordTag) {
                case 14:
                    name = this.reader.getText();
                    break;
                case 15:
                    value = this.reader.getText();
                    break;
            }
        }
        String path = name + value;
        this.bookmarks.put(path, path);
    }

    private void applyDefaultSettings() {
        // An existing style id 0 is left as it is; otherwise the lookup with true supplies the
        // style that is filled in below.
        if (getStyles().getStyleCollection().findStyleByStyleId(0, false) != null) {
            return;
        }

        ElementNode record = getStyles().getStyleCollection().findStyleByStyleId(0, true);
        // The font sizes (190, 350) are set on the new style itself, at their default values.
        record.getRunProps().setValue2(190, RunSource.getValue(190));
        record.getRunProps().setValue2(350, RunSource.getValue(350));
    }

    /**
     * Reads the w:binData element the reader stands on (the readers call this on every binData
     * they meet) and keeps its bytes under its name.
     */
    @Override
    public final void clear() {
        String name = this.reader.getAttribute("name", "");
        // A binData without a name is not stored.
        if (!StringUtils3.isNotEmpty(name)) {
            return;
        }

        String payload = this.reader.readElementString();
        byte[] data = StringUtils3.decodeBase64(payload);

        // The extension is lowercased, so ".EMZ" matches ".emz". .emz and .wmz parts are
        // decompressed, .pcz parts go through stripHeader512, and any other type is stored as
        // decoded.
        String extension = PathUtils.getFileExtension(name).toLowerCase();
        int wordTag = wordTags.indexOf(extension);
        switch (wordTag) {
            case 17:
            case 18:
                data = ValueFormatter.decompressGzip(data);
                break;
            case 19:
                data = ValueFormatter.stripHeader512(data);
                break;
        }

        byte[] value = cacheBytes(data);
        // A second binData with the same name replaces the first.
        this.binaryData.put(name, value);
    }

    /**
     * Binary parts with equal contents share one array: the first one stored is returned for
     * later equal ones.
     */
    private byte[] cacheBytes(byte[] data) {
        // Each store compares the new bytes with every stored part, so cost grows with the number
        // of parts.
        for (byte[] known : this.binaryData.values()) {
            if (java.util.Arrays.equals(known, data)) {
                return known;
            }
        }
        return data;
    }

    @Override
    public final String resolveName(String name) {
        // Names are returned unchanged.
        return name;
    }

    private boolean preserveFlag;
    /**
     * Decoded binData bytes by their name attribute; filled by clear and read by readBytes.
     */
    private HashMap<String, byte[]> binaryData = new HashMap<>();
    /**
     * Decoded OLE storages by their key in oledata.mso; find looks names up here.
     */
    private HashMap<String, StorageDirectory> oleObjects = new HashMap<>();
    private HashMap<StyleNode3, String> stringsByRef = new HashMap<>();
    private HashMap<ParagraphFormat, String> stringsByKey = new HashMap<>();
    private HashMap<Integer, StyleNode3> listTable = new HashMap<>();
    /**
     * Smart-tag names from readBookmarkName, stored with key and value equal; hasStaffBreak tests
     * membership.
     */
    private HashMap<String, String> bookmarks = new HashMap<>();

    private StyleReader2 mainHandler;
    private ListReader2 fieldHandler;
    private ElementReader reader;

    WordDocumentParser(ByteSink2 s, Document m, LoadOptions formatResolver, boolean hasPendingPreservedSpace, StyleReader2 mainHandler, ListReader2 fieldHandler, HeaderFooterHandler2 nr) {
        super(m, formatResolver, 13, null, RenderServices.getMeasureRegistry(), nr);
        this.preserveFlag = hasPendingPreservedSpace;
        this.mainHandler = mainHandler;
        this.fieldHandler = fieldHandler;
        // Every read in this class goes through this one reader, so methods must leave it on the
        // element the next step expects.
        this.reader = new WordmlNamespaceReader(s, formatResolver.getSource());
    }

    /**
     * Index order is used by the switches: 0–13 top-level elements, 14–15 SmartTagType attributes,
     * 16 binData, 17–19 compressed extensions and 20 txbxContent.
     */
    private static final StringIndexMap2 wordTags = new StringIndexMap2(
            "SmartTagType",
            "DocumentProperties",
            "CustomDocumentProperties",
            "fonts",
            "frameset",
            "lists",
            "styles",
            "divs",
            "docOleData",
            "docSuppData",
            "shapeDefaults",
            "bgPict",
            "docPr",
            "body",
            "namespaceuri",
            "name",
            "binData",
            ".emz",
            ".wmz",
            ".pcz",
            "txbxContent");
}
