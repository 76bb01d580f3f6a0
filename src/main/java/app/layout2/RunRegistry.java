package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils3;

/**
 * Reads the run properties (w:rPr) of an Office Open XML document into a RunSource: the DOCX twin
 * of RunPropertiesReader, with the same keys (50 style, 60/250 bold, 70/260 italic, 120 caps, 110
 * small caps, 80 strike, 300 double strike, 90 outline, 100 shadow, 170 emboss, 180 imprint, 440
 * no proofing, 130 hidden, 330 snap to grid, 132 web hidden, 160 color with 500/510/520 its theme
 * color, shade and tint, 150 spacing, 290 scale, 220 kerning, 200 position, 190/350 size, 20
 * highlight, 140/450 underline and its color, 310 text effect, 360 border, 370 shading, 880 fit
 * text, 210 vertical alignment, 265 right to left, 268 complex script, 770 emphasis mark,
 * 380/390/340 languages, 780 East Asian layout, 10 special vanish, 760 math, 230/235/240/270
 * fonts and 400 the font hint). w:ins and w:del of a paragraph mark go through the section
 * target as revisions (keys 14 and 12).
 */
final class RunRegistry extends NodeVisitor3 {
    /** The child elements of w:rPr; the cases of visitChildren are positions in this list. */
    private static final StringIndexMap2 ELEMENT_NAMES = new StringIndexMap2("rStyle", "rFonts", "b", "bCs", "i", "iCs",
            "caps", "smallCaps", "strike", "dstrike", "outline", "shadow", "emboss", "imprint", "noProof", "vanish",
            "snapToGrid", "webHidden", "color", "spacing", "w", "kern", "position", "sz", "szCs", "highlight", "u",
            "effect", "bdr", "shd", "fitText", "vertAlign", "rtl", "cs", "em", "lang", "eastAsianLayout",
            "specVanish", "oMath", "ins", "del", "moveFrom", "moveTo", "rPrChange");

    /** The attributes of w:rFonts, w:lang and w:eastAsianLayout. */
    private static final StringIndexMap2 ATTRIBUTE_NAMES = new StringIndexMap2("ascii", "hAnsi", "eastAsia", "cs",
            "asciiTheme", "hAnsiTheme", "eastAsiaTheme", "cstheme", "hint", "val", "bidi", "id", "combine",
            "combineBrackets", "vert", "vertCompress");

    private SectionTarget sectionTarget;

    RunRegistry() {
    }

    /** The target that reads the revisions (w:ins, w:del) found among run properties. */
    final void registerSectionTarget(SectionTarget target) {
        this.sectionTarget = target;
    }

    /** Reads the w:rPr the layout's reader stands on into props (a style's run properties). */
    final void readRunProperties(ScoreLayoutBase layout, RunSource props) {
        visitLeaf(layout, props);
    }

    /** w:rFonts: the four fonts by name or by theme font, and the hint. */
    @Override
    final void visitNode(ElementReader reader, RunSource runProps) {
        while (reader.moveToNextAttribute()) {
            int index = ATTRIBUTE_NAMES.indexOf(reader.getLocalName());
            switch (index) {
                case 0:
                case 4:
                    NameBuilder.applyLinkValue(runProps, 230, reader.getValue(), index == 4);
                    break;
                case 1:
                case 5:
                    NameBuilder.applyLinkValue(runProps, 240, reader.getValue(), index == 5);
                    break;
                case 2:
                case 6:
                    NameBuilder.applyLinkValue(runProps, 235, reader.getValue(), index == 6);
                    break;
                case 3:
                case 7:
                    NameBuilder.applyLinkValue(runProps, 270, reader.getValue(), index == 7);
                    break;
                case 8:
                    runProps.setValue2(400, StyleValueNames.parseFontHint(reader.getValue()));
                    break;
                default:
                    reader.reportError(65536, 13, reader.getLocalName());
                    break;
            }
        }
    }

    /** Reads every child of the w:rPr the reader stands on. */
    @Override
    final void visitLeaf(ScoreLayoutBase layout, RunSource runProps) {
        ElementReader reader = layout.getFonts();
        while (reader.nextChild("rPr")) {
            visitChildren(layout, runProps, false);
        }
    }

    /** Reads the one child of w:rPr the reader stands on. */
    @Override
    final void visitChildren(ScoreLayoutBase layout, RunSource runProps, boolean inline) {
        ElementReader reader = layout.getFonts();
        switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
            case 0:
                runProps.setValue2(50, layout.computeIndex(reader.getAttribute("val", null), 10));
                break;
            case 1:
                visitNode(reader, runProps);
                break;
            case 2:
                runProps.setValue2(60, reader.readOnOffAttr());
                break;
            case 3:
                runProps.setValue2(250, reader.readOnOffAttr());
                break;
            case 4:
                runProps.setValue2(70, reader.readOnOffAttr());
                break;
            case 5:
                runProps.setValue2(260, reader.readOnOffAttr());
                break;
            case 6:
                runProps.setValue2(120, reader.readOnOffAttr());
                break;
            case 7:
                runProps.setValue2(110, reader.readOnOffAttr());
                break;
            case 8:
                runProps.setValue2(80, reader.readOnOffAttr());
                break;
            case 9:
                runProps.setValue2(300, reader.readOnOffAttr());
                break;
            case 10:
                runProps.setValue2(90, reader.readOnOffAttr());
                break;
            case 11:
                runProps.setValue2(100, reader.readOnOffAttr());
                break;
            case 12:
                runProps.setValue2(170, reader.readOnOffAttr());
                break;
            case 13:
                runProps.setValue2(180, reader.readOnOffAttr());
                break;
            case 14:
                runProps.setValue2(440, reader.readOnOffAttr());
                break;
            case 15:
                runProps.setValue2(130, reader.readOnOffAttr());
                break;
            case 16:
                runProps.setValue2(330, reader.readOnOffAttr());
                break;
            case 17:
                runProps.setValue2(132, reader.readOnOffAttr());
                break;
            case 18:
                readColor(reader, runProps);
                break;
            case 19:
                runProps.setValue2(150, reader.readIntAttr());
                break;
            case 20:
                runProps.setValue2(290, readPercent(reader.getAttribute("val", null)));
                break;
            case 21:
                runProps.setValue2(220, reader.readIntAttr());
                break;
            case 22:
                runProps.setValue2(200, reader.readIntAttr());
                break;
            case 23:
                runProps.setValue2(190, reader.readIntAttr());
                break;
            case 24:
                runProps.setValue2(350, reader.readIntAttr());
                break;
            case 25:
                runProps.setValue2(20, StyleValueNames.parseColor(reader.getAttribute("val", null)));
                break;
            case 26:
                readUnderline(reader, runProps);
                break;
            case 27:
                runProps.setValue2(310, StyleValueNames.parseBlinkType(reader.getAttribute("val", null)));
                break;
            case 28:
                runProps.setValue2(360, reader.readTableProperties());
                break;
            case 29:
                runProps.setValue2(370, reader.readTextProperties());
                break;
            case 30: {
                // The id is read first, 0 when absent; the pair holds the width first.
                int id = reader.getIntAttribute("id", 0);
                runProps.setValue2(880, new IntPair4(reader.readIntAttr(), id));
                break;
            }
            case 31:
                runProps.setValue2(210, StyleValueNames.parseVerticalAlign(reader.getAttribute("val", null)));
                break;
            case 32:
                runProps.setValue2(265, reader.readOnOffAttr());
                break;
            case 33:
                runProps.setValue2(268, reader.readOnOffAttr());
                break;
            case 34:
                runProps.setValue2(770, StyleValueNames.parseEmphasisMark(reader.getAttribute("val", null)));
                break;
            case 35:
                readLanguages(reader, runProps);
                break;
            case 36:
                readEastAsianLayout(reader, runProps);
                break;
            case 37:
                runProps.setValue2(10, reader.readOnOffAttr());
                break;
            case 38:
                runProps.setValue2(760, reader.readOnOffAttr());
                break;
            case 39:
            case 40:
                if (this.sectionTarget != null) {
                    this.sectionTarget.applyRevision(layout, runProps, ELEMENT_NAMES.indexOf(reader.getLocalName()) == 40);
                }
                reader.finishElement();
                break;
            case 41:
            case 42:
                // Moves of a paragraph mark are not kept.
                reader.finishElement();
                break;
            case 43:
                readFormatChange(layout, runProps);
                break;
            default:
                reader.reportImportError();
                break;
        }
    }

    /**
     * w:rPrChange: the run properties before the change (the inner w:rPr) become the old side of
     * the revision of runProps, as StyleStore does for w:pPrChange.
     */
    private void readFormatChange(ScoreLayoutBase layout, RunSource runProps) {
        ElementReader reader = layout.getFonts();
        AnnotationAttributes attrs = new AnnotationAttributes(reader);
        RunSource old = new RunSource();
        while (reader.moveToNextChild("rPrChange")) {
            if ("rPr".equals(reader.getLocalName())) {
                visitLeaf(layout, old);
            } else {
                reader.reportImportError();
            }
        }
        runProps.setRevision(new RevisionAuthor(old, attrs.getAuthor(), attrs.getDate()));
    }

    /** w:color: the color (160) and its theme color, shade and tint (500, 510, 520). */
    private static void readColor(ElementReader reader, RunSource runProps) {
        String color = reader.getAttribute("val", null);
        // A missing val leaves any earlier color as it is.
        if (color != null) {
            runProps.setValue2(160, NameBuilder.parseColor(color));
        }
        runProps.setIfNonNull(500, reader.getAttribute("themeColor", null));
        runProps.setIfNonNull(510, reader.getAttribute("themeShade", null));
        runProps.setIfNonNull(520, reader.getAttribute("themeTint", null));
    }

    /** w:u: the underline kind (140) and its color (450). */
    private static void readUnderline(ElementReader reader, RunSource runProps) {
        String kind = reader.getAttribute("val", null);
        if (kind != null) {
            runProps.setValue2(140, StyleValueNames.parseBorderStyle(kind));
        }
        String color = reader.getAttribute("color", null);
        if (color != null) {
            runProps.setValue2(450, NameBuilder.parseColor(color));
        }
    }

    /**
     * w:lang: the Latin (380), East Asian (390) and right-to-left (340) languages, given as culture
     * names such as "en-US".
     */
    private static void readLanguages(ElementReader reader, RunSource runProps) {
        while (reader.moveToNextAttribute()) {
            int key;
            switch (ATTRIBUTE_NAMES.indexOf(reader.getLocalName())) {
                case 9:
                    key = 380;
                    break;
                case 2:
                    key = 390;
                    break;
                case 10:
                    key = 340;
                    break;
                default:
                    reader.reportError(65536, 13, reader.getLocalName());
                    continue;
            }
            if (StringUtils3.isNotEmpty(reader.getValue())) {
                runProps.setValue2(key, LocaleIds.getLcid(reader.getValue()));
            }
        }
    }

    /** w:eastAsianLayout (780): two lines in one, horizontal in vertical text and its brackets. */
    private static void readEastAsianLayout(ElementReader reader, RunSource runProps) {
        CellFormat layout = new CellFormat();
        while (reader.moveToNextAttribute()) {
            switch (ATTRIBUTE_NAMES.indexOf(reader.getLocalName())) {
                case 11:
                    layout.setWidth(NumberFormatHelper.parseInt(reader.getValue()));
                    break;
                case 14:
                    layout.setVisible(reader.readOnOff());
                    break;
                case 15:
                    layout.setSelected(reader.readOnOff());
                    break;
                case 12:
                    layout.setEnabled(reader.readOnOff());
                    break;
                case 13:
                    layout.setStyle(StyleValueNames.parseEnclosure(reader.getValue()));
                    break;
                default:
                    reader.reportError(65536, 13, reader.getLocalName());
                    break;
            }
        }
        runProps.setValue2(780, layout);
    }

    /** A w:w value: a whole percent, written with or without the % sign; 100 when absent. */
    private static int readPercent(String value) {
        if (!StringUtils3.isNotEmpty(value)) {
            return 100;
        }
        String digits = value.endsWith("%") ? value.substring(0, value.length() - 1) : value;
        return (int) Math.round(Double.parseDouble(digits));
    }
}
