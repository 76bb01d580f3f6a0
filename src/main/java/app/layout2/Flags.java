package app.layout2;

import java.util.HashMap;
import java.util.Locale;

/**
 * Static helpers of the field code: field type tests and bookmark lookup from a field. Field types
 * are the binary field codes (70 FORMTEXT, 71 FORMCHECKBOX, 83 FORMDROPDOWN).
 */
final class Flags {
    /** The field types by keyword (upper case), as the binary format numbers them. */
    private static final HashMap<String, Integer> FIELD_CODES = new HashMap<String, Integer>();

    static {
        FIELD_CODES.put("REF", 3);
        FIELD_CODES.put("XE", 4);
        FIELD_CODES.put("FTNREF", 5);
        FIELD_CODES.put("SET", 6);
        FIELD_CODES.put("IF", 7);
        FIELD_CODES.put("INDEX", 8);
        FIELD_CODES.put("TC", 9);
        FIELD_CODES.put("STYLEREF", 10);
        FIELD_CODES.put("RD", 11);
        FIELD_CODES.put("SEQ", 12);
        FIELD_CODES.put("TOC", 13);
        FIELD_CODES.put("INFO", 14);
        FIELD_CODES.put("TITLE", 15);
        FIELD_CODES.put("SUBJECT", 16);
        FIELD_CODES.put("AUTHOR", 17);
        FIELD_CODES.put("KEYWORDS", 18);
        FIELD_CODES.put("COMMENTS", 19);
        FIELD_CODES.put("LASTSAVEDBY", 20);
        FIELD_CODES.put("CREATEDATE", 21);
        FIELD_CODES.put("SAVEDATE", 22);
        FIELD_CODES.put("PRINTDATE", 23);
        FIELD_CODES.put("REVNUM", 24);
        FIELD_CODES.put("EDITTIME", 25);
        FIELD_CODES.put("NUMPAGES", 26);
        FIELD_CODES.put("NUMWORDS", 27);
        FIELD_CODES.put("NUMCHARS", 28);
        FIELD_CODES.put("FILENAME", 29);
        FIELD_CODES.put("TEMPLATE", 30);
        FIELD_CODES.put("DATE", 31);
        FIELD_CODES.put("TIME", 32);
        FIELD_CODES.put("PAGE", 33);
        FIELD_CODES.put("=", 34);
        FIELD_CODES.put("QUOTE", 35);
        FIELD_CODES.put("INCLUDE", 36);
        FIELD_CODES.put("PAGEREF", 37);
        FIELD_CODES.put("ASK", 38);
        FIELD_CODES.put("FILLIN", 39);
        FIELD_CODES.put("DATA", 40);
        FIELD_CODES.put("NEXT", 41);
        FIELD_CODES.put("NEXTIF", 42);
        FIELD_CODES.put("SKIPIF", 43);
        FIELD_CODES.put("MERGEREC", 44);
        FIELD_CODES.put("DDE", 45);
        FIELD_CODES.put("DDEAUTO", 46);
        FIELD_CODES.put("GLOSSARY", 47);
        FIELD_CODES.put("PRINT", 48);
        FIELD_CODES.put("EQ", 49);
        FIELD_CODES.put("GOTOBUTTON", 50);
        FIELD_CODES.put("MACROBUTTON", 51);
        FIELD_CODES.put("AUTONUMOUT", 52);
        FIELD_CODES.put("AUTONUMLGL", 53);
        FIELD_CODES.put("AUTONUM", 54);
        FIELD_CODES.put("IMPORT", 55);
        FIELD_CODES.put("LINK", 56);
        FIELD_CODES.put("SYMBOL", 57);
        FIELD_CODES.put("EMBED", 58);
        FIELD_CODES.put("MERGEFIELD", 59);
        FIELD_CODES.put("USERNAME", 60);
        FIELD_CODES.put("USERINITIALS", 61);
        FIELD_CODES.put("USERADDRESS", 62);
        FIELD_CODES.put("BARCODE", 63);
        FIELD_CODES.put("DOCVARIABLE", 64);
        FIELD_CODES.put("SECTION", 65);
        FIELD_CODES.put("SECTIONPAGES", 66);
        FIELD_CODES.put("INCLUDEPICTURE", 67);
        FIELD_CODES.put("INCLUDETEXT", 68);
        FIELD_CODES.put("FILESIZE", 69);
        FIELD_CODES.put("FORMTEXT", 70);
        FIELD_CODES.put("FORMCHECKBOX", 71);
        FIELD_CODES.put("NOTEREF", 72);
        FIELD_CODES.put("TOA", 73);
        FIELD_CODES.put("TA", 74);
        FIELD_CODES.put("MERGESEQ", 75);
        FIELD_CODES.put("PRIVATE", 77);
        FIELD_CODES.put("DATABASE", 78);
        FIELD_CODES.put("AUTOTEXT", 79);
        FIELD_CODES.put("COMPARE", 80);
        FIELD_CODES.put("ADDIN", 81);
        FIELD_CODES.put("SUBSCRIBER", 82);
        FIELD_CODES.put("FORMDROPDOWN", 83);
        FIELD_CODES.put("ADVANCE", 84);
        FIELD_CODES.put("DOCPROPERTY", 85);
        FIELD_CODES.put("CONTROL", 87);
        FIELD_CODES.put("HYPERLINK", 88);
        FIELD_CODES.put("AUTOTEXTLIST", 89);
        FIELD_CODES.put("LISTNUM", 90);
        FIELD_CODES.put("HTMLCONTROL", 91);
        FIELD_CODES.put("BIDIOUTLINE", 92);
        FIELD_CODES.put("ADDRESSBLOCK", 93);
        FIELD_CODES.put("GREETINGLINE", 94);
        FIELD_CODES.put("SHAPE", 95);
        // Another keyword Word accepts for INCLUDE.
        FIELD_CODES.put("MERGEINC", 36);
        // Kinds beyond the binary numbering (CodecFactory builds fields for them).
        FIELD_CODES.put("CITATION", 1980);
        FIELD_CODES.put("DISPLAYBARCODE", 6301);
        FIELD_CODES.put("MERGEBARCODE", 6302);
        FIELD_CODES.put("BIBLIOGRAPHY", 100500);
    }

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
    /**
     * The field type of a field code or keyword: its first word (up to a space or a switch), in any
     * case; "=" is the formula field (34). An empty code gives 0, an unknown keyword 1.
     */
    static int codeOf(String code) {
        if (code == null) {
            return 0;
        }
        String text = code.trim();
        if (text.startsWith("=")) {
            return 34;
        }
        int end = 0;
        while (end < text.length() && !Character.isWhitespace(text.charAt(end)) && text.charAt(end) != '\\') {
            end++;
        }
        if (end == 0) {
            return 0;
        }
        Integer type = FIELD_CODES.get(text.substring(0, end).toUpperCase(Locale.ROOT));
        return type == null ? 1 : type;
    }

    /**
     * The number of result separators a field of the type has: 0 for the fields that show no result
     * (index and table-of-contents entries XE, TC, TA and RD, SET, the mail-merge controls NEXT,
     * NEXTIF and SKIPIF, PRINT, PRIVATE, ADDIN, and the check box and drop-down form fields), 1 for
     * any other.
     */
    static int getSeparatorCount(int fieldType) {
        switch (fieldType) {
            case 4:
            case 6:
            case 9:
            case 11:
            case 41:
            case 42:
            case 43:
            case 48:
            case 71:
            case 74:
            case 77:
            case 81:
            case 83:
                return 0;
            default:
                return 1;
        }
    }
    /**
     * Checks that a field start whose form field data is read is a legacy form field (FORMTEXT,
     * FORMCHECKBOX or FORMDROPDOWN).
     */
    static void validate(int fieldType) {
        if (!isFormField(fieldType)) {
            throw new IllegalStateException("The field is not a form field.");
        }
    }

    /**
     * True for the kinds updated in the last pass (level 3), after the page layout: those whose
     * result depends on where the text falls on the pages.
     */
    static boolean hasIndent(int fieldType) {
        return isPageDependent(fieldType);
    }

    /**
     * The join mode (TableRangeRemover) the old result of the field is removed with: 1, the
     * paragraphs left on both sides of the removed result are joined into one, as removing any
     * range does.
     */
    static int getRemoveMode(FieldBase field) {
        return 1;
    }

    /** The join mode a field box removes its field's result with (see getRemoveMode). */
    static int computeMode(FieldBase field) {
        return getRemoveMode(field);
    }

    /**
     * True when a field argument is exactly the result of a nested field: the range runs from the
     * nested field's separator (node type 23) to its end (node type 24). Such an argument is taken
     * as it stands, with no escapes, whitespace splitting or trimming.
     */
    static boolean isSimpleRange(NodeRange range) {
        return range != null && !range.isEmpty()
                && range.getStartPos().getNode().getNodeType() == 23
                && range.getEndPos().getNode().getNodeType() == 24;
    }

    /** Same as isSimpleRange: the argument is a nested field's result, kept verbatim. */
    static boolean isVerbatim(NodeRange range) {
        return isSimpleRange(range);
    }

    /**
     * True for the kinds laid out again on every page a text box falls on: those whose result
     * depends on the page (see isPageDependent).
     */
    static boolean isFieldKind(int fieldType) {
        return isPageDependent(fieldType);
    }

    /** True when the field's start lies outside any table cell (node type 7). */
    static boolean isOutsideTable(FieldBase field) {
        return field.getStartNode().getAncestorOfType(7) == null;
    }

    /**
     * True for the field types the binary format cannot store: its field type is one byte, so a
     * type outside 0 to 255 (the newer fields) is written as plain marked characters without a
     * field table entry.
     */
    static boolean isMarkerType(int fieldType) {
        return fieldType < 0 || fieldType > 0xFF;
    }

    /**
     * Opens the file a field names (INCLUDETEXT, INCLUDEPICTURE), a relative name taken against the
     * folder of the document the field stands in.
     */
    static app.core.ByteSink2 openStream(String fileName, Document document) {
        return app.core.FileStreams.openReadStream(document.combinePath(fileName));
    }

    /**
     * True for the fields whose result is an embedded or linked object with a picture of its own:
     * LINK (56), EMBED (58) and CONTROL (87).
     */
    static boolean isEmbeddable(int fieldType) {
        return fieldType == 56 || fieldType == 58 || fieldType == 87;
    }

    /**
     * True for the field types whose start carries binary data of its own in the data stream (a
     * picture-style header, then the bytes): the ADDIN field (81), whose data belongs to the
     * add-in that made it. The legacy form fields (isFormField) keep their form field data there
     * instead.
     */
    static boolean hasBinaryData(int fieldType) {
        return fieldType == 81;
    }

    /**
     * True when a range starts inside a field: walking back from its start node in document order,
     * a field start (node type 22) is met before the end (type 24) of a field it lies in.
     */
    static boolean fromRange(NodeRange range) {
        Node2 start = range.getStartPos().getNode();
        int depth = 0;
        for (Node2 node = previousInOrder(start); node != null; node = previousInOrder(node)) {
            if (node.getNodeType() == 24) {
                depth++;
            } else if (node.getNodeType() == 22) {
                if (depth == 0) {
                    return true;
                }
                depth--;
            }
        }
        return false;
    }

    /**
     * The number of positional arguments after which the rest of a field's code is one verbatim
     * argument (its backslashes start no switches): 1 for GOTOBUTTON (50) and MACROBUTTON (51),
     * whose display text follows the destination or macro name; 0 for EQ (49), PRIVATE (77) and
     * ADDIN (81), whose whole instruction is their own data; -1 (never) for any other field.
     */
    static int requiredCountOf(int fieldType) {
        switch (fieldType) {
            case 50:
            case 51:
                return 1;
            case 49:
            case 77:
            case 81:
                return 0;
            default:
                return -1;
        }
    }

    /** requiredCountOf for the field type of a field code's keyword. */
    static int parseRequiredCount(String code) {
        return requiredCountOf(codeOf(code));
    }

    /**
     * True when a backslash written against the keyword does not open a switch: EQ (49), whose
     * instruction is made of its own backslash commands (EQ\o(...)).
     */
    static boolean isInvertedToken(int fieldType) {
        return fieldType == 49;
    }

    /** isInvertedToken for the field type of a field code's keyword. */
    static boolean parseInverted(String code) {
        return isInvertedToken(codeOf(code));
    }

    /**
     * The argument index that holds a field's main value: the verbatim argument for the fields that
     * have one (requiredCountOf), else the first argument.
     */
    static int defaultArgumentIndex(int fieldType) {
        return Math.max(requiredCountOf(fieldType), 0);
    }

    /**
     * True for the field kinds that show a result, so their start and end bracket nested text
     * (getSeparatorCount 1); the result-less kinds (XE, TC, SET...) hold no text of their own.
     */
    static boolean isNestingKind(int fieldType) {
        return getSeparatorCount(fieldType) != 0;
    }

    /**
     * True for the field kinds whose result depends on where the text falls on the pages, so layout
     * replaces it: NUMPAGES (26), PAGE (33), PAGEREF (37), SECTION (65) and SECTIONPAGES (66).
     */
    private static boolean isPageDependent(int fieldType) {
        return fieldType == 26 || fieldType == 33 || fieldType == 37 || fieldType == 65 || fieldType == 66;
    }

    /**
     * False for the kinds whose result is computed from nested fields in their code (IF 7, = 34,
     * QUOTE 35), so only the built field can tell whether layout changes it; true for the others.
     */
    static boolean hasSimpleFlag(int fieldType) {
        return fieldType != 7 && fieldType != 34 && fieldType != 35;
    }

    /** For a kind with a fixed entry: true when layout leaves its result as it is. */
    static boolean isSimpleFlag(int fieldType) {
        return !isPageDependent(fieldType);
    }

    /** True when no field nested in the field's code depends on page layout. */
    static boolean isSimpleField(FieldBase field) {
        return FieldFinder.collectFields(field.getRangeFor(0), 26, 33, 37, 65, 66).isEmpty();
    }

    /**
     * True for the field kinds whose code is hidden text of its own and that show no result (XE,
     * TC, TA, RD, SET, ... : getSeparatorCount 0), so text inside them is not document text.
     */
    static boolean isTrackedKind(int fieldType) {
        return !isNestingKind(fieldType);
    }

    /**
     * Whether the text up to this separator or end of a field is what the document shows: true for
     * the result-less kinds (their code is all there is), false for a field with a result, whose
     * code is left out and whose result (after the separator) is shown.
     */
    static boolean isFieldVisible(FieldNode2 node) {
        return !isNestingKind(node.getKind());
    }

    /**
     * Opens the file or address a field names (INCLUDETEXT's source document): a local file
     * directly, anything else through the document's resource loading options.
     */
    static app.core.ByteSink2 openSource(String path, SizeMeasurer options) {
        return Document.getStreamFromFileName2(path, options, true);
    }

    /**
     * True for a field kind whose start is skipped to its end when a paragraph is scanned: the
     * kinds that show no result (getSeparatorCount 0), whose whole code is hidden text.
     */
    static boolean isBoundaryKind(int fieldType) {
        return getSeparatorCount(fieldType) == 0;
    }

    /**
     * Gives every field of the document that shows a result (getSeparatorCount 1) but has no
     * separator an empty one before its end, so the saved field has the result part its type
     * requires (a reader adds the same for a binary field that lacks it). Run once before a save.
     */
    static void ensureResultSeparators(Document document) {
        for (FieldBase field : NodeVisitor8.createNodeMap(document).values()) {
            if (!field.hasSeparator() && getSeparatorCount(field.getStartToken()) != 0) {
                field.ensureSeparator(false);
            }
        }
    }

    /**
     * True when a field's separator or end does not close the field's code: the field is of a kind
     * that shows no result (getSeparatorCount 0), so a separator it carries bounds no result and
     * its code runs on to the end.
     */
    static boolean isSkippable(FieldNode2 node) {
        return getSeparatorCount(node.getKind()) == 0;
    }

    /**
     * How the end of a field of the type closes the field's code for a walker that counts code
     * levels (a level opens at the field start): 0 when the end closes it, for the kinds that show
     * no result (getSeparatorCount 0), which have no separator; 2 when the separator already closed
     * it, for the kinds that show a result.
     */
    static int classify(int fieldType) {
        return getSeparatorCount(fieldType) == 0 ? 0 : 2;
    }

    /**
     * 1 for the field types whose result depends on the page layout (NUMPAGES, PAGE, PAGEREF,
     * SECTION, SECTIONPAGES), 0 for every other type.
     */
    static int extract(int fieldType) {
        return isPageDependent(fieldType) ? 1 : 0;
    }

    /**
     * True for the field types whose result takes the default formatting source after its
     * format switches: HYPERLINK (88), whose result is the link text.
     */
    static boolean isFlagged(int fieldType) {
        return fieldType == 88;
    }

    /** The node before node in document order: the last descendant of its previous sibling, else its parent. */
    private static Node2 previousInOrder(Node2 node) {
        Node2 previous = node.getPreviousSibling();
        if (previous == null) {
            return node.getParentNode();
        }
        while (previous.isComposite() && ((ContentNode4) previous).getLastChild() != null) {
            previous = ((ContentNode4) previous).getLastChild();
        }
        return previous;
    }

    /** The keyword of a field type (the reverse of codeOf), or the number itself for a type without one. */
    static String nameOf(int fieldType) {
        for (java.util.Map.Entry<String, Integer> entry : FIELD_CODES.entrySet()) {
            if (entry.getValue() == fieldType) {
                return entry.getKey();
            }
        }
        return Integer.toString(fieldType);
    }
}
