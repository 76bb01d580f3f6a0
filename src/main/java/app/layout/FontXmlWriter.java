package app.layout;

import app.core.Color2;

/**
 * Writes a font as SpreadsheetML font properties (ECMA-376 Part 1, 18.4.7 rPr / 18.8.22 font): the
 * child elements b, i, strike, u, vertAlign, sz, color, the font name (rFont in a run's rPr, name
 * in a styles part font), family, charset and scheme. A property at its default is left out.
 */
final class FontXmlWriter {

    private FontXmlWriter() {
    }

    /**
     * Writes the properties of font as children of the element xml has open; nameElement is the
     * name of the element that carries the font name ("rFont" or "name").
     */
    static void writeFont(TextRun font, XmlWriter2 xml, String nameElement) {
        if (font.isBold()) {
            empty(xml, "b");
        }
        if (font.isItalic()) {
            empty(xml, "i");
        }
        if (font.isStrikeout()) {
            empty(xml, "strike");
        }
        String underline = underlineValue(font.getUnderline());
        if (underline != null) {
            xml.startElement("u");
            // A single underline is the element's default value.
            if (!underline.equals("single")) {
                xml.writeAttribute("val", underline);
            }
            xml.endElement();
        }
        if (font.isSuperscript()) {
            value(xml, "vertAlign", "superscript");
        } else if (font.isSubscript()) {
            value(xml, "vertAlign", "subscript");
        }
        value(xml, "sz", ColorFormat.formatDouble(font.getSize()));
        Color2 color = font.getColor();
        if (color != null && !color.isEmpty()) {
            xml.startElement("color");
            xml.writeAttribute("rgb", String.format("%08X", color.getArgb()));
            xml.endElement();
        }
        if (font.getFontName() != null) {
            value(xml, nameElement, font.getFontName());
        }
        if (font.getFamily() != 0) {
            value(xml, "family", Integer.toString(font.getFamily()));
        }
        // 1 is the default character set (DEFAULT_CHARSET).
        if (font.getCharset() != 1) {
            value(xml, "charset", Integer.toString(font.getCharset()));
        }
        if (font.getScheme() == 1) {
            value(xml, "scheme", "major");
        } else if (font.getScheme() == 2) {
            value(xml, "scheme", "minor");
        }
    }

    /** The ST_UnderlineValues name of an underline code (0 none, 1 single, 2 double, 0x21/0x22 accounting); null for none. */
    private static String underlineValue(int underline) {
        switch (underline) {
            case 1:
                return "single";
            case 2:
                return "double";
            case 0x21:
                return "singleAccounting";
            case 0x22:
                return "doubleAccounting";
            default:
                return null;
        }
    }

    private static void empty(XmlWriter2 xml, String name) {
        xml.startElement(name);
        xml.endElement();
    }

    private static void value(XmlWriter2 xml, String name, String value) {
        xml.startElement(name);
        xml.writeAttribute("val", value);
        xml.endElement();
    }
}
