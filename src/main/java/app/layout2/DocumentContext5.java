package app.layout2;

/**
 * The state one OpenDocument text export shares between its part writers: the document being
 * written, the section being written (SectionWriter2 sets it, the style and name writers read
 * it), whether the writers are inside tracked-change content (RevisionWriter2 switches it; names
 * made there come from their own counters, IdFactory), the ODF version written and whether
 * LibreOffice extension markup (loext) may be written.
 */
final class DocumentContext5 extends NodeVisitor9 {
    private final Document document;
    private final boolean version11;
    private final boolean loextEnabled;
    private final boolean prettyFormat;
    /** The save format of the export (6: pictures are not stored; ContentXmlWriter, PictureWriter). */
    private final int saveFormat;
    /** The package the parts are written into (written out with ZipPackage.writeEntries). */
    private final ZipPackage zipPackage = new ZipPackage();
    /** The writer of the part being written; null before the first part is opened. */
    private OdfXmlWriter writer;
    private FieldResult currentSection;
    private boolean inRevisionContent;
    /** The manifest entries of the pictures, embedded objects and formulas stored in the package. */
    private final java.util.ArrayList<PictureRef> pictures = new java.util.ArrayList<PictureRef>();
    private final java.util.ArrayList<PictureRef> objects = new java.util.ArrayList<PictureRef>();
    private final java.util.ArrayList<PictureRef> formulas = new java.util.ArrayList<PictureRef>();
    /** The package folder the document is written to: empty for the main document. */
    private String rootName = "";
    /** The numbers the writers give out, each counted up by its user before or after use. */
    private int imageCounter;
    private int controlCounter;
    private int revisionCounter;
    private int nextDashId;
    private int nextGradientId;
    private final OdtWriterSettings settings = new OdtWriterSettings();

    /**
     * version11 writes ODF 1.1 (office:version "1.1") instead of 1.2; prettyFormat indents the
     * XML of the parts.
     */
    DocumentContext5(Document document, int saveFormat, boolean version11, boolean loextEnabled, boolean prettyFormat) {
        this.document = document;
        this.saveFormat = saveFormat;
        this.version11 = version11;
        this.loextEnabled = loextEnabled;
        this.prettyFormat = prettyFormat;
    }

    /**
     * How many fields the body writer is inside: OdtFieldWriter raises it at a field start (not
     * for hyperlinks, kind 88, or separators) and lowers it at the matching end; 0 outside fields.
     */
    private int fieldDepth;

    final int getDepth() {
        return this.fieldDepth;
    }

    final void setDepth(int depth) {
        this.fieldDepth = depth;
    }

    /**
     * The first items of the lists written so far, in order: ListWriter adds one at each
     * text:list start, names it by its position (xml:id) and looks here for a list to continue.
     */
    private final ItemList9 listStack = new ItemList9();

    final ItemList9 getListStack() {
        return this.listStack;
    }

    /** The save format of the export. */
    final int getSaveFormat() {
        return this.saveFormat;
    }

    /** Same as {@link #getSaveFormat()}. */
    final int getFormatVersion() {
        return this.saveFormat;
    }

    /**
     * Same as {@link #getSaveFormat()}: the mode the part writers test (6 writes no body content,
     * so BodyWriter leaves office:body unclosed, as ContentXmlWriter.writeDocument never opened
     * it, and ShapeWriter2 skips every shape; 5 leaves embedded objects out).
     */
    final int getExportMode() {
        return this.saveFormat;
    }

    /** Same as {@link #getExportMode()}. */
    final int getMode() {
        return this.saveFormat;
    }

    /** The package the parts are written into. */
    final ZipPackage getPackage() {
        return this.zipPackage;
    }

    /**
     * Adds the part named partName (a package path such as "/styles.xml") to the package and makes
     * a writer over it the one the part writers write to (getWriter).
     */
    final OdfXmlWriter createPartWriter(String partName) {
        PackagePart part = new PackagePart(partName);
        this.zipPackage.getEntries().addEntry(part);
        this.writer = new OdfXmlWriter(part, this.prettyFormat);
        return this.writer;
    }

    /** Same as {@link #createPartWriter(String)}. */
    final OdfXmlWriter createPart(String partName) {
        return this.createPartWriter(partName);
    }

    /** The built-in and custom properties of the document written (meta.xml). */
    final OdtDocumentProperties getProperties() {
        return new OdtDocumentProperties(this.document);
    }

    /**
     * The scale from a custom shape's coordinate space to the written geometry, set per shape from
     * its coordinate size (OdfStyleUtil.scaleFactor) before its geometry is written.
     */
    private double scaleFactor = 1.0D;

    final void setLayoutSize(double scale) {
        this.scaleFactor = scale;
    }

    final double getScaleFactor() {
        return this.scaleFactor;
    }

    /** The options of this export the part writers consult. */
    final OdtWriterSettings getSettings() {
        return this.settings;
    }

    /** Same as {@link #createPartWriter(String)} (ContentXmlWriter opens "/content.xml" so). */
    final OdfXmlWriter getPart(String partName) {
        return this.createPartWriter(partName);
    }

    /** Same as {@link #getSettings()}: the options of this export. */
    final OdtWriterSettings getSaveOptions() {
        return this.settings;
    }

    /** Same as {@link #createPartWriter(String)}. */
    final OdfXmlWriter openPart(String partName) {
        return this.createPartWriter(partName);
    }

    /** The writer of the part being written; null before the first part is opened. */
    final OdfXmlWriter getWriter() {
        return this.writer;
    }

    /** Same as {@link #getWriter()}. */
    final OdfXmlWriter getXmlWriter() {
        return this.writer;
    }

    /** Same as {@link #getWriter()}. */
    final OdfXmlWriter getOutput() {
        return this.writer;
    }

    final Document getDocument() {
        return this.document;
    }

    /** Whether ODF 1.1 is written; otherwise 1.2. */
    final boolean isVersion11() {
        return this.version11;
    }

    /** Whether the loext namespace and its elements may be written. */
    final boolean isLoextEnabled() {
        return this.loextEnabled;
    }

    /** The section being written; null before the first one. */
    final FieldResult getCurrentSection() {
        return this.currentSection;
    }

    final void setCurrentSection(FieldResult section) {
        this.currentSection = section;
    }

    /** Whether the content being written is tracked-change (deleted or inserted) content. */
    final boolean isInRevisionContent() {
        return this.inRevisionContent;
    }

    final void setRevisionMode(boolean inRevisionContent) {
        this.inRevisionContent = inRevisionContent;
    }

    /** The pictures stored in the package (Pictures/imageN.ext), in the order they were stored. */
    final java.util.ArrayList<PictureRef> getPictures() {
        return this.pictures;
    }

    /** Same as {@link #getPictures()}. */
    final java.util.ArrayList<PictureRef> getPictureRefs() {
        return this.pictures;
    }

    /** The pictures whose paths still get the document's root folder (getRootName) before the manifest lists them. */
    final java.util.ArrayList<PictureRef> getPendingPictures() {
        return this.pictures;
    }

    /** The package folder the document is written to: empty for the main document. */
    final String getRootName() {
        return this.rootName;
    }

    /** The embedded objects stored in the package. */
    final java.util.ArrayList<PictureRef> getObjects() {
        return this.objects;
    }

    /** The formulas (math objects) stored in the package. */
    final java.util.ArrayList<PictureRef> getFormulas() {
        return this.formulas;
    }

    /** Whether replacement pictures of embedded objects are stored (ObjectReplacements/): set by completeReplacement. */
    final boolean hasObjectReplacements() {
        return this.objectReplacements;
    }

    /** Whether a replacement picture of an embedded object was stored (completeReplacement). */
    private boolean objectReplacements;

    /** Records that the replacement picture of an embedded object was stored (EmbeddedObjectWriter). */
    final void completeReplacement() {
        this.objectReplacements = true;
    }

    /**
     * The number of the last embedded object written: EmbeddedObjectWriter counts it up once per
     * object, and the object and its replacement picture share it ("Object 3",
     * "ObjectReplacements/Object 3").
     */
    private int objectCounter;

    final int getCounter() {
        return this.objectCounter;
    }

    final void setCounter(int value) {
        this.objectCounter = value;
    }

    /** The number of the last picture stored in the package (Pictures/imageN). */
    final int getImageCounter() {
        return this.imageCounter;
    }

    final void setImageCounter(int value) {
        this.imageCounter = value;
    }

    /** The number of the form control being written (form:id "controlN"). */
    final int getControlCounter() {
        return this.controlCounter;
    }

    final void setControlCounter(int value) {
        this.controlCounter = value;
    }

    /** The number of the last tracked change written in the current change id scope. */
    final int getRevisionCounter() {
        return this.revisionCounter;
    }

    final void setRevisionCounter(int value) {
        this.revisionCounter = value;
    }

    /** The number the next draw:stroke-dash style is named with. */
    final int getNextDashId() {
        return this.nextDashId;
    }

    final void setNextDashId(int value) {
        this.nextDashId = value;
    }

    /** The number the next draw:gradient style is named with. */
    final int getNextGradientId() {
        return this.nextGradientId;
    }

    final void setNextGradientId(int value) {
        this.nextGradientId = value;
    }

    /**
     * The pass StylesWriter2 is in: 2 office:styles, 3 office:automatic-styles (page layouts), 4
     * office:master-styles (the master pages, whose style:header and style:footer elements
     * HeaderFooterHandler writes), 5 the header/footer style pass before office:styles.
     */
    private int stage;
    /** The footnotes and endnotes NoteWriter met; the styles pass writes the note styles for them. */
    private int footnoteCount;
    private int endnoteCount;
    /** The number of header/footer blocks written into master pages so far. */
    private int headerFooterIndex;

    final void setStage(int stage) {
        this.stage = stage;
    }

    final int getStage() {
        return this.stage;
    }

    /** Same as {@link #getStage()}. */
    final int getOutputFormat() {
        return this.stage;
    }

    final void registerFootnote() {
        this.footnoteCount++;
    }

    final void registerEndnote() {
        this.endnoteCount++;
    }

    final boolean hasFootnotes() {
        return this.footnoteCount > 0;
    }

    final boolean hasEndnotes() {
        return this.endnoteCount > 0;
    }

    final int getCurrentIndex() {
        return this.headerFooterIndex;
    }

    final void setCurrentIndex(int index) {
        this.headerFooterIndex = index;
    }

    /**
     * A length in twips as an ODF length, in inches to four decimals: 1440 gives "1in", 283
     * gives "0.1965in".
     */
    final String toLength(int twips) {
        return formatInches(twips / 1440.0D);
    }

    /** Same as {@link #toLength(int)}; null for an unset value. */
    final String toLength(Integer twips) {
        return twips != null ? toLength(twips.intValue()) : null;
    }

    /** Same as {@link #toLength(int)}. */
    final String formatLength(int twips) {
        return toLength(twips);
    }

    /** Same as {@link #toLength(Integer)}. */
    final String formatLength(Integer twips) {
        return toLength(twips);
    }

    /** A length in points as an ODF length in inches: 72 gives "1in". */
    final String formatDecimalLength(double points) {
        return formatInches(points / 72.0D);
    }

    /** A shape coordinate or size in points (svg:x, svg:width ...) as an ODF length in inches. */
    final String formatNumber(double points) {
        return formatInches(points / 72.0D);
    }

    /** A size in points as an ODF length in inches. */
    final String formatSize(double points) {
        return formatInches(points / 72.0D);
    }

    /** A length in EMU (914400 to the inch) as an ODF length in inches. */
    final String formatOffset(int emu) {
        return formatInches(emu / 914400.0D);
    }

    /** The zero length, written for an empty size. */
    final String getZeroValue() {
        return "0in";
    }

    /**
     * A border line as an ODF border value: width in points, line style and colour, such as
     * "0.5pt solid #000000". A styled line without width counts 0.25pt (LineFormat.getEffectiveWidth);
     * an automatic colour is written black.
     */
    final String borderToString(LineFormat line) {
        return app.core.StringUtils2.format("{0}pt {1} {2}",
                NumberFormatHelper.formatDoubleDigits(line.getEffectiveWidth(), 4),
                StyleValueMapper.borderStyleName(line.getStyle()),
                OdfStyleUtil.colorToHexString(line.getColor()));
    }

    /** Same as {@link #borderToString(LineFormat)}. */
    final String toBorderValue(LineFormat line) {
        return borderToString(line);
    }

    /**
     * fo:border-{side} of one side of a border set: the line, or "none" for a side that is set but
     * not visible; nothing for a side the set does not hold.
     */
    final void writeBorder(BorderSet borders, String side) {
        LineFormat line = borders.getSide(side);
        if (line == null) {
            return;
        }
        this.writer.writeAttribute(app.core.StringUtils2.format("fo:border-{0}", side),
                BorderSet.isVisibleSide(line) ? borderToString(line) : "none");
    }

    /**
     * The per-side border attributes beside fo:border-{side}: a double line gets
     * style:border-line-width-{side} (inner line, gap, outer line), each a third of the line width.
     * Same as {@link #writeBorderExtras(BorderSet, String)}.
     */
    final void writeSideProperties(BorderSet borders, String side) {
        LineFormat line = borders.getSide(side);
        if (line == null || !BorderSet.isVisibleSide(line)
                || !"double".equals(StyleValueMapper.borderStyleName(line.getStyle()))) {
            return;
        }
        String third = formatDecimalLength(line.getEffectiveWidth() / 3.0D);
        this.writer.writeAttribute(app.core.StringUtils2.format("style:border-line-width-{0}", side),
                app.core.StringUtils2.format("{0} {0} {0}", third));
    }

    /** Same as {@link #writeSideProperties(BorderSet, String)}. */
    final void writeBorderExtras(BorderSet borders, String side) {
        writeSideProperties(borders, side);
    }

    /**
     * The border attributes shared by all sides, written after the four sides: style:shadow when
     * a visible side carries the shadow flag, a black shadow offset by the widest line to the
     * bottom right. Same as {@link #writeSharedBorders(BorderSet)}.
     */
    final void writeSharedProperties(BorderSet borders) {
        for (String side : new String[] {"top", "bottom", "left", "right"}) {
            LineFormat line = borders.getSide(side);
            if (line != null && BorderSet.isVisibleSide(line) && line.isShadow()) {
                String offset = formatDecimalLength(borders.getMaxWidth());
                this.writer.writeAttribute("style:shadow",
                        app.core.StringUtils2.format("#000000 {0} {0}", offset));
                return;
            }
        }
    }

    /** Same as {@link #writeSharedProperties(BorderSet)}. */
    final void writeSharedBorders(BorderSet borders) {
        writeSharedProperties(borders);
    }

    /**
     * Reports a property of a paragraph, table, cell, section or shape (kind) that the OpenDocument
     * export cannot write as it is: dropped, the property is not written at all; approximated, it
     * is written in a form that loses part of it. The report goes to the document's warning
     * handler, if any, as an Odt warning.
     */
    final void reportUnsupported(int key, String kind, boolean dropped, boolean approximated) {
        EventHandler handler = this.document.getEventHandler();
        if (handler == null) {
            return;
        }
        String message = dropped
                ? app.core.StringUtils2.format("The {0} property {1} is not supported by the ODT format and was not written.", kind, key)
                : app.core.StringUtils2.format("The {0} property {1} is supported by the ODT format only in part.", kind, key);
        handler.handle(new FormatMapper(dropped ? 1 : 65536, 15, message));
    }

    /** The warnings already reported once (reportWarning with once set). */
    private final java.util.HashSet<String> reportedWarnings = new java.util.HashSet<String>();

    /**
     * Reports a warning of the given type (1 data loss, 65536 minor formatting loss) about the
     * OpenDocument export to the document's warning handler, if any. With once set, a message
     * already reported in this export is not reported again (RevisionWriter2 warns per revision).
     */
    final void reportWarning(int warningType, String message, boolean once) {
        EventHandler handler = this.document.getEventHandler();
        if (handler == null) {
            return;
        }
        if (once && !this.reportedWarnings.add(message)) {
            return;
        }
        handler.handle(new FormatMapper(warningType, 15, message));
    }

    /** Same as {@link #reportUnsupported(int, String, boolean, boolean)}, for section properties. */
    final void recordSectionProperty(int key, String kind, boolean dropped, boolean approximated) {
        reportUnsupported(key, kind, dropped, approximated);
    }

    /** Same as {@link #reportUnsupported(int, String, boolean, boolean)}, for cell properties. */
    final void applyCellProperty(int key, String kind, boolean dropped, boolean approximated) {
        reportUnsupported(key, kind, dropped, approximated);
    }

    /** Same as {@link #reportUnsupported(int, String, boolean, boolean)}, for table properties. */
    final void writeProperty(int key, String kind, boolean dropped, boolean approximated) {
        reportUnsupported(key, kind, dropped, approximated);
    }

    /** Same as {@link #reportUnsupported(int, String, boolean, boolean)}, for shape properties. */
    final void logUnsupported(int key, String kind, boolean dropped, boolean approximated) {
        reportUnsupported(key, kind, dropped, approximated);
    }

    /** fo:border-{side} of one side of a border set; same as {@link #writeBorder(BorderSet, String)}. */
    final void applyBorderValue(BorderSet borders, String side) {
        writeBorder(borders, side);
    }

    /** The line widths of a double border side; same as {@link #writeSideProperties(BorderSet, String)}. */
    final void applyBorderStyle(BorderSet borders, String side) {
        writeSideProperties(borders, side);
    }

    // ---- tracked changes (RevisionWriter2) and the body pass state ----

    /** The ids of the text:change-start marks still open, innermost last (RevisionWriter2). */
    private final java.util.Stack<String> changeIdStack = new java.util.Stack<String>();
    /** How the body writers write what they visit; RevisionWriter2 switches it while deleted content is written. */
    private int outputMode;
    /** Whether the moved-from side of moves is the deleted one being written (see RevisionWriter2.isExcluded). */
    private boolean deletionMode;
    /** Whether neighbouring runs with equal formatting changes keep one text:change mark each. */
    private boolean formatMergeDisabled;
    /** The automatic paragraph style names given to paragraphs by the styles pass. */
    private final java.util.IdentityHashMap<StyledBox, String> styleNames = new java.util.IdentityHashMap<StyledBox, String>();
    /** The story the body pass is writing; null before the first one. */
    private ContentNode4<?> mainContent;
    /** 0 while the styles part is written, 1 once the content body is (BodyWriter.writeBody). */
    private int writeState;

    final java.util.Stack<String> getChangeIdStack() {
        return this.changeIdStack;
    }

    /**
     * The number that keeps the change ids of one part apart ("R_{index}_{counter}"): the count of
     * header/footer blocks written so far, which HeaderFooterHandler raises before each block's
     * tracked changes.
     */
    final int getExportIndex() {
        return getCurrentIndex();
    }

    final int getOutputMode() {
        return this.outputMode;
    }

    final void setOutputMode(int mode) {
        this.outputMode = mode;
    }

    final boolean isDeletionMode() {
        return this.deletionMode;
    }

    final void setDeletionMode(boolean value) {
        this.deletionMode = value;
    }

    final boolean isFormatMergeDisabled() {
        return this.formatMergeDisabled;
    }

    final void setFormatMergeDisabled(boolean value) {
        this.formatMergeDisabled = value;
    }

    /** The automatic style name the styles pass gave the paragraph, or null. */
    final String getStyleName(StyledBox paragraph) {
        return this.styleNames.get(paragraph);
    }

    final void setStyleName(StyledBox paragraph, String name) {
        this.styleNames.put(paragraph, name);
    }

    /** Same as {@link #getStyleName(StyledBox)}: the style a deleted paragraph is written with. */
    final String getParagraphStyleName(StyledBox paragraph) {
        return getStyleName(paragraph);
    }

    /** Opens the text:p of a paragraph, with its style when it has one; the caller closes it. */
    final void startParagraph(StyledBox paragraph, String styleName) {
        OdfXmlWriter xml = getXmlWriter();
        xml.writeStartElement("text:p");
        if (styleName != null) {
            xml.writeAttribute("text:style-name", styleName);
        }
    }

    /** The section whose body the main tracked changes are written for: the current one, else the first. */
    final FieldResult getRevisionSource() {
        return this.currentSection != null ? this.currentSection : this.document.getFirstSection();
    }

    final ContentNode4<?> getMainContent() {
        return this.mainContent;
    }

    final void setMainContent(ContentNode4<?> content) {
        this.mainContent = content;
    }

    final int getWriteState() {
        return this.writeState;
    }

    final void setWriteState(int state) {
        this.writeState = state;
    }

    /**
     * True once the styles part is done and the content body is written: headers and footers,
     * which belong to the master pages, are then not written again.
     */
    final boolean isFinished() {
        return this.writeState >= 1;
    }

    // ---- bookmark state of the body pass (BookmarkWriter2) ----

    /** The bookmark starts and ends recorded while collecting (BookmarkWriter2 scans them by name). */
    private final java.util.ArrayList<Node2> nodes = new java.util.ArrayList<Node2>();
    /** Whether the pass only collects (records bookmarks) instead of writing. */
    private boolean collecting;
    /** Whether the pass is at the top level of a story (not inside a text box or note). */
    private boolean topLevel = true;
    /** Whether bookmarks met now are deferred to a later pass. */
    private boolean deferredMode;
    /** Whether the pass writes inline content only (bookmarks outside fields are deferred then). */
    private boolean inlineMode;

    final java.util.ArrayList<Node2> getNodes() {
        return this.nodes;
    }

    final boolean isCollecting() {
        return this.collecting;
    }

    final void setCollecting(boolean value) {
        this.collecting = value;
    }

    final boolean isTopLevel() {
        return this.topLevel;
    }

    final void setTopLevel(boolean value) {
        this.topLevel = value;
    }

    final boolean isDeferredMode() {
        return this.deferredMode;
    }

    final void setDeferredMode(boolean value) {
        this.deferredMode = value;
    }

    final boolean isInlineMode() {
        return this.inlineMode;
    }

    final void setInlineMode(boolean value) {
        this.inlineMode = value;
    }

    /**
     * Whether the node stands between a field start and its end in its paragraph: the earlier
     * siblings (and those of inline wrappers around it) hold a field start whose end has not come
     * yet.
     */
    static boolean isInsideField(Node2 node) {
        int pendingEnds = 0;
        for (Node2 current = node; current != null && !(current instanceof StyledBox); current = current.getParentNode()) {
            for (Node2 previous = current.getPreviousSibling(); previous != null; previous = previous.getPreviousSibling()) {
                int type = previous.getNodeType();
                if (type == 24) {
                    pendingEnds++;
                } else if (type == 22) {
                    if (pendingEnds == 0) {
                        return true;
                    }
                    pendingEnds--;
                }
            }
        }
        return false;
    }

    /** Whether a paragraph written so far takes its indents from a table cell (ParagraphStyleWriter). */
    private boolean indentUsed;

    final void markIndentUsed() {
        this.indentUsed = true;
    }

    final boolean isIndentUsed() {
        return this.indentUsed;
    }

    /** Whether the paragraph stands in the text of a shape (a text box or a chart part). */
    static boolean isInTextFrame(StyledBox paragraph) {
        for (Node2 current = paragraph.getParentNode(); current != null; current = current.getParentNode()) {
            if (current instanceof ShapeBase) {
                return true;
            }
            if (current instanceof Story) {
                return false;
            }
        }
        return false;
    }

    /**
     * Whether a style's paragraph properties are written on top of those of the default paragraph
     * style (Normal, istd 0): true for the Normal style itself, which ODF writes as the default
     * style and so must carry what Word keeps in the defaults.
     */
    static boolean usesDefaultProperties(IndexedStore5 style, boolean inList) {
        return style instanceof ElementNode && ((ElementNode) style).getStyleIndex() == 0;
    }

    // ---- graphic styles (GraphicStyleWriter) and the styles StylesWriter2 writes for them ----

    /** The arrow markers the line ends use (draw:marker), by name, in the order met. */
    private final java.util.ArrayList<ArrowMarker> markers = new java.util.ArrayList<ArrowMarker>();
    /** The stroke dash styles (draw:stroke-dash) and the gradients (draw:gradient). */
    private final OdfStyleRegistry<TextSlots> dashRegistry = new OdfStyleRegistry<TextSlots>();
    private final OdfStyleRegistry<TextFormat2> gradientRegistry = new OdfStyleRegistry<TextFormat2>();

    final java.util.ArrayList<ArrowMarker> getMarkers() {
        return this.markers;
    }

    final java.util.ArrayList<TextSlots> getStrokeDashes() {
        return this.dashRegistry.getStyles();
    }

    final java.util.ArrayList<TextFormat2> getGradients() {
        return this.gradientRegistry.getStyles();
    }

    final OdfStyleRegistry<TextSlots> getStyleRegistry() {
        return this.dashRegistry;
    }

    final OdfStyleRegistry<TextFormat2> getFormatRegistry() {
        return this.gradientRegistry;
    }

    /**
     * The name of the arrow marker of a line end (arrowType: 0 none, 1 triangle, 2 stealth, 3
     * diamond, 4 oval, 5 open; its length and width come from the shape's properties 466 to 469),
     * which is added to the markers the first time; null for no arrow.
     */
    final String resolveMarkerLength(FontFaceParser params, Integer arrowType, boolean start) {
        if (arrowType == null || arrowType.intValue() == 0) {
            return null;
        }
        ArrowMarker marker = OdfStyleUtil.arrowMarkerFor(params, arrowType.intValue(), start);
        if (marker == null) {
            return null;
        }
        for (ArrowMarker known : this.markers) {
            if (known.getName().equals(marker.getName())) {
                return known.getName();
            }
        }
        this.markers.add(marker);
        return marker.getName();
    }

    /** 1 when the writer settings ask for compatibility output (OdtWriterSettings.isCompatMode), else 0. */
    final int getCompatMode() {
        return this.settings.isCompatMode() ? 1 : 0;
    }

    /** A length in EMU as an ODF length (a shape's line width, shadow offset or padding). */
    final String formatIntValue(int emu) {
        return formatOffset(emu);
    }

    /** Same as {@link #formatIntValue(int)}; null for an unset value. */
    final String formatIntValue(Integer emu) {
        return emu != null ? formatOffset(emu.intValue()) : null;
    }

    /** A length in points as an ODF length (same as formatDecimalLength). */
    final String formatDouble(double points) {
        return formatDecimalLength(points);
    }

    /** A length in hundredths of a millimetre (marker widths, fixed border widths) as an ODF length. */
    final String formatIntCode(int hundredthsOfMm) {
        return formatInches(hundredthsOfMm / 2540.0D);
    }

    /** The default line width of a shape (0.75pt, 9525 EMU); a stroke of that width is not written. */
    final String getDefaultValue() {
        return formatOffset(9525);
    }

    // ---- style pass switches (OdfStyleWriter) ----

    /** Plain output: style names are written as made, and the first master page gets no name. */
    private boolean plainOutput;
    /** Whether page styles are written (shapes in hidden comments are then skipped). */
    private boolean pageStyleEnabled;
    /** Whether the style pass is switched off for what is being written now. */
    private boolean disabled;
    /** Compact output: hyperlink runs take no parent style. */
    private boolean compact;
    /** Whether every paragraph style names its master page. */
    private boolean strict;
    /** Set when a master page name was written into a paragraph style. */
    private boolean dirty;
    /** How deep the style writers are nested in the style being written. */
    private int styleDepth;
    /** The automatic style names given so far, by the order they were given. */
    private final app.core.IntKeyDictionary<String> usedNames = new app.core.IntKeyDictionary<String>();

    final boolean isPlainOutput() {
        return this.plainOutput;
    }

    final void setPlainOutput(boolean value) {
        this.plainOutput = value;
    }

    final boolean isPageStyleEnabled() {
        return this.pageStyleEnabled;
    }

    final void setPageStyleEnabled(boolean value) {
        this.pageStyleEnabled = value;
    }

    final boolean isDisabled() {
        return this.disabled;
    }

    final void setDisabled(boolean value) {
        this.disabled = value;
    }

    final boolean isCompact() {
        return this.compact;
    }

    final void setCompact(boolean value) {
        this.compact = value;
    }

    final boolean isStrict() {
        return this.strict;
    }

    final void setStrict(boolean value) {
        this.strict = value;
    }

    final void markDirty() {
        this.dirty = true;
    }

    final boolean isDirty() {
        return this.dirty;
    }

    final int getStyleDepth() {
        return this.styleDepth;
    }

    final void setStyleDepth(int depth) {
        this.styleDepth = depth;
    }

    final app.core.IntKeyDictionary<String> getUsedNames() {
        return this.usedNames;
    }

    /**
     * Resets the state the body pass keeps while it walks the content, so a pass over the
     * automatic styles starts and ends clean: output mode, revision content and the bookmark
     * switches.
     */
    final void resetAutoState() {
        this.outputMode = 0;
        this.stylesPass = false;
        this.inRevisionContent = false;
        this.deletionMode = false;
        this.collecting = false;
        this.deferredMode = false;
        this.inlineMode = false;
        this.topLevel = true;
    }

    /** Whether the pass over the content writes automatic styles (true) or the content itself. */
    private boolean stylesPass;
    /** Whether the body pass is inside a header or footer story. */
    private boolean inHeaderFooter;

    /**
     * Makes the section current before the automatic styles of its content are written; the pass
     * over its content is then a styles pass (resetAutoState ends it).
     */
    final void beginStyle(FieldResult section) {
        setCurrentSection(section);
        this.stylesPass = true;
    }

    final boolean isStylesPass() {
        return this.stylesPass;
    }

    /** In the styles pass a section's automatic style is due (SectionWriter2 writes it then). */
    final boolean isSectionPending() {
        return this.stylesPass;
    }

    /** In the content pass the section element itself is written. */
    final boolean isSectionOpen() {
        return !this.stylesPass;
    }

    /**
     * Whether the current section starts on a new page: it is then marked by a soft page break
     * (the page style changes with the master page) rather than by a text:section.
     */
    final boolean isSoftBreak() {
        return hasMasterPage(this.currentSection);
    }

    final boolean isInHeaderFooter() {
        return this.inHeaderFooter;
    }

    final void setInHeaderFooter(boolean value) {
        this.inHeaderFooter = value;
    }

    /** Whether the section starts on a new page (section break other than continuous, key 2010). */
    static boolean hasMasterPage(FieldResult section) {
        return section != null && (Integer) section.getSettings().getOrDefault(2010) != 0;
    }

    /** Whether next continues on the page of section (a continuous section break, key 2010 = 0). */
    static boolean isLinkedFrame(FieldResult section, FieldResult next) {
        return section != null && next != null && (Integer) next.getSettings().getOrDefault(2010) == 0;
    }

    /** The story (section body, header or footer) the node is in; null for none or a null node. */
    static Story getTrackingFor(ContentNode4<?> node) {
        for (Node2 current = node; current != null; current = current.getParentNode()) {
            if (current instanceof Story) {
                return (Story) current;
            }
        }
        return null;
    }

    /** Whether the node is a paragraph whose paragraph mark was moved away (w:moveFrom). */
    static boolean isMoveFrom(ContentNode4<?> node) {
        if (!(node instanceof StyledBox)) {
            return false;
        }
        RunSource mark = ((StyledBox) node).getStyleProps();
        return mark != null && mark.hasMoveFrom();
    }

    private static String formatInches(double inches) {
        return NumberFormatHelper.formatDoubleDigits(inches, 4) + "in";
    }

    // ---- body pass state (ListWriter, RunWriter) ----

    /** The node the body pass wrote last (markLaidOut); null before the first. */
    private Node2 currentNode;
    /** The frame paragraph whose draw:frame is open in the content pass, or null. */
    private StyledBox activeFrame;
    /** Whether paragraphs outside the main text (headers, footers, notes, text boxes) are left out. */
    private boolean mainTextOnly;
    /** Whether ListWriter.exportItem is writing a paragraph. */
    private boolean busy;
    /** Whether runs are written without their span, as field and bookmark content. */
    private boolean fieldEnabled;
    private boolean bookmarkEnabled;

    final Node2 getCurrentNode() {
        return this.currentNode;
    }

    /** The paragraph written last, or null when none was or the last node written is no paragraph. */
    final StyledBox getPreviousNode() {
        return app.core.Casts.cast(this.currentNode, StyledBox.class);
    }

    /** Records the paragraph as the one written last: the next paragraph's list and frame decisions look back at it. */
    final void markLaidOut(StyledBox paragraph) {
        this.currentNode = paragraph;
    }

    /** Makes the section of the paragraph written last the current section (a section change ends what it opened). */
    final void setLayoutFlags(StyledBox paragraph, FieldResult section) {
        if (section != null) {
            this.currentSection = section;
        }
    }

    /**
     * Whether the paragraph stands in a text frame of its own (w:framePr: position, size, anchors,
     * wrap or distance set on the paragraph; a drop cap alone is no frame). Neighbouring frame
     * paragraphs with the same properties share one draw:frame.
     */
    static boolean isParagraphLike(StyledBox paragraph) {
        return paragraph != null && paragraph.getProps().containsAny(1290, 1292, 1300, 1302, 1310, 1320, 1330, 1340, 1430, 1490, 1500);
    }

    /** fo:min-width of a frame whose paragraph gives no width (an automatic-width frame). */
    final String getDefaultMinWidth() {
        return getZeroValue();
    }

    /** The state the frame decisions read (this context). */
    final DocumentContext5 getLayoutContext() {
        return this;
    }

    final StyledBox getActiveFrame() {
        return this.activeFrame;
    }

    /** Page and column breaks are not honoured in a header or footer. */
    final boolean isSuppressed() {
        return this.inHeaderFooter;
    }

    final boolean isBlockMode() {
        return this.mainTextOnly;
    }

    /** Same as {@link #isBlockMode()}. */
    final boolean isInlineAllowed() {
        return this.mainTextOnly;
    }

    final void setBusy(boolean value) {
        this.busy = value;
    }

    /** The styles pass: ListWriter writes the paragraph styles (writeShapeWithFlags). */
    final boolean isPlainMode() {
        return this.stylesPass;
    }

    /** The content pass: ListWriter writes the lists and frames. */
    final boolean isFrameMode() {
        return !this.stylesPass;
    }

    /** Same as {@link #isPlainMode()}: RunWriter writes the run styles. */
    final boolean isStructuredMode() {
        return this.stylesPass;
    }

    /** Same as {@link #isFrameMode()}: RunWriter writes the runs with their tracked changes. */
    final boolean isRichMode() {
        return !this.stylesPass;
    }

    /** Whether the run text is left out: the pass only collects. */
    final boolean isSkipRuns() {
        return this.collecting;
    }

    final boolean isFieldEnabled() {
        return this.fieldEnabled;
    }

    final boolean isBookmarkEnabled() {
        return this.bookmarkEnabled;
    }

    // ---- field state (OdtFieldWriter) ----

    /** Whether field results are written; OdtFieldWriter turns it off for the code of nested fields. */
    private boolean outputEnabled = true;
    /** Whether the writer is inside a SET field (kind 6), whose result is not written as text. */
    private boolean inSetField;
    /** Whether the writer is inside a field of kind 59, a PAGEREF (37) or a TOC/INDEX range (OdtFieldWriter sets them). */
    private boolean propertyField;
    private boolean noteField;
    private boolean indexRange;
    /** Whether database fields are written inside a record or a document, which carries the database name. */
    private boolean insideRecord;
    private boolean insideDocument;

    final void setOutputEnabled(boolean value) {
        this.outputEnabled = value;
    }

    /** Whether field output was turned off (setOutputEnabled(false)). */
    final boolean isOutputLocked() {
        return !this.outputEnabled;
    }

    final void setSectionFlag(boolean value) {
        this.inSetField = value;
    }

    final boolean isInSection() {
        return this.inSetField;
    }

    final void setPropertyFlag(boolean value) {
        this.propertyField = value;
    }

    final void setNoteFlag(boolean value) {
        this.noteField = value;
    }

    final void setRangeFlag(boolean value) {
        this.indexRange = value;
    }

    final boolean isInsideRecord() {
        return this.insideRecord;
    }

    final boolean isInsideDocument() {
        return this.insideDocument;
    }

    /** Same as {@link #isStylesPass()}: OdtFieldWriter writes the field styles, not the fields. */
    final boolean isSkipping() {
        return this.stylesPass;
    }

    /** Same as {@link #isBlockMode()}: fields outside the main text are left out. */
    final boolean isFieldActive() {
        return this.mainTextOnly;
    }

    /** Records the field character as the node written last (replacement, when given, instead). */
    final void recordNode(Node2 node, Node2 replacement) {
        this.currentNode = replacement != null ? replacement : node;
    }

    /** Same as {@link #getControlCounter()}. */
    final int getControlCount() {
        return this.controlCounter;
    }

    /** Same as {@link #setControlCounter(int)}. */
    final void setControlCount(int value) {
        this.controlCounter = value;
    }

    /** Reports a formatting loss of the export once (reportWarning type 65536). */
    final void warn(String message) {
        reportWarning(65536, message, true);
    }

    /**
     * Makes the paragraph the node written last while an index or table of contents is opened or
     * closed inside it; returns the node it replaces, for restoreState.
     */
    final Node2 saveState(StyledBox paragraph) {
        Node2 saved = this.currentNode;
        this.currentNode = paragraph;
        return saved;
    }

    /** Undoes saveState: the node saved is the node written last again. */
    final void restoreState(StyledBox paragraph, Node2 saved) {
        this.currentNode = saved;
    }

    // ---- shape state (ShapeWriter2) ----

    /** Whether only DrawingML shapes are written (VML shapes are left out). */
    private boolean drawingMlOnly;
    /** Whether shapes that are neither simple shapes nor text boxes wait for a later pass. */
    private boolean shapesDeferred;
    /** Whether a draw:custom-shape is open (ShapeWriter2 sets it at the start tag, clears it at the end tag). */
    private boolean inCustomShape;

    final boolean isTextOnly() {
        return this.drawingMlOnly;
    }

    final boolean isDeferred() {
        return this.shapesDeferred;
    }

    /** Same as {@link #isStylesPass()}: ShapeWriter2 writes only the shape styles (writeCellStyle). */
    final boolean isRestricted() {
        return this.stylesPass;
    }

    final void setInCustomShape(boolean value) {
        this.inCustomShape = value;
    }

    /** The unit the lengths are written in: 1, inches (formatInches), which are rounded to 5 digits. */
    final int getUnitCode() {
        return 1;
    }

    // ---- table state (TableWriter3) ----

    /** The rows, columns and tables named so far ("Row{n}", "Column{n}", "Table{n}"); styles and content draw from one counter each. */
    private int rowCount;
    private int columnCount;
    private int tableCount;
    /** Whether tables nested in cells are written as tables of their own. */
    private boolean nestedTablesExported;
    /** Whether the export writes the whole document flat, leaving the table writer out. */
    private boolean fullExport;

    /** Same as {@link #isStylesPass()}: TableWriter3 writes the table, column, row and cell styles. */
    final boolean writesStyles() {
        return this.stylesPass;
    }

    /** The content pass: TableWriter3 writes the table, row and cell elements. */
    final boolean writesContent() {
        return !this.stylesPass;
    }

    final int getRowCount() {
        return this.rowCount;
    }

    final void setRowCount(int value) {
        this.rowCount = value;
    }

    final int getColumnCount() {
        return this.columnCount;
    }

    final void setColumnCount(int value) {
        this.columnCount = value;
    }

    final int getTableCount() {
        return this.tableCount;
    }

    final void setTableCount(int value) {
        this.tableCount = value;
    }

    final boolean exportsNestedTables() {
        return this.nestedTablesExported;
    }

    final boolean isFullExport() {
        return this.fullExport;
    }

    /** Same as {@link #recordNode(Node2, Node2)}: the table, row or cell ended is the node written last. */
    final void endNode(Node2 node, Node2 replacement) {
        recordNode(node, replacement);
    }
}
