/*
 * Represents an embedded package as a named entity: its byte stream, content type, display text,
 * part name and save mode. resolveName reports the file extension that belongs to the content
 * type. layoutTo writes the bytes to an output stream, passing workbook packages through
 * OleObjectHelper when store entry 826 is true. fromStorage builds an instance from an OLE storage
 * by reading its CompObj header to choose a MIME type, and it refuses storages without a Package
 * stream.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.PathUtils;
import app.core.StreamUtil;

class EmbeddedPart2 implements NamedEntity {
    /**
     * Starts as a random id. setKind overwrites it, and getId returns whichever value was set
     * last.
     */
    private int id = IdGenerator.randomId();
    private String partName;
    private app.core.ByteSink2 part;
    private String contentType;
    private app.core.ByteReader saveMode;
    /**
     * Defaults to empty. getTypeName returns this text with its extension removed.
     */
    private String text = "";

    @Override
    public void setKind(int kind) {
        this.id = kind;
    }

    @Override
    public String getTypeName() {
        return PathUtils.stripExtension(this.text);
    }

    @Override
    public String getDescription() {
        // The save mode's string form also serves isHidden, which tests this same string as a
        // control class id.
        return this.saveMode.toString();
    }

    /**
     * The name argument is not used; the result depends only on the content type.
     */
    @Override
    public String resolveName(String name) {
        return extensionFor(this.contentType);
    }

    /**
     * The file extension (without the dot) of an embedded package's content type: the Office Open
     * XML documents, workbooks and presentations with their macro-enabled and template kinds, the
     * OpenDocument kinds and PDF; "bin" for any other type.
     */
    private static String extensionFor(String contentType) {
        if (contentType == null) {
            return "bin";
        }
        switch (contentType) {
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                return "docx";
            case "application/vnd.ms-word.document.macroEnabled.12":
                return "docm";
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.template":
                return "dotx";
            case "application/vnd.ms-word.template.macroEnabled.12":
                return "dotm";
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                return "xlsx";
            case "application/vnd.ms-excel.sheet.macroEnabled.12":
                return "xlsm";
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.template":
                return "xltx";
            case "application/vnd.ms-excel.template.macroEnabled.12":
                return "xltm";
            case "application/vnd.ms-excel.sheet.binary.macroEnabled.12":
                return "xlsb";
            case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                return "pptx";
            case "application/vnd.ms-powerpoint.presentation.macroEnabled.12":
                return "pptm";
            case "application/vnd.openxmlformats-officedocument.presentationml.template":
                return "potx";
            case "application/vnd.openxmlformats-officedocument.presentationml.slideshow":
                return "ppsx";
            case "application/vnd.openxmlformats-officedocument.presentationml.slide":
                return "sldx";
            case "application/vnd.oasis.opendocument.text":
                return "odt";
            case "application/vnd.oasis.opendocument.spreadsheet":
                return "ods";
            case "application/vnd.oasis.opendocument.presentation":
                return "odp";
            case "application/pdf":
                return "pdf";
            default:
                return "bin";
        }
    }

    @Override
    public OleObjectWriter getParent() {
        return null;
    }

    @Override
    public void layoutTo(ByteSink2 stream, IndexedStore store) {
        // True only for the xlsx, xlsm, xltx and xltm content types. The binary xlsb type does not
        // count here.
        boolean isSpreadsheet =
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(
                this.contentType) ||
            "application/vnd.ms-excel.sheet.macroEnabled.12".equals(
                this.contentType) ||
            "application/vnd.openxmlformats-officedocument.spreadsheetml.template"
                .equals(this.contentType) ||
            "application/vnd.ms-excel.template.macroEnabled.12".equals(
                this.contentType);

        // The non-short-circuit & always evaluates both operands, so store entry 826 must hold a
        // Boolean even when the part is not a workbook.
        if ((Boolean) store.getRaw(826) & isSpreadsheet) {
            // The workbook is written with its hidden windows made visible again.
            OleObjectHelper.stripHiddenVisibility(this.part, stream);
        } else {
            // Rewinds the part so the whole package is copied, even if the stream was read before.
            this.part.setPosition(0L);
            StreamUtil.copy(this.part, stream);
        }
    }

    @Override
    public boolean isHidden() {
        return ChartObject.isControlClsid(this.getDescription());
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.partName;
    }

    final String getContentType() {
        return this.contentType;
    }

    final app.core.ByteSink2 getPart() {
        return this.part;
    }

    /**
     * The OOXML package an OLE storage wraps (its "Package" stream) as a part of its own, with the
     * content type its CompObj stream names; null when the storage holds no package or an OLE
     * object of another kind.
     */
    static EmbeddedPart2 fromStorage(app.core.StorageDirectory storage) {
        if (storage == null || !storage.hasStream("Package")) {
            return null;
        }
        CompObjStream compObj = OdfStyleUtil.readHeaderOptions(storage);
        if (compObj == null) {
            return null;
        }
        String mimeType;
        // A display name ending in .12, compared in text mode, is mapped by code. Any other name
        // falls back to mapping the string form of the CompObj code page as a ProgId.
        if (app.core.StringUtils3.isNotEmpty(compObj.getDisplayName())
                && app.core.StringUtils2.endsWithMode(compObj.getDisplayName(), ".12", app.core.SequenceConstants.TEXT_COMPARISON_MODE)) {
            mimeType = StyleValueMapper.mimeTypeFromCode(compObj.getDisplayName());
        } else {
            mimeType = StyleValueMapper.mimeTypeFromProgId(compObj.getCodePage().toString());
        }
        if ("application/vnd.openxmlformats-officedocument.oleObject".equals(mimeType)) {
            return null;
        }
        // The Package stream becomes the part, with empty display text and the default save mode
        // set by the three-argument constructor.
        return new EmbeddedPart2(storage.getChild("Package"), mimeType, "");
    }

    EmbeddedPart2(app.core.ByteSink2 part, String contentType, String text) {
        this.part = part;
        this.contentType = contentType;
        this.saveMode = app.core.ByteReader.DEFAULT;
        this.text = text;
    }

    /**
     * Chains to the three-argument constructor, then replaces its default save mode and sets the
     * part name. The part name stays null when only the other constructor is used.
     */
    EmbeddedPart2(
        app.core.ByteSink2 part,
        String contentType,
        String partName,
        app.core.ByteReader mode
    ) {
        this(part, contentType, "");
        this.partName = partName;
        this.saveMode = mode;
    }
}
