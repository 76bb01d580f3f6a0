package app.layout;

/**
 * A span of a text body that is a field (kind 1): its field type as the drawing text names it
 * ("slidenum", "datetime1" ...); its shown text is the text under the span.
 */
class FieldSpan extends RunSpan {

    private final String fieldType;

    FieldSpan(int start, int length, String fieldType) {
        super(start, length);
        this.fieldType = fieldType;
        this.setKind(1);
    }

    String getFieldType() {
        return this.fieldType;
    }

    /** The date format of a date and time field type (ECMA-376 21.1.2.2.4: datetime1 .. datetime13); null for other fields. */
    static String datePattern(String fieldType) {
        if (fieldType == null || !fieldType.startsWith("datetime")) {
            return null;
        }
        switch (fieldType) {
            case "datetime":
            case "datetime1":
                return "M/d/yyyy";
            case "datetime2":
                return "EEEE, MMMM d, yyyy";
            case "datetime3":
                return "d MMMM yyyy";
            case "datetime4":
                return "MMMM d, yyyy";
            case "datetime5":
                return "d-MMM-yy";
            case "datetime6":
                return "MMMM yy";
            case "datetime7":
                return "MMM-yy";
            case "datetime8":
                return "M/d/yyyy h:mm a";
            case "datetime9":
                return "M/d/yyyy h:mm:ss a";
            case "datetime10":
                return "H:mm";
            case "datetime11":
                return "H:mm:ss";
            case "datetime12":
                return "h:mm a";
            case "datetime13":
                return "h:mm:ss a";
            default:
                return null;
        }
    }
}
