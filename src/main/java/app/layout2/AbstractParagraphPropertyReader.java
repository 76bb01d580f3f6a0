package app.layout2;

/**
 * Reads the paragraph properties (w:pPr) of a Word 2003 XML document into DocumentProperties.
 * The keys are the ones the binary writer (StyleBlockWriter) maps to sprms: 1000 style (istd),
 * 1020 alignment, 1040 keep lines, 1050 keep with next, 1060 page break before, 1070-1100 the
 * East Asian line breaking flags, 1110/1120 list level and list, 1130 no line numbers, 1150/1160
 * right/left indent, 1170 first-line indent, 1200/1220 space before/after, 1210/1230 automatic
 * space before/after, 1240/1250 automatic spacing of Asian text, 1270 adjust right indent, 1280
 * outline level, 1350-1400 borders, 1410 no automatic hyphenation, 1460 shading, 1470 widow
 * control, 1560 right to left. Subclasses handle the elements of their own (annotations).
 */
abstract class AbstractParagraphPropertyReader {
    private final NodeVisitor3 runReader;
    private final SectPrParser sectionHandler;

    AbstractParagraphPropertyReader(NodeVisitor3 runReader, SectPrParser sectionHandler) {
        this.runReader = runReader;
        this.sectionHandler = sectionHandler;
    }

    /**
     * Reads an element that only the subclass knows, from the reader alone (inside a tracked
     * change of the properties); false when the element is not one of its own.
     */
    protected abstract boolean tryReadSpecialElement(String name, ElementReader reader, DocumentProperties props);

    /**
     * Reads an element that only the subclass knows, inside a paragraph's own w:pPr; false when
     * the element is not one of its own.
     */
    protected abstract boolean readOtherElement(String name, ScoreLayoutBase layout, DocumentProperties props, RunSource markProps);

    /**
     * Reads the w:pPr the reader stands on into props (and the paragraph mark's run properties
     * into markProps). Returns true when it holds a w:sectPr: the paragraph ends a section, whose
     * properties are read into the section the paragraph stands in.
     */
    final boolean readParagraphProperties(ScoreLayoutBase layout, DocumentProperties props, RunSource markProps) {
        ElementReader reader = layout.getFonts();
        boolean endsSection = false;
        while (reader.nextChild("pPr")) {
            String name = reader.getLocalName();
            if ("sectPr".equals(name)) {
                ContentNode4 current = layout.getCurrentNode();
                FieldResult section = current.getNodeType() == 2 ? (FieldResult) current
                        : (FieldResult) current.getAncestorOfType(2);
                if (section != null) {
                    this.sectionHandler.readSection(layout, section.getSettings());
                    endsSection = true;
                }
            } else if (!readCommonElement(name, layout, props, markProps)
                    && !readOtherElement(name, layout, props, markProps)
                    && !tryReadSpecialElement(name, reader, props)) {
                reader.reportImportError();
            }
        }
        return endsSection;
    }

    /**
     * Reads the children of the w:pPr the reader stands on without section properties: the
     * former properties of a tracked change.
     */
    final void readParagraphElements(ScoreLayoutBase layout, DocumentProperties props, RunSource markProps) {
        ElementReader reader = layout.getFonts();
        while (reader.nextChild("pPr")) {
            String name = reader.getLocalName();
            if (!readCommonElement(name, layout, props, markProps) && !tryReadSpecialElement(name, reader, props)) {
                reader.reportImportError();
            }
        }
    }

    /** The w:pPr of a table style's conditional formatting (w:tblStylePr). */
    final void readTableElement(WordDocumentParser document, DocumentProperties props, RunSource markProps) {
        readParagraphElements(document, props, markProps);
    }

    /** The w:pPr of a list level. */
    final void applyText(WordDocumentParser document, DocumentProperties props, RunSource markProps) {
        readParagraphElements(document, props, markProps);
    }

    /** w:listPr: the list level (w:ilvl, 1110) and the list (w:ilfo, 1120). */
    final void readListProperties(ElementReader reader, DocumentProperties props) {
        while (reader.nextChild("listPr")) {
            switch (reader.getLocalName()) {
                case "ilvl":
                    props.setValue2(1110, reader.readIntAttr());
                    break;
                case "ilfo":
                    props.setValue2(1120, reader.readIntAttr());
                    break;
                default:
                    // wx:t and wx:font only repeat the list label for other readers.
                    break;
            }
        }
    }

    private boolean readCommonElement(String name, ScoreLayoutBase layout, DocumentProperties props, RunSource markProps) {
        ElementReader reader = layout.getFonts();
        switch (name) {
            case "pStyle":
                props.setValue2(1000, layout.computeIndex(reader.getAttribute("val", null), 0));
                return true;
            case "keepNext":
                props.setValue2(1050, reader.readBoolAttr());
                return true;
            case "keepLines":
                props.setValue2(1040, reader.readBoolAttr());
                return true;
            case "contextualSpacing":
                // Key 1022, as the RTF (\contextualspace) and DOC (sprmPFContextualSpacing) readers keep it.
                props.setValue2(1022, reader.readBoolAttr());
                return true;
            case "pageBreakBefore":
                props.setValue2(1060, reader.readBoolAttr());
                return true;
            case "kinsoku":
                props.setValue2(1070, reader.readBoolAttr());
                return true;
            case "wordWrap":
                props.setValue2(1080, reader.readBoolAttr());
                return true;
            case "overflowPunct":
                props.setValue2(1090, reader.readBoolAttr());
                return true;
            case "topLinePunct":
                props.setValue2(1100, reader.readBoolAttr());
                return true;
            case "suppressLineNumbers":
                props.setValue2(1130, reader.readBoolAttr());
                return true;
            case "autoSpaceDE":
                props.setValue2(1240, reader.readBoolAttr());
                return true;
            case "autoSpaceDN":
                props.setValue2(1250, reader.readBoolAttr());
                return true;
            case "adjustRightInd":
                props.setValue2(1270, reader.readBoolAttr());
                return true;
            case "suppressAutoHyphens":
                props.setValue2(1410, reader.readBoolAttr());
                return true;
            case "widowControl":
                props.setValue2(1470, reader.readBoolAttr());
                return true;
            case "bidi":
                props.setValue2(1560, reader.readBoolAttr());
                return true;
            case "outlineLvl":
                props.setValue2(1280, reader.readIntAttr());
                return true;
            case "jc":
                props.setValue2(1020, alignmentCode(reader.getAttribute("val", null)));
                return true;
            case "listPr":
                readListProperties(reader, props);
                return true;
            case "shd":
                props.setValue2(1460, reader.readTextProperties());
                return true;
            case "tabs":
                readTabs(reader, props);
                return true;
            case "pBdr":
                readBorders(reader, props);
                return true;
            case "spacing":
                readSpacing(reader, props);
                return true;
            case "ind":
                readIndent(reader, props);
                return true;
            case "rPr":
                this.runReader.visitLeaf(layout, markProps);
                return true;
            default:
                return false;
        }
    }

    /** w:pBdr: top 1350, left 1360, bottom 1370, right 1380, between 1390, bar 1400. */
    private static void readBorders(ElementReader reader, DocumentProperties props) {
        while (reader.nextChild("pBdr")) {
            int key;
            switch (reader.getLocalName()) {
                case "top":
                    key = 1350;
                    break;
                case "left":
                    key = 1360;
                    break;
                case "bottom":
                    key = 1370;
                    break;
                case "right":
                    key = 1380;
                    break;
                case "between":
                    key = 1390;
                    break;
                case "bar":
                    key = 1400;
                    break;
                default:
                    reader.reportImportError();
                    continue;
            }
            props.setValue2(key, reader.readTableProperties());
        }
    }

    /** w:spacing: before 1200, after 1220 (twips), before-/after-autospacing 1210/1230. */
    private static void readSpacing(ElementReader reader, DocumentProperties props) {
        String value = reader.getAttribute("before", null);
        if (value != null) {
            props.setValue2(1200, NumberFormatHelper.parseInt(value));
        }
        value = reader.getAttribute("after", null);
        if (value != null) {
            props.setValue2(1220, NumberFormatHelper.parseInt(value));
        }
        // line and lineRule: the line spacing 1650 in the rules LegacyReader.applyLineSpacing uses
        // (0 at least, 1 exactly, 2 a multiple of 240 -- lineRule auto, the default).
        value = reader.getAttribute("line", null);
        if (value != null) {
            String rule = reader.getAttribute("lineRule", reader.getAttribute("line-rule", null));
            int kind = "exact".equals(rule) ? 1 : ("atLeast".equals(rule) || "at-least".equals(rule) ? 0 : 2);
            props.setValue2(1650, new LineSpacing2(Math.abs(NumberFormatHelper.parseInt(value)), kind));
        }
        value = reader.getAttribute("beforeAutospacing", reader.getAttribute("before-autospacing", null));
        if (value != null) {
            props.setValue2(1210, reader.parseOnOff(value));
        }
        value = reader.getAttribute("afterAutospacing", reader.getAttribute("after-autospacing", null));
        if (value != null) {
            props.setValue2(1230, reader.parseOnOff(value));
        }
    }

    /** w:ind: left 1160, right 1150, firstLine (or first-line) 1170 (a hanging indent is a negative one). */
    private static void readIndent(ElementReader reader, DocumentProperties props) {
        String value = reader.getAttribute("left", null);
        if (value != null) {
            props.setValue2(1160, NumberFormatHelper.parseInt(value));
        }
        value = reader.getAttribute("right", null);
        if (value != null) {
            props.setValue2(1150, NumberFormatHelper.parseInt(value));
        }
        value = reader.getAttribute("firstLine", reader.getAttribute("first-line", null));
        if (value != null) {
            props.setValue2(1170, NumberFormatHelper.parseInt(value));
        }
        value = reader.getAttribute("hanging", null);
        if (value != null) {
            props.setValue2(1170, -NumberFormatHelper.parseInt(value));
        }
    }

    /**
     * The alignment code of a w:jc value: 0 left, 1 center, 2 right, 3 justified, 4 distributed,
     * 5/7/8 medium/high/low kashida, 9 Thai distributed.
     */
    private static int alignmentCode(String value) {
        if (value == null) {
            return 0;
        }
        switch (value) {
            case "center":
                return 1;
            case "right":
            case "end":
                return 2;
            case "both":
                return 3;
            case "distribute":
                return 4;
            case "medium-kashida":
                return 5;
            case "high-kashida":
                return 7;
            case "low-kashida":
                return 8;
            case "thai-distribute":
                return 9;
            default:
                return 0;
        }
    }
    /**
     * w:tabs (key 1140): each w:tab with its alignment (w:val; "clear" removes an inherited stop),
     * leader and position (w:pos, twips; the stop keeps points), the names ParagraphPropertiesWriter
     * writes. Both the Office Open XML and the Word 2003 spelling of the leader are accepted.
     */
    private static void readTabs(ElementReader reader, DocumentProperties props) {
        TabList tabs = new TabList();
        while (reader.nextChild("tabs")) {
            if (!"tab".equals(reader.getLocalName())) {
                reader.reportImportError();
                continue;
            }
            int alignment = tabAlignmentCode(reader.getAttribute("val", null));
            int leader = tabLeaderCode(reader.getAttribute("leader", null));
            String pos = reader.getAttribute("pos", null);
            double position = 0.0;
            if (pos != null) {
                try {
                    position = Integer.parseInt(pos.trim()) / 20.0;
                } catch (NumberFormatException e) {
                    position = 0.0;
                }
            }
            tabs.addStop(position, alignment, leader);
        }
        props.setValue2(1140, tabs);
    }

    /** 0 left (also "start"), 1 center, 2 right ("end"), 3 decimal, 4 bar, 6 list ("num"), 7 clear. */
    private static int tabAlignmentCode(String value) {
        if (value == null) {
            return 0;
        }
        switch (value) {
            case "center":
                return 1;
            case "right":
            case "end":
                return 2;
            case "decimal":
                return 3;
            case "bar":
                return 4;
            case "num":
            case "list":
                return 6;
            case "clear":
                return 7;
            default:
                return 0;
        }
    }

    /** 0 none, 1 dots, 2 hyphens, 3 underscores, 4 heavy line, 5 middle dots. */
    private static int tabLeaderCode(String value) {
        if (value == null) {
            return 0;
        }
        switch (value) {
            case "dot":
                return 1;
            case "hyphen":
                return 2;
            case "underscore":
                return 3;
            case "heavy":
                return 4;
            case "middleDot":
            case "middle-dot":
                return 5;
            default:
                return 0;
        }
    }
}
