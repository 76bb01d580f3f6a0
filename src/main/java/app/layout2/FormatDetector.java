package app.layout2;

import app.core.BlockContainer;
import app.core.ByteSink2;
import app.core.DataReader;
import app.core.DecodingReader;
import app.core.DocumentNode2;
import app.core.ImageFormats;
import app.core.OpcPackage;
import app.core.OpcPart;
import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.TokenReader;
import app.core.ZipDetectingStream;
import app.core.Buffer2;
import java.util.zip.ZipException;

final class FormatDetector {
    private static byte[] signatureBytes;
    private static final StringIndexMap2 contentTypeTable;
    private DecodingReader reader;
    private BlockParserState result;

    static {
        signatureBytes = new byte[]{37, 80, 68, 70, 45};
        contentTypeTable = new StringIndexMap2("Application", "Default", "Override", "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml", "application/vnd.ms-word.document.macroEnabled.main+xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml", "application/vnd.ms-word.template.macroEnabledTemplate.main+xml");
    }

    private static int detectProducer(String appName) {
        if (StringUtils2.contains(appName, "Microsoft Office", SequenceConstants.COMPARISON_MODE)) {
            return 1;
        }
        if (StringUtils2.contains(appName, "OpenOffice", SequenceConstants.COMPARISON_MODE)) {
            return 3;
        }
        return StringUtils2.contains(appName, "WPS", SequenceConstants.COMPARISON_MODE) ? 2 : 0;
    }

    private static ZipDetectingStream openZipPackage(DecodingReader input) throws ZipException {
        input.reset();
        if (input.startsWithBytes(ZipDetectingStream.getZipSignature())) {
            return new ZipDetectingStream(input.source());
        } else {
            return null;
        }
    }

    private static boolean checkPdfHeader(DecodingReader input, BlockParserState state) {
        if (input.containsBytes(signatureBytes)) {
            if (state != null) {
                state.setBlockType(64);
            }

            return true;
        } else {
            return false;
        }
    }

    private boolean checkFlatPackage() {
        boolean found = this.reader.containsText("<pkg:package");
        if (found) {
            this.reader.reset();
            OpcPackage flatPackage = new DocumentNode2(this.reader.source());
            OpcPart part = flatPackage.findRelationshipTarget(null, PartNames.partName(0, false));
            if (part == null) {
                part = flatPackage.findRelationshipTarget(null, PartNames.partName(0, true));
            }

            int typeIndex = part == null ? -1 : contentTypeTable.indexOf(part.getContentType());
            switch (typeIndex) {
                case 3:
                    this.result.setBlockType(24);
                    break;
                case 4:
                    this.result.setBlockType(25);
                    break;
                case 5:
                    this.result.setBlockType(26);
                    break;
                case 6:
                    this.result.setBlockType(27);
                    break;
                default:
                    return false;
            }
        }

        return found;
    }

    private boolean checkFlatWord() {
        boolean found = this.reader.containsText("<w:wordDocument");
        if (found) {
            this.result.setBlockType(31);
        }

        return found;
    }

    private BlockParserState tryEncryptedWord() {
        this.reader.rewind();
        return EraMatcher.resolve(this.reader);
    }

    private BlockParserState tryFlatOpc() {
        this.reader.rewind();
        return TextTypeDetector.detect(this.reader);
    }

    private boolean tryNamedFormat() {
        this.reader.redecodeWithCharset();
        BlockParserState state = HtmlDetector.detectEncoding(this.reader);
        if (state.getBlockType() == 50) {
            this.result = state;
            return true;
        } else {
            return false;
        }
    }

    private boolean tryXmlFormats() {
        return this.checkFlatWord() || this.checkFlatPackage() || this.tryNamedFormat();
    }

    private boolean detectFormat() {
        if (this.tryMimeHeaders()) {
            return true;
        } else if (this.trySourceSupplier()) {
            return true;
        } else if (this.tryEpub()) {
            return true;
        } else if (checkPdfHeader(this.reader, this.result)) {
            return true;
        } else {
            this.reader.redecodeWithCharset();
            if (this.tryXmlFormats()) {
                return true;
            } else if (this.tryFontFace()) {
                return true;
            } else {
                BlockParserState state = this.tryEncryptedWord();
                if (state != null) {
                    this.result = state;
                    return true;
                } else if (ImageFormats.detectFormatStream(this.reader.source()) != 0) {
                    return false;
                } else {
                    state = this.tryFlatOpc();
                    if (state != null) {
                        this.result = state;
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
    }

    private boolean tryFontFace() {
        BlockParserState state = FontFaceReader2.readFontFace(this.reader);
        if (state != null) {
            this.result = state;
            return true;
        } else {
            this.reader.skipPrefix();
            return false;
        }
    }

    private boolean tryEpub() {
        BlockParserState state = EpubDetector.detectEpub(this.reader);
        if (state != null) {
            this.result = state;
            return true;
        } else {
            return false;
        }
    }

    private boolean trySourceSupplier() {
        BlockParserState state = EbookDetector.detect(this.reader);
        if (state != null) {
            this.result = state;
            return true;
        } else {
            return false;
        }
    }

    private boolean tryMimeHeaders() {
        BlockParserState state = MimeHeaderParser2.parseMimeHeaders(this.reader);
        if (state != null) {
            this.result = state;
            return true;
        } else {
            return false;
        }
    }

    private boolean tryTextFormat() {
        int imageType = ImageTypeDetector.detectImageType(this.reader.source());
        this.reader.source().seek(0L);
        switch (imageType) {
            case 1:
                this.result.setBlockType(52);
                return true;
            case 2:
                this.result.setBlockType(54);
                return true;
            default:
                return false;
        }
    }

    private boolean tryRtf() {
        boolean found = this.reader.startsWith("{\\rtf");
        if (found) {
            this.result.setBlockType(30);
        }

        return found;
    }

    private boolean tryZipEntries() {
        ZipDetectingStream zip = null;

        try {
            zip = openZipPackage(this.reader);
        } catch (ZipException e) {
            throw sneakyThrow(new DocumentCorruptException(e));
        } catch (Exception e) {
            // Any other failure means the input is not a readable zip package.
        }

        if (zip == null) {
            return false;
        } else {
            try {
                while(zip.isOneShot()) {
                    if (StringUtils3.startsWith(zip.mediaType(), "[Content_Types].xml")) {
                        this.result.setBlockType(contentTypesCode(zip.buffer()));
                    } else if (StringUtils3.startsWith(zip.mediaType(), "_rels/.rels")) {
                        this.result.setTightFlag(hasRootRelationships(zip.buffer()));
                    } else if (StringUtils3.startsWith(zip.mediaType(), "mimetype")) {
                        this.result.setBlockType(OdtImportContext.readMediaType(zip.buffer()));
                    } else {
                        boolean flag;
                        if (StringUtils3.startsWith(zip.mediaType(), "META-INF/manifest.xml")) {
                            Buffer2 manifest = zip.buffer();
                            flag = OdtImportContext.hasEncryptionData(manifest);
                            this.result.setLastLineBlank(flag);
                            if (!flag) {
                                this.result.setBlockType(OdtImportContext.readManifestVersion(manifest));
                                continue;
                            }
                        }

                        if (StringUtils3.startsWith(zip.mediaType(), "META-INF/documentsignatures.xml")) {
                            this.result.setTightFlag(OdtImportContext.hasDocumentSignatures(zip.buffer()));
                        } else if (StringUtils3.startsWith(zip.mediaType(), "word/settings.xml")) {
                            flag = isWpsSettings(zip.buffer());
                            if (flag) {
                                this.result.setIndent(2);
                            }
                        } else if (StringUtils3.startsWith(zip.mediaType(), "docProps/app.xml") && this.result.getIndent() == 0) {
                            this.result.setIndent(detectProducer(readAppName(zip.buffer())));
                        }
                    }
                }
            } finally {
                zip.release();
            }

            return this.result.getBlockType() != 255;
        }
    }

    private BlockContainer openCompoundFile() {
        this.reader.reset();
        return this.reader.startsWithBytes(BlockContainer.compoundSignature()) ? new BlockContainer(this.reader.source()) : null;
    }

    private boolean tryCompoundFile() {
        BlockContainer container = this.openCompoundFile();
        if (container == null) {
            return false;
        } else {
            if (container.hasEntry("\u0006DataSpaces") || container.hasEntry("EncryptedPackage") && container.hasEntry("EncryptionInfo")) {
                this.result.setBlockType(20);
                this.result.setLastLineBlank(true);
            } else if (container.hasEntry("WordDocument")) {
                FileInformationBlock fib = new FileInformationBlock(new DataReader(container.openStream("WordDocument")), null, 0);
                if (fib.isPreWord97()) {
                    this.result.setBlockType(12);
                } else {
                    this.result.setBlockType(fib.fDot ? 11 : 10);
                }

                this.result.setLastLineBlank(fib.fEncrypted);
                boolean hasXmlSignatures = container.hasEntry("_xmlsignatures");
                boolean hasSignatures = container.hasEntry("_signatures");
                this.result.setTightFlag(hasXmlSignatures || hasSignatures);
                if (hasXmlSignatures) {
                    this.result.setLineOffset(2);
                } else if (hasSignatures) {
                    this.result.setLineOffset(1);
                } else {
                    this.result.setLineOffset(0);
                }

                this.result.setIndent(1);
            }

            if (container.hasEntry("WpsCustomData")) {
                this.result.setIndent(2);
            }

            boolean detected = this.result.getBlockType() != 255;
            this.result.setContainer(detected ? container : null);
            if (this.result.getBlockType() != 255) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The load format a [Content_Types].xml names through the content type of its main document
     * part (an Override): 20 document, 21 macro-enabled document, 22 template, 23 macro-enabled
     * template; 255 when no part has one of them.
     */
    private static int contentTypesCode(ByteSink2 stream) {
        TokenReader tokens = new TokenReader(stream);
        while (tokens.readNextChild("Types")) {
            if ("Override".equals(tokens.getLocalName())) {
                switch (contentTypeTable.indexOf(tokens.getAttribute("ContentType", ""))) {
                    case 3:
                        return 20;
                    case 4:
                        return 21;
                    case 5:
                        return 22;
                    case 6:
                        return 23;
                    default:
                        break;
                }
            }
            tokens.skipElement();
        }
        return 255;
    }

    /**
     * Whether the package relationships (_rels/.rels) point at a main document part (an
     * officeDocument relationship).
     */
    private static boolean hasRootRelationships(ByteSink2 stream) {
        TokenReader tokens = new TokenReader(stream);
        while (tokens.readNextChild("Relationships")) {
            if ("Relationship".equals(tokens.getLocalName())
                    && tokens.getAttribute("Type", "").endsWith("/officeDocument")) {
                return true;
            }
            tokens.skipElement();
        }
        return false;
    }

    private static String readAppName(ByteSink2 stream) {
        TokenReader tokens = new TokenReader(stream);

        while(tokens.readNextChild("Properties")) {
            if (contentTypeTable.indexOf(tokens.getLocalName()) == 0) {
                return tokens.readElementText();
            }

            tokens.skipElement();
        }

        return "";
    }

    private static boolean isWpsSettings(ByteSink2 stream) {
        TokenReader tokens = new TokenReader(stream);
        return "settings".equals(tokens.getLocalName()) ? "http://www.wps.cn/officeDocument/2013/wpsCustomData".equals(tokens.getAttribute("wpsCustomData", "")) : false;
    }

    final TextEncoding getOptions() {
        return this.reader.decoder();
    }

    final BlockParserState detect(ByteSink2 stream, TextEncoding encoding) {
        this.reader = new DecodingReader(stream, encoding);
        this.result = new BlockParserState();

        try {
            if (this.tryCompoundFile()) {
                return this.result;
            }

            if (this.tryZipEntries()) {
                return this.result;
            }

            if (this.tryRtf()) {
                return this.result;
            }

            if (this.tryTextFormat()) {
                return this.result;
            }

            this.detectFormat();
        } finally {
            this.reader.skipPrefix();
        }

        return this.result;
    }

    // A damaged zip package is reported to the loader as DocumentCorruptException, which detect
    // does not declare.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
