package app.layout2;

/**
 * Static helpers of the field code: field type tests and bookmark lookup from a field. Field types
 * are the binary field codes (70 FORMTEXT, 71 FORMCHECKBOX, 83 FORMDROPDOWN).
 */
final class Flags {
    private Flags() {
    }

    /**
     * True for the legacy form fields: text input (70), check box (71) and drop-down (83).
     */
    static boolean isFormField(int fieldType) {
        return fieldType == 70 || fieldType == 71 || fieldType == 83;
    }

    /**
     * True for the general formatting switches that take an argument: \* (format), \# (numeric
     * picture) and \@ (date-time picture).
     */
    static boolean isFormatSwitch(String name) {
        return "\\*".equals(name) || isPictureSwitch(name);
    }

    /**
     * True for the picture switches: \# (numeric picture) and \@ (date-time picture).
     */
    static boolean isPictureSwitch(String name) {
        return "\\#".equals(name) || "\\@".equals(name);
    }

    /**
     * The bookmark named name in the document of the field, or null when there is none.
     */
    static BookmarkRange findBookmark(FieldBase field, String name) {
        return new BookmarkCollection(field.getStartNode().getDocument()).findBookmark(name);
    }
}
