package app.layout;

import app.core.TokenReader;

import app.text.codec.DateTimeUtils;

/**
 * Reads the custom properties part (docProps/custom.xml) into the workbook's custom properties:
 * each property element gives a name, a property id (pid) and one typed value element (text
 * types lpwstr/lpstr/bstr, integer types i1..i8/ui1..ui8/int/uint, real types r4/r8/decimal,
 * bool, filetime/date). Values of other types are kept as their text. A property without a name
 * is skipped.
 */
class CustomPropsReader {

    private final WorkbookReader owner;

    CustomPropsReader(WorkbookReader owner) {
        this.owner = owner;
    }

    void read(TokenReader r) {
        r.moveToContent();
        if (r.getNodeType() != 1 || !"Properties".equals(r.getLocalName())) {
            return;
        }
        CustomProperties properties = this.owner.context.getWorkbook().getCustomProperties();
        while (r.readChildOf("Properties")) {
            if (!"property".equals(r.getLocalName())) {
                continue;
            }
            String name = r.getAttribute("name", null);
            int pid = r.getIntAttr("pid", 0);
            Object value = null;
            if (r.readChildOf("property")) {
                value = toValue(r.getLocalName(), r.readElementString());
                // Anything else in the property is passed over; the cursor stops on its end tag.
                while (r.readChildOf("property")) {
                    r.skip();
                }
            }
            if (name != null && value != null) {
                properties.add(pid, 0, name, value, true);
            }
        }
    }

    /** The value of a vt: value element of the given type from its text; null for no text. */
    private static Object toValue(String type, String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        try {
            switch (type) {
                case "i1":
                case "i2":
                case "i4":
                case "int":
                case "ui1":
                case "ui2":
                case "ui4":
                case "uint":
                    return Integer.valueOf(t);
                case "i8":
                case "ui8":
                    return Long.valueOf(t);
                case "r4":
                case "r8":
                case "decimal":
                    return Double.valueOf(t);
                case "bool":
                    return Boolean.valueOf("true".equalsIgnoreCase(t) || "1".equals(t));
                case "filetime":
                case "date":
                    return DateTimeUtils.parseUtc(t);
                default:
                    return text;
            }
        } catch (RuntimeException e) {
            // A value that does not parse as its type is kept as text.
            return text;
        }
    }
}
