/*
 * Writes one ODF paragraph style, which is a style:paragraph-properties element with its tab stops
 * and drop cap, from a paragraph or style node and its property set. writeParagraph resets the
 * per-paragraph state, then applyStyle runs each keyed property through a chain of handlers and
 * finishes with passes for list numbering, alignment and automatic spacing. Each handled property
 * adds to changeCount, and handlers that end up writing nothing subtract one to cancel that. After
 * that, the element is opened only when something needs it. setFirstPage and setColumnStart have
 * to be called before writeParagraph, because the break-before and page-number logic reads those
 * flags.
 */
package app.layout2;

import app.core.DecimalMath;
import app.layout2.NumberFormatHelper;
import app.core.ArrayAccessor;
import java.util.Iterator;

final class ParagraphStyleWriter {
    /**
     * Supplies the XML writer, length conversion, document settings and reporting of unsupported
     * properties.
     */
    private DocumentContext5 context;
    private boolean firstPage;
    private boolean columnStart;
    /**
     * Replaced with a new instance on every writeParagraph call, so no values carry over between
     * paragraphs.
     */
    private ParagraphStyleState style;

    ParagraphStyleWriter(DocumentContext5 exportContext) {
        this.context = exportContext;
        this.firstPage = false;
        this.columnStart = false;
    }

    /**
     * A rule of 0 writes the value as a minimum height (line-height-at-least); any other rule
     * writes it as an exact or proportional fo:line-height.
     */
    private void writeLineHeight(OdfXmlWriter w) {
        w.writeAttribute(this.style.lineHeightRule == 0 ? "style:line-height-at-least" : "fo:line-height", this.style.lineHeight);
    }

    /**
     * Turns the stored alignment key into fo:text-align. For paragraphs under a root, it also uses
     * the parent cell's orientation and styleF. changeCount is then corrected so that it counts
     * one change only when an alignment value really results.
     */
    private void applyTextAlign(IndexedStore5 parent, ParagraphProperties3 orig) {
        String align;
        StyledBox paragraph = app.core.Casts.safeCast(parent, StyledBox.class);
        boolean alignmentSet = this.style.alignmentSet;
        int alignment = this.style.alignment;
        int m = 0;
        int d = 0;
        if (paragraph != null && paragraph.hasRootParent()) {
            m = paragraph.getParentCell().getProperties().getOrientation();
            d = paragraph.getParentCell().getProperties().getStyleF();
        }
        if (app.core.StringUtils3.isNotEmpty(align = StyleValueMapper.justifyName(alignmentSet, alignment, m, d))) {
            this.style.textAlign = align;
        }
        // Alignment code 4 with an owner style also justifies the last line.
        if (orig != null && alignment == 4) {
            this.style.textAlignLast = "justify";
        }
        // Key 1020 was already counted when it was applied, so an alignment that maps to nothing
        // takes that count back.
        if (!app.core.StringUtils3.isNotEmpty(this.style.textAlign) && alignmentSet) {
            --this.style.changeCount;
        }
        // An alignment that comes from the mapper without key 1020 has not been counted yet, so it
        // is counted here.
        if (app.core.StringUtils3.isNotEmpty(this.style.textAlign) && !alignmentSet) {
            ++this.style.changeCount;
        }
        // Runs last, so a math child can supply an alignment only when no other alignment was
        // found.
        this.applyDefaultAlignment(parent);
    }

    /**
     * Picks the fo:break-before value. firstPage forces "page". columnStart gives "column" when
     * section setting 2350 is positive, and "page" otherwise. With neither flag, the value from
     * key 1060 stays.
     */
    private void writeBreakBefore(IndexedStore5 parent, OdfXmlWriter w) {
        Object pageBreakObj = parent instanceof StyledBox ? this.context.getRevisionSource().getSettings().getLocal(2350) : null;
        boolean condition = pageBreakObj != null && (Integer) pageBreakObj > 0;
        if (this.firstPage) {
            this.style.breakBefore = "page";
        } else if (this.columnStart && condition) {
            // An existing break value (for example "page" from key 1060) is not lowered to
            // "column".
            if (this.style.breakBefore == null) {
                this.style.breakBefore = "column";
            }
        } else if (this.columnStart) {
            this.style.breakBefore = "page";
        }
        w.writeAttribute("fo:break-before", this.style.breakBefore);
    }

    /**
     * Stores the line-spacing rule in every case. The height is kept only for style nodes and for
     * paragraphs whose property 1330 is not TRUE; otherwise the count from applyProperty is
     * cancelled.
     */
    private void applyLineHeight(IndexedStore5 parent, Object value) {
        LineSpacing2 spacing = (LineSpacing2) value;
        this.style.lineHeightRule = spacing.getColumn();
        StyledBox paragraph = app.core.Casts.safeCast(parent, StyledBox.class);
        ElementNode styleNode = app.core.Casts.safeCast(parent, ElementNode.class);
        int hasFlag1330 = paragraph != null && Boolean.TRUE.equals(paragraph.getProps().getProperty(1330)) ? 1 : 0;
        if (hasFlag1330 == 0 && (paragraph != null || styleNode != null)) {
            this.style.lineHeight = this.formatLineHeight(spacing);
        } else {
            --this.style.changeCount;
        }
    }

    /**
     * Handles left (1160) and right (1150) indents. A value that isIndentAllowed rejects is
     * dropped, and its count is cancelled.
     */
    private void applyIndent(IndexedStore5 parent, Object value, int key) {
        StyledBox frame = app.core.Casts.safeCast(parent, StyledBox.class);
        if (this.isIndentAllowed(frame, key)) {
            this.setIndentValue(key, ((Integer) value).intValue());
            this.markIndentChanged(parent);
        } else {
            --this.style.changeCount;
        }
    }

    /**
     * Opens style:paragraph-properties and writes its attributes but leaves it open, because
     * writeTabStops and writeDropCap may add children before writeParagraph closes it.
     */
    private void writeParagraphProperties(IndexedStore5 parent, boolean inList, OdfXmlWriter w, boolean isDefaultStyle) {
        w.startElement("style:paragraph-properties");
        w.writeAttribute("style:text-autospace", this.style.textAutospace);
        w.writeAttribute("fo:text-align", this.style.textAlign);
        w.writeAttribute("fo:text-align-last", this.style.textAlignLast);
        this.writeBreakBefore(parent, w);
        w.writeAttribute("fo:background-color", this.style.getBackgroundColor());
        w.writeAttribute("fo:text-indent", this.style.textIndent);
        this.writeLineHeight(w);
        this.writeBoxSpacing();
        w.writeAttribute("fo:keep-with-next", this.style.keepWithNext);
        w.writeAttribute("fo:keep-together", this.style.keepTogether);
        // Widow and orphan control is written as 2 lines for each, and the default style always
        // gets it.
        if (this.style.widowControl || isDefaultStyle) {
            w.writeAttribute("fo:orphans", "2");
            w.writeAttribute("fo:widows", "2");
        }
        w.writeAttribute("style:writing-mode", this.style.getWritingMode());
        w.writeAttribute("text:number-lines", this.style.numberLines);
        w.writeAttribute("text:line-number", this.style.lineNumber);
        w.writeAttribute("style:snap-to-layout-grid", this.style.snapToGrid);
        w.writeAttribute("style:punctuation-wrap", this.style.punctuationWrap);
        w.writeAttribute("fo:hyphenation-ladder-count", this.style.hyphenationLadderCount);
        w.writeAttribute("style:vertical-align", this.style.getVerticalAlign());
        int tabStopDistance = this.context.getDocument().getRangeSet().defaultTabStop;
        // The document's default tab distance is written only inside lists and only when it is
        // neither 0 nor 1134.
        if (inList && tabStopDistance != 0 && tabStopDistance != 1134) {
            w.writeAttribute("style:tab-stop-distance", this.context.toLength(tabStopDistance));
        }
        w.writeAttribute("style:page-number", this.style.pageNumber);
    }

    /**
     * Used by the keep flags: a false value, or a style named "Normal", cancels the count;
     * otherwise the target becomes "always".
     */
    private void applyBreakValue(Object value, boolean isDefaultStyle, ArrayAccessor<String> target) {
        if (!((Boolean) value).booleanValue() || isDefaultStyle) {
            --this.style.changeCount;
        } else {
            target.set("always");
        }
    }

    /**
     * Writes one style:tab-stop. The first tab that is written also opens paragraph-properties (if
     * needed) and the tab-stops container. The return value is the new "still first" flag, so a
     * tab whose type has no name leaves it unchanged.
     */
    private boolean writeTabStop(TabStop tab, boolean isFirstTab, boolean propertiesOpen) {
        int tabType = tab.getAlignment();
        String typeName = StyleValueMapper.tabAlignName(tabType, this.context.getDocument().getEventHandler());
        if (typeName == null) {
            return isFirstTab;
        }
        OdfXmlWriter w = this.context.getWriter();
        if (isFirstTab) {
            if (!propertiesOpen) {
                w.startElement("style:paragraph-properties");
            }
            w.startElement("style:tab-stops");
        }
        // tab positions are written relative to the paragraph's left indent
        int position = (int) tab.getPosition() - this.style.leftIndent;
        // For example, a tab at 1440 with a left indent of 720 is written at position 720. A type
        // of 3 also writes "," as the alignment character.
        w.writeEmptyElement("style:tab-stop", "style:type", typeName, "style:leader-style", StyleValueMapper.borderStyleNameOf(tab.getLeader()), "style:leader-text", StyleValueMapper.separatorNameOf(tab.getLeader()), "style:char", tabType == 3 ? "," : null, "style:position", this.context.toLength(position));
        return false;
    }

    /**
     * The first handler in the applyProperty chain: alignment, the two indents, text indent and
     * vertical alignment. Returning true means the property counts as a change.
     */
    private boolean handleIndentKey(IndexedStore5 parent, int key, Object value) {
        switch (key) {
            case 1020: {
                this.style.alignmentSet = true;
                this.style.alignment = (Integer) value;
                return true;
            }
            case 1160: {
                this.applyIndent(parent, value, 1160);
                return true;
            }
            case 1170: {
                this.applyTextIndent(parent, value);
                return true;
            }
            case 1150: {
                this.applyIndent(parent, value, 1150);
                return true;
            }
            case 1510: {
                this.style.setVerticalAlign(StyleValueMapper.verticalAlignName((Integer) value));
                return true;
            }
        }
        return false;
    }

    /**
     * Tries each handler group in turn, and the first one that claims the key decides the result.
     * Returning true makes applyStyle add one to changeCount. Keys that set state without
     * affecting whether the element is written (for example 10010) return false.
     */
    private boolean applyProperty(IndexedStore5 parent, PropertySet4 list, boolean isDefaultStyle, int key, Object value) {
        if (this.handleIndentKey(parent, key, value)) {
            return true;
        }
        if (this.applyKeepFlags(parent, isDefaultStyle, key, value)) {
            return true;
        }
        if (this.applyStoredProperty(key, value)) {
            return true;
        }
        if (this.applyDropCapKey(list, key, value)) {
            return true;
        }
        switch (key) {
            case 1580: {
                this.context.reportUnsupported(key, "paragraph", false, true);
                return false;
            }
            case 1060: {
                this.style.breakBefore = (Boolean) value != false ? "page" : "auto";
                return true;
            }
            case 1470: {
                if ((Boolean) value) {
                    this.style.widowControl = true;
                    return true;
                }
                return false;
            }
            case 1130: {
                this.applyLineNumbering(value);
                return true;
            }
            case 1560: {
                this.style.setWritingMode((Boolean) value != false ? "rl-tb" : "lr-tb");
                return true;
            }
            case 10010: {
                this.style.setRevisionAuthor((RevisionAuthor) value);
                return false;
            }
            // These keys are reported as unsupported for paragraphs and then ignored.
            case 1022:
            case 1030:
            case 1070:
            case 1100:
            case 1125:
            case 1205:
            case 1270:
            case 1390:
            case 1400:
            case 1145:
            case 1155:
            case 1165:
            case 1175:
            case 1225:
            case 1250:
            case 1610:
            case 1620:
            case 1630:
            case 1640:
            case 1080:
            case 1440:
            case 1585:
            case 1590:
            case 1592:
            case 1593:
            case 1594:
            case 1595: {
                this.context.reportUnsupported(key, "paragraph", true, false);
                return false;
            }
            case 1260: {
                if ((Boolean) value) {
                    this.style.snapToGrid = "true";
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Writes style:drop-cap when drop-cap lines or distance was set. It opens paragraph-properties
     * if needed and returns true, so the caller closes the element.
     */
    private boolean writeDropCap(IndexedStore5 parent, boolean propertiesOpen) {
        if (this.style.dropCapLines == null && this.style.dropCapDistance == null) {
            return propertiesOpen;
        }
        OdfXmlWriter w = this.context.getWriter();
        if (!propertiesOpen) {
            w.startElement("style:paragraph-properties");
        }
        String length = null;
        if (parent instanceof StyledBox) {
            StyledBox paragraph = app.core.Casts.safeCast(parent, StyledBox.class);
            // The drop-cap length is the total character count of the paragraph's runs, with at
            // least 1; style nodes get no length.
            int len = 0;
            Iterator<TextRun2> it = paragraph.getRuns().iterator();
            while (it.hasNext()) {
                TextRun2 run = it.next();
                len += run.getText().length();
            }
            length = Integer.toString(len > 0 ? len : 1);
        }
        w.writeEmptyElement("style:drop-cap", "style:lines", this.style.dropCapLines == null ? "1" : this.style.dropCapLines, "style:distance", this.style.dropCapDistance, "style:length", length);
        return true;
    }

    /**
     * The second handler group: keep flags, tab stops, spacing, line height, punctuation wrap,
     * autospace and hyphenation. Only a style node named "Normal" counts as normal here, and that
     * suppresses the keep flags.
     */
    private boolean applyKeepFlags(IndexedStore5 parent, boolean isDefaultStyle, int key, Object value) {
        int normalStyle;
        if (parent instanceof ElementNode) {
            normalStyle = "Normal".equals(((ElementNode) parent).getName()) ? 1 : 0;
        } else {
            normalStyle = 0;
        }
        switch (key) {
            case 1050: {
                ArrayAccessor<String> keep = new ArrayAccessor<String>(this.style.keepWithNext);
                this.applyBreakValue(value, normalStyle != 0, keep);
                this.style.keepWithNext = (String) keep.get();
                return true;
            }
            case 1140: {
                this.applyTabStops(value);
                return true;
            }
            case 1220: {
                if (!isDefaultStyle) {
                    this.applyLeftIndent(parent, value);
                    return true;
                }
                return false;
            }
            // The auto-spacing flags return false; they only take effect later, in
            // applyMinimumWidth and applyMinimumHeight.
            case 1210: {
                this.style.autoSpaceAfter = (Boolean) value;
                return false;
            }
            case 1230: {
                this.style.autoSpaceBefore = (Boolean) value;
                return false;
            }
            case 1200: {
                this.style.setSpaceAfter((Integer) value);
                return true;
            }
            case 1650: {
                this.applyLineHeight(parent, value);
                return true;
            }
            case 1040: {
                ArrayAccessor<String> keep = new ArrayAccessor<String>(this.style.keepTogether);
                this.applyBreakValue(value, normalStyle != 0, keep);
                this.style.keepTogether = (String) keep.get();
                return true;
            }
            case 1090: {
                if (!((Boolean) value).booleanValue()) {
                    this.style.punctuationWrap = "simple";
                    return true;
                }
                return false;
            }
            case 1240: {
                this.style.textAutospace = (Boolean) value != false ? "ideograph-alpha" : "none";
                return true;
            }
            case 1410: {
                if (((Boolean) value).booleanValue()) {
                    this.style.hyphenationLadderCount = "no-limit";
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Paragraphs inside a text frame later have their spacing before and after forced to 0.
     */
    private static boolean isDefaultFrame(StyledBox paragraph) {
        return paragraph != null && DocumentContext5.isInTextFrame(paragraph);
    }

    /**
     * Converts the paragraph's type-26 child nodes that are TabContext with non-zero alignment
     * into tab stops, keeping the child order.
     */
    private static TabList collectTabStops(StyledBox paragraph) {
        TabList htmlTabs = new TabList();
        Iterator it = paragraph.getChildNodes(26, false).iterator();
        while (it.hasNext()) {
            ContentItem child = (ContentItem) it.next();
            TabContext tab = app.core.Casts.safeCast(child, TabContext.class);
            if (tab == null || tab.getAlignment() == 0) continue;
            TabStop newTab = new TabStop(OdfStyleUtil.getTabPosition(paragraph, tab), OdfStyleUtil.toTabType(tab.getAlignment()), OdfStyleUtil.toLeaderType(tab.getLeaderCode()));
            htmlTabs.add(newTab);
        }
        return htmlTabs;
    }

    /**
     * A false value sets numberLines to "true". A true value sets "false" only when section
     * setting 2120 is non-zero; otherwise the count is cancelled.
     */
    private void applyLineNumbering(Object value) {
        if (!((Boolean) value).booleanValue()) {
            this.style.numberLines = "true";
            return;
        }
        Object setting = this.context.getDocument().getFirstSection().getSettings().getLocal(2120);
        if (setting != null && (Integer) setting != 0) {
            this.style.numberLines = "false";
            return;
        }
        --this.style.changeCount;
    }

    private void applyTabStops(Object value) {
        if (value != null && ((TabList) value).size() != 0) {
            this.style.tabStops = (TabList) value;
        }
        // tab stops are written separately, so they never count as a paragraph property
        --this.style.changeCount;
    }

    private boolean applyStoredProperty(int key, Object value) {
        return this.style.handleProperty(key, value);
    }

    /**
     * The operator | evaluates every operand. Any counted change, the page or column flags, list
     * context, the default style, or widow control makes the element necessary.
     */
    private boolean needsParagraphProperties(boolean inList, boolean isDefaultStyle) {
        boolean forced = this.style.changeCount > 0 | this.firstPage | this.columnStart;
        return inList | isDefaultStyle | this.style.widowControl | forced;
    }

    private void writeMargin(String part) {
        this.context.getWriter().writeAttribute(app.core.StringUtils2.format("fo:margin-{0}", new Object[]{part}), this.marginValue(part));
    }

    private String marginValue(String part) {
        Integer intMargin = this.style.getMarginOrNull(part);
        return this.context.toLength(intMargin);
    }

    /**
     * Writes each side in this order: padding, border, margin, then the context's extra border
     * attributes.
     */
    private void writeSideSpacing(String part) {
        this.writePadding(part);
        this.writeBorder(part);
        this.writeMargin(part);
        this.context.writeBorderExtras(this.style.getBorders(), part);
    }

    /**
     * Padding for one side is written only when the sides differ; equal sides get a single
     * fo:padding in writeBoxSpacing. The raw distance is converted to twips before it becomes a
     * length.
     */
    private void writePadding(String part) {
        if (!this.style.getBorders().allSidesEqual()) {
            LineFormat format = this.style.getBorders().getSide(part);
            if (format != null) {
                String padding = this.context.toLength(app.core.CoordinateCodec.toTwips(format.getDistanceRaw()));
                this.context.getWriter().writeAttribute(app.core.StringUtils2.format("fo:padding-{0}", new Object[]{part}), padding);
            }
        }
    }

    private void writeBorder(String part) {
        String mappedBorder;
        LineFormat format = this.style.getBorders().getSide(part);
        if (format != null) {
            // A side that is present but not visible is written as "none"; a missing side writes
            // nothing.
            mappedBorder = BorderSet.isVisibleSide(format) ? this.context.toBorderValue(format) : "none";
            this.context.getWriter().writeAttribute(app.core.StringUtils2.format("fo:border-{0}", new Object[]{part}), mappedBorder);
        }
    }

    /**
     * For a paragraph without an alignment that has a type-35 math child, this centers the
     * paragraph. Math property 15010 with the value 3 gives left and 4 gives right. It counts as
     * one change.
     */
    private void applyDefaultAlignment(IndexedStore5 parent) {
        StyledBox paragraph = app.core.Casts.safeCast(parent, StyledBox.class);
        if (!app.core.StringUtils3.isNotEmpty(this.style.textAlign) && paragraph != null) {
            Node2 mathNode = paragraph.getChild(35, 0, false);
            if (mathNode == null) {
                return;
            }
            this.style.textAlign = "center";
            Object objAlign = ((MathElement) mathNode).getMathProperties().getLocal(15010);
            if (objAlign != null) {
                int align = (Integer) objAlign;
                if (align == 3) {
                    this.style.textAlign = "left";
                }
                if (align == 4) {
                    this.style.textAlign = "right";
                }
            }
            ++this.style.changeCount;
        }
    }

    /**
     * Works only on paragraphs. The first paragraph of a section body takes line numbering from
     * settings 2180 or 2110, and the section's start page number unless a page or column break is
     * being forced. Then any paragraph numbered "true" without a line number gets 2180, or "1".
     */
    private void applyListProperties(IndexedStore5 parent) {
        StyledBox paragraph = app.core.Casts.safeCast(parent, StyledBox.class);
        if (paragraph == null) {
            return;
        }
        FieldResult section = paragraph.getHeader();
        ColumnInfo sectionSettings = section.getSettings();
        if (paragraph == section.getBody().getFirstParagraph()) {
            Object lineNumberStart = sectionSettings.getLocal(2180);
            Object prefix = sectionSettings.getLocal(2110);
            if (lineNumberStart != null || prefix != null) {
                this.style.numberLines = "true";
            }
            if (sectionSettings.hasStartPageNumber() && !this.firstPage && !this.columnStart) {
                this.style.pageNumber = NumberFormatHelper.intToText(sectionSettings.getStartPageNumber());
                ++this.style.changeCount;
            }
        }
        if ("true".equals(this.style.numberLines) && !app.core.StringUtils3.isNotEmpty(this.style.lineNumber)) {
            Object lineNumberStart = sectionSettings.getLocal(2180);
            this.style.lineNumber = lineNumberStart != null ? NumberFormatHelper.intToText((Integer) lineNumberStart) : "1";
            ++this.style.changeCount;
        }
    }

    private void markIndentChanged(IndexedStore5 parent) {
        StyledBox frame = app.core.Casts.safeCast(parent, StyledBox.class);
        if (frame == null) {
            return;
        }
        if (frame.hasRootParent()) {
            this.context.markIndentUsed();
        }
    }

    /**
     * Finds the left indent that tab positions are measured from. It checks the node's own 1160
     * value first. For documents with load format 60, it uses the base style's value or 0.
     * Otherwise it uses getItem2(1160), or 0.
     */
    private static int getIndentValue(IndexedStore5 para) {
        Object indentObj = para.getValue(1160);
        if (indentObj != null) {
            return (Integer) indentObj;
        }
        StyledBox paragraph = app.core.Casts.safeCast(para, StyledBox.class);
        if (paragraph != null) {
            Document document = app.core.Casts.safeCast(paragraph.getDocument(), Document.class);
            if (document != null && document.getLoadFormat() == 60) {
                ElementNode baseStyle = paragraph.getOrCreateStyle(0);
                indentObj = baseStyle.getParagraphPropertiesVariant(1).get(1160);
                if (indentObj != null) {
                    return (Integer) indentObj;
                }
                return 0;
            }
        }
        indentObj = para.getItem2(1160);
        if (indentObj != null) {
            return (Integer) indentObj;
        }
        return 0;
    }

    /**
     * Gives applyTextAlign its owner style: the metrics of a paragraph, or the format of a style
     * node; other nodes give null, so they never get text-align-last.
     */
    private static ParagraphProperties3 getOwnerStyle(IndexedStore5 parent) {
        if (parent instanceof StyledBox) {
            StyledBox paragraph = app.core.Casts.safeCast(parent, StyledBox.class);
            return paragraph.getMetrics();
        }
        if (parent instanceof ElementNode) {
            ElementNode styleNode = app.core.Casts.safeCast(parent, ElementNode.class);
            return styleNode.getParagraphFormat();
        }
        return null;
    }

    /**
     * Allows the indent when there is no paragraph, when it has no defined value, when its linked
     * group's spacing lacks the key, or when the paragraph sets the key itself and its metrics are
     * not inherited.
     */
    private static boolean isIndentAllowed(StyledBox paragraph, int indentKey) {
        boolean ownValue = false;
        if (paragraph != null && paragraph.getProps().getProperty(indentKey) != null && !paragraph.getMetrics().isInherited()) {
            ownValue = true;
        }
        return paragraph == null || !paragraph.hasDefinedValue() || paragraph.getLinkedGroup(false).getSpacing().getProperty(indentKey) == null || ownValue;
    }

    /**
     * With automatic spacing before, a set value becomes 280, unless the paragraph has no previous
     * paragraph. In that case the value is cleared to Integer.MIN_VALUE, which this class treats
     * as unset, and the count is removed.
     */
    private void applyMinimumHeight(IndexedStore5 parent) {
        if (this.style.autoSpaceBefore && this.style.getSpaceBefore() != Integer.MIN_VALUE) {
            StyledBox paragraph = app.core.Casts.safeCast(parent, StyledBox.class);
            if (paragraph == null || paragraph.getPreviousSkippingMarkers() != null) {
                this.style.setSpaceBefore(280);
            } else {
                this.style.setSpaceBefore(Integer.MIN_VALUE);
                --this.style.changeCount;
            }
        }
    }

    /**
     * The same rule for spacing after, using the next paragraph: 280 when one follows, cleared
     * when the paragraph is last.
     */
    private void applyMinimumWidth(IndexedStore5 parent) {
        if (this.style.autoSpaceAfter && this.style.getSpaceAfter() != Integer.MIN_VALUE) {
            StyledBox paragraph = app.core.Casts.safeCast(parent, StyledBox.class);
            if (paragraph == null || paragraph.getNextSkippingMarkers() != null) {
                this.style.setSpaceAfter(280);
            } else {
                this.style.setSpaceAfter(Integer.MIN_VALUE);
                --this.style.changeCount;
            }
        }
    }

    /**
     * True only when the settings make the standard style the default and the node is a style with
     * index 0 or named "Standard".
     */
    private boolean isStandardStyle(IndexedStore5 parent) {
        ElementNode node = app.core.Casts.safeCast(parent, ElementNode.class);
        return this.context.getSettings().isStandardStyleDefault() && node != null && (node.getStyleIndex() == 0 || "Standard".equals(node.getName()));
    }

    /**
     * Rule 2 is proportional, with 240 meaning single spacing; for example, a row of 360 gives 360
     * / 240 * 100 = "150%". Other rules write the row as a length.
     */
    private String formatLineHeight(LineSpacing2 spacing) {
        if (spacing.getColumn() == 2) {
            double inPercent = spacing.getRow() / 240.0 * 100.0;
            return app.core.StringUtils2.format("{0}%", new Object[]{NumberFormatHelper.formatDoubleR(DecimalMath.rint(inPercent))});
        }
        return this.context.toLength(spacing.getRow());
    }

    /**
     * Only keys 1150 and 1160 reach this method through applyIndent; any other key throws.
     */
    private void setIndentValue(int key, int intValue) {
        switch (key) {
            case 1150: {
                this.style.setRightIndent(intValue);
                break;
            }
            case 1160: {
                this.style.setLeftIndent(intValue);
                break;
            }
            default: {
                throw new IllegalStateException(app.core.StringUtils2.format("Invalid indent key '{0}'.", new Object[]{key}));
            }
        }
    }

    /**
     * When the context says default properties apply, props is passed to copyTo together with the
     * default style's variant-1 paragraph set, and that set is iterated instead of props.
     */
    private PropertySet4 resolveStyleList(IndexedStore5 para, PropertySet4 props, boolean isDefaultStyle) {
        if (!DocumentContext5.usesDefaultProperties(para, isDefaultStyle)) {
            return props;
        }
        PropertySet4 defaultParaProps = this.context.getDocument().getStyleCollection().findStyleByIdentifier(0, true).getParagraphPropertiesVariant(1);
        props.copyTo(defaultParaProps, null);
        return defaultParaProps;
    }

    /**
     * Despite its name, this sets spacing before from key 1220. A paragraph with no previous
     * paragraph always takes the value. Otherwise the value is dropped when the previous
     * paragraph's key 1200 is at least as large: for example, a previous 240 drops a 120 but not a
     * 360.
     */
    private void applyLeftIndent(IndexedStore5 para, Object otherVal) {
        StyledBox frame = app.core.Casts.safeCast(para, StyledBox.class);
        if (frame != null) {
            StyledBox previous = app.core.Casts.safeCast(frame.getPreviousSkippingMarkers(), StyledBox.class);
            if (previous == null) {
                this.style.setSpaceBefore((Integer) otherVal);
                this.markIndentChanged(para);
            } else {
                // the previous paragraph's spacing after already covers this spacing
                Object indent = previous.getProps().getOrDefault(1200);
                // A previous paragraph with its checked flag set counts as having spacing of 280.
                if (indent != null && previous.getProps().isCheckedFlag()) {
                    indent = 280;
                }
                if (indent != null && (Integer) indent >= (Integer) otherVal) {
                    --this.style.changeCount;
                } else {
                    this.style.setSpaceBefore((Integer) otherVal);
                    this.markIndentChanged(para);
                }
            }
        } else {
            this.style.setSpaceBefore((Integer) otherVal);
        }
    }

    /**
     * Can run twice per paragraph, the second time for the linked style, and changeCount and the
     * fields accumulate across both runs. The post-passes run after the loop because they depend
     * on the flags and values the loop sets.
     */
    private void applyStyle(IndexedStore5 para, PropertySet4 props, boolean isDefaultStyle) {
        this.style.leftIndent = ParagraphStyleWriter.getIndentValue(para);
        int i = 0;
        props = this.resolveStyleList(para, props, isDefaultStyle);
        ParagraphProperties3 paraStyle = ParagraphStyleWriter.getOwnerStyle(para);
        while (i < props.getCount()) {
            int key = props.keyAt(i);
            Object value = props.valueAt(i);
            // Null values are skipped; each property that a handler claims adds one to the change
            // count.
            if (value != null && this.applyProperty(para, props, isDefaultStyle, key, value)) {
                ++this.style.changeCount;
            }
            ++i;
        }
        this.applyListProperties(para);
        this.applyTextAlign(para, paraStyle);
        this.applyMinimumWidth(para);
        this.applyMinimumHeight(para);
        if (ParagraphStyleWriter.isDefaultFrame(app.core.Casts.safeCast(para, StyledBox.class))) {
            this.style.setSpaceAfter(0);
            this.style.setSpaceBefore(0);
        }
    }

    /**
     * A negative text indent is kept only for style nodes, for paragraphs without a defined value,
     * or when the paragraph sets key 1170 itself with metrics that are not inherited; otherwise
     * its count is cancelled.
     */
    private void applyTextIndent(IndexedStore5 para, Object otherValue) {
        StyledBox frame = app.core.Casts.safeCast(para, StyledBox.class);
        boolean ownValue = false;
        if (frame != null && frame.getProps().getProperty(1170) != null && !frame.getMetrics().isInherited()) {
            ownValue = true;
        }
        if (frame == null || (Integer) otherValue >= 0 || !frame.hasDefinedValue() || ownValue) {
            this.style.textIndent = this.context.toLength((Integer) otherValue);
        } else {
            --this.style.changeCount;
        }
    }

    /**
     * Returns true only when at least one tab was written, in which case the tab-stops element has
     * been closed and paragraph-properties is open.
     */
    private boolean writeTabStops(IndexedStore5 props, boolean propertiesOpen) {
        TabList paraTabStops;
        TabList htmlTabs = new TabList();
        TabList styleTabStops = null;
        StyledBox paragraph = app.core.Casts.safeCast(props, StyledBox.class);
        if (paragraph != null) {
            ElementNode baseStyle = paragraph.getOrCreateStyle(0);
            styleTabStops = baseStyle.getParagraphProps().getTabStops();
            htmlTabs = ParagraphStyleWriter.collectTabStops(paragraph);
        }
        // Tabs collected from the paragraph's children take priority over the tab list stored from
        // key 1140.
        if ((paraTabStops = htmlTabs.size() == 0 ? this.style.tabStops : htmlTabs) == null || paraTabStops.size() == 0) {
            return false;
        }
        // merge the paragraph's tab stops with the style's, ordered by position
        int styleItemIndex = 0;
        boolean isFirstTab = true;
        for (int i = 0; i < paraTabStops.size(); ++i) {
            TabStop paraTab = paraTabStops.get(i);
            int currentPos = (int) paraTab.getPosition();
            if (styleTabStops != null) {
                while (styleItemIndex < styleTabStops.size()) {
                    TabStop styleTab = styleTabStops.get(styleItemIndex);
                    // For example, paragraph tabs at 720 and 1440 with style tabs at 360, 720 and
                    // 2000 write 360, 720, 1440 and then 2000; the style tab at 720 is skipped
                    // because it has the same position.
                    if (styleTab.getPosition() > currentPos) break;
                    if (styleTab.getPosition() < currentPos) {
                        isFirstTab = this.writeTabStop(styleTab, isFirstTab, propertiesOpen);
                    }
                    ++styleItemIndex;
                }
            }
            isFirstTab = this.writeTabStop(paraTab, isFirstTab, propertiesOpen);
        }
        if (styleTabStops != null) {
            while (styleItemIndex < styleTabStops.size()) {
                TabStop styleTab = styleTabStops.get(styleItemIndex);
                isFirstTab = this.writeTabStop(styleTab, isFirstTab, propertiesOpen);
                ++styleItemIndex;
            }
        }
        if (isFirstTab) {
            return false;
        }
        this.context.getWriter().endElement();
        return true;
    }

    /**
     * Drop-cap keys return false because writeDropCap writes them separately. Distance (1500) is
     * kept only when the same list also holds the line count (1450). Key 1460 counts only when it
     * results in a background color.
     */
    private boolean applyDropCapKey(PropertySet4 list, int key, Object value) {
        String border;
        switch (key) {
            case 1500: {
                if (list.containsKey(1450)) {
                    this.style.dropCapDistance = this.context.toLength((Integer) value);
                }
                return false;
            }
            case 1460: {
                border = OdfStyleUtil.toCssBorder((BorderDescriptor) value);
                this.style.setBackgroundColor(border);
                return this.style.getBackgroundColor() != null;
            }
            case 1450: {
                this.style.dropCapLines = Integer.toString((Integer) value);
                return false;
            }
        }
        return false;
    }

    /**
     * Writes fo:padding once when all sides are equal, then each side's padding, border and
     * margin, then the shared border attributes.
     */
    private void writeBoxSpacing() {
        BorderSet borders = this.style.getBorders();
        if (borders.allSidesEqual()) {
            LineFormat format = borders.getFirstSide();
            if (format != null) {
                String padding = this.context.toLength(app.core.CoordinateCodec.toTwips(format.getDistanceRaw()));
                this.context.getWriter().writeAttribute("fo:padding", padding);
            }
        }
        this.writeSideSpacing("top");
        this.writeSideSpacing("bottom");
        this.writeSideSpacing("left");
        this.writeSideSpacing("right");
        this.context.writeSharedBorders(borders);
    }

    /**
     * The order matters: apply properties, decide whether the element is needed, write it, then
     * add tab stops and the drop cap, which may open the element. The final endElement closes
     * paragraph-properties whenever it is open.
     */
    final void writeParagraph(IndexedStore5 parent, PropertySet4 properties, boolean inList) {
        OdfXmlWriter w = this.context.getWriter();
        this.style = new ParagraphStyleState();
        this.applyStyle(parent, properties, inList);
        if (this.style.getLinkedStyle() != null) {
            this.applyStyle(parent, this.style.getLinkedStyle().getProperties(), inList);
        }
        boolean isDefaultStyle = this.isStandardStyle(parent);
        boolean propertiesOpen = this.needsParagraphProperties(inList, isDefaultStyle);
        if (propertiesOpen) {
            this.writeParagraphProperties(parent, inList, w, isDefaultStyle);
        }
        // writeTabStops runs first, so the || keeps propertiesOpen true once tabs have opened the
        // element.
        propertiesOpen = this.writeTabStops(parent, propertiesOpen) || propertiesOpen;
        if (this.writeDropCap(parent, propertiesOpen)) {
            w.endElement();
        }
    }

    /**
     * Makes the paragraph break to a new page and suppresses the section's start page number.
     */
    final void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    /**
     * Breaks to a new column or page depending on section setting 2350.
     */
    final void setColumnStart(boolean columnStart) {
        this.columnStart = columnStart;
    }
}
