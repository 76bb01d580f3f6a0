package app.layout2;

/**
 * The WordprocessingML names of the enumerated document settings that
 * {@link SettingsXmlWriter2} writes into settings.xml. The codes are the ones the
 * binary and RTF formats use for the same settings.
 */
final class OptionValues {

    private static final String[] VIEW_NAMES = {
            "none", "print", "outline", "masterPages", "normal", "web"};

    private static final String[] ZOOM_TYPE_NAMES = {
            "none", "fullPage", "bestFit", "textFit"};

    private static final String[] SORT_METHOD_NAMES = {
            "name", "priority", "default", "font", "basedOn", "type"};

    private static final String[] SPACING_CONTROL_NAMES = {
            "doNotCompress", "compressPunctuation", "compressPunctuationAndJapaneseKana"};

    private static final String[] EDIT_NAMES = {
            "trackedChanges", "comments", "forms", "readOnly"};

    private static final String[] BREAK_BIN_NAMES = {"before", "after", "repeat"};

    private static final String[] BREAK_BIN_SUB_NAMES = {"--", "-+", "+-"};

    private OptionValues() {
    }

    private static String nameAt(String[] names, int code, String fallback) {
        return code >= 0 && code < names.length ? names[code] : fallback;
    }

    /** w:view: 0 none, 1 print, 2 outline, 3 master pages, 4 normal (draft), 5 web. */
    static String viewName(int view) {
        return nameAt(VIEW_NAMES, view, "print");
    }

    /** w:zoom/@w:val: 0 none, 1 full page, 2 best fit, 3 text fit. */
    static String zoomTypeName(int zoomType) {
        return nameAt(ZOOM_TYPE_NAMES, zoomType, "none");
    }

    /** w:stylePaneSortMethod (Word 2010 names); 2 is the default order. */
    static String sortMethodName(int sortMethod) {
        return nameAt(SORT_METHOD_NAMES, sortMethod, "default");
    }

    /** w:documentType: 1 letter, 2 e-mail; anything else is not specified and not written. */
    static String documentTypeName(int documentType) {
        switch (documentType) {
            case 1:
                return "letter";
            case 2:
                return "eMail";
            default:
                return "";
        }
    }

    /** w:characterSpacingControl: 0 no compression, 1 punctuation, 2 punctuation and kana. */
    static String spacingControlName(int spacingControl) {
        return nameAt(SPACING_CONTROL_NAMES, spacingControl, "doNotCompress");
    }

    /** w:documentProtection/@w:edit: -1 none, 0 tracked changes, 1 comments, 2 forms, 3 read only. */
    static String editValueName(int editMode) {
        return nameAt(EDIT_NAMES, editMode, "none");
    }

    /** w:proofState: 1 clean, else dirty. */
    static String proofStateName(int state) {
        return state == 1 ? "clean" : "dirty";
    }

    /** m:brkBin: 0 before, 1 after, 2 repeat. */
    static String breakBinName(int breakBin) {
        return nameAt(BREAK_BIN_NAMES, breakBin, "before");
    }

    /** m:brkBinSub: 0 "--", 1 "-+", 2 "+-". */
    static String breakBinSubName(int breakBinSub) {
        return nameAt(BREAK_BIN_SUB_NAMES, breakBinSub, "--");
    }
}
