package app.layout2;

import app.core.StringIndexMap2;
import app.core.TokenReader;

/**
 * Imports the style:paragraph-properties of an ODF paragraph style into the style's paragraph
 * properties (kept in twips under the keys the DOCX reader uses), its page number restart (kept as
 * the style's shape name, which ParagraphImporter reads) and its style:drop-cap child.
 */
final class ShapePropertyImporter {

    /** Maps ODF attribute names to the cases of the switch in importShapeProps. */
    private static final StringIndexMap2 PARAGRAPH_ATTRIBUTE_NAMES = new StringIndexMap2(
            "margin-left",      // 0
            "margin-right",     // 1
            "margin-top",       // 2
            "margin-bottom",    // 3
            "text-indent",      // 4
            "text-align",       // 5
            "break-before",     // 6
            "keep-with-next",   // 7
            "keep-together",    // 8
            "widows",           // 9
            "writing-mode",     // 10
            "margin",           // 11
            "page-number",      // 12
            "auto-text-indent"  // 13
    );

    private ShapePropertyImporter() {
    }

    /**
     * Reads the attributes of the current paragraph-properties element, then its children: a
     * drop-cap is kept on the style, every other child is skipped.
     */
    static void importShapeProps(OdtImportContext context, ShapeState style) {
        DocumentProperties props = style.getOrCreateParagraphProps();
        ValueReader reader = context.getCurrentElement();
        while (reader.moveToNextAttribute()) {
            String value = reader.getValue();
            switch (PARAGRAPH_ATTRIBUTE_NAMES.indexOf(reader.getLocalName())) {
                case 0:
                    setLength(props, 1160, value);
                    break;
                case 1:
                    setLength(props, 1150, value);
                    break;
                case 2:
                    setLength(props, 1200, value);
                    break;
                case 3:
                    setLength(props, 1220, value);
                    break;
                case 4:
                    setLength(props, 1170, value);
                    break;
                case 5:
                    props.setValue2(1020, alignmentCode(value));
                    break;
                case 6:
                    props.setValue2(1060, "page".equals(value));
                    break;
                case 7:
                    props.setValue2(1050, "always".equals(value));
                    break;
                case 8:
                    props.setValue2(1040, "always".equals(value));
                    break;
                case 9:
                    props.setValue2(1470, NumberFormatHelper.parseIntSafe(value) > 0);
                    break;
                case 10:
                    props.setValue2(1560, value != null && value.startsWith("rl"));
                    style.setShapeSetting(StyleValueMapper.numberFormatFromName(value));
                    break;
                case 11:
                    setLength(props, 1160, value);
                    setLength(props, 1150, value);
                    setLength(props, 1200, value);
                    setLength(props, 1220, value);
                    break;
                case 12:
                    // A number restarts the page numbering there ("auto" continues it).
                    if (!"auto".equals(value)) {
                        style.setShapeName(value);
                    }
                    break;
                case 13:
                    style.setAutoWidth("true".equals(value));
                    break;
                default:
                    break;
            }
        }

        reader.moveToElement();
        TokenReader children = context.getCurrentElement();
        while (children.readChildOf("paragraph-properties")) {
            if ("drop-cap".equals(children.getLocalName())) {
                String length = children.getAttribute("length", null);
                if ("word".equals(length)) {
                    style.setDropCapWholeWord(true);
                } else if (length != null) {
                    style.setDropCapLength(NumberFormatHelper.parseIntSafe(length));
                }
            }
            children.skip();
        }
    }

    /**
     * Graphic properties of a paragraph style have nothing to apply to a paragraph: they are
     * reported and skipped.
     */
    static void importShapeStyle(OdtImportContext context, ShapeState style) {
        context.reportUnsupportedNode(1, true, "style:graphic-properties");
        context.getCurrentElement().skip();
    }

    /** A length attribute as twips; values that are no length are left out. */
    private static void setLength(DocumentProperties props, int key, String value) {
        if (value != null && LengthParser.isValidLength(value)) {
            props.setValue2(key, (int) Math.round(LengthParser.toPoints(value) * 20.0));
        }
    }

    /** fo:text-align as the paragraph alignment code: 0 start, 1 center, 2 end, 3 justify. */
    private static int alignmentCode(String value) {
        if (value == null) {
            return 0;
        }
        switch (value) {
            case "center":
                return 1;
            case "end":
            case "right":
                return 2;
            case "justify":
                return 3;
            default:
                return 0;
        }
    }
}
