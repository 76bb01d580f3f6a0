package app.layout2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

class WordMlWriter extends NodeVisitor9 implements ContentSource, WriteContext, ObjectFactory2 {
    private app.core.IntKeyDictionary<String> styleNames;
    private RunWriter3 annotationTracker;
    private FieldWriter drawingWriter;
    private int nextId;

    private Document document;
    private DocumentHolder styleTable;
    private String listText;
    private String pendingLabel;
    private boolean mathNamespaceUsed;
    private boolean inlineMath;
    private boolean useCompatMode;
    private ArrayList<String> declaredNamespaces;
    private EventHandler warningSink;
    private app.core.IntIntHashMap idMap = new app.core.IntIntHashMap();
    private RevisionAnnotationWriter xmlWriter;
    private int mediaCounter = 1;
    app.core.ObjectMap<String> imageNameCache = new app.core.ObjectMap<String>();
    private SheetCalcState inputDocument;
    private FieldResult currentSection;
    private StyledBox currentParagraph;
    private app.core.StringIndexMap bookmarkIds;
    private RunSource defaultAttributes;
    private boolean inTextbox;
    private app.core.ChildList<BookmarkField> bookmarkColumns;
    private ShapeExportTable shapeTable;

    private int mapId(int id) {
        int mapped = this.idMap.get(id);

        if (!app.core.IntIntHashMap.isMissing(mapped)) {
            return mapped;
        }
        mapped = this.allocateId();
        this.idMap.put(id, mapped);
        return mapped;
    }

    private void writeOcxControl(ChartPart shape) {
        shape.isType201();

        NamedEntity source = shape.getOleFormat().getContent();
        if (source == null) {
            return;
        }
        OleObjectWriter oleObject = source.getParent();
        if (oleObject == null) {
            return;
        }

        app.core.BlockContainer members = new app.core.BlockContainer(new app.core.ByteReader(source.getDescription()));
        app.core.StorageDirectory ocxStorage = oleObject.getStorage();
        Iterator iterator = ocxStorage.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            // These streams are not copied into the exported control data
            if ("\u0003ObjInfo".equals(key) || "\u0003OCXNAME".equals(key) || "\u0003PRINT".equals(key)) {
                continue;
            }
            members.getRoot().put(entry.getKey(), entry.getValue());
        }

        app.core.Buffer2 buffer = new app.core.Buffer2();
        members.save(buffer);
        String fileName = writeOcxBinary("22", "mso", buffer);

        xmlWriter.setStyle("w:ocx");
        xmlWriter.writeStringIfNotBlank("w:data", fileName);

        String controlName = source.getName();
        if (app.core.StringUtils3.hasText(controlName)) {
            xmlWriter.writeStringIfNotBlank("w:id", controlName);
            xmlWriter.writeStringIfNotBlank("w:name", controlName);
        }

        xmlWriter.writeStringIfNotBlank("w:classid", "CLSID:" + ocxStorage.getClassId().format("D").toUpperCase());

        if (!isBareControl(shape)) {
            xmlWriter.writeStringIfNotBlank("w:shapeid", NameBuilder.escapeName(shape));
            xmlWriter.writeStringIfNotBlank("w:class", "shape");
        }

        xmlWriter.writeIntValue("w:w", app.core.CoordinateCodec.toXmlMeasure(shape.getWidth()));
        xmlWriter.writeIntValue("w:h", app.core.CoordinateCodec.toXmlMeasure(shape.getHeight()));
        xmlWriter.writeStringIfNotBlank("wx:iPersistPropertyBag", "true");

        xmlWriter.endElement();
    }

    private void writeOleObjectShape(ChartPart shape) {
        shape.isSpecialCode();

        DocumentPropertyAccessor oleFormat = shape.getOleFormat();
        xmlWriter.setStyle("o:OLEObject");
        xmlWriter.writeStringIfNotBlank("Type", oleFormat.isEmpty() ? "Link" : "Embed");
        xmlWriter.writeStringIfNotBlank("ProgID", oleFormat.getValue());
        xmlWriter.writeStringIfNotBlank("ShapeID", NameBuilder.escapeName(shape));
        xmlWriter.writeStringIfNotBlank("DrawAspect", oleFormat.isVisible() ? "Icon" : "Content");

        if (oleFormat.isEmpty()) {
            String moniker = app.core.StringUtils3.hasText(oleFormat.getTag()) ? app.core.StringUtils2.format("{0}!{1}", oleFormat.getText(), oleFormat.getTag()) : oleFormat.getText();

            xmlWriter.writeStringIfNotBlank("Moniker", moniker);
            xmlWriter.writeStringIfNotBlank("UpdateMode", oleFormat.isEnabled() ? "Always" : "OnCall");
            xmlWriter.setLinkTitle("o:LinkType", EnumMappings.clipboardFormatName(oleFormat.getOffsetX()));
            xmlWriter.writeFlagIfTrue("o:LockedField", oleFormat.isLocked());
            xmlWriter.setLinkTitle("o:WordFieldCodes", "\\f " + oleFormat.getOffsetY());
        } else {
            NamedEntity embedded = shape.getOleFormat().getContent();
            if (embedded != null) {
                xmlWriter.writeStringIfNotBlank("ObjectID", OleObjectHelper.bookmarkNameFor(embedded));
            }
        }

        xmlWriter.endElement();
    }

    private void writeStyle(ElementNode style) {
        if (!StyleCollection.isWritable(style, this.warningSink, 13)) {
            return;
        }

        xmlWriter.setStyle("w:style");
        xmlWriter.setAttribute("w:type", FormatCodeTables.getParagraphTypeName(style.getStyleType()));

        int styleId = style.getStyleIdentifier();
        if (styleId == 0 || styleId == 65 || styleId == 105 || styleId == 107) {
            xmlWriter.setAttribute("w:default", "on");
        }

        xmlWriter.setAttribute("w:styleId", styleTable.getString(style.getStyleId()));

        String alias = HashUtil.styleName(style.getStyleIdentifier(), style.getName());
        xmlWriter.writeValIfNotBlank("w:name", alias);
        xmlWriter.writeValIfNotBlank("w:aliases", String.join(",", style.getAliases()));

        if (!app.core.StringUtils2.equalsNullSafe(style.getName(), alias)) {
            xmlWriter.writeValIfNotBlank("wx:uiName", style.getName());
        }

        if (StyleIds.isKnown(style.getBaseStyleId())) {
            xmlWriter.writeValIfNotBlank("w:basedOn", styleTable.getString(style.getBaseStyleId()));
        }

        if (style.getNextStyleId() != style.getStyleId() && StyleIds.isKnown(style.getNextStyleId())) {
            xmlWriter.writeValIfNotBlank("w:next", styleTable.getString(style.getNextStyleId()));
        }

        if (StyleIds.isKnown(style.getLinkedStyleId())) {
            xmlWriter.writeValIfNotBlank("w:link", styleTable.getString(style.getLinkedStyleId()));
        }

        xmlWriter.writeFlagIfTrue("w:autoRedefine", style.isAutoRedefine());
        xmlWriter.writeFlagIfTrue("w:hidden", style.isHidden());
        xmlWriter.writeFlagIfTrue("w:semiHidden", style.isSemiHidden());
        xmlWriter.writeFlagIfTrue("w:locked", style.isLocked());
        xmlWriter.writeFlagIfTrue("w:personal", style.isPersonal());
        xmlWriter.writeFlagIfTrue("w:personalCompose", style.isPersonalCompose());
        xmlWriter.writeFlagIfTrue("w:personalReply", style.isPersonalReply());

        if (style.getRsid() != 0) {
            xmlWriter.writeValIfNotBlank("w:rsid", NameBuilder.intToString(style.getRsid()));
        }

        if (style.getStyleType() != 2) {
            ParagraphPropertiesWriter.writeParagraph(useCompatMode && style.hasVariant() ? style.getParagraphPropertiesVariant(1) : style.getParagraphProps(), this);
        }

        RunSource properties = style.getRunProps();
        if (useCompatMode && style.hasVariant()) {
            properties = style.getRunPropertiesVariant(1);
            applyDefaultProperties(properties);
            properties.mergeFrom(defaultAttributes);
        }

        RunPropertiesWriter.writeRun(properties, style, this);

        if (style.getStyleType() == 3) {
            TableStyleNode tableStyle = (TableStyleNode) style;
            TablePropertiesWriter.writeTable(tableStyle.getOwnProps(), true, true, this);
            TablePropertiesWriter.writeTable(tableStyle.getInheritedProps(), false, true, this);
            CellPropertiesWriter.writeCellProperties(tableStyle.getParaProps(), this);

            for (StyleSet2 conditional : tableStyle.getStyleOverrides().values()) {
                writeTableStyleConditional(conditional);
            }
        }

        xmlWriter.endElement();
    }

    private void writeShapeObject(ChartPart shape) {
        shape.isSpecialCode();

        switch (shape.getShapeCode()) {
            case 201:
                writeOcxControl(shape);
                break;
            case -2:
                writeOleObjectShape(shape);
                break;
        }
    }

    private void writeListLevel(ParagraphFormat level) {
        xmlWriter.setStyle("w:lvl");
        xmlWriter.writeIntValue("w:ilvl", level.getNumberingLevel());
        xmlWriter.writeBoolIfTrue("w:tentative", level.dirty);
        xmlWriter.writeIntOrEmpty("w:start", level.getLineSpacing());

        if (level.getKind() != 0) {
            xmlWriter.writeIntOrEmpty("w:nfc", level.getKind());
        }

        if (level.isListLevelChanged()) {
            xmlWriter.writeIntOrEmpty("w:lvlRestart", level.getListLevel() + 1);
        }

        if (level.getStyleIndexValue() != 12287) {
            xmlWriter.writeValIfNotBlank("w:pStyle", styleTable.getString(level.getStyleIndexValue()));
        }

        xmlWriter.writeFlagIfTrue("w:isLgl", level.isKeepTogether());

        if (level.getLeftIndent() != 0) {
            xmlWriter.writeValIfNotBlank("w:suff", NumberingEnums.suffixName(level.getLeftIndent()));
        }

        if (app.core.StringUtils3.hasText(level.getName())) {
            xmlWriter.setStyle("w:lvlText");
            xmlWriter.setAttribute("w:val", NameBuilder.expandControlChars(level.getName()));
            xmlWriter.endElement();
        }

        if (level.hasListItem()) {
            xmlWriter.writeIntOrEmpty("w:lvlPicBulletId", level.getListId());
        }

        if (level.isLegacy()) {
            xmlWriter.writeElement("w:legacy", "w:legacy",
                    level.isLegacy(), "w:legacySpace", level.getFirstLine(), "w:legacyIndent", level.getRightIndent());
        }

        xmlWriter.writeValIfNotBlank("w:lvlJc", NumberingEnums.alignmentName(level.getOutlineLevel()));

        ParagraphPropertiesWriter.writeParagraph(level.getSpacing(), this);
        RunPropertiesWriter.writeRun(level.getTabStops(), level.getTabStops(), this);

        xmlWriter.endElement();
    }

    private void writeTableStyleConditional(StyleSet2 conditional) {
        xmlWriter.setStyle("w:tblStylePr");
        xmlWriter.writeStringIfNotBlank("w:type", HashUtil.conditionName(conditional.getTypeId()));

        if (conditional.hasDocumentProps()) {
            ParagraphPropertiesWriter.writeParagraph(conditional.getDocumentProps(), this);
        }

        if (conditional.hasStyleProps()) {
            RunPropertiesWriter.writeRun(conditional.getStyleProps(), conditional.getStyleProps(), this);
        }

        if (conditional.hasFirstParseContext() || conditional.hasShapeProps()) {
            TablePropertiesWriter.writeTable(conditional.getFirstParseContext(), true, true, this);
        }

        if (conditional.hasSecondParseContext()) {
            TablePropertiesWriter.writeTable(conditional.getSecondParseContext(), false, true, this);
        }

        if (conditional.hasShapeProps()) {
            CellPropertiesWriter.writeCellProperties(conditional.getShapeProps(), this);
        }

        xmlWriter.endElement();
    }

    private void warnMoveRevisions() {
        reportWarning(
                1,
                "WML does not support MoveTo/MoveFrom revisions, tracked moves will be converted to deletions and insertions.");
    }

    private void writeLatentStyles() {
        LatentStyles latentStyles = document.getStyleCollection().getLatentStyles();

        xmlWriter.setStyle("w:latentStyles");
        xmlWriter.writeOnOffAttribute("w:defLockedState", latentStyles.isDefaultLocked());
        xmlWriter.writeIntValue("w:latentStyleCount", latentStyles.getDeclaredCount());

        for (int i = 0; i < latentStyles.size(); i++) {
            StyleDescriptor descriptor = latentStyles.get(i);
            String alias = HashUtil.styleName(descriptor.getStyleIdentifier(), "");

            if (app.core.StringUtils3.hasText(alias) && descriptor.isPrimary() != latentStyles.isDefaultLocked()) {
                xmlWriter.setStyle("w:lsdException");
                xmlWriter.setAttribute("w:name", alias);
                xmlWriter.writeOnOffAttribute("w:locked", descriptor.isPrimary());
                xmlWriter.endElement();
            }
        }

        xmlWriter.endElement();
    }

    private void writeListOverrides() {
        for (Element element : document.getLists()) {
            int listIndex = document.getLists().indexOfFormat(element.getRank());
            if (listIndex >= 0) {
                xmlWriter.setStyle("w:list");
                xmlWriter.writeIntValue("w:ilfo", element.getPosition());
                xmlWriter.writeIntOrEmpty("w:ilst", listIndex);

                for (ListFormat2 entry : element.getItemSet()) {
                    xmlWriter.setStyle("w:lvlOverride");
                    xmlWriter.writeIntValue("w:ilvl", entry.getListLevel().getNumberingLevel());

                    if (entry.hasBold) {
                        xmlWriter.writeIntIfChanged("w:startOverride", entry.startValue, 0);
                    }

                    if (entry.hasNumberingOverride) {
                        writeListLevel(entry.getListLevel());
                    }

                    xmlWriter.endElement();
                }

                xmlWriter.endElement();
            }
        }
    }

    private void writeLists() {
        if (document.getLists().getFormatCount() == 0 && document.getLists().getCount() == 0) {
            return;
        }

        xmlWriter.setStyle("w:lists");
        writeListPictureBullets();
        writeListDefinitions();
        writeListOverrides();
        xmlWriter.endElement();
    }

    /** Writes value as four little-endian bytes. */
    private static void writeInt(int value, app.core.ByteSink2 output) {
        output.write(app.core.BitConverter.getBytes(value), 0, 4);
    }

    private byte[] buildPropertyBlock() {
        app.core.Buffer2 buffer = new app.core.Buffer2();
        DocumentWriter writer = new DocumentWriter();
        buffer.setPosition(0x10L);

        int length = writer.write(document, new app.core.PrimitiveWriter(buffer));
        buffer.setPosition(0x0L);
        writeInt(0x10C, buffer);
        writeInt(length, buffer);
        writeInt(0x0, buffer);
        writeInt(0x409, buffer);

        return buffer.toArray();
    }

    // Writes the ActiveMime container holding the macro project and customization data
    private void writeEmbeddedData() {
        if (!hasEmbeddedData(document)) {
            return;
        }

        xmlWriter.setStyle("w:docSuppData");
        xmlWriter.setStyle("w:binData");
        xmlWriter.writeStringIfNotBlank("w:name", "editdata.mso");

        app.core.Buffer2 output = new app.core.Buffer2();
        app.core.StreamUtil.writeAscii("ActiveMime", output);

        writeInt(-268369920, output);
        writeInt(0x4, output);
        writeInt(0xFFFFFFFF, output);

        if (document.getKeyStore() != null) {
            writeInt(-267976704, output);

            app.core.BlockContainer macros = new app.core.BlockContainer(document.getKeyStore().buildCompoundFile());
            app.core.Buffer2 macroBuffer = new app.core.Buffer2();
            macros.save(macroBuffer);

            macroBuffer.seek(0L, 0x0);
            byte[] compressed = app.core.GzipCodec.compress(macroBuffer.toByteArray(), 0x1);
            byte[] compressedMacros = document.getKeyStore().getProjectBytes();
            if (compressedMacros == null) {
                compressedMacros = new byte[0];
            }

            writeInt((int) ((compressedMacros.length & 0xFFFFFFFFL) + 0x10 + 0x4 +
                    (compressed.length & 0xFFFFFFFFL)), output);

            writeInt(0x4, output);
            writeInt(0x4, output);
            writeInt(compressedMacros.length, output);
            writeInt(document.getKeyStore().getVersion(), output);
            output.write(compressedMacros, 0x0, compressedMacros.length);
            writeInt((int) macroBuffer.getLength(), output);
            output.write(compressed, 0x0, compressed.length);
        }

        if (hasEmbeddedData(document)) {
            writeInt(-267583488, output);
            byte[] propertyBlock = buildPropertyBlock();
            writeInt(propertyBlock.length, output);
            output.write(propertyBlock, 0x0, propertyBlock.length);
        }

        writeInt(-267714560, output);
        writeInt(0x4, output);
        writeInt(2018915346, output);

        xmlWriter.writeStream(output);
        xmlWriter.endElement();
        xmlWriter.endElement();
    }

    private void writeOleData() {
        if (!inputDocument.hasPendingLoads()) {
            return;
        }

        xmlWriter.setStyle("w:docOleData");
        xmlWriter.setStyle("w:binData");
        xmlWriter.writeStringIfNotBlank("w:name", "oledata.mso");
        xmlWriter.writeStream(styleTable.getOutput());
        xmlWriter.endElement();
        xmlWriter.endElement();
    }

    private void writeSmartTags() {
        for (XmlElement smartTag : inputDocument.pendingSlots.values()) {
            xmlWriter.setStyle("o:SmartTagType");
            xmlWriter.writeStringIfNotBlank("o:namespaceuri", smartTag.getUri());
            xmlWriter.writeStringIfNotBlank("o:name", smartTag.getElementName());
            xmlWriter.endElement();
        }
    }

    private void writeNamespaceDeclarations() {
        for (java.util.Iterator<java.util.Map.Entry<String, Integer>> iterator = inputDocument.counters.iterator();
             iterator.hasNext();) {
            java.util.Map.Entry<String, Integer> entry = iterator.next();
            String namespaceUri = entry.getKey();
            int index = entry.getValue();
            String prefix = inputDocument.flags.get(index) ? "st" : "ns";
            xmlWriter.setAttribute(app.core.StringUtils2.format("xmlns:{0}{1}", prefix, index), namespaceUri);
        }
    }

    private String writeBinaryData(String prefix, String extension, byte[] content) {
        String encodedValue = NumberFormatHelper.toDecimalString(mediaCounter);
        mediaCounter++;
        String fileName = app.core.StringUtils2.format("wordml://{0}{1}.{2}", prefix, encodedValue, extension);
        xmlWriter.setStyle("w:binData");
        xmlWriter.writeStringIfNotBlank("w:name", fileName);
        xmlWriter.writeBytes(content, content.length);
        xmlWriter.endElement();
        return fileName;
    }

    private void writeSection(FieldResult section) {
        currentSection = section;
        currentParagraph = section.getBody().getLastParagraph();
        xmlWriter.setStyle("wx:sect");
        section.getBody().accept(this);

        if (currentSection.isLastSection()) {
            SectPrWriter.writeSectPr(currentSection, this);
        }

        xmlWriter.endElement();
    }

    private void writeStyles() {
        xmlWriter.setStyle("w:styles");
        xmlWriter.writeValIfNotBlank("w:versionOfBuiltInStylenames",
                NumberFormatHelper.toInvariantString(7));
        writeLatentStyles();

        StyleCollection styles = document.getStyleCollection();

        for (int i = 0; i < styles.getCount(); i++) {
            ElementNode style = styles.getByIndex(i);
            writeStyle(style);
        }

        xmlWriter.endElement();
    }

    private void writeListDefinitions() {
        for (int i = 0; i < document.getLists().getFormatCount(); i++) {
            StyleNode3 list = document.getLists().getFormatAt(i);

            xmlWriter.setStyle("w:listDef");
            xmlWriter.writeIntValue("w:listDefId", i);
            xmlWriter.writeValIfNotBlank("w:lsid", NameBuilder.intToString(list.getPosition()));
            xmlWriter.writeValIfNotBlank("w:plt", NumberingEnums.levelTypeName(list.getDepth()));
            xmlWriter.writeValIfNotBlank("w:tmpl", NameBuilder.intToString(list.getExtent()));
            xmlWriter.writeValIfNotBlank("w:name", list.getLabel());

            if (list.isLeadingEdge()) {
                xmlWriter.writeValIfNotBlank("w:styleLink", styleTable.getString(list.getKind()));
            }

            if (list.isTrailingEdge()) {
                xmlWriter.writeValIfNotBlank("w:listStyleLink", styleTable.getString(list.getKind()));
            } else {
                for (int j = 0; j < list.getChildren().getCount(); j++) {
                    writeListLevel(list.getChildren().get(j));
                }
            }

            xmlWriter.endElement();
        }
    }

    private String writeOcxBinary(String prefix, String extension, app.core.Buffer2 buffer) {
        return writeBinaryData(prefix, extension, buffer.toArray());
    }

    private static void writeBackground(ChartPart shape, PropertyWriter xmlWriter, ContentSource contentSource) {
        if (shape == null || !shape.hasFill()) {
            return;
        }

        xmlWriter.setStyle("w:bgPict");
        xmlWriter.setStyle("w:background");
        xmlWriter.setAttribute("w:bgcolor",
                ColorConverter.formatColor(shape.getFillSource().getHandle(), false, true));
        xmlWriter.endElement();
        ShapeWriter3.writeShapeBody(shape, true, xmlWriter, contentSource);
        xmlWriter.endElement();
        xmlWriter.endElement();
    }

    // A VBA project (the key store) or customizations (what DocumentWriter writes)
    private static boolean hasEmbeddedData(Document document) {
        return document.hasEncryption() || document.hasAnyPending();
    }

    /**
     * Whether the ActiveX control is written on its own (w:ocx without w:shapeid): it has no
     * picture of its own for a VML shape to show.
     */
    private static boolean isBareControl(ChartPart shape) {
        return !shape.getImageData().hasPicture();
    }

    private static boolean isInlineControl(ChartPart shape) {
        if (!isBareControl(shape) || !shape.isType201()) {
            return false;
        }

        NamedEntity member = shape.getOleFormat().getContent();
        if (member == null) {
            return false;
        }

        return member instanceof OleObjectWriter || member instanceof FormControl;
    }

    private void writeDocumentHeader() {
        xmlWriter.startDocument();
        // The processing instruction stands before the root element, so it is written as is.
        xmlWriter.writeRaw("<?mso-application progid=\"Word.Document\"?>");
        xmlWriter.setStyle("w:wordDocument");
        xmlWriter.setAttribute("xmlns:w", "http://schemas.microsoft.com/office/word/2003/wordml");
        xmlWriter.setAttribute("xmlns:v", "urn:schemas-microsoft-com:vml");
        xmlWriter.setAttribute("xmlns:w10", "urn:schemas-microsoft-com:office:word");
        xmlWriter.setAttribute("xmlns:sl", "http://schemas.microsoft.com/schemaLibrary/2003/core");
        xmlWriter.setAttribute("xmlns:aml", "http://schemas.microsoft.com/aml/2001/core");
        xmlWriter.setAttribute("xmlns:wx", "http://schemas.microsoft.com/office/word/2003/auxHint");
        xmlWriter.setAttribute("xmlns:o", "urn:schemas-microsoft-com:office:office");
        xmlWriter.setAttribute("xmlns:dt", "uuid:C2F41010-65B3-11d1-A29F-00AA00C14882");

        if (styleTable.getDocument().usesSp2Namespace()) {
            xmlWriter.setAttribute("xmlns:wsp", "http://schemas.microsoft.com/office/word/2003/wordml/sp2");
        }

        if (mathNamespaceUsed) {
            xmlWriter.setAttribute("xmlns:m", "http://schemas.openxmlformats.org/officeDocument/2006/math");
        }

        writeNamespaceDeclarations();

        String macroFlag = hasEmbeddedData(document) ? "yes" : "no";
        xmlWriter.setAttribute("w:macrosPresent", macroFlag);
        xmlWriter.setAttribute("w:embeddedObjPresent", inputDocument.hasPendingLoads() ? "yes" : "no");
        xmlWriter.setAttribute("w:ocxPresent", inputDocument.hasChanges ? "yes" : "no");
        xmlWriter.setAttribute("xml:space", "preserve");

        if (styleTable.getDocument().isAttributionEnabled()) {
            xmlWriter.writeMarkup("<!--" + app.core.StringUtils2.format(" Generated by {0} ",
                    "Aspose.Words for Android via Java 23.3.0") + "-->", false);
        }

        writeSmartTags();
        GridSettingsWriter.write(document, xmlWriter, false);
        FontTableWriter.writeFontTable(document, xmlWriter);
        FramesetWriter.writeFrameset(document, xmlWriter, false, "");
        writeLists();
        writeStyles();

        if (document.getEventHub().size() > 0) {
            DivisionWriter.writeDivs(document, xmlWriter);
        }

        writeOleData();
        writeEmbeddedData();
        writeBackground(document.getBackgroundShape(), xmlWriter, this);
        SettingsWriter.write(this);
        ShapeDefaultsWriter.writeShapeDefaults(xmlWriter, inputDocument, false);
        xmlWriter.setStyle("w:body");

        for (Node2 node = document.getFirstSection(); node != null; node = node.getNextSibling()) {
            writeSection((FieldResult) node);
        }

        xmlWriter.endElement();
        xmlWriter.finishDocument();
    }

    private void writeListPictureBullets() {
        for (int i = 0; i < document.getLists().getPictureBulletCount(); i++) {
            ChartPart bullet = document.getLists().getPictureBullet(i);
            xmlWriter.setStyle("w:listPicBullet");
            xmlWriter.writeIntValue("w:listPicBulletId", i);
            xmlWriter.setStyle("w:pict");
            ShapeWriter3.writeShape(bullet, xmlWriter, this);
            xmlWriter.endElement();
            xmlWriter.endElement();
            xmlWriter.endElement();
        }
    }

    private void writeShapeEnd(ShapeBase shape) {
        xmlWriter.endElement();
        annotationTracker.writeAnnotation(shape.getRunProperties());
    }

    private void writeShapeStart(ShapeBase shape) {
        annotationTracker.writeRunProperties(shape.getRunProperties(), shape);
        xmlWriter.setStyle("w:pict");
    }

    @Override
    public final SheetCalcState getExportState() {
        return inputDocument;
    }

    @Override
    public final ArrayList<String> getWrittenShapeTypes() {
        if (declaredNamespaces == null) {
            declaredNamespaces = new ArrayList<String>();
        }
        return declaredNamespaces;
    }

    @Override
    public final String getStyleId(int styleId) {
        return styleTable.getString(styleId);
    }

    @Override
    public int visitStructuredDocumentTag(Section2 element) {
        this.reportWarning(
                65536,
                "Structured document tag is not supported in WordML format, during conversion only the plain content is retained.");
        return super.visitStructuredDocumentTag(element);
    }

    @Override
    public int visitSubDocument(SubDocumentNode subDocument) {
        xmlWriter.setStyle("w:subDoc");
        xmlWriter.writeStringIfNotBlank("w:link", subDocument.getLink());
        xmlWriter.endElement();
        return 0;
    }

    @Override
    public int visitDocumentContextAfter(DocumentContext3 row) {
        xmlWriter.endElement();
        return 0;
    }

    @Override
    public int visitDocumentContextBefore(DocumentContext3 row) {
        xmlWriter.setStyle("w:tbl");
        TablePropertiesWriter.writeTable(row.getFirstRow().getData(), true, false, this);
        row.updateGrid();
        GridColumnParser.writeGrid(xmlWriter, row);
        return 0;
    }

    @Override
    public int visitTabContext(TabContext field) {
        this.reportWarning(
                65536,
                "Absolute position tabs are not supported in WordML, using regular tab character.");
        return super.visitTabContext(field);
    }

    @Override
    public int visitNamedOption(NamedOption2 field) {
        int id = bookmarkIds.indexOf(field.getName());
        if (app.core.StringIndexMap.isMissing(id)) {
            throw new IllegalStateException();
        }

        xmlWriter.setStyle("aml:annotation");
        xmlWriter.writeIntValue("aml:id", id);
        xmlWriter.writeStringIfNotBlank("w:type", "Word.Bookmark.End");

        BookmarkField bookmark = bookmarkColumns.get(field.getName());
        if (bookmark != null) {
            xmlWriter.writeIntValue("w:col-first", bookmark.getFirstColumn());
            xmlWriter.writeIntValue("w:col-last", bookmark.getLastColumn());
        }

        xmlWriter.endElement();
        return 0;
    }

    @Override
    public int visitBookmarkField(BookmarkField field) {
        int id = allocateId();
        bookmarkIds.add(field.getName(), id);

        xmlWriter.setStyle("aml:annotation");
        xmlWriter.writeIntValue("aml:id", id);
        xmlWriter.writeStringIfNotBlank("w:type", "Word.Bookmark.Start");
        xmlWriter.setAttribute("w:name", field.getName());

        if (field.isColumn()) {
            bookmarkColumns.put(field.getName(), field);
            xmlWriter.writeIntValue("w:col-first", field.getFirstColumn());
            xmlWriter.writeIntValue("w:col-last", field.getLastColumn());
        }

        xmlWriter.endElement();
        return 0;
    }

    @Override
    public int visitPropertyElementAfter(PropertyElement firstCell) {
        xmlWriter.endElement();
        return 0;
    }

    @Override
    public int visitPropertyElementBefore(PropertyElement firstCell) {
        xmlWriter.setStyle("w:tc");
        CellPropertiesWriter.writeCellProperties(firstCell.getProperties(), this);
        return 0;
    }

    @Override
    public int visitCommentAfter(Comment comment) {
        xmlWriter.endElement();
        xmlWriter.endElement();

        annotationTracker.writeAnnotation(comment.getRunPr());
        closeRevisions(comment.getRunPr());
        return 0;
    }

    @Override
    public int visitSection(Section section) {
        xmlWriter.setStyle("aml:annotation");
        xmlWriter.writeIntValue("aml:id", mapId(section.getLevel()));
        xmlWriter.writeStringIfNotBlank("w:type", "Word.Comment.End");
        xmlWriter.endElement();
        return 0;
    }

    final boolean isCompatMode() {
        return useCompatMode;
    }

    @Override
    public int visitTextGroup(TextGroup section) {
        xmlWriter.setStyle("aml:annotation");
        xmlWriter.writeIntValue("aml:id", mapId(section.getId()));
        xmlWriter.writeStringIfNotBlank("w:type", "Word.Comment.Start");
        xmlWriter.endElement();
        return 0;
    }

    final DocumentHolder getStyleTable() {
        return styleTable;
    }

    @Override
    public int visitCommentBefore(Comment comment) {
        openRevisions(comment.getRunPr());
        annotationTracker.writeRunProperties(comment.getRunPr(), comment.getRunPr());

        xmlWriter.setStyle("aml:annotation");
        xmlWriter.writeIntValue("aml:id", mapId(comment.getId()));
        xmlWriter.writeStringIfNotBlank("aml:author", comment.getAuthor());

        if (!app.core.CalendarDate.areEqual(
                comment.getDate(), app.core.CalendarDate.NONE)) {
            xmlWriter.writeNumberValue("aml:createdate", comment.getDate());
        }

        xmlWriter.writeStringIfNotBlank("w:type", "Word.Comment");
        xmlWriter.writeStringIfNotBlank("w:initials", comment.getInitial());
        xmlWriter.setStyle("aml:content");
        return 0;
    }

    final void markMathNamespaceUsed() {
        mathNamespaceUsed = true;
    }

    final boolean isMathNamespaceUsed() {
        return mathNamespaceUsed;
    }

    @Override
    public int visitDocumentStyle(DocumentStyle permission) {
        xmlWriter.setStyle("w:permEnd");
        xmlWriter.writeIntValue("w:id", mapId(permission.getValue()));
        xmlWriter.endElement();
        return 0;
    }

    @Override
    public int visitTextSpan(TextSpan2 permission) {
        xmlWriter.setStyle("w:permStart");
        xmlWriter.writeIntValue("w:id", mapId(permission.getIndex()));

        if (permission.isMarked()) {
            xmlWriter.writeIntValue("w:col-first", permission.getLevelBits());
            xmlWriter.writeIntValue("w:col-last", permission.getDepth());
        }

        xmlWriter.writeStringIfNotBlank("w:ed", permission.getText4());
        xmlWriter.writeStringIfNotBlank("w:edGrp",
                EditGroupNames.toXmlValue(permission.getExtra()));

        xmlWriter.endElement();
        return 0;
    }

    @Override
    @Deprecated
    public final DocumentNode2 getDocument() {
        return document;
    }

    @Override
    public int visitFlaggedShapeBefore(FlaggedShape marker) {
        drawingWriter.onFieldChar(marker);
        return 0;
    }

    @Override
    public final boolean isPackageFormat() {
        return false;
    }

    @Override
    public int visitElementNode(ElementNode2 textInput) {
        drawingWriter.onFieldChar(textInput);
        return 0;
    }

    @Override
    public final void reportWarning(int category, String message) {
        if (warningSink != null) {
            warningSink.handle(new FormatMapper(category, 13, message));
        }
    }

    @Override
    public int visitGroupNode(GroupNode2 symbol) {
        drawingWriter.onFieldChar(symbol);
        return 0;
    }

    @Override
    public int visitFootnoteAfter(Footnote footnote) {
        xmlWriter.endElement();

        if (!footnote.isNumbered()) {
            FootnoteMarkWriter.writeCustomMark(xmlWriter, footnote);
        }

        annotationTracker.writeAnnotation(footnote.getProperties());
        closeRevisions(footnote.getProperties());
        return 0;
    }

    @Override
    public int visitFootnoteBefore(Footnote footnote) {
        openRevisions(footnote.getProperties());
        annotationTracker.writeRunProperties(footnote.getProperties(), footnote.getProperties());

        switch (footnote.getFootnoteType()) {
            case 0:
                annotationTracker.setNoteKind(0);
                xmlWriter.setStyle("w:footnote");
                break;
            case 1:
                annotationTracker.setNoteKind(1);
                xmlWriter.setStyle("w:endnote");
                break;
            default:
                throw new IllegalStateException("Unknown footnote type.");
        }

        xmlWriter.writeBoolIfTrue("w:suppressRef", !footnote.isNumbered());
        return 0;
    }

    @Override
    public final MimeResult create(SheetCalcState inputDocument) {
        this.inputDocument = inputDocument;
        inputDocument.owner.prepare();
        this.document = inputDocument.workbook;
        this.warningSink = document.getExporterValue();
        this.xmlWriter = new RevisionAnnotationWriter(inputDocument.sheetData, ((CodeProvider) inputDocument.owner).isPrettyFormat(), warningSink);
        this.styleTable = new DocumentHolder(inputDocument, xmlWriter);
        this.annotationTracker = new RunWriter3(this);
        this.drawingWriter = new FieldWriter(this, annotationTracker);
        this.bookmarkColumns = new app.core.ChildList<BookmarkField>(false);
        this.bookmarkIds = new app.core.StringIndexMap();
        this.useCompatMode = document.getCompatibilityOptions().getOption48();

        this.defaultAttributes = new RunSource();
        document.getStyleCollection().getRunProps().copyAttrs(defaultAttributes, RunSource.fontIds);
        applyDefaultProperties(defaultAttributes);
        writeDocumentHeader();
        return new MimeResult("text/xml");
    }

    @Override
    public final String getPendingLabel() {
        return pendingLabel;
    }

    @Override
    @Deprecated
    public final int allocateId() {
        return nextId++;
    }

    @Override
    public int visitGroupShapeAfter(GroupShape formField) {
        ShapeWriter3.writeWrap(formField, xmlWriter);
        xmlWriter.endElement();

        if (formField.isInline()) {
            writeShapeEnd(formField);
        }

        return 0;
    }

    @Override
    public final String formatColor(app.core.Color2 color) {
        String colorName = ColorConverter.formatColorCompact(color);
        if (colorName == null) {
            reportWarning(
                    256,
                    app.core.StringUtils2.format(
                            "Unsupported color type encountered during {0} export: {1}.",
                            "WordML",
                            "0x" + NumberFormatHelper.formatIntPad8(new app.core.Color2(0xFF & ~color.getAlpha(), color).getArgb())));
        }
        return colorName;
    }

    @Override
    public int visitGroupShapeBefore(GroupShape formField) {
        if (formField.isInline()) {
            writeShapeStart(formField);
        }

        ShapeWriter3.writeShape(formField, xmlWriter, this);
        return 0;
    }

    @Override
    public final boolean isInFieldCode() {
        return drawingWriter.isInFieldBegin();
    }

    @Override
    public final void applyRunProperties(WriteContext writeContext, RunSource properties) {
    }

    @Override
    public final String getListText() {
        return listText;
    }

    @Override
    @Deprecated
    public int visitMathElementAfter(MathElement math) {
        MathXmlWriter.closeElement(math.getMathProperties(), math.getRunProperties(), this);
        return 0;
    }

    @Override
    public final int getFlags() {
        return 0;
    }

    /** WordprocessingML 2003 is not Office Open XML. */
    @Override
    public final boolean isStrict() {
        return false;
    }

    /**
     * Whether the text being written is field code (between a field's begin and separate), which
     * goes into w:instrText rather than w:t.
     */
    final boolean isFilterEnabled() {
        return drawingWriter.hasDepth();
    }

    /** This writer writes WordprocessingML 2003, so it uses the alternate language id form. */
    @Override
    public final boolean usesAlternateCodes() {
        return !isStrict();
    }

    @Override
    public final boolean isInlineMath() {
        return this.inlineMath;
    }

    @Override
    public final int getNestingLevel() {
        return Math.max(0, getWriter().getNestingDepth() - 1);
    }

    /** Both formats put the old properties into w:tblPr, w:trPr or w:tblPrEx inside the change. */
    @Override
    public final boolean isChangeTracked() {
        return true;
    }

    @Override
    @Deprecated
    public int visitMathElementBefore(MathElement math) {
        // The outermost math element tells whether the zone is inline (m:oMath, kind 0) or a
        // display paragraph (m:oMathPara).
        if (!(math.getParentNode() instanceof MathElement)) {
            this.inlineMath = math.getKind() == 0;
        }
        MathXmlWriter.writeMathElement(math.getMathProperties(), math.getRunProperties(), this);
        return 0;
    }

    @Override
    public int visitStyledBoxAfter(StyledBox paragraph) {
        xmlWriter.endElement();
        return 0;
    }

    @Override
    public final void writeHeaderFooter(ContentNode4 header) {
        // The header/footer node: hasContent() is true while it has no children (linked to the
        // previous section), isAutoOrBlock() tells a header (kinds 0, 1, 4) from a footer.
        ContentBlock block = (ContentBlock) header;
        if (!block.hasContent()) {
            xmlWriter.setStyle(block.isAutoOrBlock() ? "w:hdr" : "w:ftr");
            xmlWriter.writeStringIfNotBlank("w:type", ValueConverter2.formatHeaderFooter(block.getStyleValue(), false));
            header.accept(this);
            xmlWriter.endElement();
        }
    }

    @Override
    public int visitStyledBoxBefore(StyledBox paragraph) {
        xmlWriter.setStyle("w:p");
        writeParagraph(paragraph);
        return 0;
    }

    final boolean isInFieldResult() {
        return drawingWriter.isFieldResultActive();
    }

    @Override
    @Deprecated
    public final PropertyWriter getWriter() {
        return xmlWriter;
    }

    @Override
    public int visitLayoutNodeAfter(LayoutNode row) {
        xmlWriter.endElement();
        return 0;
    }

    @Override
    @Deprecated
    public final void writeNoteSettings(PropertySet4 properties, boolean extractList) {
        (new NoteWriter2(0, this)).write(properties, extractList);
        (new NoteWriter2(1, this)).write(properties, extractList);
    }

    @Override
    public int visitLayoutNodeBefore(LayoutNode row) {
        xmlWriter.setStyle("w:tr");
        TablePropertiesWriter.writeTable(row.getData(), false, false, this);
        return 0;
    }

    @Override
    public final String getShapeName(int index) {
        if (styleNames == null) {
            styleNames = new app.core.IntKeyDictionary<String>();
            Iterator iterator = document.getChildNodes(18, true).iterator();
            while (iterator.hasNext()) {
                String name = ((ShapeBase) iterator.next()).getName();
                if (app.core.StringUtils2.startsWith(name, "_s", app.core.SequenceConstants.COMPARISON_MODE)) {
                    styleNames.put(ValueFormatter.parseShapeId(name), name);
                }
            }
        }

        return styleNames.get(index);
    }

    @Override
    public int visitTextRun(TextRun2 field) {
        if (drawingWriter.isInFieldBegin()) {
            return 0;
        }

        openRevisions(field.getRunPr());
        annotationTracker.writeRun(field);
        closeRevisions(field.getRunPr());
        return 0;
    }

    final void closeRevisions(RunSource properties) {
        if (properties.hasInsertion()) {
            xmlWriter.writeChildren();
        }

        if (properties.hasDeletion()) {
            xmlWriter.writeChildren();
        }

        if (properties.hasMoveFrom()) {
            xmlWriter.writeChildren();
        }

        if (properties.hasMoveTo()) {
            xmlWriter.writeChildren();
        }
    }

    @Override
    public final String mapObjectName(String objectName) {
        return objectName;
    }

    @Override
    public final String getHrefAttributeName() {
        return "o:href";
    }

    final void openRevisions(RunSource properties) {
        if (properties.hasInsertion()) {
            xmlWriter.writeTableContent(properties.getInsertion(), allocateId());
        }

        if (properties.hasDeletion()) {
            xmlWriter.writeTableContent(properties.getDeletion(), allocateId());
        }

        if (properties.hasMoveFrom()) {
            warnMoveRevisions();
            xmlWriter.writeRunRevision(properties.getMoveFrom(), allocateId());
        }

        if (properties.hasMoveTo()) {
            warnMoveRevisions();
            xmlWriter.writeRunRevision(properties.getMoveTo(), allocateId());
        }
    }

    @Override
    public int visitChartPartAfter(ChartPart shape) {
        if (!shape.isPlaceholder() && shape.hasTextStorage()) {
            xmlWriter.endElement();
            xmlWriter.endElement();
        }

        if (!isInlineControl(shape)) {
            ShapeWriter3.writeWrap(shape, xmlWriter);
            xmlWriter.endElement();
        }

        // Restore the type that was switched in visitShapeStart
        if (inTextbox) {
            shape.setShapeType(201);
        }

        if (shape.isSpecialCode()) {
            writeShapeObject(shape);
        }

        if (shape.isInline()) {
            writeShapeEnd(shape);
        }

        if (shape.hasTextStorage()) {
            drawingWriter.popDepth();
        }

        closeRevisions(shape.getRunProperties());
        return 0;
    }

    @Override
    public final ShapeExportTable getShapeTable() {
        if (shapeTable == null) {
            shapeTable = new ShapeExportTable(document);
        }
        return shapeTable;
    }

    @Override
    public final String getImageReference(byte[] image) {
        app.core.ByteArrayKey cacheEntry = app.core.CryptoUtils.wrapInput(image);
        String reference = imageNameCache.get(cacheEntry);
        if (reference != null) {
            return reference;
        }

        int format = app.core.ImageFormats.detectFormat(image);
        String extension = null;
        String prefix = "01";
        switch (format) {
            case 2:
                extension = "emz";
                prefix = "06";
                image = ValueFormatter.prependGzipHeader(image);
                break;
            case 3:
                extension = "wmz";
                prefix = "08";
                image = ValueFormatter.prependGzipHeader(image);
                break;
            case 4:
                extension = "pcz";
                prefix = "0A";
                image = ValueFormatter.wrapInOleStream(image);
                break;
            case 5:
                extension = "jpg";
                prefix = "02";
                break;
            case 6:
                extension = "png";
                prefix = "03";
                break;
            case 7:
                extension = "bmp";
                break;
            case 9:
                extension = "gif";
                break;
            default:
                throw new IllegalStateException("Unrecognized image type encountered during WordML export.");
        }

        reference = this.writeBinaryData(prefix, extension, image);
        imageNameCache.put(cacheEntry, reference);
        return reference;
    }

    @Override
    public int visitChartPartBefore(ChartPart shape) {
        openRevisions(shape.getRunProperties());
        if (shape.isType201() && !isInlineControl(shape)) {
            inTextbox = true;
            shape.setShapeType(75);
        } else {
            inTextbox = false;
        }
        if (shape.hasTextStorage()) {
            drawingWriter.pushDepth();
        }
        if (shape.isInline()) {
            writeShapeStart(shape);
        }
        if (!isInlineControl(shape)) {
            ShapeWriter3.writeShape(shape, xmlWriter, this);
        }
        return 0;
    }

    @Override
    public int visitXmlElementAfter(XmlElement xmlElement) {
        xmlWriter.endElement();
        return 0;
    }

    @Override
    public final String getSourceAttributeName() {
        return "src";
    }

    @Override
    public int visitXmlElementBefore(XmlElement xmlElement) {
        xmlWriter.setStyle(qualifiedTagName("st", xmlElement.getUri(), xmlElement.getElementName()));

        for (SmartTagEntry attribute : xmlElement.getAttributes()) {
            xmlWriter.writeStringIfNotBlank(qualifiedTagName("st", attribute.getNamespaceUri(), attribute.getName()), attribute.getValue());
        }

        xmlWriter.writeOnOffAttribute("w:st", true);
        return 0;
    }

    @Override
    public int visitShape(Shape acField) {
        annotationTracker.writeRubyText(acField);
        return 0;
    }

    private void applyDefaultProperties(RunSource properties) {
        Theme theme = this.document.getLayoutEngine();
        for (int fontId : RunSource.fontIds) {
            FontRef value = null;
            if (properties.hasKey(fontId)) {
                value = (FontRef) properties.get(fontId);
            }

            if (value != null && value.isThemeFont()) {
                properties.setValue2(fontId, FontRef.ofFontName(FontRef.resolveFont((FontRef) properties.get(fontId), theme)));
            }
        }
    }

    private String qualifiedTagName(String prefix, String namespaceUri, String localName) {
        Integer namespaceIndex = inputDocument.counters.get(namespaceUri);
        if (namespaceIndex != null) {
            return app.core.StringUtils2.format("{0}{1}:{2}", prefix, namespaceIndex, localName);
        }
        return localName;
    }

    /**
     * The list label text as the wx:t hint carries it: a symbol font character kept in the private
     * use area (U+F020 to U+F0FF) is written as its code in the font.
     */
    private static String normalizeLabelText(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            builder.append(c >= 0xF020 && c <= 0xF0FF ? (char) (c - 0xF000) : c);
        }
        return builder.toString();
    }

    private void writeParagraph(StyledBox paragraph) {
        DocumentProperties listFormat = paragraph.getProps();
        RunSource paragraphProperties = paragraph.getStyleProps();
        boolean hasAnnotations = paragraph.isListItem();

        // A hidden label (vanish, 130) gives no hints; the font is the label's ascii font (230).
        if (hasAnnotations && !paragraph.getListLabel().getAttributeHelper().isOutlineFlag()) {
            this.listText = normalizeLabelText(paragraph.getListLabel().getLabelText());
            this.pendingLabel = paragraph.getListLabel().getAttributeHelper().getEastAsiaFont();
        }

        if (useCompatMode && paragraph.hasRootParent()) {
            listFormat = paragraph.createStyleWithFlags(5);
            paragraphProperties = paragraph.createStyleFor(1);
        }

        boolean hasWritten = ParagraphPropertiesWriter.writeFormat(listFormat, this);
        listText = null;
        pendingLabel = null;

        boolean hadRun = TextBoxLayoutSingleton.getInstance().writeRunPart(paragraphProperties, paragraph, !hasWritten, this);

        if (hasWritten || hadRun) {
            hasWritten = true;
        }

        // Section properties of a non-final section go into the pPr of its last paragraph
        if (paragraph == currentParagraph) {
            if (!currentSection.isLastSection()) {
                if (!hasWritten) {
                    xmlWriter.setStyle("w:pPr");
                }
                SectPrWriter.writeSectPr(currentSection, this);
                hasWritten = true;
            }
        }

        if (hasWritten) {
            xmlWriter.endElement();
        }
    }
}
