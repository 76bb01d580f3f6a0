/*
 * Reads an Open Packaging Conventions zip into OpcPart objects and writes those parts back out as
 * a zip. Loading runs in a fixed order: readParts creates one part per zip entry and attaches its
 * bytes, then readContentTypes parses the part /[Content_Types].xml, applyContentTypes gives every
 * part its content type, and loadPartRelationships runs last. The no-argument and comparator
 * constructors load nothing. compressionLevel, which defaults to 5, is used only when
 * load(ByteSink2) writes the parts.
 */
package app.core;

import java.util.Comparator;
import java.util.zip.ZipException;

public final class OpcPackage2 extends OpcPackage {
    /**
     * The indexes tested in the readers follow this argument order: Default 0, Override 1,
     * Extension 2, ContentType 3, PartName 4.
     */
    private static final StringIndexMap2 contentTypeNames = new StringIndexMap2("Default", "Override",
            "Extension", "ContentType", "PartName");
    private int compressionLevel = 5;
    private ErrorListener progressListener;
    private boolean relevantOnly;
    private TempFileManager tempFileFactory;

    public OpcPackage2() {
    }

    /**
     * Loads with every part kept, no message listener and no temp-file manager.
     */
    public OpcPackage2(ByteSink2 stream) {
        this(stream, (byte) 0);
    }

    private OpcPackage2(ByteSink2 stream, byte marker) {
        this(stream, false, null, null);
    }

    public OpcPackage2(ByteSink2 stream, boolean relevantOnly, ErrorListener progressListener,
                       TempFileManager tempFileFactory) {
        this.progressListener = progressListener;
        this.relevantOnly = relevantOnly;
        this.tempFileFactory = tempFileFactory;
        loadPackage(stream);
    }

    public OpcPackage2(Comparator<String> comparator, int compressionLevel) {
        super(comparator);
        this.compressionLevel = compressionLevel;
    }

    /**
     * Reads one Override element's attributes. The pair is stored as part name to content type
     * only when both are non-empty, and a repeated attribute keeps its last value.
     */
    private static void readOverrides(TokenReader reader, StringHashMap map) {
        String contentType = null;
        String partName = null;
        while (reader.moveToNextAttribute()) {
            int index = contentTypeNames.indexOf(reader.getLocalName());
            if (index != 3) {
                if (index != 4) {
                    continue;
                }
                partName = reader.getValue();
                continue;
            }
            contentType = reader.getValue();
        }
        if (StringUtils3.isNotEmpty(contentType) && StringUtils3.isNotEmpty(partName)) {
            map.put(partName, contentType);
        }
    }

    /**
     * Turns a zip entry name into a part name; for example, a\b.xml becomes /a/b.xml.
     */
    private static String toPartName(String name) {
        return "/" + name.replace("\\", "/");
    }

    private ByteSink2 openPartStream(ZipDetectingStream zip, OpcPart part) {
        int type = FileFormats.getTypeIdForExtension(part.getExtension());
        if (type == 2 && zip.contentLength() > 1048576L) {
            byte[] bytes = zip.getDecodedBytes();
            return new Buffer2(bytes);
        }
        TempFileManager tempFiles = tempFileFactory;
        // Only type 1 entries over 52428800 bytes, when a temp path exists, are copied to a temp
        // file and rewound to zero. Every other entry is read fully into memory.
        if (tempFiles != null && tempFiles.hasTempPath() && type == 1 && zip.contentLength() > 52428800L) {
            ByteSink2 sink = tempFileFactory.openOutput();
            zip.writeTo(sink);
            sink.setPosition(0L);
            return sink;
        }
        return new Buffer2(zip.getDecodedBytes());
    }

    /**
     * Mirrors readOverrides but is keyed by Extension, so both kinds of entry share one map.
     */
    private static void readDefaults(TokenReader reader, StringHashMap map) {
        String contentType = null;
        String extension = null;
        while (reader.moveToNextAttribute()) {
            int index = contentTypeNames.indexOf(reader.getLocalName());
            if (index != 2) {
                if (index != 3) {
                    continue;
                }
                contentType = reader.getValue();
                continue;
            }
            extension = reader.getValue();
        }
        if (StringUtils3.isNotEmpty(contentType) && StringUtils3.isNotEmpty(extension)) {
            map.put(extension, contentType);
        }
    }

    private void applyContentTypes(StringHashMap map) {
        for (OpcPart part : getParts()) {
            String contentType = map.get(part.getPartName());
            // A part-name Override wins, and only an empty or missing one falls back to the
            // Default for the part's extension.
            if (!StringUtils3.isNotEmpty(contentType)) {
                contentType = map.get(part.getExtension());
            }
            part.setContentType(contentType);
        }
    }

    private static boolean isRelevantPart(OpcPart part) {
        int type = FileFormats.getTypeIdForExtension(part.getExtension());
        // When relevantOnly is set, any part whose extension maps to one of these type ids is
        // skipped.
        return type != 7 && type != 2 && type != 9 && type != 5 && type != 43 && type != 4
                && type != 6 && type != 37 && type != 8 && type != 3 && type != 45;
    }

    private void readParts(ByteSink2 stream) {
        ZipDetectingStream zip = new ZipDetectingStream(stream);
        try {
            while (zip.isOneShot()) {
                OpcPart part = new OpcPart(toPartName(zip.mediaType()), "");
                part.setPackage(zip.contentType());
                getParts().add(part);
                // Skipped parts stay in the part list but get no byte stream.
                if (relevantOnly && !isRelevantPart(part)) {
                    continue;
                }
                try {
                    // lets the compiler accept the ZipException catch below
                    if (false) {
                        throw (ZipException) null;
                    }
                    part.setRelationships(openPartStream(zip, part));
                } catch (ZipException e) {
                    // A failing entry is reported through the listener when one is set; either
                    // way, the loop moves on to the next entry.
                    ErrorListener listener = progressListener;
                    if (listener != null) {
                        listener.onMessageWith(0, 0, "Unable to extract {0} part.", part.getPartName());
                        continue;
                    }
                    e.getMessage();
                }
            }
        } finally {
            zip.close();
        }
        // Leaves the caller's stream positioned at its end once the zip reader is closed.
        stream.setPosition(stream.getLength());
    }

    private void loadPackage(ByteSink2 stream) {
        readParts(stream);
        applyContentTypes(readContentTypes());
        loadPartRelationships();
    }

    private StringHashMap readContentTypes() {
        StringHashMap map = new StringHashMap((char) 0);
        OpcPart part = getPart("/[Content_Types].xml");
        TokenReader reader = new TokenReader(part.getRelationships());
        // Reads only the children of Types, and skips any unrecognised element whole.
        while (reader.readChildOf("Types")) {
            int index = contentTypeNames.indexOf(reader.getLocalName());
            if (index != 0) {
                if (index != 1) {
                    reader.skip();
                    continue;
                }
                readOverrides(reader, map);
                continue;
            }
            readDefaults(reader, map);
        }
        return map;
    }

    @Override
    public final void load(ByteSink2 stream) {
        ZipPdfWriter writer = new ZipPdfWriter(stream, compressionLevel);
        for (OpcPart part : getParts()) {
            // Rewinds each part's stream so that bytes already read are written from the start,
            // under an entry name with its leading slash removed.
            part.getRelationships().setPosition(0L);
            ByteSink2 bytes = part.getRelationships();
            String name = StringUtils2.stripLeadingChar(part.getPartName(), '/');
            writer.writeEntry(name, bytes, part.getPackage());
        }
        writer.finish();
    }
}
