package app.layout2;

import app.core.ByteSink2;
import app.core.PathUtils;
import app.core.StreamUtil;

/**
 * An embedded part holding raw data and its content type.
 */
class EmbeddedPart2 implements NamedEntity {
    /**
     * Random until setKind overwrites it.
     */
    private int id = IdGenerator.randomId();
    private String partName;
    private app.core.ByteSink2 part;
    private String contentType;
    private app.core.ByteReader saveMode;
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
        return this.saveMode.toString();
    }

    /**
     * The argument is ignored; the extension depends only on the content type.
     */
    @Override
    public String resolveName(String name) {
        return ContentTypeNames.getExtension(this.contentType);
    }

    @Override
    public OleObjectWriter getParent() {
        return null;
    }

    @Override
    public void layoutTo(ByteSink2 stream, IndexedStore store) {
        // Workbook, macro-enabled workbook, template and macro-enabled template content types.
        boolean isSpreadsheet =
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(
                this.contentType) ||
            "application/vnd.ms-excel.sheet.macroEnabled.12".equals(
                this.contentType) ||
            "application/vnd.openxmlformats-officedocument.spreadsheetml.template"
                .equals(this.contentType) ||
            "application/vnd.ms-excel.template.macroEnabled.12".equals(
                this.contentType);

        // Store entry 826 must hold a non-null Boolean, because it is unboxed here. Both operands
        // are always evaluated.
        if ((Boolean) store.getRaw(826) & isSpreadsheet) {
            OleObjectHelper.writeSpreadsheet(this.part, stream);
        } else {
            // Rewound so the whole part is copied regardless of earlier reads.
            this.part.setPosition(0L);
            StreamUtil.copy(this.part, stream);
        }
    }

    @Override
    public boolean isHidden() {
        return PartKinds.isHiddenKind(this.getDescription());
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
        if (app.core.StringUtils3.isNotEmpty(compObj.getDisplayName())
                && app.core.StringUtils2.endsWithMode(compObj.getDisplayName(), ".12", app.core.SequenceConstants.TEXT_COMPARISON_MODE)) {
            mimeType = StyleValueMapper.mimeTypeFromCode(compObj.getDisplayName());
        } else {
            mimeType = StyleValueMapper.mimeTypeFromProgId(compObj.getCodePage().toString());
        }
        if ("application/vnd.openxmlformats-officedocument.oleObject".equals(mimeType)) {
            return null;
        }
        return new EmbeddedPart2(storage.getChild("Package"), mimeType, "");
    }

    EmbeddedPart2(app.core.ByteSink2 part, String contentType, String text) {
        this.part = part;
        this.contentType = contentType;
        this.saveMode = app.core.ByteReader.DEFAULT;
        this.text = text;
    }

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
