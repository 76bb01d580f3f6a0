package app.layout2;

import app.core.FontNameRegistry;

/**
 * Turns the string values of the w:settings and m:mathPr attributes into the ints the document
 * settings keep. Unknown or missing values give the default of each setting.
 */
final class AttributeParser {

    /** w:view: none, print, outline, masterPages, normal, web. */
    private static final FontNameRegistry viewTypes = new FontNameRegistry();
    /** w:documentType: notSpecified, letter, eMail. */
    private static final FontNameRegistry documentTypes = new FontNameRegistry();
    /** w:stylePaneSortMethod (Word 2010 names; earlier files give the 4-digit code). */
    private static final FontNameRegistry sortMethods = new FontNameRegistry();
    /** w:characterSpacingControl. */
    private static final FontNameRegistry spacingControls = new FontNameRegistry();
    /** w:proofState spelling and grammar. */
    private static final FontNameRegistry proofStates = new FontNameRegistry();
    /** m:brkBin. */
    private static final FontNameRegistry breakBins = new FontNameRegistry();
    /** m:brkBinSub. */
    private static final FontNameRegistry breakBinSubs = new FontNameRegistry();
    /** w:documentProtection w:edit. */
    private static final FontNameRegistry editModes = new FontNameRegistry();
    /** w:zoom w:val. */
    private static final FontNameRegistry zoomTypes = new FontNameRegistry();

    static {
        viewTypes.register("none", 0);
        viewTypes.register("print", 1);
        viewTypes.register("outline", 2);
        viewTypes.register("masterPages", 3);
        viewTypes.register("normal", 4);
        viewTypes.register("web", 5);
        documentTypes.register("notSpecified", 0);
        documentTypes.register("letter", 1);
        documentTypes.register("eMail", 2);
        sortMethods.register("name", 0);
        sortMethods.register("priority", 1);
        sortMethods.register("default", 2);
        sortMethods.register("font", 3);
        sortMethods.register("basedOn", 4);
        sortMethods.register("type", 5);
        spacingControls.register("doNotCompress", 0);
        spacingControls.register("compressPunctuation", 1);
        spacingControls.register("compressPunctuationAndJapaneseKana", 2);
        proofStates.register("dirty", 0);
        proofStates.register("clean", 1);
        breakBins.register("before", 0);
        breakBins.register("after", 1);
        breakBins.register("repeat", 2);
        breakBinSubs.register("--", 0);
        breakBinSubs.register("-+", 1);
        breakBinSubs.register("+-", 2);
        editModes.register("none", -1);
        editModes.register("trackedChanges", 0);
        editModes.register("comments", 1);
        editModes.register("forms", 2);
        editModes.register("readOnly", 3);
        zoomTypes.register("none", 0);
        zoomTypes.register("fullPage", 1);
        zoomTypes.register("bestFit", 2);
        zoomTypes.register("textFit", 3);
    }

    private AttributeParser() {
    }

    private static int lookup(FontNameRegistry values, String s, int defaultValue) {
        return s == null ? defaultValue : values.idOf(s, defaultValue);
    }

    /** The w:view value. */
    static int parseLevel(String s) {
        return lookup(viewTypes, s, 0);
    }

    /** The w:documentType value. */
    static int parseMarginMode(String s) {
        return lookup(documentTypes, s, 0);
    }

    /**
     * The w:stylePaneSortMethod value: a 4-digit code ("0000".."0005") or, from Word 2010 on, a
     * name; a name makes the document need Word 2010 (level 14). Default: 2 (default order).
     */
    static int parseLinkType(String s, NumberingState state) {
        if (s == null) {
            return 2;
        }
        if (s.length() == 4 && s.startsWith("000")) {
            int code = s.charAt(3) - '0';
            return code >= 0 && code <= 5 ? code : 2;
        }
        int value = sortMethods.idOf(s, -1);
        if (value < 0) {
            return 2;
        }
        state.requireLevel(14);
        return value;
    }

    /** The w:characterSpacingControl value. */
    static int parseGutterWidth(String s) {
        return lookup(spacingControls, s, 0);
    }

    /** The w:proofState spelling or grammar value: 1 clean, 0 dirty. */
    static int parseProofState(String s) {
        return lookup(proofStates, s, 0);
    }

    /** The m:brkBin value. */
    static int parseMathValueA(String s) {
        return lookup(breakBins, s, 0);
    }

    /** The m:brkBinSub value. */
    static int parseMathValueB(String s) {
        return lookup(breakBinSubs, s, 0);
    }

    /** The w:documentProtection w:edit value; -1 when there is no protection. */
    static int parseHexValue(String s) {
        return lookup(editModes, s, -1);
    }

    /** The w:zoom w:val value. */
    static int parseText(String s) {
        return lookup(zoomTypes, s, 0);
    }
}
