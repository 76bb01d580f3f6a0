/*
 * Opens a document from a byte stream into the shared Context2. openDocument normalises the
 * stream, then detectFormat picks a numeric format code from the first eight bytes, the requested
 * mode, content sniffing, the file name or the first byte. A switch then hands the stream to a
 * format-specific reader. Compound containers go through routeByStreams, which picks an entry by
 * name and may decrypt, recurse into an embedded package, or convert a book stream through a
 * temporary context into an in-memory package. Before any reader runs, applyFormatLimits sets the
 * context's file format, section settings, view state and code page. The file name, source,
 * settings, format code, delimiter and handled flag are held in fields across the helpers, and a
 * nested openDocument call overwrites them.
 */
package app.layout;

import app.layout.TableSource;
import app.text.codec.ByteEncoder;
import app.layout.common.util.io.FileExtensions;
import app.layout.common.util.io.SignatureReader;
import app.layout.support.streams.FileNames;
import app.text.codec.StreamUtils;
import java.io.IOException;

/**
 * Fields are not reset between calls, so once any path sets handled to true it stays true for this
 * instance.
 */
class DocumentOpener {
    private String fileName;
    private ByteStream source;
    /**
     * detectFormat sets this to 255 when nothing matches; a 255 that reaches the main switch
     * throws, while inputs under 8 bytes return earlier without loading.
     */
    private int formatCode;
    private LoadOptions settings;
    // when false, the password listener is cleared once loading finishes
    private boolean handled = false;
    private Context2 context;
    /**
     * -1 means no delimiter was detected; detectFormat stores 59 only when it infers format 1 from
     * the first byte, and loadDelimitedText casts it to char only when it builds default options
     * for format 1.
     */
    private int delimiter = -1;

    DocumentOpener(Context2 context) {
        this.context = context;
    }

    /**
     * Parses the stream as a compound container and chooses how to load by which named root
     * entries exist, in a fixed order: EncryptionInfo, Workbook, WORKBOOK, Book, WordDocument,
     * PowerPoint Document, Package, then EncryptedPackage. The first match wins, so a container
     * holding both Workbook and Book loads Workbook.
     */
    private void routeByStreams() throws IOException {
        app.core.BlockContainer compound = new app.core.BlockContainer(this.source);
        // Corruption is fatal only when there is no error sink; with a sink it is reported and
        // loading continues with whatever root was recovered.
        if (compound.corrupted) {
            if (this.settings.getSink() == null) {
                throw new FormatException(18, "File is corrupted");
            }

            ErrorInfo errorInfo = new ErrorInfo(6, "File is corrupted");
            this.settings.getSink().report(errorInfo);
        }

        // With no root there is nothing to read, so after reporting, the context only gets format
        // 5 limits with the code page forced to 65535, and the document stays empty.
        if (compound.getRoot() == null) {
            if (this.settings.getSink() == null) {
                throw new FormatException(18, "File is corrupted");
            }

            ErrorInfo errorInfo = new ErrorInfo(6, "File is corrupted");
            this.settings.getSink().report(errorInfo);
            this.applyFormatLimits(5, false);
        } else if (compound.getRoot().getEntry("EncryptionInfo") != null) {
            this.loadEncrypted(compound);
        } else {
            String streamName = "Workbook";
            // The upper-case name is tried second; when only it exists, streamName is already
            // WORKBOOK by the time loadWorkbook runs.
            if (compound.getRoot().getEntry("Workbook") == null) {
                streamName = "WORKBOOK";
                if (compound.getRoot().getEntry("WORKBOOK") == null) {
                    if (compound.getRoot().getEntry("Book") != null) {
                        this.loadBookStream(compound, "Book");
                        return;
                    } else if (compound.getRoot().getEntry("WordDocument") != null) {
                        throw new FormatException(4, "This is a word doc file.");
                    } else if (compound.getRoot().getEntry("PowerPoint Document") != null) {
                        throw new FormatException(4, "This is a PowerPoint file.");
                    } else if (compound.getRoot().getEntry("Package") != null) {
                        // Recurses into openDocument with the embedded entry as the new source,
                        // which overwrites this opener's fileName, source, settings and
                        // formatCode; the outer call does not read the original source again
                        // afterwards.
                        this.openDocument(this.fileName, compound.getRoot().getEntry("Package"), this.settings);
                        return;
                    } else if (compound.getRoot().getEntry("EncryptedPackage") != null) {
                        throw new FormatException(19, "Permission is required to open this file.");
                    } else {
                        throw new FormatException(4, "This file's format is not supported or you don't specify a correct format.");
                    }
                }
            }
            this.loadWorkbook(compound, streamName);
        }
    }

    /**
     * Maps a caller-requested mode to a format code. Most listed modes map to themselves, 13
     * becomes 17 and 31 becomes 55, and any unlisted mode, including 0, yields 255. For example,
     * mode 2 gives 255, which is then treated as unknown.
     */
    static int normalizeFormat(int mode) {
        switch(mode) {
            case 1:
                return 1;
            case 5:
                return 5;
            case 6:
                return 6;
            case 11:
                return 11;
            case 12:
                return 12;
            case 13:
                return 17;
            case 14:
                return 14;
            case 15:
                return 15;
            case 16:
                return 16;
            case 31:
                return 55;
            case 51:
                return 51;
            case 59:
                return 59;
            case 60:
                return 60;
            case 513:
                return 513;
            default:
                return 255;
        }
    }

    /**
     * Resets context state for a new load: it sets the file format, replaces the section settings
     * and view state with fresh objects, then sets the sheets' code page. When textBased is false
     * the code page is always 65535. Text loads pick it by kind: for example kind 16 gives 17 and
     * kind 59 gives 49, unlisted kinds fall back to 65535, and kind 5 leaves the code page
     * unchanged.
     */
    private void applyFormatLimits(int kind, boolean textBased) {
        this.context.setFileFormat(kind);
        this.context.settings = new SectionInfo(this.context, this.settings, this.settings.getFlags());
        this.context.viewState = new ViewSettings(true);
        if (!textBased) {
            this.context.getSheets().setCodePage(65535);
        } else {
            switch(kind) {
                case 5:
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    this.context.getSheets().setCodePage(17);
                    break;
                case 14:
                case 56:
                case 62:
                case 513:
                    this.context.getSheets().setCodePage(49);
                    break;
                case 16:
                    this.context.getSheets().setCodePage(17);
                    break;
                case 59:
                case 60:
                    this.context.getSheets().setCodePage(49);
                    break;
                default:
                    this.context.getSheets().setCodePage(65535);
            }
        }

    }

    /**
     * Treats the stream as a package archive. The resource cache exposes its entries as a
     * TableSource, FormatDetector decides the kind, and the kind selects the reader. When
     * isPackage does not recognise the archive, entry names are probed in order (content.xml,
     * index.xml, index.zip, .iwpv2, the isIwork check, then a structural scan), so earlier names
     * win when several are present.
     */
    private void loadPackageFile(ByteStream stream) {
        Workbook2 package1 = new Workbook2();
        package1.resources = new ResourceCache();
        package1.resources.setStream(stream);
        TableSource manager = package1.resources.tables;
        ProbedFormat typeInfoObject = new ProbedFormat();
        if (!FormatDetector.isPackage(manager, typeInfoObject)) {
            if (manager.indexOf("content.xml", true) != -1) {
                FormatDetector.readContentXml(typeInfoObject, manager);
            } else if (manager.indexOf("index.xml", true) != -1) {
                typeInfoObject.kind = 56;
            } else if (manager.indexOf("index.zip", true) != -1) {
                typeInfoObject.kind = 62;
            } else if (manager.indexOf(".iwpv2", true) != -1) {
                typeInfoObject.kind = 62;
                typeInfoObject.encrypted = true;
            } else if (FormatDetector.isIwork(manager)) {
                typeInfoObject.kind = 62;
            } else {
                FormatDetector.detectStructure(manager, typeInfoObject);
            }
        }

        // Limits are applied before the switch, so even the branches that throw leave the context
        // marked with the detected kind.
        this.applyFormatLimits(typeInfoObject.getKind(), true);
        switch(typeInfoObject.getKind()) {
            case 14:
            case 60:
                WorkbookReader spreadsheetReader = new WorkbookReader(this.context, this.settings);
                spreadsheetReader.read(manager);
                // The reader's boolean context flag becomes handled, which decides whether
                // openDocument later keeps the password listener.
                this.handled = spreadsheetReader.context;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                // The package is exposed on the context only while loadDocument runs, unless
                // keepSource asks to keep it; cases 6 to 10 pass true to the loader and case 16
                // passes false.
                this.context.documentSource = package1;
                DocumentLoader.loadDocument(this.context, this.settings, true);
                if (!this.settings.keepSource) {
                    this.context.documentSource = null;
                }
                break;
            case 16:
                this.context.documentSource = package1;
                DocumentLoader.loadDocument(this.context, this.settings, false);
                if (!this.settings.keepSource) {
                    this.context.documentSource = null;
                }
                break;
            case 55:
                WorkbookReader spreadsheetReader2 = new WorkbookReader(this.context, this.settings);
                spreadsheetReader2.read(manager);
                this.handled = spreadsheetReader2.context;
                break;
            case 56:
                NumbersFileLoader numbersReader = new NumbersFileLoader(this.context, manager, this.settings);
                numbersReader.load();
                break;
            case 62:
                // Kind 62 reached through an .iwpv2 entry is flagged encrypted and rejected here,
                // before any reader is built.
                if (typeInfoObject.encrypted) {
                    throw new FormatException(4, "Encrypted numbers file is not supported");
                }

                PackageReader packageReader = new PackageReader(this.context, manager, this.settings);
                packageReader.read();
                break;
            default:
                // Kind 255 gets the generic message; for any other kind the detector's name is
                // shown without its first character, so a name of ".abc" ends the message with
                // "abc".
                String name = typeInfoObject.getKind() == 255 ? null : FormatDetector.nameOf(typeInfoObject.getKind(), null);
                throw new FormatException(4, name == null ? "Unsupport file format." : "Unsupport file format: " + name.substring(1));
        }

    }

    /** Reads the stream into a temporary context, saves that into an in-memory package and loads the package. */
    private void loadViaConverter(ByteStream stream, int kind) throws IOException {
        // The converter readers write into this.context, so the field is swapped to a throwaway
        // context while they run and restored before the converted package is loaded into the
        // caller's context.
        Context2 tmp = new Context2();
        Context2 saved = this.context;
        this.context = tmp;
        this.applyFormatLimits(kind, true);
        FileReader fileReader = null;
        // Only kinds 23, 24 and 25 have a converter; any other kind returns at once without
        // running a reader.
        switch(kind) {
            case 23:
                fileReader = new FileReader(this.context, this.settings);
                break;
            case 24:
                fileReader = new PageRecordReader(this.context, this.settings);
                break;
            case 25:
                fileReader = new FontRunDecoder(this.context, this.settings);
        }

        if (fileReader == null) {
            return;
        }

        fileReader.readWorkbook(stream);
        fileReader.finish();
        ByteBuffer2 converted = new ByteBuffer2();
        try {
            // attachStream fills the buffer from the temporary context, and the rewind to position
            // 0 lets loadPackageFile detect and read the package from its start.
            this.context.attachStream(converted, 6);
            converted.seek(0L, 0);
            this.context = saved;
            this.loadPackageFile(converted);
            // Only a first sheet still named Sheet1 is renamed. The new name is the name from
            // FileNames.baseName, cut at its first dot and then to 31 characters: report.v2.dat
            // gives report, and a 40-character stem keeps its first 31.
            if (!StringUtil.isBlank(this.fileName) && "Sheet1".equals(this.context.getSheets().get(0).getName())) {
                String defaultSheetName = FileNames.baseName(this.fileName);
                int idx = defaultSheetName.indexOf('.');
                if (idx != -1) {
                    defaultSheetName = defaultSheetName.substring(0, 0 + idx);
                }

                if (defaultSheetName.length() > 31) {
                    defaultSheetName = defaultSheetName.substring(0, 31);
                }

                this.context.getSheets().get(0).setName(defaultSheetName);
            }
        } finally {
            // The buffer is closed even when loading the package throws.
            converted.close();
        }

    }

    /**
     * Marks the load as handled so the password listener survives, decrypts with the configured
     * password and loads the result as a package. The container is kept on the sheets only when
     * its root still has entries.
     */
    private void loadEncrypted(app.core.BlockContainer compound) {
        this.handled = true;
        ByteStream decrypted = EncryptionDecoder.decrypt(compound, this.settings.getPassword());
        this.loadPackageFile(decrypted);
        if (compound.getRoot().size() > 0) {
            this.context.getSheets().compoundFile = compound;
        }

    }

    /**
     * Peeks at the first six bytes of the named entry, then seeks back six bytes from the current
     * position so every reader below starts at the entry's first byte. The three integer constants
     * have low 16 bits of 9, 521 and 1033, the same values detectFormat maps to 25, 24 and 23, and
     * here they go to those same converter kinds.
     */
    private void loadBookStream(app.core.BlockContainer compound, String streamName) throws IOException {
        ByteBuffer2 stream = compound.getRoot().getEntry(streamName);
        byte[] header = new byte[6];
        stream.read(header, 0, 6);
        stream.seek(-6L, 1);

        int headerValue = ByteEncoder.readInt(header, 0);
        switch(headerValue) {
            case 262153:
                loadViaConverter(stream, 25);
                break;
            case 393737:
                loadViaConverter(stream, 24);
                break;
            case 394249:
                loadViaConverter(stream, 23);
                break;
            default:
                // A header of exactly 9, 8, 16, 0, 0, 6 is read by loadWorkbook with the entry
                // still in the container; any other header falls through to the format 22 record
                // reader.
                if (header[0] == 9 && header[1] == 8 && header[2] == 16 && header[3] == 0 && header[4] == 0 && header[5] == 6) {
                    this.loadWorkbook(compound, streamName);
                } else {
                    // The entry is removed from the container before reading, and the container
                    // reference is cleared from the sheets once embedded objects are loaded.
                    compound.getRoot().remove(streamName);
                    this.applyFormatLimits(22, true);
                    SheetRecordReader2 bookReader = new SheetRecordReader2(this.context, this.settings);
                    bookReader.oleStorage = compound;
                    bookReader.readWorkbook(stream);
                    BiffRecordReader.applyDocumentProperties(compound, this.context.getSheets());
                    bookReader.loadEmbeddedObjects();
                    this.context.getSheets().setCompoundFile(null);
                    bookReader.finish();
                }
        }

    }

    /**
     * Ensures the input is seekable and rewinds a stream that is already at its end, then records
     * usage. An empty stream counts as one block; any other stream counts as the ceiling of length
     * divided by 20971520, so 20971521 bytes gives (20971521 + 20971519) / 20971520 = 2 blocks.
     * Bytes are recorded only for non-empty input.
     */
    private void prepareStream() {
        if (!this.source.isSeekable()) {
            this.source = StreamUtils.wrapStream(this.source);
        } else if (this.source.getLength() == this.source.getPosition()) {
            this.source.seek(0L, 0);
        }

        if (this.source.getLength() == 0L) {
            UsageMetrics.setBlocks(1L);
        } else {
            UsageMetrics.setBlocks((this.source.getLength() + 20971519L) / 20971520L);
            UsageMetrics.setBytes(this.source.getLength());
        }

    }

    /**
     * ParseOptions supplied by the caller are used as given. Otherwise defaults are built: format
     * 1 uses the detected delimiter (left at the parser default when none was found), other
     * formats use a tab, and the context's default charset is used unless the config fixes it.
     */
    private void loadDelimitedText(int formatType) {
        this.applyFormatLimits(formatType, true);
        ParseOptions csvSettings;
        if (this.settings instanceof ParseOptions) {
            csvSettings = (ParseOptions)this.settings;
            if (!csvSettings.charsetSet) {
                this.context.getConfig().setCharset(csvSettings.getCharset());
            }
        } else {
            csvSettings = new ParseOptions();
            if (formatType == 1) {
                if (this.delimiter != -1) {
                    csvSettings.setDelimiter((char)this.delimiter);
                }
            } else {
                csvSettings.setDelimiter('\t');
            }

            if (!this.context.getConfig().charsetFixed) {
                csvSettings.setCharset(this.context.getConfig().getDefaultCharset());
            }
        }

        CharSource conv = csvSettings.charsetSet ? new CharSource(this.source) : new CharSource(this.source, csvSettings.getCharset());
        // Cells are written into the first sheet starting at offsets 0, 0, so that sheet must
        // already exist in the context.
        CellParser.parse(conv, this.context.getSheets().get(0).getCells(), 0, 0, csvSettings);
    }

    /**
     * When the size limit equals 8388608, the record stream is not parsed; only document
     * properties are copied and the whole container is attached to the sheets. Otherwise the named
     * stream is detached from the container and passed, together with the remaining container, to
     * a BiffRecordReader built with 8. The container is attached only when it was not marked
     * corrupted, and handled takes the reader's hasCharts flag.
     */
    private void loadWorkbook(app.core.BlockContainer compound, String streamName) throws IOException {
        this.applyFormatLimits(5, true);
        if (this.settings.getLimits().getMaxSize() == 8388608) {
            BiffRecordReader.applyDocumentProperties(compound, this.context.getSheets());
            this.context.getSheets().setCompoundFile(compound);
        } else {
            ByteBuffer2 buffer2 = compound.getRoot().getEntry(streamName);
            compound.getRoot().remove(streamName);
            BiffRecordReader spreadsheetReader4 = new BiffRecordReader(this.context, this.settings, 8);
            spreadsheetReader4.processVbaProject(compound, buffer2);
            if (!compound.corrupted) {
                this.context.getSheets().setCompoundFile(compound);
            }

            this.handled = spreadsheetReader4.hasCharts;
            spreadsheetReader4.finish();
        }

    }

    /**
     * Starts at 255 and tries, in order: short-input rules, the eight-byte signature, the caller's
     * mode, content sniffing, the file extension, and finally the first byte. Inputs under 8 bytes
     * never read a signature. With mode 0, an empty stream is judged by its extension and any
     * other short stream becomes format 1; with any other mode, normalizeFormat decides.
     */
    private void detectFormat() {
        this.formatCode = 255;
        if (this.source.getLength() < 8L && this.settings.getMode() == 0) {
            if (this.source.getLength() == 0L) {
                this.formatCode = FormatDetector.formatFromExtension(app.core.PathUtils.getFileExtension(this.fileName), 255);
            } else {
                this.formatCode = 1;
            }

        } else if (this.source.getLength() < 8L) {
            this.formatCode = normalizeFormat(this.settings.getMode());
        } else {
            SignatureReader sr = new SignatureReader(this.source);
            long signature = sr.readLong();
            // The eight bytes are unread right away so later readers see the whole stream; only
            // the low 16 bits are kept for the record-type checks below.
            int compoundFormat = (int)(signature & 65535L);
            this.source.seek(-8L, 1);
            // compound document (OLE) signature
            if (signature == -2226271756974174256L) {
                // A compound signature on a stream shorter than 64 bytes leaves the code at 255,
                // and because no later branch of this chain runs, openDocument then rejects it.
                if (this.source.getLength() >= 64L) {
                    this.formatCode = 5;
                }
            // zip local file header
            } else if ((signature & 0xffffffffL) == 67324752L) {
                this.formatCode = 6;
            } else if ((signature & 0xffffffffL) == 1178882085L) {
                // "%PDF"
                this.formatCode = 13;
            } else if (compoundFormat == 9) {
                this.formatCode = 25;
            } else if (compoundFormat == 521) {
                this.formatCode = 24;
            } else if (compoundFormat == 1033) {
                this.formatCode = 23;
            } else if (compoundFormat == 2057) {
                this.formatCode = 22;
            } else if (this.formatCode == 255) {
                // An explicit mode other than 0 or 254 overrides content sniffing. Mode 254 asks
                // for detection from an image signature, and mode 0 runs FormulaUtil's content
                // check, whose results 1 to 7 map to fixed formats while any other result falls
                // back to the image signature.
                if (this.settings.getMode() != 0 && this.settings.getMode() != 254) {
                    this.formatCode = normalizeFormat(this.settings.getMode());
                } else {
                    if (this.settings.getMode() == 254) {
                        this.formatCode = FormatDetector.formatFromCode(ImageUtils.readSignature(this.source));
                    } else {
                        switch(FormulaUtil.detectType(this.source, sr, signature)) {
                            case 1:
                                this.formatCode = 51;
                                break;
                            case 2:
                                this.formatCode = 12;
                                break;
                            case 3:
                                this.formatCode = 17;
                                break;
                            case 4:
                                this.formatCode = 59;
                                break;
                            case 5:
                                this.formatCode = 15;
                                break;
                            case 6:
                                this.formatCode = 28;
                                break;
                            case 7:
                                this.formatCode = 513;
                                break;
                            default:
                                this.formatCode = FormatDetector.formatFromCode(ImageUtils.readSignature(this.source));
                        }
                    }

                    // The file name is consulted only when sniffing found nothing. An extension
                    // mapping to 5 throws, because the signature check above did not find a
                    // compound file.
                    if (this.formatCode == 255) {
                        if (this.fileName != null) {
                            this.formatCode = FormatDetector.formatFromExtension(app.core.PathUtils.getFileExtension(this.fileName), 255);
                            if (this.formatCode == 5) {
                                throw new FormatException(4, "The file format and extension do not match.");
                            }
                        } else {
                            // Without a file name the first byte decides: 9 gives format 11, 44
                            // gives format 1, and 59 gives format 1 with 59 stored as the
                            // delimiter. Any other byte, or -1 when there is no byte, leaves 255.
                            int lineStart = FormulaUtil.peekFirstByte(this.source);
                            if (lineStart != -1) {
                                switch(lineStart) {
                                    case 9:
                                        this.formatCode = 11;
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                    case 15:
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 19:
                                    case 20:
                                    case 21:
                                    case 22:
                                    case 23:
                                    case 24:
                                    case 25:
                                    case 26:
                                    case 27:
                                    case 28:
                                    case 29:
                                    case 30:
                                    case 31:
                                    case 32:
                                    case 33:
                                    case 35:
                                    case 36:
                                    case 37:
                                    case 38:
                                    case 39:
                                    case 40:
                                    case 41:
                                    case 42:
                                    case 43:
                                    default:
                                        break;
                                    case 44:
                                        this.formatCode = 1;
                                        break;
                                    case 59:
                                        this.formatCode = 1;
                                        this.delimiter = 59;
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Entry point. A null settings argument is replaced by defaults. After detection, inputs under
     * 8 bytes are cut short: an empty stream only gets format limits (format 6 when the code is
     * unknown) and loads nothing, and a short stream whose code is outside the allowed list is
     * reported as unsupported through the config's error sink instead of throwing.
     */
    void openDocument(String fileName, ByteStream inputStream, LoadOptions settings) throws IOException {
        this.fileName = fileName;
        if (!inputStream.isSeekable()) {
            this.source = StreamUtils.wrapStream(inputStream);
        } else {
            this.source = inputStream;
        }

        this.context.setFileName(fileName);
        this.settings = settings == null ? new LoadOptions() : settings;
        this.prepareStream();
        this.detectFormat();
        if (this.source.getLength() < 8L) {
            if (this.source.getLength() == 0L) {
                this.applyFormatLimits(this.formatCode == 255 ? 6 : this.formatCode, false);
                return;
            }

            if (this.formatCode != 1 && this.formatCode != 11 && this.formatCode != 13 && this.formatCode != 54 && this.formatCode != 322 && this.formatCode != 513 && this.formatCode != 258 && this.formatCode != 259 && this.formatCode != 261 && this.formatCode != 262) {
                this.applyFormatLimits(this.formatCode, false);
                this.context.getConfig().errorSink.getSink().report(new ErrorInfo(2, "Unsupported file format"));
                return;
            }
        }

        // Branches that end with return skip the closing steps below (clearing the password
        // listener and finishing a legacy loader); branches that end with break run them.
        switch(this.formatCode) {
            case 1:
                this.loadDelimitedText(this.formatCode);
                break;
            case 5:
                this.routeByStreams();
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                this.loadPackageFile(this.source);
                break;
            case 11:
                this.loadDelimitedText(11);
                break;
            case 12:
                this.applyFormatLimits(12, true);
                DocumentProcessor documentReader = new DocumentProcessor(this.context, this.settings);
                documentReader.processDocument(this.source);
                break;
            case 14:
            case 16:
            case 55:
            case 56:
                this.loadPackageFile(this.source);
                break;
            case 15:
                this.applyFormatLimits(15, true);
                QuattroReader quattroReader = new QuattroReader();
                quattroReader.read(this.source, this.context, this.settings);
                break;
            case 17:
                this.applyFormatLimits(17, true);
                TextLoader templateReader = new TextLoader(this.context, this.settings);
                templateReader.read(this.source);
                break;
            case 21:
            case 28:
            case 54:
            case 322:
                // These readers receive the original inputStream and the settings argument rather
                // than this.source and this.settings.
                this.applyFormatLimits(6, false);
                PageAnalyzer docReader = new PageAnalyzer(this.context);
                docReader.open(fileName, inputStream, settings, this.formatCode);
                return;
            case 22:
                this.applyFormatLimits(22, true);
                ChartRecordReader2 chartReader = new ChartRecordReader2(this.context, this.settings);
                chartReader.readWorkbook(this.source);
                chartReader.finish();
                return;
            case 23:
            case 24:
            case 25:
                this.loadViaConverter(this.source, this.formatCode);
                return;
            case 51:
                this.applyFormatLimits(6, false);
                Item iworkReader = new Item(this.context);
                iworkReader.read(inputStream, settings);
                break;
            case 59:
                this.applyFormatLimits(59, true);
                SpreadsheetLoader csvReader = new SpreadsheetLoader(this.context, this.settings);
                csvReader.load(this.source);
                break;
            case 60:
            case 62:
                this.loadPackageFile(this.source);
                break;
            case 255:
                throw new FormatException(4, "This file's format is not supported or you don't specify a correct format.");
            case 513:
                this.applyFormatLimits(6, false);
                CellFormatter2 textFileReader = new CellFormatter2(this.context);
                textFileReader.formatCell(fileName, inputStream, settings);
                return;
            default:
                // Codes 258, 259, 261 and 262 share the page-analysis path of case 21; every other
                // unlisted code is rejected.
                if (this.formatCode != 258 && this.formatCode != 259 && this.formatCode != 261 && this.formatCode != 262) {
                    throw new FormatException(4, "This file's format is not supported or you don't specify a correct format.");
                }

                this.applyFormatLimits(6, false);
                PageAnalyzer docReader3 = new PageAnalyzer(this.context);
                docReader3.open(fileName, inputStream, settings, this.formatCode);
                return;
        }

        if (!this.handled) {
            this.context.getConfig().setPasswordListener(null);
        }

        // A loader whose version is below 15 and that reports isLegacy is cast to LegacyLoader and
        // finished after everything else has loaded.
        Loader spreadsheetReader = this.context.getSheets().getLoader();
        if (spreadsheetReader.getVersion() < 15 && spreadsheetReader.isLegacy()) {
            ((LegacyLoader) spreadsheetReader).finish();
        }

    }
}
