package app.layout2;

/**
 * The state one OpenDocument text export shares between its part writers: the document being
 * written, the section being written (SectionWriter2 sets it, the style and name writers read
 * it), whether the writers are inside tracked-change content (RevisionWriter2 switches it; names
 * made there come from their own counters, IdFactory), the ODF version written and whether
 * LibreOffice extension markup (loext) may be written.
 */
final class DocumentContext5 {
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

    /** Whether replacement pictures of embedded objects are stored (ObjectReplacements/): one per object. */
    final boolean hasObjectReplacements() {
        return !this.objects.isEmpty();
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

    private static String formatInches(double inches) {
        return NumberFormatHelper.formatDoubleDigits(inches, 4) + "in";
    }
}
