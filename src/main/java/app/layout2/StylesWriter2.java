/*
 * Writes the /styles.xml part from the document model held by the DocumentContext5. write() runs
 * the passes in a fixed order: opening, bullets, a header/footer pass over all sections,
 * office:styles (markers, dashes, gradients, defaults, styles, lists, notes, line numbering),
 * office:automatic-styles with a page layout per master-page section, then office:master-styles. A
 * stage number is set on the context before each pass. The headerFooters array is shared state:
 * each section pass clears it, then remembers blocks so that later sections without their own
 * reuse earlier ones.
 */
package app.layout2;

import app.core.ArrayUtils;
import app.core.Color2;
import app.core.ColorUtils;
import app.core.FloatPacker;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class StylesWriter2 {
    /**
     * Number of header/footer slots; the slot ids used below run from 0 to 5, so each one indexes
     * the array directly.
     */
    private static int levelCount = 6;
    private DocumentContext5 document;
    private OdfStyleWriter listNames;
    private RevisionWriter2 bodyWriter;
    private PictureWriter imageWriter;
    private TextWriter textWriter;
    private OdfXmlWriter xmlWriter;
    /**
     * Last header or footer block seen for each slot during the current section pass; headerFooter
     * fills it and clearHeaderFooters empties it.
     */
    private ContentBlock[] headerFooters;
    private BulletWriter bulletWriter;
    private ParagraphStyleWriter paragraphWriter;

    StylesWriter2(DocumentContext5 document, OdfStyleWriter ctx, RevisionWriter2 nodeWriter, PictureWriter imageWriter, TextWriter textWriter) {
        this.document = document;
        this.listNames = ctx;
        this.bodyWriter = nodeWriter;
        this.imageWriter = imageWriter;
        this.textWriter = textWriter;
        // All output of this class goes through this single part writer.
        this.xmlWriter = document.createPartWriter("/styles.xml");
        this.headerFooters = new ContentBlock[levelCount];
        document = this.document;
        this.bulletWriter = new BulletWriter(document);
        this.paragraphWriter = new ParagraphStyleWriter(document);
    }

    /**
     * Opens office:automatic-styles and writes tracked nodes, then writes a page layout and
     * header/footer styles for each section that has a master page, walking sections first to last
     * through their siblings. Auto state is reset before and after, so this pass neither sees nor
     * leaves state from the styles pass.
     */
    private void writeAutomaticStyles() {
        this.document.setStage(3);
        this.document.resetAutoState();
        // Clearing first stops blocks remembered by the page-style pass from carrying into this
        // pass.
        this.clearHeaderFooters();

        Document doc = this.document.getDocument();
        FieldResult section = (FieldResult) doc.getFirstSection();
        this.xmlWriter.startElement("office:automatic-styles");
        this.bodyWriter.writeTrackedNodes();

        while (section != null) {
            if (DocumentContext5.hasMasterPage(section)) {
                this.writePageLayout(section);
                this.writeHeaderFooterStyles(section);
            }
            section = (FieldResult) section.getNextSibling();
        }

        this.xmlWriter.endElement();
        this.document.resetAutoState();
    }

    /**
     * Writes every style accepted by isWritable, then ids 38 and 42 when the document has
     * footnotes or endnotes; writeNoteSettings uses these same ids for the footnote and endnote
     * citation styles.
     */
    private void writeFontStyles() {
        Document doc = this.document.getDocument();
        StyleCollection styles = doc.getStyleCollection();

        for (int i = 0; i < styles.getCount(); ++i) {
            ElementNode style = styles.getByIndex(i);
            if (StyleCollection.isWritable(style, doc.getExporterValue(), 15)) {
                this.listNames.writeOutlineStyle(style);
            }
        }

        this.writeStyleIfMissing(styles, 38, this.document.hasFootnotes());
        this.writeStyleIfMissing(styles, 42, this.document.hasEndnotes());
    }

    /**
     * Each writeDefaultStyle call is followed by exactly one empty properties element and one
     * endElement, and all three groups follow that pattern.
     */
    private void writeTableStyles() {
        this.listNames.writeDefaultStyle("table");
        this.xmlWriter.writeEmptyElement("style:table-properties", "table:border-model", "collapsing");
        this.xmlWriter.endElement();
        this.listNames.writeDefaultStyle("table-column");

        PropertyWriter wr = this.xmlWriter;
        Object[] values = new Object[2];
        values[0] = "style:use-optimal-column-width";
        values[1] = Boolean.TRUE;
        wr.writeEmptyElement("style:table-column-properties", values);
        this.xmlWriter.endElement();
        this.listNames.writeDefaultStyle("table-row");
        this.xmlWriter.writeEmptyElement("style:table-row-properties", "style:use-optimal-row-height", Boolean.TRUE);
        this.xmlWriter.endElement();
    }

    private void writeDefaultParagraph() {
        Document doc = this.document.getDocument();
        StyleCollection styles = doc.getStyleCollection();
        // The style with id 0 is the source of the paragraph and run properties written into the
        // default paragraph style.
        ElementNode styleEntry = styles.findStyleById(0);
        this.listNames.writeDefaultStyle("paragraph");
        this.paragraphWriter.writeParagraph(styleEntry, styles.getParagraphProps(), false);
        this.textWriter.writeProperties(styleEntry, styles.getRunProps(), false);
        this.xmlWriter.endElement();
    }

    private void writeDefaultStyles() {
        this.writeDefaultParagraph();
        this.writeTableStyles();
    }

    private void writeListStyles() {
        Document doc = this.document.getDocument();

        // For each list, the per-level text styles are registered before the list style is
        // written, so the List{n}Level{m} names that writeNumberedLevel refers to are produced
        // first.
        for (Element element : doc.getLists()) {
            this.registerListLevels(element);
            this.writeListStyle(element);
        }

    }

    private void writeNotesConfiguration() {
        this.writeNoteSettings(false);
        this.writeNoteSettings(true);
    }

    private void writeMarkers() {
        for (int i = 0; i < this.document.getMarkers().size(); ++i) {
            ArrowMarker m = (ArrowMarker) this.document.getMarkers().get(i);
            // Attributes are passed as alternating name/value arguments.
            this.xmlWriter.writeEmptyElement("draw:marker", "draw:name", m.getName(), "draw:display-name", m.getDisplayName(), "svg:viewBox", m.getLabel(), "svg:d", m.getValue());
        }

    }

    private void writeGradients() {
        for (int i = 0; i < this.document.getGradients().size(); ++i) {
            TextFormat2 g = (TextFormat2) this.document.getGradients().get(i);
            this.xmlWriter.writeEmptyElement("draw:gradient", "draw:name", g.getName(), "draw:display-name", g.getDisplayName(), "draw:style", g.getTitle(), "draw:cx", g.getText(), "draw:cy", g.getFontFamily(), "draw:angle", g.getFontSize(), "draw:border", g.getLineWidth(), "draw:start-color", g.getBackColor(), "draw:end-color", g.getForeColor(), "draw:start-intensity", g.getBorderStyle(), "draw:end-intensity", g.getBorderColor());
        }

    }

    private void writeDashes() {
        for (int i = 0; i < this.document.getStrokeDashes().size(); ++i) {
            TextSlots dash = (TextSlots) this.document.getStrokeDashes().get(i);
            this.xmlWriter.startElement("draw:stroke-dash");
            this.xmlWriter.writeAttribute("draw:name", dash.getName());
            this.xmlWriter.writeAttribute("draw:display-name", dash.getDisplayName());
            this.xmlWriter.writeAttribute("draw:style", dash.getSlotOne());
            this.xmlWriter.writeAttribute("draw:dots1", dash.getSlotTwo());
            // The two dot counts are written as given, while the three lengths go through
            // writeLength so that percent values can be converted.
            this.writeLength("draw:dots1-length", dash.getSlotThree());
            this.xmlWriter.writeAttribute("draw:dots2", dash.getSlotFour());
            this.writeLength("draw:dots2-length", dash.getSlotFive());
            this.writeLength("draw:distance", dash.getSlotSix());
            this.xmlWriter.endElement();
        }

    }

    /**
     * Writes line-numbering configuration only when the last section has property 2120 set to a
     * non-zero value, which becomes the increment.
     */
    private void writeLineNumbering() {
        ColumnInfo sp = this.document.getDocument().getLastSection().getSettings();
        Object line = sp.getProperty(2120);
        if (line != null) {
            Integer lineValue = (Integer) line;
            if (lineValue != 0) {
                Object interval = sp.getProperty(2180);
                Object distance = sp.getProperty(2110);
                this.xmlWriter.startElement("text:linenumbering-configuration");
                this.xmlWriter.writeAttribute("text:number-lines", "true");
                this.xmlWriter.writeIntAttribute("text:increment", lineValue);
                this.xmlWriter.writeAttribute("text:offset", this.document.formatLength(sp.getLineNumberDistance()));
                // Restart-on-page is written when either property 2180 or 2110 is present,
                // whatever its value.
                if (interval != null || distance != null) {
                    this.xmlWriter.writeAttribute("text:restart-on-page", "true");
                }

                this.xmlWriter.endElement();
            }
        }
    }

    /**
     * First section pass: clears the remembered blocks, then passes the header/footer blocks of
     * every section to accept, including sections without master pages.
     */
    private void writePageStyles() {
        this.document.setStage(5);
        this.clearHeaderFooters();
        Document doc = this.document.getDocument();

        for (FieldResult section = (FieldResult) doc.getFirstSection(); section != null; section = (FieldResult) section.getNextSibling()) {
            this.writeHeaderFooterStyles(section);
        }

    }

    /**
     * writePageStyles runs before the stage changes and before office:styles is opened.
     */
    private void writeStylesPart() {
        this.writePageStyles();
        this.document.setStage(2);
        this.xmlWriter.startElement("office:styles");
        this.writeMarkers();
        this.writeDashes();
        this.writeGradients();
        this.writeDefaultStyles();
        this.writeFontStyles();
        this.writeListStyles();
        this.writeNotesConfiguration();
        this.writeLineNumbering();
        this.xmlWriter.endElement();
    }

    /**
     * Writes name=value, converting only when the settings ask for it and the value is non-empty
     * and ends in %. Example: 2500% becomes 2500 / 10000 = 0.25, which is formatted by
     * formatDecimal and then given the cm suffix.
     */
    private void writeLength(String name, String value) {
        PropertyWriter wr = this.xmlWriter;
        String val = value;
        if (this.document.getSettings().convertsPercentLengths()) {
            if (!StringUtils3.isNotEmpty(value) || !StringUtils2.endsWith(value, "%", SequenceConstants.DEFAULT_COMPARISON)) {
                wr.writeAttribute(name, val);
                return;
            }

            // Percent-based lengths are written as centimetres.
            val = StringUtils2.format("{0}cm", NumberFormatHelper.formatDecimal(NumberFormatHelper.parseDouble(value.replace("%", "")) / 10000.0D));
        }

        wr.writeAttribute(name, val);
    }

    private String writeListLevelContent(ParagraphFormat style, int level, String numberPrefix) {
        // Number style 23 is written as a bullet.
        return style.getKind() == 23 ? this.writeBulletStyle(style) : this.writeNumberStyle(style, level, numberPrefix);
    }

    /**
     * The element opened by writeListLevelBody (image, bullet or number style) stays open while
     * text:level and the optional properties are added, and the final endElement closes it.
     * text:level is 1-based, so level index 0 is written as 1.
     */
    private void writeListLevel(ParagraphFormat style, int listId, int levelIndex) {
        this.writeListLevelBody(style, listId, levelIndex);
        this.xmlWriter.writeIntAttribute("text:level", levelIndex + 1);
        if (hasLevelFormatting(style)) {
            this.writeListLevelProperties(style);
        }

        // Text properties come from getTabStops() and are skipped for image bullets.
        if (this.textWriter.shouldWriteFor(style.getTabStops()) && !style.isImageBullet()) {
            this.textWriter.writeProperties(style, style.getTabStops(), false);
        }

        this.xmlWriter.endElement();
    }

    /**
     * Writes one master page, or two when the section is first-page. In that case the first page
     * uses the first-page header/footer slots and names the second as its next style, and the
     * second uses the regular slots. Sections without a master page are skipped.
     */
    private void writeMasterPage(FieldResult section, String pageName) {
        if (DocumentContext5.hasMasterPage(section)) {
            this.document.setStage(4);
            boolean addNext = section.isFirstPage();
            if (pageName == null) {
                pageName = OdfStyleWriter.masterPageName(this.document, section);
            }

            // Built from the 0-based section index: the third section gives MasterPageNext2, while
            // its page layout name is 1-based (pm3).
            String nextName = StringUtils2.format("MasterPageNext{0}", this.document.getDocument().getSections().indexOf(section));
            if (addNext) {
                this.writeMasterPageElement(section, pageName, nextName, true);
                this.writeMasterPageElement(section, nextName, (String) null, false);
            } else {
                this.writeMasterPageElement(section, pageName, (String) null, false);
            }

        }
    }

    /**
     * Every master page of a section points at the same page layout, and the Endnote master page
     * gets no header or footer content.
     */
    private void writeMasterPageElement(FieldResult section, String pageName, String nextPageName, boolean writeHeaderFooter) {
        this.xmlWriter.startElement("style:master-page");
        this.xmlWriter.writeStyleName(pageName);
        this.xmlWriter.writeAttribute("style:page-layout-name", this.pageLayoutName(section));
        this.xmlWriter.writeAttribute("style:next-style-name", nextPageName);
        if (!"Endnote".equals(pageName)) {
            this.writeHeaderFooter(section, writeHeaderFooter);
        }

        this.xmlWriter.endElement();
    }

    private void writeStyleIfMissing(StyleCollection styles, int styleId, boolean enabled) {
        if (styles.findStyleById(styleId) == null && enabled) {
            this.listNames.writeOutlineStyle(styles.findStyleById(styleId));
        }

    }

    /**
     * Maps flag 1 to tb-rl and flag 3 to rl-tb; any other value leaves the writing mode unchanged.
     */
    private static void writeTextDirection(Object value, SideSpacing spacing) {
        int flags = (Integer) value;
        if (flags == 1) {
            spacing.setWritingMode("tb-rl");
        }

        if (flags == 3) {
            spacing.setWritingMode("rl-tb");
        }

    }

    /**
     * True only when the colour is not empty and the layout options show the background shape.
     */
    private static boolean needsBackground(int backgroundColor, LayoutOptions layoutOptions) {
        if (ColorUtils.isEmpty(backgroundColor)) {
            return false;
        } else {
            if (layoutOptions.showsBackgroundShape()) {
                return true;
            }

            return false;
        }
    }

    /**
     * True only when spacing is positive, the document has exactly one section and the
     * compatibility mode is not set; columns are written only in that case.
     */
    private static boolean isSingleColumn(StyleOptions pageOptions, FieldResult section) {
        if (pageOptions.spacing <= 0) {
            return false;
        } else {
            Document doc = (Document) section.getDocument();
            return doc.getSections().getCount() == 1 && !doc.getRangeSet().compatibility.isModeSet();
        }
    }

    /**
     * Writes the attribute only when a style with that id exists, using its display name.
     */
    private void writeCitationStyle(String name, int slot) {
        StyleCollection styles = this.document.getDocument().getStyleCollection();
        if (styles.findStyleById(slot) != null) {
            this.xmlWriter.writeAttribute(name, StyleValueMapper.styleDisplayName(styles.findStyleById(slot)));
        }

    }

    /**
     * Builds the page geometry from the section settings. Each non-null property is first offered
     * to SideSpacing.applyProperty, and only the properties it does not take reach the switch; ids
     * not listed in the switch are ignored.
     */
    private SideSpacing readPageProperties(FieldResult section) {
        ColumnInfo sp = section.getSettings();
        SideSpacing spacing = new SideSpacing(this.document);

        for (int i = 0; i < sp.getCount(); ++i) {
            int id = sp.keyAt(i);
            Object value = sp.valueAt(i);
            if (value != null && !spacing.applyProperty(id, value)) {
                switch (id) {
                    case 2010:
                        // A format name of 1 is not stored, which leaves numFormat null in that
                        // case.
                        String format = NumberingFormats.formatName((Integer) value);
                        if (!"1".equals(format)) {
                            spacing.numFormat = format;
                        }
                        break;
                    case 2210:
                        spacing.orientation = StyleValueMapper.orientationName((Integer) value);
                        break;
                    case 2240:
                        spacing.setGutter((Integer) value);
                        break;
                    case 2260:
                        spacing.width = this.document.formatLength((Integer) value);
                        break;
                    case 2270:
                        spacing.height = this.document.formatLength((Integer) value);
                        break;
                    case 2280:
                        spacing.setLeftPadding((Integer) value);
                        break;
                    case 2290:
                        spacing.setRightPadding((Integer) value);
                        break;
                    case 2300:
                        spacing.setTopPadding((Integer) value);
                        break;
                    case 2310:
                        spacing.setBottomPadding((Integer) value);
                        break;
                    case 2320:
                        spacing.setHeaderDistance((Integer) value);
                        break;
                    case 2330:
                        spacing.setFooterDistance((Integer) value);
                        break;
                    case 2440:
                        writeTextDirection(value, spacing);
                        break;
                    case 2450:
                        // The value here is a Boolean. Whichever of ids 2440 and 2450 is reached
                        // later overrides the earlier one, as long as it sets a mode.
                        spacing.setWritingMode((Boolean) value ? "rl-tb" : "lr-tb");
                }
            }
        }

        // These lookups go through headerFooter, so a block remembered from an earlier section
        // also adjusts this section's spacing.
        if (this.headerFooter(section, 1) != null) {
            spacing.adjustForHeader();
        }

        if (this.headerFooter(section, 3) != null) {
            spacing.adjustForFooter();
        }

        // With no orientation property, the ColumnInfo default for 2210 is used.
        if (spacing.orientation == null) {
            spacing.orientation = StyleValueMapper.orientationName((Integer) sp.getDefault(2210));
        }

        return spacing;
    }

    /**
     * Multilevel lists write nine levels (0 to 8); other lists write only level 0.
     */
    private void writeListLevels(Element style) {
        int limit = 1;
        if (style.resolveState().isMultilevel()) {
            limit = 9;
        }

        for (int level = 0; level < limit; ++level) {
            this.writeListLevel(style.getItemValue(level), style.getPosition(), level);
        }

    }

    /**
     * Reads the page properties once and writes them as attributes of the properties element
     * opened by the caller; SideSpacing writes the margins last.
     */
    private void writePageProperties(FieldResult section) {
        Document doc = this.document.getDocument();
        LayoutOptions opts = doc.getNotesSettings();
        int background = doc.getBackgroundColor();
        SideSpacing spacing = this.readPageProperties(section);
        this.xmlWriter.writeAttribute("style:print-orientation", spacing.orientation);
        this.xmlWriter.writeAttribute("fo:page-width", spacing.width);
        this.xmlWriter.writeAttribute("fo:page-height", spacing.height);
        this.xmlWriter.writeAttribute("style:writing-mode", spacing.getWritingMode());
        this.xmlWriter.writeAttribute("style:num-format", spacing.numFormat);
        if (needsBackground(background, opts)) {
            this.xmlWriter.writeAttribute("fo:background-color", OdfStyleUtil.colorToHexString(new Color2(ColorUtils.toArgb(background))));
        }

        spacing.writeMargins();
    }

    private void writeListStyle(Element style) {
        this.xmlWriter.startElement("text:list-style");
        // The list style name is LS plus the list's position, for example LS4 for position 4.
        this.xmlWriter.writeStyleName(StringUtils2.format("LS{0}", style.getPosition()));
        this.writeListLevels(style);
        this.xmlWriter.endElement();
    }

    /**
     * Applies only to image bullets, whose height is capped at half the run font size. Example:
     * font size 24 gives a cap of 12, so a 20 pt high, 40 pt wide image becomes 12 by 24, while a
     * 10 pt high image keeps its own size.
     */
    private void writeImageSize(ParagraphFormat style) {
        if (style.isImageBullet()) {
            double height = style.getTabStops().getFontSize() / 2.0D;
            double imageHeight = style.getImage().getImageSize().getHeightPoints();
            double width = style.getImage().getImageSize().getWidthPoints();
            // Limit the height, scaling the width to keep the aspect ratio.
            if (height < imageHeight) {
                width *= height / imageHeight;
            } else {
                height = imageHeight;
            }

            this.xmlWriter.writeAttribute("fo:width", this.document.formatDecimalLength(width));
            this.xmlWriter.writeAttribute("fo:height", this.document.formatDecimalLength(height));
        }
    }

    /**
     * Column settings are read before the element opens. Inside the same properties element,
     * columns are written only when isSingleColumn holds, and a background image only when a
     * background shape exists and is set to show.
     */
    private void writePageLayoutProperties(FieldResult section) {
        Document doc = this.document.getDocument();
        ColumnsWriter columns = new ColumnsWriter(this.document);
        StyleOptions columnOptions = columns.readColumnProperties(section.getSettings());
        this.xmlWriter.startElement("style:page-layout-properties");
        this.writePageProperties(section);
        if (isSingleColumn(columnOptions, section)) {
            columns.writeColumns();
        }

        if (doc.getBackgroundShape() != null && doc.getNotesSettings().showsBackgroundShape()) {
            this.imageWriter.writeImageOrSkip("style:background-image", doc.getBackgroundShape());
        }

        this.xmlWriter.endElement();
    }

    /**
     * Uses the 1-based section index, so the first section's layout is pm1; writePageLayout and
     * writeMasterPageElement both call this, which keeps their names in step.
     */
    private String pageLayoutName(FieldResult section) {
        return StringUtils2.format("pm{0}", this.document.getDocument().getSections().indexOf(section) + 1);
    }

    /**
     * Registers a text style named List{position}Level{level} for each level that has tab-stop
     * properties and is not an image bullet; the level count is capped the same way as in
     * writeListLevels.
     */
    private void registerListLevels(Element style) {
        int limit = 1;
        if (style.resolveState().isMultilevel()) {
            limit = 9;
        }

        for (int level = 0; level < limit; ++level) {
            ParagraphFormat node = style.getItemValue(level);
            if (node.getTabStops().getCount() > 0 && !node.isImageBullet()) {
                this.listNames.writeFormattedStyle(node, style, StringUtils2.format("List{0}Level{1}", style.getPosition(), level));
            }
        }

    }

    /**
     * The label distance is text position minus number position, for example 720 and 360 give 360.
     * At outline level 2 the text position goes to min-label-width and the distance to
     * min-label-distance; at any other level the number position goes to space-before and the
     * distance to min-label-width.
     */
    private void writeListLevelProperties(ParagraphFormat node) {
        this.xmlWriter.startElement("style:list-level-properties");
        String distance = this.document.formatDecimalLength(node.getTextPosition() - node.getNumberPosition());
        String name = "text:min-label-width";
        if (node.getOutlineLevel() == 2) {
            this.xmlWriter.writeAttribute("text:min-label-width", this.document.formatDecimalLength(node.getTextPosition()));
            name = "text:min-label-distance";
        } else {
            this.xmlWriter.writeAttribute("text:space-before", this.document.formatDecimalLength(node.getNumberPosition()));
        }

        this.xmlWriter.writeAttribute(name, distance);
        this.xmlWriter.writeAttribute("fo:text-align", StyleValueMapper.textAlignName(node.getOutlineLevel()));
        this.writeImageSize(node);
        // Label-alignment mode and its child element are written only when getLeftIndent() is 0 or
        // 2, and the same value selects label-followed-by.
        if (node.getLeftIndent() == 2 || node.getLeftIndent() == 0) {
            this.xmlWriter.writeAttribute("text:list-level-position-and-space-mode", "label-alignment");
            this.xmlWriter.startElement("style:list-level-label-alignment");
            this.xmlWriter.writeAttribute("text:label-followed-by", StyleValueMapper.toLabelFollowedBy(node.getLeftIndent()));
            this.xmlWriter.writeAttribute("fo:margin-left", this.document.formatLength(node.getSpacing().getLeftIndent()));
            this.xmlWriter.writeAttribute("fo:text-indent", this.document.formatLength(node.getSpacing().getHangingIndent()));
            this.xmlWriter.endElement();
        }

        this.xmlWriter.endElement();
    }

    /**
     * Header and footer style blocks are written only when slot 1 or slot 3 resolves to a block,
     * either the section's own or a remembered one.
     */
    private void writePageLayout(FieldResult section) {
        this.xmlWriter.startElement("style:page-layout");
        this.xmlWriter.writeAttribute("style:name", this.pageLayoutName(section));
        this.writePageLayoutProperties(section);
        if (this.headerFooter(section, 1) != null) {
            this.writeHeaderFooterProperties(section, true);
        }

        if (this.headerFooter(section, 3) != null) {
            this.writeHeaderFooterProperties(section, false);
        }

        this.xmlWriter.endElement();
    }

    /**
     * True when either position is non-zero, the outline level is not 0, or the level is an image
     * bullet; when it is false the properties element is omitted.
     */
    private static boolean hasLevelFormatting(ParagraphFormat node) {
        return !MathUtil.isZero(node.getTextPosition()) || !MathUtil.isZero(node.getNumberPosition()) || node.getOutlineLevel() != 0 || node.isImageBullet();
    }

    /**
     * Uses the first character of the name once invalid XML characters are removed, or a space
     * when nothing is left.
     */
    private String bulletChar(ParagraphFormat node) {
        String xml = this.xmlWriter.removeInvalidChars(node.getName());
        return StringUtils3.isNotEmpty(xml) ? xml.substring(0, 1) : " ";
    }

    /**
     * First-page sections get the first-page slots applied in addition to the regular slots.
     */
    private void writeHeaderFooterStyles(FieldResult section) {
        if (section.isFirstPage()) {
            this.writeHeaderFooter(section, true);
        }

        this.writeHeaderFooter(section, false);
    }

    /**
     * Opens the image level element and leaves it open for writeListLevel to close; the image goes
     * through writeImageOrSkip.
     */
    private String writeImageBullet(ParagraphFormat node) {
        String tag = "text:list-level-style-image";
        this.xmlWriter.startElement("text:list-level-style-image");
        this.imageWriter.writeImageOrSkip("text:list-level-style-image", node.getImage());
        return tag;
    }

    /**
     * Opens the bullet level element and leaves it open for writeListLevel to close.
     */
    private String writeBulletStyle(ParagraphFormat node) {
        String tag = "text:list-level-style-bullet";
        this.xmlWriter.startElement("text:list-level-style-bullet");
        this.xmlWriter.writeAttribute("text:bullet-char", this.bulletChar(node));
        return tag;
    }

    /**
     * Footnote settings come from getFontHelper and endnote settings from getLayoutHelper. A depth
     * above 0 is written less one as the start value, so depth 1 gives 0; depth 0 writes no start
     * value.
     */
    private void writeNoteSettings(boolean endnote) {
        Document doc = this.document.getDocument();
        Locatable layout;
        if (endnote) {
            layout = doc.getLayoutHelper();
        } else {
            layout = doc.getFontHelper();
        }

        this.xmlWriter.startElement("text:notes-configuration");
        this.xmlWriter.writeAttribute("text:note-class", endnote ? "endnote" : "footnote");
        this.xmlWriter.writeAttribute("style:num-format", NumberingFormats.formatName(layout.getIndex()));
        if (layout.getDepth() > 0) {
            this.xmlWriter.writeAttribute("text:start-value", Integer.toString(layout.getDepth() - 1));
        }

        this.xmlWriter.writeAttribute("text:footnotes-position", StyleValueMapper.toFootnotesPosition(layout.getLocation()));
        this.xmlWriter.writeAttribute("text:start-numbering-at", StyleValueMapper.toStartNumberingAt(layout.getOffset()));
        // Citation styles use ids 38 and 29 for footnotes and ids 42 and 43 for endnotes;
        // writeCitationStyle skips ids that have no style.
        this.writeCitationStyle("text:citation-style-name", endnote ? 42 : 38);
        this.writeCitationStyle("text:citation-body-style-name", endnote ? 43 : 29);
        this.xmlWriter.endElement();
    }

    /**
     * The level's name is the source for the prefix and suffix attributes. The text style name
     * matches the one registerListLevels creates for the same list position and level.
     */
    private String writeNumberedLevel(ParagraphFormat node, int styleId, int level) {
        String numberPrefix = node.getName();
        String tag = this.writeListLevelContent(node, level, numberPrefix);
        this.xmlWriter.writeAttribute("text:style-name", StringUtils2.format("List{0}Level{1}", styleId, level));
        this.xmlWriter.writeAttribute("style:num-suffix", StyleValueMapper.substringAfterChar(numberPrefix, level));
        this.xmlWriter.writeAttribute("style:num-prefix", StyleValueMapper.textBeforeControlChar(node, level));
        return tag;
    }

    /**
     * A null result means no block exists for this slot, either own or remembered, so nothing is
     * applied.
     */
    private void applyHeaderFooter(FieldResult section, int slot) {
        ContentBlock range = this.headerFooter(section, slot);
        if (range != null) {
            range.accept(this.document);
        }

    }

    /**
     * Applies the header slot, then the footer slot: 4 and 5 for the first-page variant, 1 and 3
     * otherwise. When even and odd headers are on, slots 0 and 2 are applied as well.
     */
    private void writeHeaderFooter(FieldResult section, boolean headerType) {
        this.applyHeaderFooter(section, headerType ? 4 : 1);
        this.applyHeaderFooter(section, headerType ? 5 : 3);
        if (this.document.getDocument().getRangeSet().isEvenAndOddHeaders()) {
            this.applyHeaderFooter(section, 0);
            this.applyHeaderFooter(section, 2);
        }

    }

    // Returns the section's own header/footer, or the last one remembered for the slot.
    private ContentBlock headerFooter(FieldResult section, int slot) {
        // A block with content is stored under its getStyleValue() index and returned; otherwise
        // the array entry for the slot is returned, and that entry may be null.
        ContentBlock range = section.getHeadersFooters().findById(slot);
        if (range != null && range.hasContent()) {
            this.headerFooters[range.getStyleValue()] = range;
        } else {
            range = this.headerFooters[slot];
        }

        return range;
    }

    /**
     * Returns the name of the level element it opened; an image bullet takes precedence over the
     * bullet/number choice.
     */
    private String writeListLevelBody(ParagraphFormat node, int styleId, int level) {
        return node.isImageBullet() ? this.writeImageBullet(node) : this.writeNumberedLevel(node, styleId, level);
    }

    /**
     * A start value of 1 or less writes no text:start-value; for example, 3 writes start-value 3.
     */
    private String writeNumberStyle(ParagraphFormat node, int levelIndex, String numberPrefix) {
        String tag = "text:list-level-style-number";
        this.xmlWriter.startElement("text:list-level-style-number");
        this.xmlWriter.setAttribute("style:num-format", NumberingFormats.formatName(node.getKind()));
        this.xmlWriter.writeAttribute("text:display-levels", StyleValueMapper.nonDefaultIndex(numberPrefix, levelIndex));
        if (node.getLineSpacing() > 1) {
            this.xmlWriter.writeAttribute("text:start-value", Integer.toString(node.getLineSpacing()));
        }

        return tag;
    }

    /**
     * Opens the header- or footer-style element and its properties element, then closes both. The
     * min height is the page margin minus the header or footer distance, for example a top margin
     * of 1440 and a header distance of 720 give formatLength(720).
     */
    private void writeHeaderFooterProperties(FieldResult section, boolean header) {
        String tag = header ? "style:header-style" : "style:footer-style";
        ColumnInfo sp = section.getSettings();
        this.xmlWriter.startElement(tag);
        this.xmlWriter.startElement("style:header-footer-properties");
        PropertyWriter wr;
        DocumentContext5 context;
        int margin;
        int distance;
        if (header) {
            wr = this.xmlWriter;
            context = this.document;
            margin = sp.getTopMargin();
            distance = sp.getHeaderMargin();
        } else {
            wr = this.xmlWriter;
            context = this.document;
            margin = sp.getBottomMargin();
            distance = sp.getFooterMargin();
        }

        wr.writeAttribute("fo:min-height", context.formatLength(margin - distance));
        this.xmlWriter.writeAttribute("style:dynamic-spacing", "true");
        this.xmlWriter.endElement();
        this.xmlWriter.endElement();
    }

    /**
     * Empties every slot so that the pass starts with no remembered blocks.
     */
    private void clearHeaderFooters() {
        ArrayUtils.clear(this.headerFooters, this.headerFooters.length);
    }

    /**
     * Third section pass: writes a master page for each section that has one, plus an Endnote
     * master page built from the last section when the document has endnotes.
     */
    private void writeMasterStyles() {
        Document doc = this.document.getDocument();
        this.clearHeaderFooters();
        this.xmlWriter.startElement("office:master-styles");

        FieldResult section;
        for (section = (FieldResult) doc.getFirstSection(); section != null; section = (FieldResult) section.getNextSibling()) {
            this.writeMasterPage(section, (String) null);
        }

        if (this.document.hasEndnotes()) {
            section = doc.getLastSection();
            this.writeMasterPage(section, "Endnote");
        }

        this.xmlWriter.endElement();
    }

    /**
     * writeStylesStart and endDocument bracket the whole output, and every pass in between writes
     * into the same part writer.
     */
    final void write() {
        this.xmlWriter.writeStylesStart(this.document);
        this.bulletWriter.write();
        this.writeStylesPart();
        this.writeAutomaticStyles();
        this.writeMasterStyles();
        this.xmlWriter.endDocument();
    }
}
