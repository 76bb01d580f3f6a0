package app.layout2;

import app.core.Casts;

/**
 * Writes paragraph properties (w:pPr) in one of two vocabularies, chosen by context.isStrict():
 * Office Open XML (w:numPr, w:textDirection, camel-case values) or WordprocessingML 2003
 * (w:listPr with the list label hints wx:t and wx:font, w:textFlow, hyphenated values). Only the
 * properties set directly on the set are written. The keys are those of DocumentProperties (see
 * AbstractParagraphPropertyReader and StyleBlockWriter): 1000 style, 1020 alignment, 1040 keep
 * lines, 1050 keep with next, 1060 page break before, 1070-1100 East Asian line breaking, 1110/1120
 * list level and list, 1130 no line numbers, 1140 tab stops, 1150/1160/1170 right/left/first-line
 * indent, 1155/1165/1175 the same in hundredths of a character, 1200/1220 space before/after,
 * 1205/1225 the same in hundredths of a line, 1210/1230 automatic space before/after, 1240/1250
 * automatic spacing of Asian text, 1260 snap to grid, 1270 adjust right indent, 1280 outline
 * level, 1290-1340 and 1430-1500 the frame, 1350-1400 borders, 1410 no hyphenation, 1460 shading,
 * 1470 widow control, 1510 text alignment, 1560 right to left, 1650 line spacing (row the value,
 * column the rule: 0 at least, 1 exact, 2 multiple), 1660 no overlap of frames.
 */
final class ParagraphPropertiesWriter {
    private ParagraphPropertiesWriter() {
    }

    /**
     * Writes the properties as a complete w:pPr element; nothing when none is set.
     */
    static void writeParagraph(DocumentProperties properties, WriteContext context) {
        if (writeFormat(properties, context)) {
            context.getWriter().endElement();
        }
    }

    /**
     * Opens w:pPr and writes the properties into it, leaving it open for the paragraph mark's run
     * properties and the section properties the caller may add. Returns true when w:pPr was
     * opened (the caller closes it), false when nothing was written.
     */
    static boolean writeFormat(DocumentProperties properties, WriteContext context) {
        boolean open = writeFormatOpen(properties, context);
        if (open) {
            writeChange(properties, context);
        }
        return open;
    }

    /**
     * Same as writeFormat, without the formatting change: Office Open XML wants w:pPrChange as
     * the last child of w:pPr, after the paragraph mark's w:rPr and the w:sectPr, so the caller
     * adds those and then calls writeChange before closing w:pPr.
     */
    static boolean writeFormatOpen(DocumentProperties properties, WriteContext context) {
        if (properties == null) {
            return false;
        }
        ContentSource source = Casts.castOrNull(context, ContentSource.class);
        String listText = source != null ? source.getListText() : null;
        String listFont = source != null ? source.getPendingLabel() : null;
        boolean hasListLabel = !context.isStrict() && (listText != null || listFont != null);
        if (properties.getCount() == 0 && properties.getRevision() == null && !hasListLabel) {
            return false;
        }
        PropertyWriter writer = context.getWriter();
        writer.startElement("w:pPr");
        writeElements(properties, context, listText, listFont);
        return true;
    }

    /** The formatting change of the properties (w:pPrChange with the former w:pPr), if any. */
    static void writeChange(DocumentProperties properties, WriteContext context) {
        PropertyWriter writer = context.getWriter();
        if (properties != null && properties.getRevision() != null) {
            // The former properties go into a formatting change (w:pPrChange, or an
            // aml:annotation of type Word.Formatting in WordML), closed by writeChildren.
            writer.writeParagraphContent(properties.getRevision(), "w:pPrChange", context.allocateId());
            writer.startElement("w:pPr");
            writeElements((DocumentProperties) properties.getRevision().getRevisionProperties(), context, null, null);
            writer.endElement();
            writer.writeChildren();
        }
    }

    private static void writeElements(DocumentProperties p, WriteContext context, String listText, String listFont) {
        PropertyWriter writer = context.getWriter();
        boolean ooxml = context.isStrict();

        Object style = p.get(1000);
        if (style != null && StyleIds.isKnown((Integer) style)) {
            writer.writeValIfNotBlank("w:pStyle", context.getStyleId((Integer) style));
        }
        writer.writeValueObject("w:keepNext", p.get(1050));
        writer.writeValueObject("w:keepLines", p.get(1040));
        writer.writeValueObject("w:pageBreakBefore", p.get(1060));
        writeFrame(p, writer, ooxml);
        writer.writeValueObject("w:widowControl", p.get(1470));
        writeList(p, writer, ooxml, listText, listFont);
        writer.writeValueObject(ooxml ? "w:suppressLineNumbers" : "w:supressLineNumbers", p.get(1130));
        writeBorders(p, writer);
        Object shading = p.get(1460);
        if (shading != null) {
            writer.onBeginTable((BorderDescriptor) shading);
        }
        writeTabs((TabList) p.get(1140), writer, ooxml);
        writer.writeValueObject("w:suppressAutoHyphens", p.get(1410));
        writer.writeValueObject("w:kinsoku", p.get(1070));
        writer.writeValueObject("w:wordWrap", p.get(1080));
        writer.writeValueObject("w:overflowPunct", p.get(1090));
        writer.writeValueObject("w:topLinePunct", p.get(1100));
        writer.writeValueObject("w:autoSpaceDE", p.get(1240));
        writer.writeValueObject("w:autoSpaceDN", p.get(1250));
        writer.writeValueObject("w:bidi", p.get(1560));
        writer.writeValueObject("w:adjustRightInd", p.get(1270));
        writer.writeValueObject("w:snapToGrid", p.get(1260));
        writeSpacing(p, writer, ooxml);
        writeIndent(p, writer, ooxml);
        if (ooxml) {
            writer.writeValueObject("w:contextualSpacing", p.get(1022));
            writer.writeValueObject("w:mirrorIndents", p.get(1145));
            writer.writeValueObject("w:suppressOverlap", p.get(1660));
        }
        Object alignment = p.get(1020);
        if (alignment != null) {
            writer.writeValIfNotBlank("w:jc", alignmentName((Integer) alignment, ooxml));
        }
        Object textFlow = p.get(1480);
        if (textFlow != null) {
            writer.writeValIfNotBlank(ooxml ? "w:textDirection" : "w:textFlow", textFlowName((Integer) textFlow, ooxml));
        }
        Object textAlignment = p.get(1510);
        if (textAlignment != null) {
            writer.writeValIfNotBlank("w:textAlignment", textAlignmentName((Integer) textAlignment));
        }
        writer.writeValueObject("w:outlineLvl", p.get(1280));
    }

    /** w:numPr (OOXML) or w:listPr (WordML, with the label text and font as hints). */
    private static void writeList(DocumentProperties p, PropertyWriter writer, boolean ooxml, String listText, String listFont) {
        Object level = p.get(1110);
        Object list = p.get(1120);
        boolean hasHints = !ooxml && (listText != null || listFont != null);
        if (level == null && list == null && !hasHints) {
            return;
        }
        writer.startElement(ooxml ? "w:numPr" : "w:listPr");
        writer.writeValueObject("w:ilvl", level);
        writer.writeValueObject(ooxml ? "w:numId" : "w:ilfo", list);
        if (hasHints) {
            writer.writeElement("wx:t", "wx:val", listText);
            writer.writeElement("wx:font", "wx:val", listFont);
        }
        writer.endElement();
    }

    /** w:pBdr: top 1350, left 1360, bottom 1370, right 1380, between 1390, bar 1400. */
    private static void writeBorders(DocumentProperties p, PropertyWriter writer) {
        String[] names = { "w:top", "w:left", "w:bottom", "w:right", "w:between", "w:bar" };
        boolean open = false;
        for (int i = 0; i < names.length; i++) {
            LineFormat border = (LineFormat) p.get(1350 + i * 10);
            if (border == null || border.hasParent()) {
                continue;
            }
            if (!open) {
                writer.startElement("w:pBdr");
                open = true;
            }
            writer.writePropertyIfSet(names[i], border);
        }
        if (open) {
            writer.endElement();
        }
    }

    /** w:tabs: each stop with its alignment, leader and position in twips. */
    private static void writeTabs(TabList tabs, PropertyWriter writer, boolean ooxml) {
        if (tabs == null || tabs.size() == 0) {
            return;
        }
        writer.startElement("w:tabs");
        for (int i = 0; i < tabs.size(); i++) {
            TabStop stop = tabs.get(i);
            writer.writeElement("w:tab", "w:val", tabAlignmentName(stop.getAlignment()),
                    "w:leader", stop.getLeader() != 0 ? tabLeaderName(stop.getLeader(), ooxml) : null,
                    "w:pos", (int) Math.round(stop.getPosition() * 20.0));
        }
        writer.endElement();
    }

    /** w:spacing: before/after in twips or lines, the automatic flags and the line spacing. */
    private static void writeSpacing(DocumentProperties p, PropertyWriter writer, boolean ooxml) {
        LineSpacing2 line = (LineSpacing2) p.get(1650);
        writer.writeElement("w:spacing",
                "w:before", p.get(1200),
                ooxml ? "w:beforeLines" : "w:before-lines", p.get(1205),
                ooxml ? "w:beforeAutospacing" : "w:before-autospacing", p.get(1210),
                "w:after", p.get(1220),
                ooxml ? "w:afterLines" : "w:after-lines", p.get(1225),
                ooxml ? "w:afterAutospacing" : "w:after-autospacing", p.get(1230),
                "w:line", line != null ? (Object) line.getRow() : null,
                ooxml ? "w:lineRule" : "w:line-rule", line != null ? lineRuleName(line.getColumn(), ooxml) : null);
    }

    /**
     * w:ind: left, right and first-line indent in twips (a negative first-line indent is a hanging
     * one), and the same in hundredths of a character.
     */
    private static void writeIndent(DocumentProperties p, PropertyWriter writer, boolean ooxml) {
        Integer firstLine = (Integer) p.get(1170);
        Integer firstLineChars = (Integer) p.get(1175);
        writer.writeElement("w:ind",
                "w:left", p.get(1160),
                ooxml ? "w:leftChars" : "w:left-chars", p.get(1165),
                "w:right", p.get(1150),
                ooxml ? "w:rightChars" : "w:right-chars", p.get(1155),
                "w:hanging", firstLine != null && firstLine < 0 ? (Object) (-firstLine) : null,
                ooxml ? "w:hangingChars" : "w:hanging-chars", firstLineChars != null && firstLineChars < 0 ? (Object) (-firstLineChars) : null,
                ooxml ? "w:firstLine" : "w:first-line", firstLine != null && firstLine >= 0 ? firstLine : null,
                ooxml ? "w:firstLineChars" : "w:first-line-chars", firstLineChars != null && firstLineChars >= 0 ? firstLineChars : null);
    }

    /**
     * w:framePr: width 1310, height 1430 (value and rule), drop cap 1440 with its lines 1450,
     * distance from text 1500/1490, wrap 1340, anchors 1320/1330, position 1292/1302 with their
     * alignments 1290/1300. Written only when the paragraph sets one of them.
     */
    private static void writeFrame(DocumentProperties p, PropertyWriter writer, boolean ooxml) {
        if (!p.containsAny(1290, 1292, 1300, 1302, 1310, 1320, 1330, 1340, 1430, 1440, 1450, 1490, 1500)) {
            return;
        }
        IntPair5 height = (IntPair5) p.get(1430);
        Object dropCap = p.get(1440);
        Object wrap = p.get(1340);
        Object hAnchor = p.get(1320);
        Object vAnchor = p.get(1330);
        Object xAlign = p.get(1290);
        Object yAlign = p.get(1300);
        writer.writeElement("w:framePr",
                ooxml ? "w:dropCap" : "w:drop-cap", dropCap != null ? dropCapName((Integer) dropCap) : null,
                "w:lines", p.get(1450),
                "w:w", p.get(1310),
                "w:h", height != null ? (Object) height.getValue() : null,
                ooxml ? "w:hRule" : "w:h-rule", height != null ? EnumKeywords.formatHeightRule(height.getMode(), ooxml) : null,
                ooxml ? "w:hSpace" : "w:h-space", p.get(1500),
                ooxml ? "w:vSpace" : "w:v-space", p.get(1490),
                "w:wrap", wrap != null ? wrapName((Integer) wrap, ooxml) : null,
                ooxml ? "w:hAnchor" : "w:h-anchor", hAnchor != null ? anchorName((Integer) hAnchor) : null,
                ooxml ? "w:vAnchor" : "w:v-anchor", vAnchor != null ? anchorName((Integer) vAnchor) : null,
                "w:x", p.get(1292),
                ooxml ? "w:xAlign" : "w:x-align", xAlign != null ? frameAlignName((Integer) xAlign, true) : null,
                "w:y", p.get(1302),
                ooxml ? "w:yAlign" : "w:y-align", yAlign != null ? frameAlignName((Integer) yAlign, false) : null);
    }

    /** The inverse of AbstractParagraphPropertyReader.alignmentCode. */
    private static String alignmentName(int code, boolean ooxml) {
        switch (code) {
            case 1:
                return "center";
            case 2:
                return "right";
            case 3:
                return "both";
            case 4:
                return "distribute";
            case 5:
                return ooxml ? "mediumKashida" : "medium-kashida";
            case 7:
                return ooxml ? "highKashida" : "high-kashida";
            case 8:
                return ooxml ? "lowKashida" : "low-kashida";
            case 9:
                return ooxml ? "thaiDistribute" : "thai-distribute";
            default:
                return "left";
        }
    }

    private static String lineRuleName(int rule, boolean ooxml) {
        switch (rule) {
            case 0:
                return ooxml ? "atLeast" : "at-least";
            case 1:
                return "exact";
            default:
                return "auto";
        }
    }

    /** Alignment of a tab stop: 0 left, 1 center, 2 right, 3 decimal, 4 bar, 6 list, 7 clear. */
    private static String tabAlignmentName(int alignment) {
        switch (alignment) {
            case 1:
                return "center";
            case 2:
                return "right";
            case 3:
                return "decimal";
            case 4:
                return "bar";
            case 6:
                return "num";
            case 7:
                return "clear";
            default:
                return "left";
        }
    }

    /** Leader of a tab stop: 1 dots, 2 hyphens, 3 underscores, 4 heavy line, 5 middle dots. */
    private static String tabLeaderName(int leader, boolean ooxml) {
        switch (leader) {
            case 1:
                return "dot";
            case 2:
                return "hyphen";
            case 3:
                return "underscore";
            case 4:
                return "heavy";
            case 5:
                return ooxml ? "middleDot" : "middle-dot";
            default:
                return "none";
        }
    }

    /** Text alignment within the line (sprmPWAlignFont): 0 top, 1 center, 2 baseline, 3 bottom. */
    private static String textAlignmentName(int code) {
        switch (code) {
            case 0:
                return "top";
            case 1:
                return "center";
            case 2:
                return "baseline";
            case 3:
                return "bottom";
            default:
                return "auto";
        }
    }

    /** Text flow of a frame: 0 horizontal, 1 downward, 2 upward, 3-5 the East Asian vertical ones. */
    private static String textFlowName(int code, boolean ooxml) {
        switch (code) {
            case 1:
                return ooxml ? "tbRl" : "tb-rl";
            case 2:
                return ooxml ? "btLr" : "bt-lr";
            case 3:
                return ooxml ? "lrTbV" : "lr-tb-v";
            case 4:
                return ooxml ? "tbRlV" : "tb-rl-v";
            case 5:
                return ooxml ? "tbLrV" : "tb-lr-v";
            default:
                return ooxml ? "lrTb" : "lr-tb";
        }
    }

    private static String dropCapName(int code) {
        switch (code) {
            case 1:
                return "drop";
            case 2:
                return "margin";
            default:
                return "none";
        }
    }

    /** Text wrapping around a frame: 0 auto, 1 not beside, 2 around, 3 none, 4 tight, 5 through. */
    private static String wrapName(int code, boolean ooxml) {
        switch (code) {
            case 1:
                return ooxml ? "notBeside" : "not-beside";
            case 2:
                return "around";
            case 3:
                return "none";
            case 4:
                return "tight";
            case 5:
                return "through";
            default:
                return "auto";
        }
    }

    /** What a frame is positioned against: 0 the margin, 1 the page, 2 the text. */
    private static String anchorName(int code) {
        switch (code) {
            case 0:
                return "margin";
            case 1:
                return "page";
            default:
                return "text";
        }
    }

    /**
     * The alignment that positions a frame instead of its offset: 1 left/top, 2 center, 3
     * right/bottom, 4 inside, 5 outside; 0 (none) writes nothing.
     */
    private static String frameAlignName(int code, boolean horizontal) {
        switch (code) {
            case 1:
                return horizontal ? "left" : "top";
            case 2:
                return "center";
            case 3:
                return horizontal ? "right" : "bottom";
            case 4:
                return "inside";
            case 5:
                return "outside";
            default:
                return null;
        }
    }
}
