package app.layout2;

import app.core.ArrayAccessor;
import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.FileFormats;
import app.core.ImageFormats;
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
 * Pictures are written inline, each with a media part, and shapes holding text as inline VML
 * text boxes; equations as OMML; footnotes, endnotes and comments go into their parts. Other
 * drawing objects are not written.
 */
final class OoxmlWriter extends NodeVisitor9 implements WriteContext, ObjectFactory2 {

    private static final String W_NAMESPACE = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
    private static final String R_NAMESPACE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    private static final String M_NAMESPACE = "http://schemas.openxmlformats.org/officeDocument/2006/math";
    private static final String OFFICE_DOCUMENT_RELATIONSHIP = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument";
    private static final String STYLES_RELATIONSHIP = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles";
    private static final String HEADER_RELATIONSHIP = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/header";
    private static final String FOOTER_RELATIONSHIP = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/footer";
    private static final String NUMBERING_RELATIONSHIP = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/numbering";
    private static final String NUMBERING_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.numbering+xml";
    private static final String FOOTNOTES_RELATIONSHIP = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/footnotes";
    private static final String ENDNOTES_RELATIONSHIP = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/endnotes";
    private static final String FOOTNOTES_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.footnotes+xml";
    private static final String ENDNOTES_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.endnotes+xml";
    private static final String COMMENTS_RELATIONSHIP = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments";
    private static final String COMMENTS_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.comments+xml";
    private static final String SETTINGS_RELATIONSHIP = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings";
    private static final String SETTINGS_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml";
    private static final String CORE_PROPERTIES_RELATIONSHIP = "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties";
    private static final String CORE_PROPERTIES_CONTENT_TYPE = "application/vnd.openxmlformats-package.core-properties+xml";
    private static final String STYLES_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml";
    private static final String HEADER_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.header+xml";
    private static final String FOOTER_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.footer+xml";
    private static final String PACKAGE_NAMESPACE = "http://schemas.microsoft.com/office/2006/xmlPackage";
    private static final String IMAGE_RELATIONSHIP = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image";
    private static final String WP_NAMESPACE = "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing";
    private static final String A_NAMESPACE = "http://schemas.openxmlformats.org/drawingml/2006/main";
    private static final String PIC_NAMESPACE = "http://schemas.openxmlformats.org/drawingml/2006/picture";

    private SheetCalcState state;
    private Document document;
    private OpcPackage2 pkg;
    private OpcPart documentPart;
    /** The part being written (the document or a header or footer): pictures are related to it. */
    private OpcPart currentPart;
    private int imageCount;
    private int drawingCount;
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
    /** The notes met in the text, in order, with the ids their references got. */
    private ArrayList<Footnote> footnotes = new ArrayList<Footnote>();
    private ArrayList<Footnote> endnotes = new ArrayList<Footnote>();
    private ArrayList<Integer> footnoteIds = new ArrayList<Integer>();
    private ArrayList<Integer> endnoteIds = new ArrayList<Integer>();
    private int noteCount;
    /** The math elements open around the node being written, and whether the zone is inline. */
    private int mathDepth;
    private boolean inlineMath;
    /** While the text of a tracked deletion is written: it goes into w:delText. */
    private boolean deletedText;
    /** The comments met in the text, in order. */
    private ArrayList<Comment> comments = new ArrayList<Comment>();
    /** Whether a comment's text is being written: its mark character is w:annotationRef. */
    private boolean inComment;
    /** While a note's text is written: "w:footnoteRef" or "w:endnoteRef" for its number mark. */
    private String noteMark;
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
        writeSettingsPart();
        writeNumberingPart();
        writeThemePart();
        writeDocumentPart();
        writeNotesPart(footnotes, footnoteIds, false);
        writeNotesPart(endnotes, endnoteIds, true);
        writeCommentsPart();
        writeCorePropertiesPart();
        writeAppPropertiesPart();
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
        writer.writeAttribute("xmlns:wp", WP_NAMESPACE);
    }

    private void writeDocumentPart() {
        Buffer2 data = new Buffer2();
        writer = createWriter(data);
        currentPart = documentPart;
        writer.startDocument();
        writer.startElement("w:document");
        writeNamespaces();
        writer.startElement("w:body");
        for (Node2 node = document.getFirstSection(); node != null; node = node.getNextSibling()) {
            FieldResult section = (FieldResult) node;
            boolean last = node.getNextSibling() == null;
            currentSection = section;
            // The section properties go into the pPr of the body's last node when that is a
            // paragraph; a body ending with a table gets an empty paragraph after it instead.
            StyledBox lastParagraph = section.getBody().getLastParagraph();
            sectionEnd = !last && lastParagraph != null && lastParagraph == section.getBody().getLastChild() ? lastParagraph : null;
            section.getBody().accept(this);
            if (last) {
                SectPrWriter.writeSectPr(section, this);
            } else if (sectionEnd == null) {
                // No paragraph ends the section: an empty one carries its properties.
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
        RunPropertiesWriter.writeRun(styles.getRunProps(), null, this);
        writer.endElement();
        writer.startElement("w:pPrDefault");
        ParagraphPropertiesWriter.writeParagraph(styles.getParagraphProps(), this);
        writer.endElement();
        writer.endElement();
        for (int i = 0; i < styles.getCount(); i++) {
            writeStyle(styles.getByIndex(i));
        }
        writer.endElement();
        finishPart(writer, data, part);
    }

    /**
     * settings.xml with the document settings that change how the content is laid out, in the
     * schema's order: mirrored margins (and the other page layouts), tracked changes, the default
     * tab stop, different odd and even headers and the character spacing control. The names of
     * the settings fields are those SettingsWriter writes for WordprocessingML 2003.
     */
    private void writeSettingsPart() {
        OpcPart part = pkg.createPart(documentPart, "settings.xml", SETTINGS_CONTENT_TYPE, SETTINGS_RELATIONSHIP);
        DocumentSettings4 settings = document.getRangeSet();
        Buffer2 data = new Buffer2();
        writer = createWriter(data);
        writer.startDocument();
        writer.startElement("w:settings");
        writeNamespaces();
        writer.writeFlagIfTrue("w:mirrorMargins", settings.layoutMode == 1);
        writer.writeFlagIfTrue("w:printTwoOnOne", settings.layoutMode == 2);
        writer.writeFlagIfTrue("w:bookFoldPrinting", settings.layoutMode == 3);
        writer.writeFlagIfTrue("w:bookFoldRevPrinting", settings.layoutMode == 4);
        writer.writeFlagIfTrue("w:trackRevisions", settings.lockAnnotations);
        if (settings.dpi > 0) {
            writer.writeIntOrEmpty("w:defaultTabStop", settings.dpi);
        }
        writer.writeFlagIfTrue("w:evenAndOddHeaders", settings.hasHeader);
        String compression = DocumentSettingValues.formatCompressionName(settings.gutterWidth);
        writer.writeValIfNotBlank("w:characterSpacingControl", "DontCompress".equals(compression) ? "doNotCompress" : lowerFirst(compression));
        writer.endElement();
        finishPart(writer, data, part);
    }

    /**
     * The lists (numbering.xml): a w:abstractNum per list definition and a w:num per list that
     * uses one, with its level overrides. Nothing is written when the document has no lists.
     */
    private void writeNumberingPart() {
        ListCollection lists = document.getLists();
        if (lists.getFormatCount() == 0 && lists.getCount() == 0) {
            return;
        }
        OpcPart part = pkg.createPart(documentPart, "numbering.xml", NUMBERING_CONTENT_TYPE, NUMBERING_RELATIONSHIP);
        Buffer2 data = new Buffer2();
        writer = createWriter(data);
        writer.startDocument();
        writer.startElement("w:numbering");
        writeNamespaces();
        for (int i = 0; i < lists.getFormatCount(); i++) {
            StyleNode3 list = lists.getFormatAt(i);
            writer.startElement("w:abstractNum");
            writer.writeIntValue("w:abstractNumId", i);
            writer.writeValIfNotBlank("w:nsid", NameBuilder.intToString(list.getPosition()));
            writer.writeValIfNotBlank("w:multiLevelType", lowerFirst(NumberingEnums.levelTypeName(list.getDepth())));
            writer.writeValIfNotBlank("w:tmpl", NameBuilder.intToString(list.getExtent()));
            writer.writeValIfNotBlank("w:name", list.getLabel());
            if (list.isLeadingEdge()) {
                writer.writeValIfNotBlank("w:styleLink", getStyleId(list.getKind()));
            }
            if (list.isTrailingEdge()) {
                writer.writeValIfNotBlank("w:numStyleLink", getStyleId(list.getKind()));
            } else {
                for (int j = 0; j < list.getChildren().getCount(); j++) {
                    writeListLevel(list.getChildren().get(j));
                }
            }
            writer.endElement();
        }
        for (Element list : lists) {
            int definition = lists.indexOfFormat(list.getRank());
            if (definition < 0) {
                continue;
            }
            writer.startElement("w:num");
            writer.writeIntValue("w:numId", list.getPosition());
            writer.writeIntOrEmpty("w:abstractNumId", definition);
            for (ListFormat2 entry : list.getItemSet()) {
                writer.startElement("w:lvlOverride");
                writer.writeIntValue("w:ilvl", entry.getListLevel().getNumberingLevel());
                if (entry.hasBold) {
                    writer.writeIntOrEmpty("w:startOverride", entry.startValue);
                }
                if (entry.hasNumberingOverride) {
                    writeListLevel(entry.getListLevel());
                }
                writer.endElement();
            }
            writer.endElement();
        }
        writer.endElement();
        finishPart(writer, data, part);
    }

    /** One list level (w:lvl); picture bullets are not written, so the level keeps its text. */
    private void writeListLevel(ParagraphFormat level) {
        writer.startElement("w:lvl");
        writer.writeIntValue("w:ilvl", level.getNumberingLevel());
        if (level.dirty) {
            writer.writeAttribute("w:tentative", "1");
        }
        writer.writeIntOrEmpty("w:start", level.getLineSpacing());
        writer.writeValIfNotBlank("w:numFmt", AttributeValues.numberFormatName(level.getKind()));
        if (level.isListLevelChanged()) {
            writer.writeIntOrEmpty("w:lvlRestart", level.getListLevel() + 1);
        }
        if (level.getStyleIndexValue() != 12287) {
            writer.writeValIfNotBlank("w:pStyle", getStyleId(level.getStyleIndexValue()));
        }
        writer.writeFlagIfTrue("w:isLgl", level.isKeepTogether());
        if (level.getLeftIndent() != 0) {
            writer.writeValIfNotBlank("w:suff", lowerFirst(NumberingEnums.suffixName(level.getLeftIndent())));
        }
        if (app.core.StringUtils3.hasText(level.getName())) {
            writer.startElement("w:lvlText");
            writer.writeAttribute("w:val", NameBuilder.expandControlChars(level.getName()));
            writer.endElement();
        }
        if (level.isLegacy()) {
            writer.startElement("w:legacy");
            writer.writeAttribute("w:legacy", "1");
            writer.writeIntValue("w:legacySpace", level.getFirstLine());
            writer.writeIntValue("w:legacyIndent", level.getRightIndent());
            writer.endElement();
        }
        writer.writeValIfNotBlank("w:lvlJc", NumberingEnums.alignmentName(level.getOutlineLevel()));
        ParagraphPropertiesWriter.writeParagraph(level.getSpacing(), this);
        RunPropertiesWriter.writeRun(level.getTabStops(), level.getTabStops(), this);
        writer.endElement();
    }

    /** The Office Open XML form of a WordprocessingML 2003 value: "SingleLevel" is "singleLevel". */
    private static String lowerFirst(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        return Character.toLowerCase(value.charAt(0)) + value.substring(1);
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
        if (style.getUiPriority() != 0) {
            writer.writeValIfNotBlank("w:uiPriority", Integer.toString(style.getUiPriority()));
        }
        writer.writeFlagIfTrue("w:semiHidden", style.isSemiHidden());
        writer.writeFlagIfTrue("w:unhideWhenUsed", style.isUnhideWhenUsed());
        writer.writeFlagIfTrue("w:qFormat", style.isQFormat());
        if (style.getStyleType() != 2) {
            ParagraphPropertiesWriter.writeParagraph(style.getParagraphProps(), this);
        }
        RunPropertiesWriter.writeRun(style.getRunProps(), style, this);
        // A table style also carries its table (tblPr), row (trPr) and cell (tcPr) properties and
        // one tblStylePr per conditional part (first row, banded rows, ...), as StylesWriter does.
        if (style instanceof TableStyleNode) {
            TableStyleNode tableStyle = (TableStyleNode) style;
            if (tableStyle.getOwnProps().getCount() > 0) {
                TablePropertiesWriter.writeTable(tableStyle.getOwnProps(), true, true, this);
            }
            if (tableStyle.getInheritedProps().getCount() > 0) {
                TablePropertiesWriter.writeTable(tableStyle.getInheritedProps(), false, true, this);
            }
            CellPropertiesWriter.writeCellProperties(tableStyle.getParaProps(), this);
            for (StyleSet2 part : tableStyle.getStyleOverrides()) {
                writeTableStylePart(part);
            }
        }
        writer.endElement();
    }

    /** One w:tblStylePr; a part without any properties is left out. */
    private void writeTableStylePart(StyleSet2 part) {
        if (!part.hasAnyAttrs()) {
            return;
        }
        writer.startElement("w:tblStylePr");
        writer.writeAttribute("w:type", HashUtil.conditionName(part.getTypeId()));
        if (part.hasDocumentProps()) {
            ParagraphPropertiesWriter.writeParagraph(part.getDocumentProps(), this);
        }
        if (part.hasStyleProps()) {
            RunPropertiesWriter.writeRun(part.getStyleProps(), part.getStyleProps(), this);
        }
        // Word writes an empty w:tblPr before a w:tcPr.
        if (part.hasFirstParseContext() || part.hasShapeProps()) {
            TablePropertiesWriter.writeTable(part.getFirstParseContext(), true, true, this);
        }
        if (part.hasSecondParseContext()) {
            TablePropertiesWriter.writeTable(part.getSecondParseContext(), false, true, this);
        }
        if (part.hasShapeProps()) {
            CellPropertiesWriter.writeCellProperties(part.getShapeProps(), this);
        }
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
                flat.writeMarkup(stripDeclaration(new String(bytes, java.nio.charset.StandardCharsets.UTF_8)), false);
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
        boolean open = ParagraphPropertiesWriter.writeFormatOpen(paragraph.getProps(), this);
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
            // w:pPrChange comes last in w:pPr.
            ParagraphPropertiesWriter.writeChange(paragraph.getProps(), this);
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
        RunSource properties = run.getRunPr();
        if (mathDepth > 0) {
            // A run of an equation: m:r with its run properties and the text in m:t.
            writer.startElement("m:r");
            RunPropertiesWriter.writeRun(properties, null, this);
            writer.startElement("m:t");
            writer.writeAttribute("xml:space", "preserve");
            writer.writeText(run.getText());
            writer.endElement();
            writer.endElement();
            return 0;
        }
        // A tracked insertion or deletion wraps the run in w:ins or w:del with its author and
        // date; deleted text is written as w:delText (w:delInstrText in a field code).
        boolean inserted = properties != null && properties.hasInsertion();
        boolean deleted = properties != null && properties.hasDeletion();
        if (inserted) {
            openRevision("w:ins", properties.getInsertion());
        }
        if (deleted) {
            openRevision("w:del", properties.getDeletion());
        }
        deletedText = deleted;
        writer.startElement("w:r");
        RunPropertiesWriter.writeRun(properties, null, this);
        if (!fields.isEmpty() && fields.get(fields.size() - 1)) {
            writer.startElement(deleted ? "w:delInstrText" : "w:instrText");
            writer.writeAttribute("xml:space", "preserve");
            writer.writeText(run.getText());
            writer.endElement();
        } else {
            writeRunText(run.getText());
        }
        writer.endElement();
        deletedText = false;
        if (deleted) {
            writer.endElement();
        }
        if (inserted) {
            writer.endElement();
        }
        return 0;
    }

    /**
     * A special character node: a symbol of a symbol font (the run has its own ascii font, key
     * 230, and the character is a word character) becomes one w:sym per character, anything else
     * a run of its text. A text starting with \u0001 (a picture or object mark) writes nothing, as
     * in WordprocessingML 2003.
     */
    @Override
    public int visitShape(Shape symbol) {
        String text = symbol.getText();
        if (!app.core.StringUtils3.isNotEmpty(text) || text.charAt(0) == '\u0001') {
            return 0;
        }
        RunSource properties = symbol.getRunProps();
        if (properties.containsKey(230) && app.core.StringUtils3.isWordChar(text.charAt(0))) {
            String font = FontRef.resolveFont((FontRef) properties.get(230), document.getLayoutEngine());
            for (int i = 0; i < text.length(); i++) {
                writer.startElement("w:r");
                RunPropertiesWriter.writeRun(properties, null, this);
                writer.startElement("w:sym");
                if (font != null) {
                    writer.writeAttribute("w:font", font);
                }
                writer.writeAttribute("w:char", NumberFormatHelper.formatIntPad4(text.charAt(i)));
                writer.endElement();
                writer.endElement();
            }
            return 0;
        }
        writer.startElement("w:r");
        RunPropertiesWriter.writeRun(properties, null, this);
        writeRunText(text);
        writer.endElement();
        return 0;
    }

    private void openRevision(String element, CloneableNode revision) {
        writer.startElement(element);
        writer.writeAttribute("w:id", Integer.toString(allocateId()));
        writer.writeAttribute("w:author", revision != null && revision.getName() != null ? revision.getName() : "");
        if (revision != null && revision.getValue() != null
                && !app.core.CalendarDate.areEqual(revision.getValue(), app.core.CalendarDate.EMPTY)) {
            writer.writeAttribute("w:date", app.core.IntFormat.formatIsoDateZone(revision.getValue()));
        }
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
                case '\u0005':
                    // The mark of the comment being written.
                    if (!inComment) {
                        continue;
                    }
                    element = "w:annotationRef";
                    break;
                case '\u0002':
                    // The automatic number of the note being written.
                    if (noteMark == null) {
                        continue;
                    }
                    element = noteMark;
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
        writer.startElement(deletedText ? "w:delText" : "w:t");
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
        if (table.getFirstRow() != null) {
            TablePropertiesWriter.writeTable(table.getFirstRow().getData(), true, false, this);
        } else {
            // A table without rows still needs its (empty) properties before the grid.
            writer.startElement("w:tblPr");
            writer.endElement();
        }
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

    /**
     * The reference to a footnote or endnote: the note gets the next id and is written into the
     * notes part later; its paragraphs must not land here. A note with a custom mark has the mark
     * text after the reference.
     */
    @Override
    public int visitFootnoteBefore(Footnote footnote) {
        boolean endnote = footnote.getFootnoteType() == 1;
        int id = ++noteCount;
        if (endnote) {
            endnotes.add(footnote);
            endnoteIds.add(id);
        } else {
            footnotes.add(footnote);
            footnoteIds.add(id);
        }
        writer.startElement("w:r");
        RunPropertiesWriter.writeRun(footnote.getRunPr(), null, this);
        writer.startElement(endnote ? "w:endnoteReference" : "w:footnoteReference");
        if (!footnote.isNumbered()) {
            writer.writeAttribute("w:customMarkFollows", "1");
        }
        writer.writeAttribute("w:id", Integer.toString(id));
        writer.endElement();
        if (!footnote.isNumbered() && app.core.StringUtils3.isNotEmpty(footnote.getText())) {
            flushText(new StringBuilder(footnote.getText()));
        }
        writer.endElement();
        return 1;
    }

    /**
     * footnotes.xml or endnotes.xml: the separator (-1) and continuation separator (0) notes Word
     * expects, then each note met in the text with its paragraphs. Nothing is written when the
     * text has no note of the kind.
     */
    private void writeNotesPart(ArrayList<Footnote> notes, ArrayList<Integer> ids, boolean endnote) {
        if (notes.isEmpty()) {
            return;
        }
        OpcPart part = pkg.createPart(documentPart, endnote ? "endnotes.xml" : "footnotes.xml",
                endnote ? ENDNOTES_CONTENT_TYPE : FOOTNOTES_CONTENT_TYPE, endnote ? ENDNOTES_RELATIONSHIP : FOOTNOTES_RELATIONSHIP);
        String element = endnote ? "w:endnote" : "w:footnote";
        Buffer2 data = new Buffer2();
        writer = createWriter(data);
        currentPart = part;
        writer.startDocument();
        writer.startElement(endnote ? "w:endnotes" : "w:footnotes");
        writeNamespaces();
        writeSeparatorNote(element, "separator", "-1", "w:separator");
        writeSeparatorNote(element, "continuationSeparator", "0", "w:continuationSeparator");
        noteMark = endnote ? "w:endnoteRef" : "w:footnoteRef";
        for (int i = 0; i < notes.size(); i++) {
            writer.startElement(element);
            writer.writeAttribute("w:id", ids.get(i).toString());
            for (Node2 node = notes.get(i).getFirstChild(); node != null; node = node.getNextSibling()) {
                node.accept(this);
            }
            writer.endElement();
        }
        noteMark = null;
        writer.endElement();
        finishPart(writer, data, part);
        currentPart = documentPart;
    }

    private void writeSeparatorNote(String element, String type, String id, String mark) {
        writer.startElement(element);
        writer.writeAttribute("w:type", type);
        writer.writeAttribute("w:id", id);
        writer.startElement("w:p");
        writer.startElement("w:r");
        writer.startElement(mark);
        writer.endElement();
        writer.endElement();
        writer.endElement();
        writer.endElement();
    }

    /** The start of a commented range (the comment's id). */
    @Override
    public int visitTextGroup(TextGroup start) {
        writer.startElement("w:commentRangeStart");
        writer.writeAttribute("w:id", Integer.toString(start.getId()));
        writer.endElement();
        return 0;
    }

    /** The end of a commented range (the comment's id). */
    @Override
    public int visitSection(Section end) {
        writer.startElement("w:commentRangeEnd");
        writer.writeAttribute("w:id", Integer.toString(end.getLevel()));
        writer.endElement();
        return 0;
    }

    /**
     * The reference to a comment; the comment is written into the comments part later, so its
     * paragraphs must not land here.
     */
    @Override
    public int visitCommentBefore(Comment comment) {
        comments.add(comment);
        writer.startElement("w:r");
        RunPropertiesWriter.writeRun(comment.getRunPr(), null, this);
        writer.startElement("w:commentReference");
        writer.writeAttribute("w:id", Integer.toString(comment.getId()));
        writer.endElement();
        writer.endElement();
        return 1;
    }

    /**
     * docProps/core.xml: the built-in document properties a package carries (title, subject,
     * author, keywords, description, last author, revision, created and modified dates). Empty
     * ones are left out.
     */
    /**
     * word/theme/theme1.xml: the document's theme (color, font and format schemes), which the
     * theme colors and theme fonts of the styles and runs (w:themeColor, w:asciiTheme ...) refer to.
     */
    private void writeThemePart() {
        Theme theme = document.getTheme();
        if (theme == null) {
            return;
        }
        Buffer2 themeData = new Buffer2();
        AttributeWriter themeWriter = new AttributeWriter(themeData, TextEncoding.utf8(), false, 0, 0);
        ThemeWriter.writeTheme(new DocxWriter(themeWriter, 0, 0, 2, null), theme, false);
        themeData.setPosition(0L);
        ArrayAccessor<String> ids = new ArrayAccessor<String>(null);
        OpcPart part = pkg.createPartWith(documentPart, "theme/theme1.xml", THEME_CONTENT_TYPE, THEME_RELATIONSHIP, ids);
        part.setData(themeData);
    }

    private static final String THEME_RELATIONSHIP = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme";
    private static final String THEME_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.theme+xml";

    /** docProps/app.xml, the application properties, when the document has properties. */
    private void writeAppPropertiesPart() {
        if (document.getDocumentProps() == null) {
            return;
        }
        PackageWriter packageWriter = new PackageWriter(pkg, document, state.owner, getFlags());
        AppPropertiesWriter.writeAppProperties(packageWriter);
        packageWriter.finishParts();
    }

    private void writeCorePropertiesPart() {
        columnMode properties = document.getDocumentProps();
        if (properties == null) {
            return;
        }
        OpcPart part = pkg.createPart(null, "/docProps/core.xml", CORE_PROPERTIES_CONTENT_TYPE, CORE_PROPERTIES_RELATIONSHIP);
        Buffer2 data = new Buffer2();
        writer = createWriter(data);
        writer.startDocument();
        writer.startElement("cp:coreProperties");
        writer.writeAttribute("xmlns:cp", "http://schemas.openxmlformats.org/package/2006/metadata/core-properties");
        writer.writeAttribute("xmlns:dc", "http://purl.org/dc/elements/1.1/");
        writer.writeAttribute("xmlns:dcterms", "http://purl.org/dc/terms/");
        writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        writeCoreText("dc:title", properties.getTitle());
        writeCoreText("dc:subject", properties.getSubject());
        writeCoreText("dc:creator", properties.getAuthor());
        writeCoreText("cp:keywords", properties.getKeywords());
        writeCoreText("dc:description", properties.getComments());
        writeCoreText("cp:lastModifiedBy", properties.getLastAuthor());
        if (properties.getRevision() > 0) {
            writeCoreText("cp:revision", Integer.toString(properties.getRevision()));
        }
        writeCoreDate("dcterms:created", properties.getCreated());
        writeCoreDate("dcterms:modified", properties.getRevised());
        writer.endElement();
        finishPart(writer, data, part);
    }

    private void writeCoreText(String element, String value) {
        if (!app.core.StringUtils3.isNotEmpty(value)) {
            return;
        }
        writer.startElement(element);
        writer.writeText(value);
        writer.endElement();
    }

    private void writeCoreDate(String element, app.core.CalendarDate date) {
        if (date == null || app.core.CalendarDate.areEqual(date, app.core.CalendarDate.NONE)) {
            return;
        }
        writer.startElement(element);
        writer.writeAttribute("xsi:type", "dcterms:W3CDTF");
        writer.writeText(app.core.IntFormat.formatIsoDateZone(date));
        writer.endElement();
    }

    /** comments.xml: each comment with its author, date, initials and paragraphs. */
    private void writeCommentsPart() {
        if (comments.isEmpty()) {
            return;
        }
        OpcPart part = pkg.createPart(documentPart, "comments.xml", COMMENTS_CONTENT_TYPE, COMMENTS_RELATIONSHIP);
        Buffer2 data = new Buffer2();
        writer = createWriter(data);
        currentPart = part;
        writer.startDocument();
        writer.startElement("w:comments");
        writeNamespaces();
        inComment = true;
        for (Comment comment : comments) {
            writer.startElement("w:comment");
            writer.writeAttribute("w:id", Integer.toString(comment.getId()));
            writer.writeAttribute("w:author", comment.getAuthor() != null ? comment.getAuthor() : "");
            if (!app.core.CalendarDate.areEqual(comment.getDate(), app.core.CalendarDate.NONE)) {
                writer.writeAttribute("w:date", app.core.IntFormat.formatIsoDateZone(comment.getDate()));
            }
            writer.writeStringIfNotBlank("w:initials", comment.getInitial());
            for (Node2 node = comment.getFirstChild(); node != null; node = node.getNextSibling()) {
                node.accept(this);
            }
            writer.endElement();
        }
        inComment = false;
        writer.endElement();
        finishPart(writer, data, part);
        currentPart = documentPart;
    }

    /**
     * A shape with a picture is written as an inline picture of its size, with the picture in a
     * media part of its own; a floating one keeps its size but not its position. Other drawing
     * objects are not written, and the text of a text box must not land in the run either way.
     */
    @Override
    public int visitChartPartBefore(ChartPart shape) {
        // A VML picture keeps its bytes in the image data; a DrawingML one (pic:pic read from a
        // .docx) in its blip fill.
        byte[] blip = shape.getImageData().hasPicture() ? null : shape.getBlipBytes();
        if (shape.getImageData().hasPicture()) {
            byte[] bytes = shape.getImageData().getBytesData();
            if (bytes != null && bytes.length > 0) {
                writePicture(shape, bytes);
            }
        } else if (blip != null && blip.length > 0) {
            writePicture(shape, blip);
        } else if (shape.getShapeElement() instanceof ContainerNode5) {
            writeChart(shape);
        } else if (shape.getFirstChild() != null) {
            writeTextBox(shape);
        }
        return 1;
    }

    /**
     * A shape holding text: a VML text box (w:pict, v:rect with v:textbox) of the shape's size,
     * whose w:txbxContent holds the shape's paragraphs and tables. Like pictures it is written in
     * the line, without its position.
     */
    private void writeTextBox(ChartPart shape) {
        writer.startElement("w:r");
        RunPropertiesWriter.writeRun(shape.getRunPr(), null, this);
        writer.startElement("w:pict");
        writer.startElement("v:rect");
        writer.writeAttribute("xmlns:v", "urn:schemas-microsoft-com:vml");
        writer.writeAttribute("id", "TextBox" + (++drawingCount));
        writer.writeAttribute("style", "width:" + formatPoints(shape.getWidth()) + "pt;height:" + formatPoints(shape.getHeight()) + "pt");
        writer.startElement("v:textbox");
        writer.startElement("w:txbxContent");
        for (Node2 node = shape.getFirstChild(); node != null; node = node.getNextSibling()) {
            node.accept(this);
        }
        writer.endElement();
        writer.endElement();
        writer.endElement();
        writer.endElement();
        writer.endElement();
    }

    /** Points with at most two decimals and a dot, as CSS lengths in VML styles take them. */
    private static String formatPoints(double points) {
        return java.math.BigDecimal.valueOf(Math.round(points * 100.0) / 100.0).stripTrailingZeros().toPlainString();
    }

    /**
     * w:drawing with a wp:inline picture (pic:pic) whose blip is the media part holding bytes. A
     * picture in a format without a known content type is left out.
     */
    private void writePicture(ChartPart shape, byte[] bytes) {
        int format = ImageFormats.detectFormat(bytes);
        String extension = FileFormats.getExtension(format);
        String contentType = FileFormats.getMimeType(format);
        if (extension == null || contentType == null) {
            return;
        }
        ArrayAccessor<String> ids = new ArrayAccessor<String>(null);
        OpcPart media = pkg.createPartWith(currentPart, "media/image" + (++imageCount) + "." + extension, contentType, IMAGE_RELATIONSHIP, ids);
        Buffer2 data = new Buffer2();
        data.write(bytes, 0, bytes.length);
        data.setPosition(0L);
        media.setData(data);
        // Points to EMU: 12700 a point.
        String cx = Long.toString(Math.max(1L, Math.round(shape.getWidth() * 12700.0)));
        String cy = Long.toString(Math.max(1L, Math.round(shape.getHeight() * 12700.0)));
        String id = Integer.toString(++drawingCount);
        String name = "Picture " + id;

        writer.startElement("w:r");
        RunPropertiesWriter.writeRun(shape.getRunPr(), null, this);
        writer.startElement("w:drawing");
        writer.startElement("wp:inline");
        writer.writeAttribute("distT", "0");
        writer.writeAttribute("distB", "0");
        writer.writeAttribute("distL", "0");
        writer.writeAttribute("distR", "0");
        writer.startElement("wp:extent");
        writer.writeAttribute("cx", cx);
        writer.writeAttribute("cy", cy);
        writer.endElement();
        writer.startElement("wp:docPr");
        writer.writeAttribute("id", id);
        writer.writeAttribute("name", name);
        writer.endElement();
        writer.startElement("a:graphic");
        writer.writeAttribute("xmlns:a", A_NAMESPACE);
        writer.startElement("a:graphicData");
        writer.writeAttribute("uri", PIC_NAMESPACE);
        writer.startElement("pic:pic");
        writer.writeAttribute("xmlns:pic", PIC_NAMESPACE);
        writer.startElement("pic:nvPicPr");
        writer.startElement("pic:cNvPr");
        writer.writeAttribute("id", "0");
        writer.writeAttribute("name", name);
        writer.endElement();
        writer.startElement("pic:cNvPicPr");
        writer.endElement();
        writer.endElement();
        writer.startElement("pic:blipFill");
        writer.startElement("a:blip");
        writer.writeAttribute("r:embed", ids.get());
        writer.endElement();
        writer.startElement("a:stretch");
        writer.startElement("a:fillRect");
        writer.endElement();
        writer.endElement();
        writer.endElement();
        writer.startElement("pic:spPr");
        writer.startElement("a:xfrm");
        writer.startElement("a:off");
        writer.writeAttribute("x", "0");
        writer.writeAttribute("y", "0");
        writer.endElement();
        writer.startElement("a:ext");
        writer.writeAttribute("cx", cx);
        writer.writeAttribute("cy", cy);
        writer.endElement();
        writer.endElement();
        writer.startElement("a:prstGeom");
        writer.writeAttribute("prst", "rect");
        writer.startElement("a:avLst");
        writer.endElement();
        writer.endElement();
        writer.endElement();
        writer.endElement();
        writer.endElement();
        writer.endElement();
        writer.endElement();
        writer.endElement();
        writer.endElement();
    }

    /**
     * A chart: its c:chartSpace (ChartXmlWriter2, with the cached series values) goes into a chart
     * part of its own, and the run holds an inline w:drawing whose a:graphicData points to it. The
     * embedded workbook is not written, so the chart shows but its data cannot be edited.
     */
    private void writeChart(ChartPart shape) {
        Buffer2 chartData = new Buffer2();
        AttributeWriter chartWriter = new AttributeWriter(chartData, TextEncoding.utf8(), false, 0, 0);
        ChartXmlWriter2.writeChartSpace(shape, new DocxWriter(chartWriter, 0, 0, 2, null));
        chartWriter.finishDocument();
        chartData.setPosition(0L);
        ArrayAccessor<String> ids = new ArrayAccessor<String>(null);
        OpcPart part = pkg.createPartWith(currentPart, "charts/chart" + (++chartCount) + ".xml", CHART_CONTENT_TYPE, CHART_RELATIONSHIP, ids);
        part.setData(chartData);
        String cx = Long.toString(Math.max(1L, Math.round(shape.getWidth() * 12700.0)));
        String cy = Long.toString(Math.max(1L, Math.round(shape.getHeight() * 12700.0)));
        String id = Integer.toString(++drawingCount);

        writer.startElement("w:r");
        RunPropertiesWriter.writeRun(shape.getRunPr(), null, this);
        writer.startElement("w:drawing");
        writer.startElement("wp:inline");
        writer.writeAttribute("distT", "0");
        writer.writeAttribute("distB", "0");
        writer.writeAttribute("distL", "0");
        writer.writeAttribute("distR", "0");
        writer.startElement("wp:extent");
        writer.writeAttribute("cx", cx);
        writer.writeAttribute("cy", cy);
        writer.endElement();
        writer.startElement("wp:docPr");
        writer.writeAttribute("id", id);
        writer.writeAttribute("name", "Chart " + id);
        writer.endElement();
        writer.startElement("a:graphic");
        writer.writeAttribute("xmlns:a", A_NAMESPACE);
        writer.startElement("a:graphicData");
        writer.writeAttribute("uri", CHART_NAMESPACE);
        writer.startElement("c:chart");
        writer.writeAttribute("xmlns:c", CHART_NAMESPACE);
        writer.writeAttribute("r:id", ids.get());
        writer.endElement();
        writer.endElement();
        writer.endElement();
        writer.endElement();
        writer.endElement();
        writer.endElement();
    }

    private static final String CHART_NAMESPACE = "http://schemas.openxmlformats.org/drawingml/2006/chart";
    private static final String CHART_RELATIONSHIP = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart";
    private static final String CHART_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.drawingml.chart+xml";
    private int chartCount;

    @Override
    public int visitGroupShapeBefore(GroupShape group) {
        return 1;
    }

    /**
     * An equation (OMML, the same m: elements WordprocessingML 2003 uses): MathXmlWriter writes
     * each math element and closes it after its children; the outermost one tells whether the
     * zone is inline (m:oMath) or a display paragraph (m:oMathPara).
     */
    @Override
    public int visitMathElementBefore(MathElement math) {
        if (!(math.getParentNode() instanceof MathElement)) {
            this.inlineMath = math.getKind() == 0;
        }
        mathDepth++;
        MathXmlWriter.writeMathElement(math.getMathProperties(), math.getRunProperties(), this);
        return 0;
    }

    @Override
    public int visitMathElementAfter(MathElement math) {
        MathXmlWriter.closeElement(math.getMathProperties(), math.getRunProperties(), this);
        mathDepth--;
        return 0;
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
        OpcPart sectionPart = currentPart;
        StyledBox savedEnd = sectionEnd;
        currentPart = part;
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
        currentPart = sectionPart;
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

    @Override
    public final boolean isInlineMath() {
        return this.inlineMath;
    }

    /** How deep the math element being written lies below the outermost one. */
    @Override
    public final int getNestingLevel() {
        return Math.max(0, writer.getNestingDepth() - 1);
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
