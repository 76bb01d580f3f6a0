package app.layout2;

import app.core.CoordinateCodec;
import app.core.StringIndexMap2;
import app.core.TokenReader;

/**
 * Imports the style:graphic-properties of an ODF graphic style: the fill and stroke go to the
 * style's shape properties (the section the frames merge in), fo:clip to the style's margins (the
 * picture crop, in points) and fo:border to the style's frame border lines.
 */
final class GraphicPropertiesImporter {

    /** Maps ODF attribute names to the cases of the switch in importGraphic. */
    private static final StringIndexMap2 GRAPHIC_ATTRIBUTE_NAMES = new StringIndexMap2(
            "fill",          // 0
            "fill-color",    // 1
            "stroke",        // 2
            "stroke-color",  // 3
            "stroke-width",  // 4
            "clip"           // 5
    );

    private GraphicPropertiesImporter() {
    }

    /**
     * Reads the attributes of the current graphic-properties element; its children are skipped.
     */
    static void importGraphic(OdtImportContext context, PageMargins style) {
        if (style.getSection() == null) {
            style.setSection(new FontFaceParser());
        }
        FontFaceParser props = style.getSection();
        ValueReader reader = context.getCurrentElement();
        while (reader.moveToNextAttribute()) {
            String value = reader.getValue();
            if (OdtImportContext.parseShadowOffsets(reader, style.getBorders())) {
                continue;
            }
            switch (GRAPHIC_ATTRIBUTE_NAMES.indexOf(reader.getLocalName())) {
                case 0:
                    props.setValue(443, !"none".equals(value));
                    break;
                case 1:
                    props.setValue(385, OdfStyleUtil.parseColor(value));
                    break;
                case 2:
                    props.setValue(508, !"none".equals(value));
                    break;
                case 3:
                    props.setValue(448, OdfStyleUtil.parseColor(value));
                    break;
                case 4:
                    if (value != null && LengthParser.isValidLength(value)) {
                        props.setValue(459, CoordinateCodec.toEmu(LengthParser.toPoints(value)));
                    }
                    break;
                case 5:
                    readClip(style, value);
                    break;
                default:
                    break;
            }
        }

        reader.moveToElement();
        TokenReader children = context.getCurrentElement();
        while (children.readChildOf("graphic-properties")) {
            children.skip();
        }
    }

    /**
     * fo:clip is rect(top, right, bottom, left); each length is kept in points, "auto" as 0.
     */
    private static void readClip(PageMargins style, String value) {
        if (value == null) {
            return;
        }
        int open = value.indexOf('(');
        int close = value.lastIndexOf(')');
        if (!value.trim().startsWith("rect") || open < 0 || close < open) {
            return;
        }
        String[] parts = value.substring(open + 1, close).trim().split("[,\\s]+");
        if (parts.length != 4) {
            return;
        }
        style.setTopMargin(clipLength(parts[0]));
        style.setRightMargin(clipLength(parts[1]));
        style.setBottomMargin(clipLength(parts[2]));
        style.setLeftMargin(clipLength(parts[3]));
    }

    private static double clipLength(String part) {
        return LengthParser.isValidLength(part) ? LengthParser.toPoints(part) : 0.0;
    }
}
