package app.layout2;

import app.core.ArrayAccessor;
import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.OpcPackage2;
import app.core.OpcPart;
import app.core.PackageSealer;
import app.core.PackageUtils;
import app.core.StreamUtil;
import app.core.TextEncoding;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Saves the document as Office Open XML WordprocessingML (save formats 20 to 27): Docx, Docm,
 * Dotx and Dotm as a zip package, and the FlatOpc formats (24 to 27) as one pkg:package XML file
 * holding the same parts.
 * <p>
 * The package has the main document part (/word/document.xml), the styles part
 * (/word/styles.xml) and a part for every header and footer of the sections. The body is written
 * by visiting the sections: paragraphs, runs with their text, tabs, breaks and hyphens, fields
 * (w:fldChar with the field code as w:instrText), bookmarks and tables. Paragraph, run, table,
 * row, cell and section properties go through the writers shared with WordprocessingML 2003
 * (ParagraphPropertiesWriter, RunPropertiesWriter, TablePropertiesWriter, CellPropertiesWriter,
 * SectPrWriter), which this writer asks for the Office Open XML vocabulary (isStrict). A section
 * other than the last ends with its last paragraph, whose properties carry the section's w:sectPr;
 * the last section's w:sectPr closes the body.
 * <p>
 * Footnotes and endnotes, comments, drawing objects and equations have no part here: their
 * content is not written.
 */
final class OoxmlWriter extends NodeVisitor9 implements WriteContext, ObjectFactory2 {

    private static final String W_NAMESPACE = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
    private static final String R_NAMESPACE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    private static final String M_NAMESPACE = "http://schemas.openxmlformats.org/officeDocument/2006/math";
    private static final String OFFICE_DOCUMENT_RELATIONSHIP = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument";
    private static final String STYLES_RELATIONSHIP = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles";
    private static final String HEADER_RELATIONSHIP = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/header";
    private static final String FOOTER_RELATIONSHIP = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/footer";
    private static final String STYLES_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml";
    private static final String HEADER_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.header+xml";
    private static final String FOOTER_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.footer+xml";
    private static final String PACKAGE_NAMESPACE = "http://schemas.microsoft.com/office/2006/xmlPackage";

    private SheetCalcState state;
    private Document document;
    private OpcPackage2 pkg;
    private OpcPart documentPart;
    private PropertyWriter writer;
    private StyleIdRegistry styleIds;
    private int nextId;
    private int headerCount;
    private int footerCount;
    /** The section being written, and the paragraph whose properties end it (null for the last). */
    private FieldResult currentSection;
    private StyledBox sectionEnd;
    /** The ids given to the bookmarks, by name, so that each end finds its start. */
    private HashMap<String, Integer> bookmarkIds = new HashMap<String, Integer>();
    /** One entry per open field: true while its code is written, false once it is separated. */
    private ArrayList<Boolean> fields = new ArrayList<Boolean>();

    /**
     * The main part's content type for the save format: a document or a template, with or
     * without macros.
     */
    private static String mainContentType(int format) {
        switch (format) {
            case 21:
            case 25:
                return "application/vnd.ms-word.document.macroEnabled.main+xml";
            case 22:
            case 26:
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml";
            case 23:
            case 27:
                return "application/vnd.ms-word.template.macroEnabledTemplate.main+xml";
            default:
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml";
        }
    }

    /** The MIME type of the saved file. */
    private static String packageContentType(int format) {
        switch (format) {
            case 21:
                return "application/vnd.ms-word.document.macroEnabled.12";
            case 22:
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
            case 23:
                return "application/vnd.ms-word.template.macroEnabled.12";
            case 24:
            case 25:
            case 26:
            case 27:
                return "text/xml";
            default:
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        }
    }

    @Override
    public final MimeResult create(SheetCalcState state) {
        this.state = state;
        state.owner.prepare();
        this.document = state.workbook;
        int format = state.owner.getSaveFormat();
        this.styleIds = new StyleIdRegistry(document.getStyleCollection());
        this.pkg = new OpcPackage2();
        this.documentPart = pkg.createPart(null, "/word/document.xml", mainContentType(format), OFFICE_DOCUMENT_RELATIONSHIP);
        writeStylesPart();
        writeDocumentPart();
        PackageUtils.applyDefaults(pkg, true);
        PackageSealer.seal(pkg, true);
        if (format >= 24) {
            writeFlatPackage(state.sheetData);
        } else {
            pkg.load(state.sheetData);
        }
        return new MimeResult(packageContentType(format));
    }

    private PropertyWriter createWriter(Buffer2 data) {
        // Not indented: whitespace between the runs of a paragraph would be read as text.
        return new AttributeWriter(data, TextEncoding.utf8(), false, getFlags(), 0);
    }

    /** Ends the part written into data and gives the bytes to part. */
    private static void finishPart(PropertyWriter partWriter, Buffer2 data, OpcPart part) {
        partWriter.finishDocument();
        data.setPosition(0L);
        part.setData(data);
    }

    private void writeNamespaces() {
        writer.writeAttribute("xmlns:w", W_NAMESPACE);
        writer.writeAttribute("xmlns:r", R_NAMESPACE);
        writer.writeAttribute("xmlns:m", M_NAMESPACE);
    }

    private void writeDocumentPart() {
        Buffer2 data = new Buffer2();
        writer = createWriter(data);
        writer.startDocument();
        writer.startElement("w:document");
        writeNamespaces();
        writer.startElement("w:body");
        for (Node2 node = document.getFirstSection(); node != null; node = node.getNextSibling()) {
            FieldResult section = (FieldResult) node;
            boolean last = node.getNextSibling() == null;
            currentSection = section;
            sectionEnd = last ? null : section.getBody().getLastParagraph();
            section.getBody().accept(this);
            if (last) {
                SectPrWriter.writeSectPr(section, this);
            } else if (sectionEnd == null) {
                // The section has no paragraph of its own: an empty one carries its properties.
                writer.startElement("w:p");
                writer.startElement("w:pPr");
                SectPrWriter.writeSectPr(section, this);
                writer.endElement();
                writer.endElement();
            }
        }
        writer.endElement();
        writer.endElement();
        finishPart(writer, data, documentPart);
    }

    private void writeStylesPart() {
        OpcPart part = pkg.createPart(documentPart, "styles.xml", STYLES_CONTENT_TYPE, STYLES_RELATIONSHIP);
        Buffer2 data = new Buffer2();
        writer = createWriter(data);
        writer.startDocument();
        writer.startElement("w:styles");
        writeNamespaces();
        StyleCollection styles = document.getStyleCollection();
        writer.startElement("w:docDefaults");
        // The document defaults: run properties, then paragraph properties.
        writer.startElement("w:rPrDefault");
        RunPropertiesWriter.writeRun(styles.getParagraphProps(), null, this);
        writer.endElement();
        writer.startElement("w:pPrDefault");
        ParagraphPropertiesWriter.writeParagraph(styles.getRunProps(), this);
        writer.endElement();
        writer.endElement();
        for (int i = 0; i < styles.getCount(); i++) {
            writeStyle(styles.getByIndex(i));
        }
        writer.endElement();
        finishPart(writer, data, part);
    }

    private void writeStyle(ElementNode style) {
        if (!StyleCollection.isWritable(style, document.getExporterValue(), 13)) {
            return;
        }
        writer.startElement("w:style");
        // List styles are numbering styles in Office Open XML.
        writer.writeAttribute("w:type", style.getStyleType() == 4 ? "numbering" : FormatCodeTables.getParagraphTypeName(style.getStyleType()));
        int identifier = style.getStyleIdentifier();
        // Normal, Default Paragraph Font, Normal Table and No List are the defaults of their types.
        if (identifier == 0 || identifier == 65 || identifier == 105 || identifier == 107) {
            writer.writeAttribute("w:default", "1");
        }
        writer.writeAttribute("w:styleId", getStyleId(style.getStyleId()));
        writer.writeValIfNotBlank("w:name", HashUtil.styleName(identifier, style.getName()));
        writer.writeValIfNotBlank("w:aliases", String.join(",", style.getAliases()));
        if (StyleIds.isKnown(style.getBaseStyleId())) {
            writer.writeValIfNotBlank("w:basedOn", getStyleId(style.getBaseStyleId()));
        }
        if (style.getNextStyleId() != style.getStyleId() && StyleIds.isKnown(style.getNextStyleId())) {
            writer.writeValIfNotBlank("w:next", getStyleId(style.getNextStyleId()));
        }
        if (StyleIds.isKnown(style.getLinkedStyleId())) {
            writer.writeValIfNotBlank("w:link", getStyleId(style.getLinkedStyleId()));
        }
        writer.writeFlagIfTrue("w:hidden", style.isHidden());
        writer.writeFlagIfTrue("w:semiHidden", style.isSemiHidden());
        if (style.getStyleType() != 2) {
            ParagraphPropertiesWriter.writeParagraph(style.getParagraphProps(), this);
        }
        RunPropertiesWriter.writeRun(style.getRunProps(), style, this);
        writer.endElement();
    }

    /**
     * Writes every part of the package as one pkg:package document: the XML parts inline, any
     * other part as base64 data. The content types part is left out, since every part names its
     * own type.
     */
    private void writeFlatPackage(ByteSink2 output) {
        PropertyWriter flat = new AttributeWriter(output, TextEncoding.utf8(), false, getFlags(), 0);
        flat.startDocument();
        flat.writeRaw("<?mso-application progid=\"Word.Document\"?>");
        flat.startElement("pkg:package");
        flat.writeAttribute("xmlns:pkg", PACKAGE_NAMESPACE);
        for (OpcPart part : pkg.getParts()) {
            if ("/[Content_Types].xml".equals(part.getPartName())) {
                continue;
            }
            byte[] bytes = StreamUtil.toByteArray(part.getStream());
            flat.startElement("pkg:part");
            flat.writeAttribute("pkg:name", part.getPartName());
            flat.writeAttribute("pkg:contentType", part.getContentType());
            if (part.getContentType() != null && part.getContentType().endsWith("xml")) {
                flat.startElement("pkg:xmlData");
                flat.writeRaw(stripDeclaration(new String(bytes, java.nio.charset.StandardCharsets.UTF_8)));
                flat.endElement();
            } else {
                flat.writeAttribute("pkg:compression", "store");
                flat.startElement("pkg:binaryData");
                flat.writeText(java.util.Base64.getEncoder().encodeToString(bytes));
                flat.endElement();
            }
            flat.endElement();
        }
        flat.endElement();
        flat.finishDocument();
    }

    /** The part's XML without its XML declaration, which cannot stand inside pkg:xmlData. */
    private static String stripDeclaration(String xml) {
        String text = xml.startsWith("\uFEFF") ? xml.substring(1) : xml;
        if (text.startsWith("<?xml")) {
            int end = text.indexOf("?>");
            if (end >= 0) {
                text = text.substring(end + 2);
            }
        }
        return text.trim();
    }

    // ---- the body ----

    @Override
    public int visitStyledBoxBefore(StyledBox paragraph) {
        writer.startElement("w:p");
        boolean open = ParagraphPropertiesWriter.writeFormat(paragraph.getProps(), this);
        boolean markWritten = TextBoxLayoutSingleton.getInstance().writeRunPart(paragraph.getStyleProps(), paragraph, !open, this);
        if (markWritten) {
            open = true;
        }
        if (paragraph == sectionEnd) {
            if (!open) {
                writer.startElement("w:pPr");
                open = true;
            }
            SectPrWriter.writeSectPr(currentSection, this);
        }
        if (open) {
            writer.endElement();
        }
        return 0;
    }

    @Override
    public int visitStyledBoxAfter(StyledBox paragraph) {
        writer.endElement();
        return 0;
    }

    @Override
    public int visitTextRun(TextRun2 run) {
        writer.startElement("w:r");
        RunPropertiesWriter.writeRun(run.getRunPr(), null, this);
        if (!fields.isEmpty() && fields.get(fields.size() - 1)) {
            writer.startElement("w:instrText");
            writer.writeAttribute("xml:space", "preserve");
            writer.writeText(run.getText());
            writer.endElement();
        } else {
            writeRunText(run.getText());
        }
        writer.endElement();
        return 0;
    }

    /**
     * Plain characters go into w:t; tab, breaks and hyphens become their own elements. Other
     * control characters stand for nodes of their own and are left out.
     */
    private void writeRunText(String text) {
        StringBuilder pending = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String element = null;
            String breakType = null;
            switch (c) {
                case '\t':
                    element = "w:tab";
                    break;
                case '\u000b':
                    element = "w:br";
                    break;
                case '\f':
                    element = "w:br";
                    breakType = "page";
                    break;
                case '\u000e':
                    element = "w:br";
                    breakType = "column";
                    break;
                case '\r':
                    element = "w:cr";
                    break;
                case '\u001e':
                    element = "w:noBreakHyphen";
                    break;
                case '\u001f':
                    element = "w:softHyphen";
                    break;
                default:
                    if (c >= ' ') {
                        pending.append(c);
                    }
                    continue;
            }
            flushText(pending);
            writer.startElement(element);
            if (breakType != null) {
                writer.writeAttribute("w:type", breakType);
            }
            writer.endElement();
        }
        flushText(pending);
    }

    private void flushText(StringBuilder pending) {
        if (pending.length() == 0) {
            return;
        }
        writer.startElement("w:t");
        writer.writeAttribute("xml:space", "preserve");
        writer.writeText(pending.toString());
        writer.endElement();
        pending.setLength(0);
    }

    private void writeFieldChar(TextRunBase2 node, String type) {
        writer.startElement("w:r");
        RunPropertiesWriter.writeRun(node.getRunPr(), null, this);
        writer.startElement("w:fldChar");
        writer.writeAttribute("w:fldCharType", type);
        writer.endElement();
        writer.endElement();
    }

    /** A field start: what follows up to the separator is the field code. */
    @Override
    public int visitGroupNode(GroupNode2 start) {
        writeFieldChar(start, "begin");
        fields.add(Boolean.TRUE);
        return 0;
    }

    /** A field separator: what follows up to the end is the field result. */
    @Override
    public int visitElementNode(ElementNode2 separator) {
        writeFieldChar(separator, "separate");
        if (!fields.isEmpty()) {
            fields.set(fields.size() - 1, Boolean.FALSE);
        }
        return 0;
    }

    /** A field end. */
    @Override
    public int visitFlaggedShapeBefore(FlaggedShape end) {
        writeFieldChar(end, "end");
        if (!fields.isEmpty()) {
            fields.remove(fields.size() - 1);
        }
        return 0;
    }

    @Override
    public int visitBookmarkField(BookmarkField start) {
        int id = allocateId();
        bookmarkIds.put(start.getName(), id);
        writer.startElement("w:bookmarkStart");
        writer.writeAttribute("w:id", Integer.toString(id));
        writer.writeAttribute("w:name", start.getName());
        if (start.isColumn()) {
            writer.writeAttribute("w:colFirst", Integer.toString(start.getFirstColumn()));
            writer.writeAttribute("w:colLast", Integer.toString(start.getLastColumn()));
        }
        writer.endElement();
        return 0;
    }

    /** A bookmark end; an end whose start was not written is left out. */
    @Override
    public int visitNamedOption(NamedOption2 end) {
        Integer id = bookmarkIds.get(end.getName());
        if (id == null) {
            return 0;
        }
        writer.startElement("w:bookmarkEnd");
        writer.writeAttribute("w:id", id.toString());
        writer.endElement();
        return 0;
    }

    @Override
    public int visitDocumentContextBefore(DocumentContext3 table) {
        writer.startElement("w:tbl");
        TablePropertiesWriter.writeTable(table.getFirstRow().getData(), true, false, this);
        table.updateGrid();
        GridColumnParser.writeGrid(writer, table);
        return 0;
    }

    @Override
    public int visitDocumentContextAfter(DocumentContext3 table) {
        writer.endElement();
        return 0;
    }

    @Override
    public int visitLayoutNodeBefore(LayoutNode row) {
        writer.startElement("w:tr");
        TablePropertiesWriter.writeTable(row.getData(), false, false, this);
        return 0;
    }

    @Override
    public int visitLayoutNodeAfter(LayoutNode row) {
        writer.endElement();
        return 0;
    }

    @Override
    public int visitPropertyElementBefore(PropertyElement cell) {
        writer.startElement("w:tc");
        CellPropertiesWriter.writeCellProperties(cell.getProperties(), this);
        return 0;
    }

    @Override
    public int visitPropertyElementAfter(PropertyElement cell) {
        writer.endElement();
        return 0;
    }

    /** Notes have no part here; their paragraphs must not land in the body. */
    @Override
    public int visitFootnoteBefore(Footnote footnote) {
        return 1;
    }

    /** Comments have no part here; their paragraphs must not land in the body. */
    @Override
    public int visitCommentBefore(Comment comment) {
        return 1;
    }

    /** Drawing objects are not written; the text of text boxes must not land in the run. */
    @Override
    public int visitChartPartBefore(ChartPart shape) {
        return 1;
    }

    @Override
    public int visitGroupShapeBefore(GroupShape group) {
        return 1;
    }

    @Override
    public int visitMathElementBefore(MathElement math) {
        return 1;
    }

    // ---- WriteContext ----

    @Override
    public final PropertyWriter getWriter() {
        return writer;
    }

    @Override
    public final DocumentNode2 getDocument() {
        return document;
    }

    @Override
    public final String getStyleId(int styleIndex) {
        return styleIds.styleIdAt(styleIndex);
    }

    @Override
    public final int allocateId() {
        return nextId++;
    }

    /** Nothing follows the run properties of a run in this format. */
    @Override
    public final void applyRunProperties(WriteContext writeContext, RunSource properties) {
    }

    /**
     * Writes a header or footer of the section being written into a part of its own, and the
     * reference to that part in the section properties. One linked to the previous section (with
     * no content of its own) is not written.
     */
    @Override
    public final void writeHeaderFooter(ContentNode4 header) {
        ContentBlock block = (ContentBlock) header;
        if (block.hasContent()) {
            return;
        }
        boolean isHeader = block.isAutoOrBlock();
        String name = isHeader ? "header" + (++headerCount) + ".xml" : "footer" + (++footerCount) + ".xml";
        ArrayAccessor<String> ids = new ArrayAccessor<String>(null);
        OpcPart part = pkg.createPartWith(documentPart, name, isHeader ? HEADER_CONTENT_TYPE : FOOTER_CONTENT_TYPE,
                isHeader ? HEADER_RELATIONSHIP : FOOTER_RELATIONSHIP, ids);
        PropertyWriter sectionWriter = writer;
        StyledBox savedEnd = sectionEnd;
        Buffer2 data = new Buffer2();
        writer = createWriter(data);
        sectionEnd = null;
        writer.startDocument();
        writer.startElement(isHeader ? "w:hdr" : "w:ftr");
        writeNamespaces();
        header.accept(this);
        writer.endElement();
        finishPart(writer, data, part);
        writer = sectionWriter;
        sectionEnd = savedEnd;
        writer.startElement(isHeader ? "w:headerReference" : "w:footerReference");
        writer.writeAttribute("w:type", ValueConverter2.formatHeaderFooter(block.getStyleValue(), true));
        writer.writeAttribute("r:id", ids.get());
        writer.endElement();
    }

    /** The footnote and endnote properties of a section (w:footnotePr, w:endnotePr). */
    @Override
    public final void writeNoteSettings(PropertySet4 properties, boolean extractList) {
        new NoteProperties(0, this).write(properties, extractList);
        new NoteProperties(1, this).write(properties, extractList);
    }

    @Override
    public final SheetCalcState getExportState() {
        return state;
    }

    @Override
    public final boolean isPackageFormat() {
        return true;
    }

    /** Transitional Office Open XML as first published (ECMA-376). */
    @Override
    public final int getFlags() {
        return 0;
    }

    @Override
    public final boolean isStrict() {
        return true;
    }

    @Override
    public final boolean usesAlternateCodes() {
        return false;
    }

    /** Equations are not written, so no math zone is ever open. */
    @Override
    public final boolean isInlineMath() {
        return false;
    }

    @Override
    public final int getNestingLevel() {
        return 0;
    }

    @Override
    public final boolean isChangeTracked() {
        return true;
    }

    /**
     * The note properties of a section. The separators of the notes belong to the notes part,
     * which this writer does not write, so only the numbering properties are written.
     */
    private static final class NoteProperties extends NotePropsBase {
        NoteProperties(int noteType, WriteContext context) {
            super(noteType, false, context);
        }

        @Override
        protected final String formatNumberFormat(int value) {
            return AttributeValues.numberFormatName(value);
        }

        @Override
        protected final void writeSeparator(SingleNodeHolder node) {
        }
    }
}
