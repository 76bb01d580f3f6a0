/*
 * Writes ODF style markup through the context's OdfXmlWriter: style:style entries for paragraphs,
 * runs, shapes, sections, ruby and frames, number:date-style entries built from date patterns, and
 * the office:automatic-styles wrapper. Most style methods open a header with writeStyleHeader,
 * which takes a name from the shared IdFactory counters and makes it unique against the context's
 * used names. They then hand property output to the paragraph, text, graphic or columns writer and
 * close the element. Header attributes such as the master page name must come before any child
 * element starts. writeSimpleStyle and writeDefaultStyle leave their element open for the caller
 * to close.
 */
package app.layout2;

import java.util.Iterator;
import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.IntKeyDictionary;
import app.core.MathUtil;
import app.core.Pattern2;
import app.core.RegexGroups;
import app.core.RegexMatcher;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class OdfStyleWriter {
    /**
     * Each alternative is one date token, with longer runs such as yyyy and MMMM placed before
     * their shorter forms so they match whole. The groups are: 1 am/pm; 2 era; 3 and 4 long and
     * short year; 5 to 8 month from MMMM down to M; 9 to 12 day from dddd down to d; 13 to 16
     * hours as hh, h, HH, H; 17 and 18 minutes; 19 and 20 seconds; 21 the inside of a quoted
     * literal; 22 any run of other characters.
     */
    private static Pattern2 DATE_PATTERN = new Pattern2("(am/pm|AM/PM)|(g|G)|(yyyy|YYYY)|(yy|YY)|(MMMM)|(MMM)|(MM)|(M)|(dddd)|(ddd)|(dd)|(d)|(hh)|(h)|(HH)|(H)|(mm)|(m)|(ss|SS)|(s|S)|'(.*?)'|([^gGyYMdHhmsSapAP]*)", 0);
    private DocumentContext5 context;
    /**
     * Source of style names. Text-family styles take nextTableName, graphic ones nextFrameName,
     * paragraph styles nextParagraphName and date styles nextDrawingName.
     */
    private IdFactory styleNames;
    private RevisionWriter2 cellWriter;
    private TextWriter shapeWriter;
    private GraphicStyleWriter tableWriter;
    private ParagraphStyleWriter pageWriter;
    private ColumnsWriter sectionWriter;

    OdfStyleWriter(DocumentContext5 context, IdFactory styleNames, RevisionWriter2 cellWriter, TextWriter shapeWriter, GraphicStyleWriter tableWriter, ParagraphStyleWriter pageWriter, ColumnsWriter sectionWriter) {
        this.context = context;
        this.styleNames = styleNames;
        this.cellWriter = cellWriter;
        this.shapeWriter = shapeWriter;
        this.tableWriter = tableWriter;
        this.pageWriter = pageWriter;
        this.sectionWriter = sectionWriter;
    }

    /**
     * Writes the element for one regex match. Only one alternative takes part per token, so at
     * most one of these writers emits anything. For example "dd.MM.yyyy" gives a long number:day,
     * text ".", a long number:month, text "." and a long number:year.
     */
    private void writeDateToken(RegexMatcher matcher) {
        writeEraPart(matcher);
        writeYearPart(matcher);
        writeMonthPart(matcher);
        writeDayPart(matcher);
        writeHoursPart(matcher);
        writeMinutesPart(matcher);
        writeSecondsPart(matcher);
        writeDayOfWeekPart(matcher);

        if (StringUtils3.isNotEmpty(matcher.groups().group(1).getGroup())) {
            this.context.getWriter().writeElement("number:am-pm", null);
        }

        // Group 21 is the text inside quotes and group 22 a run of other characters, and at most
        // one of them took part in this match. Their joined text is passed through unescapePattern
        // and written only when non-empty.
        String s = unescapePattern(matcher.groups().group(21).getGroup() + matcher.groups().group(22).getGroup());
        if (StringUtils3.isNotEmpty(s)) {
            this.context.getWriter().writeElement("number:text", s);
        }
    }

    /**
     * Writes nothing unless the token matched in its short or long form. The long form adds
     * number:style="long", and the textual flag adds number:textual="true" to the otherwise empty
     * element.
     */
    private void writeNumberElement(String name, boolean shown, boolean longStyle, boolean textual) {
        if (shown || longStyle) {
            OdfXmlWriter writer = this.context.getWriter();

            writer.startElement(name);

            if (longStyle) {
                writer.writeAttribute("number:style", "long");
            }

            if (textual) {
                writer.writeAttribute("number:textual", "true");
            }

            writer.closeElement();
        }
    }

    /**
     * Reads the style with identifier 0 and checks whether any of its values at 380, 390 or 400
     * equals 127. When one does, the date style is written with language-based automatic order.
     */
    private boolean needsAutomaticOrder() {
        RunSource properties = this.context.getDocument().getStyleCollection().findStyleByIdentifier(0, true).getStyleProperties();
        return (properties.getValueAt380() == 127 || properties.getValueAt390() == 127 || properties.getValueAt400() == 127);
    }

    /**
     * Prefers the style whose id is stored under key 1000 in the revision held as property 10010
     * of the box. Without that revision or id, it falls back to the box's style at index 0.
     */
    private static ElementNode findNumberStyle(DocumentContext5 context, StyledBox box) {
        RevisionAuthor revision = (RevisionAuthor)box.getProps().getProperty(10010);
        if (revision != null) {
            Object styleId = revision.getRevisionProperties().getProperty(1000);
            if (styleId != null) {
                return context.getDocument().getStyleCollection().getStyleOrDefault((Integer)styleId, 0);
            }
        }
        return box.getOrCreateStyle(0);
    }

    /**
     * The first section maps to "Standard", or to null in plain output. Any other section uses its
     * index, so the third section (index 2) becomes "MasterPage2".
     */
    static String masterPageName(DocumentContext5 context, FieldResult section) {
        int index = context.getDocument().getSections().indexOf(section);
        if (index != 0) {
            return StringUtils2.format("MasterPage{0}", index);
        } else {
            return context.isPlainOutput() ? null : "Standard";
        }
    }

    /**
     * Property 136 counts as vertical only when its value is non-null and equal to 1 or 3;
     * otherwise the result is false.
     */
    private static boolean isVerticalText(ShapeBase shape) {
        Object value = shape.getPropertyValue(136);
        if (value != null) {
            Integer mode = (Integer)value;
            return ((mode == 3) || (mode == 1));
        } else {
            return false;
        }
    }

    private void writeWritingMode(ShapeBase shape) {
        if (isVerticalText(shape)) {
            OdfXmlWriter writer = this.context.getWriter();
            writer.startElement("style:paragraph-properties");
            writer.writeAttribute("style:writing-mode", "tb-rl");
            writer.closeElement();
        }
    }

    /**
     * True only when page styles are on, output is not disabled, and the box sits directly in a
     * Comment whose isDone is true. Such boxes get no paragraph style.
     */
    private boolean shouldSkipShape(StyledBox box) {
        return this.context.isPageStyleEnabled() && (!this.context.isDisabled()) && box.getParentNode() instanceof Comment && Casts.cast(box.getParentNode(), Comment.class).isDone();
    }

    private void writeShapeStyle(StyledBox box) {
        if (shouldSkipShape(box)) {
            return;
        }

        this.styleNames.resetTableCounter();
        writeStyleHeader(this.styleNames.nextParagraphName(), "paragraph", styleNameOf(box));
        // A paragraph counter of 1 right after drawing the name marks the first paragraph name
        // handed out. When the header is also first-page, this forces the master page attribute.
        writeParagraphMasterPage(box, (this.styleNames.getParagraphCounter() == 1) && box.getHeader().isFirstPage(), false);

        // Child elements must follow the master page attribute, because attributes can no longer
        // be added once a child has started. The fill goes first, then paragraph properties, then
        // text properties.
        writeFillProperties(box.getStyleProps());
        this.pageWriter.writeParagraph(box, box.getProps(), false);
        this.shapeWriter.writeProperties(box, box.getStyleProps(), false);

        this.context.getWriter().closeElement();
    }

    /**
     * Opens style:style with a unique name, a family and a parent but leaves it open. Every caller
     * must add its children and close it.
     */
    private void writeStyleHeader(String styleName, String family, String parentName) {
        OdfXmlWriter writer = this.context.getWriter();

        writer.startElement("style:style");
        writer.writeStyleName(uniqueStyleName(styleName));
        writer.writeAttribute("style:family", family);
        writer.writeAttribute("style:parent-style-name", OdfStyleUtil.toIdentifier(parentName));
    }

    /**
     * A run whose style, found by its run style index with default 10, has type code 85 gets no
     * parent style name, but only in compact output.
     */
    private boolean shouldSuppressText(TextRunBase2 run) {
        return this.context.getDocument().getStyleCollection().getStyleOrDefault(run.getRunPr().getStyleIndex(), 10).getTypeCode() == 85 && this.context.isCompact();
    }

    // Removes the surrounding quotes of a quoted literal, or else drops backslash escapes.
    private static String unescapePattern(String pattern) {
        // Quoted case: "'a''b'" loses its outer quotes and the doubled quote collapses, giving
        // "a'b". A lone "'" is too short for this branch and goes through the escape pass instead.
        if (pattern.length() >= 2 && pattern.charAt(0) == 0x27 && pattern.charAt(pattern.length() - 1) == 0x27) {
            return pattern.substring(1, pattern.length() - 2 + 1).replace("''", "'");
        } else {
            StringBuilder result = new StringBuilder(pattern.length());
            int state = 0;

            // State 1 means the previous character was an unescaped backslash; the next character
            // is kept as is and the state clears. So a, backslash, backslash, b gives a,
            // backslash, b, and a trailing lone backslash is dropped.
            for (int index = 0; index < pattern.length(); index++) {
                char ch = pattern.charAt(index);
                if (state == 0 && ch == 0x5C) {
                    state = 1;
                } else {
                    result.append(ch);
                    state = 0;
                }
            }

            return result.toString();
        }
    }

    /**
     * In plain output the name is used unchanged and not recorded. Otherwise the code tries the
     * name, then name_0, name_1 and so on; with "P1" and "P1_0" taken, the result is "P1_1". The
     * chosen name is stored under the next count key so that later calls see it.
     */
    private String uniqueStyleName(String styleName) {
        if (this.context.isPlainOutput()) {
            return styleName;
        } else {
            IntKeyDictionary<String> usedNames = this.context.getUsedNames();
            String candidate = styleName;
            int suffix = 0;

            while (usedNames.containsValue(candidate)) {
                candidate = StringUtils2.format("{0}_{1}", styleName, suffix);
                suffix++;
            }

            usedNames.add(usedNames.getCount(), candidate);
            return candidate;
        }
    }

    /**
     * Writes nothing unless entry 830 holds a fill. Opacity is written only when the fill's scale
     * is not close to 1, as the encoded value of 1 minus the scale, so a scale of 0.25 gives 0.75.
     */
    private void writeFillProperties(RunSource properties) {
        LayoutBox3 fill = (LayoutBox3)properties.getEntry(830);
        if (fill == null) {
            return;
        }

        this.context.getWriter().startElement("loext:graphic-properties");
        this.context.getWriter().writeAttribute("draw:fill", StyleValueMapper.fillKindName(fill.getType()));
        this.context.getWriter().writeAttribute("draw:fill-color", OdfStyleUtil.colorToHexString(fill.getFallbackHandle()));

        if (!MathUtil.nearlyEqual(fill.getScale(), 1.0D)) {
            this.context.getWriter().writeAttribute("draw:opacity", OdfStyleUtil.formatNegativePercent(CoordinateCodec.encode(1.0D - fill.getScale())));
        }

        this.context.getWriter().endElement();
    }

    /**
     * True means writeCellTextStyle writes nothing. That happens for a blank run that is not a
     * revision run while output is not disabled.
     */
    private boolean shouldWriteCell(TextRunBase2 node) {
        return node.isBlank() && !this.context.isDisabled() && !RevisionWriter2.isRevisionRun(node);
    }

    /**
     * Null or type code 107 counts as no parent, giving an empty parent name in
     * writeFormattedStyle.
     */
    private static boolean isEmptyStyle(ElementNode style) {
        return (style == null) || style.getTypeCode() == 107;
    }

    private void writeSecondsPart(RegexMatcher matcher) {
        writeNumberPart("number:seconds", StringUtils3.isNotEmpty(matcher.groups().group(20).getGroup()), StringUtils3.isNotEmpty(matcher.groups().group(19).getGroup()));
    }

    private void writeMinutesPart(RegexMatcher matcher) {
        writeNumberPart("number:minutes", StringUtils3.isNotEmpty(matcher.groups().group(18).getGroup()), StringUtils3.isNotEmpty(matcher.groups().group(17).getGroup()));
    }

    /**
     * Twelve- and twenty-four-hour letters both map to number:hours: h or H is the short form, and
     * hh or HH the long one.
     */
    private void writeHoursPart(RegexMatcher matcher) {
        RegexGroups groups = matcher.groups();
        writeNumberPart("number:hours", StringUtils3.isNotEmpty(groups.group(14).getGroup()) || StringUtils3.isNotEmpty(groups.group(16).getGroup()), StringUtils3.isNotEmpty(groups.group(13).getGroup()) || StringUtils3.isNotEmpty(groups.group(15).getGroup()));
    }

    private void writeNumberPart(String name, boolean shown, boolean longStyle) {
        writeNumberElement(name, shown, longStyle, false);
    }

    private void writeDayOfWeekPart(RegexMatcher matcher) {
        writeNumberPart("number:day-of-week", StringUtils3.isNotEmpty(matcher.groups().group(10).getGroup()), StringUtils3.isNotEmpty(matcher.groups().group(9).getGroup()));
    }

    private void writeDayPart(RegexMatcher matcher) {
        writeNumberPart("number:day", StringUtils3.isNotEmpty(matcher.groups().group(12).getGroup()), StringUtils3.isNotEmpty(matcher.groups().group(11).getGroup()));
    }

    /**
     * Month uses three flags: M or MMM means shown, MM or MMMM means long, and MMM or MMMM means
     * textual. So MMM writes a short textual month and MM a long numeric one.
     */
    private void writeMonthPart(RegexMatcher matcher) {
        RegexGroups groups = matcher.groups();
        writeNumberElement("number:month", StringUtils3.isNotEmpty(groups.group(8).getGroup()) || StringUtils3.isNotEmpty(groups.group(6).getGroup()), StringUtils3.isNotEmpty(groups.group(7).getGroup()) || StringUtils3.isNotEmpty(groups.group(5).getGroup()), StringUtils3.isNotEmpty(groups.group(6).getGroup()) || StringUtils3.isNotEmpty(groups.group(5).getGroup()));
    }

    private void writeYearPart(RegexMatcher matcher) {
        writeNumberPart("number:year", StringUtils3.isNotEmpty(matcher.groups().group(4).getGroup()), StringUtils3.isNotEmpty(matcher.groups().group(3).getGroup()));
    }

    /**
     * Gives the display name of the parent style. For boxes, runs, footnotes and shapes this is
     * the resolved style itself. An ElementNode resolves to itself, so for it the parent is its
     * base style instead, or null when that base is not found.
     */
    private String styleNameOf(Object value) {
        ElementNode style = resolveStyle(value);
        if (style == null) {
            return null;
        } else if (!(value instanceof ElementNode)) {
            return StyleValueMapper.styleDisplayName(style);
        } else {
            ElementNode coreStyle = style.getStyleCollection().findStyleByStyleId(style.getBaseStyleId(), false);
            return (coreStyle != null) ? StyleValueMapper.styleDisplayName(coreStyle) : null;
        }
    }

    private void writeEraPart(RegexMatcher matcher) {
        if (StringUtils3.isNotEmpty(matcher.groups().group(2).getGroup())) {
            this.context.getWriter().writeElement("number:era", null);
        }
    }

    /**
     * Uses the style at index 0 of the shape's paragraph; when the shape's parent is a GroupShape,
     * the group's paragraph is used instead. The result is null when there is no paragraph.
     */
    private static ElementNode resolveMasterStyle(Object source) {
        ShapeBase shape = (ShapeBase)source;
        StyledBox header = shape.getParagraph();
        ShapeBase groupShape = Casts.cast(shape.getParentNode(), GroupShape.class);

        if (groupShape != null) {
            header = groupShape.getParagraph();
        }

        return (header == null) ? null : header.getOrCreateStyle(0);
    }

    /**
     * The first-page and column-start flags on the paragraph writer apply to this one shape style
     * only. They are cleared afterwards, also when the style was skipped.
     */
    final void writeShapeWithFlags(StyledBox box, boolean forceParagraph, boolean columnStart) {
        this.pageWriter.setFirstPage(forceParagraph);
        this.pageWriter.setColumnStart(columnStart);
        writeShapeStyle(box);
        this.pageWriter.setFirstPage(false);
        this.pageWriter.setColumnStart(false);
    }

    /**
     * Checks in this order. An ElementNode is returned as is, a StyledBox goes through
     * findNumberStyle, and a Footnote uses its last child's style. ChartPart and GroupShape use
     * resolveMasterStyle, and anything else is cast to TextRunBase2.
     */
    final ElementNode resolveStyle(Object source) {
        ElementNode element = Casts.cast(source, ElementNode.class);
        if (element != null) {
            return element;
        }

        StyledBox box = Casts.cast(source, StyledBox.class);
        if (box != null) {
            return findNumberStyle(this.context, box);
        }

        Footnote footnote = Casts.cast(source, Footnote.class);
        if (footnote != null) {
            return ((StyledBox) footnote.getLastChild()).getOrCreateStyle(0);
        } else if ((source instanceof ChartPart) || (source instanceof GroupShape)) {
            return resolveMasterStyle(source);
        } else {
            // For a run, a revision style from key 1000 wins unless its type code is 65. Otherwise
            // the run's own style id is looked up, again rejecting type code 65 in favour of null.
            TextRunBase2 run = (TextRunBase2)source;
            RevisionAuthor revision = (RevisionAuthor)run.getRunProps().getProperty(10010);
            if (revision != null) {
                Object styleId = revision.getRevisionProperties().getProperty(1000);
                if (styleId != null) {
                    ElementNode revisionStyle = this.context.getDocument().getStyleCollection().getStyleOrDefault((Integer)styleId, 0);
                    if (revisionStyle != null && revisionStyle.getTypeCode() != 65) {
                        return revisionStyle;
                    }
                }
            }

            ElementNode coreStyle = run.getDocument().getStyleCollection().findStyleByStyleId(run.getRunProps().getStyleId(), false);
            return (coreStyle != null && coreStyle.getTypeCode() != 65) ? coreStyle : null;
        }
    }

    /**
     * Writes style:master-page-name on the open header when output is not disabled and strict
     * mode, the force flag or the last-box case holds. The context is then marked dirty.
     */
    final void writeParagraphMasterPage(StyledBox box, boolean forcePhysicalPageLayout, boolean fallbackToStandard) {
        // 1 when the box is its header's last sibling, the header's setting 2010 is 0, and the
        // header is not linked as a frame to the next section.
        int paragraphWithoutField = ((box != null) && (box.getNextSibling() == null) && ((Integer) box.getHeader().getSettings().getOrDefault(2010) == 0)
                && !DocumentContext5.isLinkedFrame(box.getHeader(), Casts.cast(box.getHeader().getNextSibling(), FieldResult.class))) ? 1 : 0;

        if ((this.context.isStrict() || forcePhysicalPageLayout || paragraphWithoutField != 0) && (!this.context.isDisabled())) {
            String masterPageName = masterPageName(this.context, this.context.getCurrentSection());
            // Only the first section in plain output yields null here. It becomes "Standard"
            // unless fallbackToStandard is set without the force flag, in which case it stays
            // null.
            if (masterPageName == null) {
                if (fallbackToStandard && (!forcePhysicalPageLayout)) {
                    masterPageName = null;
                } else {
                    masterPageName = "Standard";
                }
            }

            this.context.getWriter().writeAttribute("style:master-page-name", masterPageName);
            this.context.markDirty();
        }
    }

    /**
     * Text-family styles take a table-counter name and get text properties from the run
     * properties. Graphic ones take a frame name, get output from the graphic writer, and then the
     * vertical writing mode when it applies.
     */
    final void writeCellStyle(ShapeBase source, boolean textFamily) {
        IdFactory names = this.styleNames;
        writeStyleHeader(textFamily ? names.nextTableName() : names.nextFrameName(), textFamily ? "text" : "graphic", styleNameOf(source));
        if (textFamily) {
            this.shapeWriter.writeProperties(source, source.getRunPr(), false);
        } else {
            this.tableWriter.process(source);
            writeWritingMode(source);
        }

        this.context.getWriter().closeElement();
    }

    final void writeSimpleStyle(String styleName, String family) {
        writeStyleHeader(styleName, family, null);
    }

    /**
     * Skips when the text writer declines the tab stops. The family argument becomes the style
     * name while the family is always "text", and the parent comes from the core style of the
     * logical style's resolved kind. No property children are written.
     */
    final void writeFormattedStyle(ParagraphFormat source, Element logicalStyle, String family) {
        if (!this.shapeWriter.shouldWriteFor(source.getTabStops())) {
            return;
        }

        ElementNode coreStyle = this.context.getDocument().getStyleCollection().findStyleByStyleId(logicalStyle.resolveState().getKind(), false);
        writeStyleHeader(family, "text", isEmptyStyle(coreStyle) ? "" : StyleValueMapper.styleDisplayName(coreStyle));
        this.shapeWriter.setTextFlag(false);
        this.context.getWriter().closeElement();
    }

    /**
     * Writes two styles. The first is a ruby style with alignment from the pair's start mark and
     * position above, closed twice for its properties and itself. The second is a text style built
     * from the first run of the left text.
     */
    final void writeRubyStyle(TextRun2 source, TextRunPair pair) {
        OdfXmlWriter writer = this.context.getWriter();
        writeStyleHeader(this.styleNames.nextRubyName(), "ruby", null);
        writer.startElement("style:ruby-properties");
        writer.writeAttribute("style:ruby-align", StyleValueMapper.alignName(pair.startMark));
        writer.writeAttribute("style:ruby-position", "above");
        writer.closeElement();
        writer.closeElement();

        writeStyleHeader(this.styleNames.nextTableName(), "text", styleNameOf(source));
        this.shapeWriter.writeProperties(source, pair.getLeftText().getFirstRun().data, false);
        this.context.getWriter().closeElement();
    }

    /**
     * Frame style parented to "Standard" with stroke, fill and all four borders off. Positions and
     * anchors are mapped from header property values, the frame does not flow with text, and it
     * grows to fit its content.
     */
    public final void writeGraphicStyle(StyledBox header) {
        OdfXmlWriter writer = this.context.getWriter();
        DocumentProperties properties = header.getProps();
        writeStyleHeader(this.styleNames.nextFrameName(), "graphic", "Standard");
        writer.startElement("style:graphic-properties");
        writer.writeAttribute("draw:stroke", "none");
        writer.writeAttribute("draw:fill", "none");
        writer.writeAttribute("fo:border-top", "none");
        writer.writeAttribute("fo:border-bottom", "none");
        writer.writeAttribute("fo:border-left", "none");
        writer.writeAttribute("fo:border-right", "none");
        writer.writeAttribute("style:horizontal-pos", StyleValueMapper.fromDirectionName(properties.getHeightValue()));
        writer.writeAttribute("style:horizontal-rel", StyleValueMapper.anchorTypeName(properties.getFirstLineIndent()));
        writer.writeAttribute("style:vertical-pos", StyleValueMapper.verticalPositionName(properties.getLineSpacingMode()));
        writer.writeAttribute("style:vertical-rel", StyleValueMapper.wrapTypeName(properties.getSpacingAfter()));
        writer.writeAttribute("style:flow-with-text", "false");
        if (properties.getIndentRight() == 1) {
            writer.writeAttribute("style:wrap", "none");
        }

        writer.writeAttribute("fo:wrap-option", "no-wrap");
        writer.writeAttribute("draw:auto-grow-height", "true");
        writer.writeAttribute("draw:auto-grow-width", "true");
        writer.closeElement();
        this.context.getWriter().closeElement();
    }

    /**
     * A null or empty format writes nothing and uses up no drawing name. Each regex match then
     * adds its child element in format order.
     */
    final void writeDateStyle(String format) {
        if (!StringUtils3.isNotEmpty(format)) {
            return;
        }

        OdfXmlWriter writer = this.context.getWriter();
        writer.startElement("number:date-style");
        writer.writeStyleName(this.styleNames.nextDrawingName());
        if (needsAutomaticOrder()) {
            writer.writeAttribute("number:automatic-order", "true");
            writer.writeAttribute("number:format-source", "language");
        }

        Iterator<RegexMatcher> iterator = DATE_PATTERN.findAll(format).iterator();
        while (iterator.hasNext()) {
            writeDateToken(iterator.next());
        }

        writer.closeElement();
    }

    /**
     * Leaves style:default-style open; the caller writes its properties and closes it.
     */
    final void writeDefaultStyle(String family) {
        this.context.getWriter().startElement("style:default-style");
        this.context.getWriter().writeAttribute("style:family", family);
    }

    /**
     * Automatic state is reset before and after, so nothing carries over between this pass and
     * other output. Tracked nodes are written first. Then each section is begun on the context and
     * accepts the context as its visitor.
     */
    final void writeAutomaticStyles() {
        OdfXmlWriter writer = this.context.getWriter();
        this.context.resetAutoState();
        this.context.setStyleDepth(0);
        writer.startElement("office:automatic-styles");
        this.cellWriter.writeTrackedNodes();

        for (FieldResult section : this.context.getDocument().getSections()) {
            this.context.beginStyle(section);
            this.context.getCurrentSection().accept(this.context);
        }

        writer.closeElement();
        this.context.resetAutoState();
    }

    final void writeCellTextStyle(TextRunBase2 node) {
        if (shouldWriteCell(node)) {
            return;
        }

        // A suppressed run gets a null parent name.
        String parentStyleName = shouldSuppressText(node) ? null : styleNameOf(node);
        writeStyleHeader(this.styleNames.nextTableName(), "text", parentStyleName);
        this.shapeWriter.writeProperties(node, node.getRunProps(), false);
        this.context.getWriter().closeElement();
    }

    /**
     * Kind 3 styles and styles without a display name are skipped. The outline level is written as
     * one more than the stored value unless that value is 9, so 0 becomes level 1. Kind 2 styles
     * get no paragraph properties.
     */
    final void writeOutlineStyle(ElementNode node) {
        if (node.getKind() == 3) {
            return;
        }

        String family = StyleValueMapper.styleDisplayName(node);
        if (!StringUtils3.isNotEmpty(family)) {
            return;
        }

        writeStyleHeader(family, StyleValueMapper.paragraphStyleName(node.getKind()), styleNameOf(node));
        DocumentProperties layoutProperties = node.getLayoutProperties();
        if (layoutProperties.getFontSize() != 9) {
            this.context.getWriter().writeIntAttribute("style:default-outline-level", layoutProperties.getFontSize() + 1);
        }

        if (node.getKind() != 2) {
            this.pageWriter.writeParagraph(node, layoutProperties, false);
        }

        this.shapeWriter.writeProperties(node, node.getStyleProperties(), false);
        this.context.getWriter().closeElement();
    }

    /**
     * The master page name comes from the context's current section, not from the source, and is
     * written only when the source has a master page.
     */
    final void writeSectionStyle(FieldResult source) {
        writeStyleHeader(this.styleNames.nextSectionName(), "section", null);
        if (DocumentContext5.hasMasterPage(source)) {
            String masterPageName = masterPageName(this.context, this.context.getCurrentSection());
            this.context.getWriter().writeAttribute("style:master-page-name", masterPageName);
        }

        this.sectionWriter.write(source);
        this.context.getWriter().closeElement();
    }

    final void writeTextBoxStyle(Footnote source) {
        writeStyleHeader(this.styleNames.nextTableName(), "text", styleNameOf(source));
        this.shapeWriter.writeProperties(source, source.getRunPr(), false);
        this.context.getWriter().closeElement();
    }

    /**
     * A done comment is skipped unless output is disabled. Otherwise the parent style and the
     * styled node both come from its first child.
     */
    final void writeFrameStyle(Comment source) {
        if (source.isDone() && (!this.context.isDisabled())) {
            return;
        }

        writeStyleHeader(this.styleNames.nextTableName(), "text", styleNameOf(source.getFirstChild()));
        this.shapeWriter.writeProperties(source.getFirstChild(), source.getRunPr(), false);
        this.context.getWriter().closeElement();
    }
}
