package app.layout2;

import app.core.StringIndexMap2;

/**
 * Value words of WordprocessingML attributes (the w:val of numFmt, docPart, sdtPr, textInput
 * and the Office Math settings) and the codes they are stored as. A parser maps a missing or
 * unknown word to the default code of its type; a name function gives null (nothing written)
 * for a code it does not know.
 */
final class AttributeValues {

    /**
     * The number formats (w:numFmt) at the place of their code; the codes are those of
     * FormatCodeTables (the Word 2003 XML names of the same formats). 40 has no word, and "none"
     * is 255.
     */
    private static final String[] NUMBER_FORMATS = {
        "decimal", "upperRoman", "lowerRoman", "upperLetter", "lowerLetter", "ordinal",
        "cardinalText", "ordinalText", "hex", "chicago", "ideographDigital", "japaneseCounting",
        "aiueo", "iroha", "decimalFullWidth", "decimalHalfWidth", "japaneseLegal",
        "japaneseDigitalTenThousand", "decimalEnclosedCircle", "decimalFullWidth2",
        "aiueoFullWidth", "irohaFullWidth", "decimalZero", "bullet", "ganada", "chosung",
        "decimalEnclosedFullstop", "decimalEnclosedParen", "decimalEnclosedCircleChinese",
        "ideographEnclosedCircle", "ideographTraditional", "ideographZodiac",
        "ideographZodiacTraditional", "taiwaneseCounting", "ideographLegalTraditional",
        "taiwaneseCountingThousand", "taiwaneseDigital", "chineseCounting",
        "chineseLegalSimplified", "chineseCountingThousand", null, "koreanDigital",
        "koreanCounting", "koreanLegal", "koreanDigital2", "hebrew1", "arabicAlpha", "hebrew2",
        "arabicAbjad", "hindiVowels", "hindiConsonants", "hindiNumbers", "hindiCounting",
        "thaiLetters", "thaiNumbers", "thaiCounting", "vietnameseCounting", "numberInDash",
        "russianLower", "russianUpper"
    };
    private static final int NUMBER_FORMAT_NONE = 255;
    private static final StringIndexMap2 numberFormats = new StringIndexMap2(NUMBER_FORMATS);

    private static final StringIndexMap2 styleTypes = new StringIndexMap2("paragraph", "character", "table", "numbering");

    /** Footnote separators are 0 to 2, endnote separators 3 to 5; anything else is normal. */
    private static final String[] NOTE_TYPES = { "separator", "continuationSeparator", "continuationNotice" };

    /** textInput type: 0 regular, 1 number, 2 date, 3 current time, 4 current date, 5 calculated. */
    private static final StringIndexMap2 textInputTypes = new StringIndexMap2(
        "regular", "number", "date", "currentTime", "currentDate", "calculated");

    /** docPart types, one flag each in list order (none is no flag). */
    private static final StringIndexMap2 docPartTypes = new StringIndexMap2(
        "none", "normal", "autoExp", "toolbar", "speller", "formFld", "bbPlcHdr");

    /** docPart behaviors, one flag each in list order. */
    private static final StringIndexMap2 docPartBehaviors = new StringIndexMap2("content", "p", "pg");

    /** docPart galleries, the code being the place in the list. */
    private static final StringIndexMap2 docPartGalleries = new StringIndexMap2(
        "placeholder", "any", "default", "docParts", "coverPg", "eq", "ftrs", "hdrs", "pgNum",
        "tbls", "watermarks", "autoTxt", "txtBox", "pgNumT", "pgNumB", "pgNumMargins",
        "tblOfContents", "bib", "custQuickParts", "custCoverPg", "custEq", "custFtrs", "custHdrs",
        "custPgNum", "custTbls", "custWatermarks", "custAutoTxt", "custTxtBox", "custPgNumT",
        "custPgNumB", "custPgNumMargins", "custTblOfContents", "custBib", "custom1", "custom2",
        "custom3", "custom4", "custom5");

    private static final StringIndexMap2 calendars = new StringIndexMap2(
        "gregorian", "hijri", "hebrew", "taiwan", "japan", "thai", "korea", "saka",
        "gregorianXlitEnglish", "gregorianXlitFrench", "gregorianUs", "gregorianMeFrench",
        "gregorianArabic", "umalqura");

    private static final StringIndexMap2 dateMappings = new StringIndexMap2("text", "date", "dateTime");

    /** sdt lock: 0 unlocked, 1 the sdt, 2 the sdt and its content, 3 the content. */
    private static final StringIndexMap2 locks = new StringIndexMap2(
        "unlocked", "sdtLocked", "sdtContentLocked", "contentLocked");

    private static final StringIndexMap2 appearances = new StringIndexMap2("boundingBox", "tags", "hidden");

    private static final String[] PROVIDERS = { "None", "AD", "Windows Live", "PeoplePicker" };

    /** Office Math justification (m:jc, m:defJc); 0, centered as a group, is the default. */
    private static final String[] MATH_JUSTIFICATIONS = { "centerGroup", "center", "left", "right" };
    private static final StringIndexMap2 mathJustifications = new StringIndexMap2(MATH_JUSTIFICATIONS);

    /** The math script (m:scr) at the place of its family code (as ChartBuilder maps them). */
    private static final String[] MATH_SCRIPTS = {
        "roman", "script", "fraktur", "double-struck", "sans-serif", "monospace"
    };

    /** The math style (m:sty): 0 plain, 1 bold, 2 italic, 3 bold italic. */
    private static final String[] MATH_STYLES = { "p", "b", "i", "bi" };

    private static final String[] TOP_BOTTOM = { "top", "bot" };
    private static final String[] FRACTION_TYPES = { "bar", "skw", "lin", "noBar" };
    private static final String[] LIMIT_LOCATIONS = { "undOvr", "subSup" };
    private static final String[] SHAPES = { "centered", "match" };

    private AttributeValues() {
    }

    /** The binding types of a web extension (we:binding type): 0 matrix, 1 table, 2 text. */
    private static final String[] BINDING_TYPES = { "matrix", "table", "text" };
    private static final StringIndexMap2 bindingTypes = new StringIndexMap2(BINDING_TYPES);

    /**
     * The code of a web extension binding type, given in lower case; an unknown word is a text
     * binding (2).
     */
    static int parseBindingType(String lowerCased) {
        return indexOrDefault(bindingTypes, lowerCased, 2);
    }

    /** The word of a web extension binding type code; null for an unknown code. */
    static String bindingType(int code) {
        return wordAt(BINDING_TYPES, code);
    }

    /** The store kinds of a web extension reference (we:reference/@storeType), by code. */
    private static final String[] STORE_TYPES = { "OMEX", "SPCatalog", "SPApp", "Exchange", "FileSystem",
            "Registry", "EXCatalog" };
    private static final StringIndexMap2 storeTypes = new StringIndexMap2("omex", "spcatalog", "spapp",
            "exchange", "filesystem", "registry", "excatalog");

    /**
     * The code of a web extension store type, given in lower case; an unknown word is the Office
     * store (0, OMEX).
     */
    static int parseStoreType(String lowerCased) {
        return indexOrDefault(storeTypes, lowerCased, 0);
    }

    /** The word of a web extension store type code; null for an unknown code. */
    static String storeType(int code) {
        return wordAt(STORE_TYPES, code);
    }

    /** Where a task pane is docked (wetp:taskpane/@dockstate), by code. */
    private static final String[] DOCK_STATES = { "right", "left", "top", "bottom" };
    private static final StringIndexMap2 dockStates = new StringIndexMap2(DOCK_STATES);

    /** The code of a task pane dock state, given in lower case; an unknown word is right (0). */
    static int parseDockState(String lowerCased) {
        return indexOrDefault(dockStates, lowerCased, 0);
    }

    /** The word of a task pane dock state code; null for an unknown code. */
    static String formatDockState(int code) {
        return wordAt(DOCK_STATES, code);
    }

    private static int indexOrDefault(StringIndexMap2 words, String value, int defaultValue) {
        int index = words.indexOf(value == null ? null : value.trim());
        return index < 0 ? defaultValue : index;
    }

    private static String wordAt(String[] words, int value) {
        return value >= 0 && value < words.length ? words[value] : null;
    }

    /**
     * The file extension (with its dot) of an embedded part of the given content type; ".bin"
     * for an OLE object or an unknown type.
     */
    static String encode(String contentType) {
        if (contentType == null) {
            return ".bin";
        }
        switch (contentType) {
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                return ".xlsx";
            case "application/vnd.ms-excel.sheet.macroEnabled.12":
                return ".xlsm";
            case "application/vnd.ms-excel.sheet.binary.macroEnabled.12":
                return ".xlsb";
            case "application/vnd.ms-excel":
                return ".xls";
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                return ".docx";
            case "application/vnd.ms-word.document.macroEnabled.12":
                return ".docm";
            case "application/msword":
                return ".doc";
            case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                return ".pptx";
            case "application/vnd.ms-powerpoint.presentation.macroEnabled.12":
                return ".pptm";
            case "application/vnd.ms-powerpoint":
                return ".ppt";
            default:
                return ".bin";
        }
    }

    /**
     * An integer attribute value (ST_DecimalNumber); surrounding spaces are ignored and a value
     * with a fraction is cut to its integer part. A missing or unreadable value is 0.
     */
    static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        String text = value.trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /** The style type code of a w:style w:type: 1 paragraph (the default), 2 character, 3 table, 4 numbering. */
    static int toStyleIndex(String value) {
        return indexOrDefault(styleTypes, value, 0) + 1;
    }

    /** The w:numFmt word of a number format code; null when the code has none. */
    static String numberFormatName(int code) {
        if (code == NUMBER_FORMAT_NONE) {
            return "none";
        }
        return wordAt(NUMBER_FORMATS, code);
    }

    /** The code of a w:numFmt word; an unknown word reads as decimal (0). */
    static int parseNumberFormat(String value) {
        if ("none".equals(value)) {
            return NUMBER_FORMAT_NONE;
        }
        return indexOrDefault(numberFormats, value, 0);
    }

    /** The w:type of a footnote (codes 0 to 2) or endnote (3 to 5) separator; else "normal". */
    static String typeValue(int code, boolean endnote) {
        String word = wordAt(NOTE_TYPES, endnote ? code - 3 : code);
        return word == null ? "normal" : word;
    }

    /** The textInput type; a missing or unknown word is regular text (0). */
    static int parseInt(String value) {
        return indexOrDefault(textInputTypes, value, 0);
    }

    /** The docPart type flag of a word; none or an unknown word adds no flag. */
    static int parseType(String value) {
        int index = docPartTypes.indexOf(value);
        return index <= 0 ? 0 : 1 << (index - 1);
    }

    /** The docPart behavior flag of a word; an unknown word adds no flag. */
    static int parseBehavior(String value) {
        int index = docPartBehaviors.indexOf(value);
        return index < 0 ? 0 : 1 << index;
    }

    /** The docPart gallery; an unknown word is the placeholder gallery (0). */
    static int parseGallery(String value) {
        return indexOrDefault(docPartGalleries, value, 0);
    }

    /** The calendar of a date control; an unknown word is gregorian (0). */
    static int parseCalendar(String value) {
        return indexOrDefault(calendars, value, 0);
    }

    /** How a date control stores its mapped value: 0 text, 1 date, 2 date and time (default). */
    static int parseStoreMappedDataAs(String value) {
        return indexOrDefault(dateMappings, value, 2);
    }

    /** The sdt lock; an unknown word is unlocked (0). */
    static int parseLock(String value) {
        return indexOrDefault(locks, value, 0);
    }

    /** The sdt appearance; an unknown word is the bounding box (0). */
    static int parseAppearance(String value) {
        return indexOrDefault(appearances, value, 0);
    }

    /** The w15:providerId of a person's presence provider; an unknown one is "None". */
    static String encodeProviderId(int provider) {
        String word = wordAt(PROVIDERS, provider);
        return word == null ? PROVIDERS[0] : word;
    }

    /** The code of a w15:providerId word; 0 (None) for an unknown word. */
    static int parseProviderId(String word) {
        for (int i = 0; i < PROVIDERS.length; i++) {
            if (PROVIDERS[i].equals(word)) {
                return i;
            }
        }
        return 0;
    }

    /** The m:jc / m:defJc word of a math justification code. */
    static String justificationValue(int code) {
        return wordAt(MATH_JUSTIFICATIONS, code);
    }

    /** The math justification code of a word; an unknown word is centered as a group (0). */
    static int parseAlignment(String value) {
        return indexOrDefault(mathJustifications, value, 0);
    }

    /** The m:scr word of a math script (family) code. */
    static String scriptValue(int code) {
        return wordAt(MATH_SCRIPTS, code);
    }

    /** The m:sty word of a math style code. */
    static String styleValue(int code) {
        return wordAt(MATH_STYLES, code);
    }

    /** The math script code of an m:scr word; an unknown word is roman (0). */
    static int parseScript(String value) {
        return indexOrDefault(new StringIndexMap2(MATH_SCRIPTS), value, 0);
    }

    /** The math style code of an m:sty word; an unknown word is italic (2), the default. */
    static int parseStyle(String value) {
        return indexOrDefault(new StringIndexMap2(MATH_STYLES), value, 2);
    }

    /** The m:shp word: 0 centered, 1 match. */
    static String getShapeName(int code) {
        return wordAt(SHAPES, code);
    }

    /** The m:pos word: 0 top, 1 bottom. */
    static String getPositionName(int code) {
        return wordAt(TOP_BOTTOM, code);
    }

    /** The m:vertJc word: 0 top, 1 bottom. */
    static String getVerticalJustificationName(int code) {
        return wordAt(TOP_BOTTOM, code);
    }

    /** The fraction m:type word: 0 bar, 1 skewed, 2 linear, 3 no bar. */
    static String getTypeName(int code) {
        return wordAt(FRACTION_TYPES, code);
    }

    /** The m:limLoc word: 0 under and over, 1 subscript and superscript. */
    static String getLimitLocationName(int code) {
        return wordAt(LIMIT_LOCATIONS, code);
    }
}
