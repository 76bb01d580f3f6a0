/*
 * Translates style, layout, drawing and embedded-object values between the document model's
 * integer codes and the keyword strings of ODF attributes, in both directions. The static
 * initializer fills a set of name/id registries and one ordered keyword list, keywordIndex, once
 * when the class loads. The string-to-code methods switch on a keyword's position in that list,
 * while the code-to-string methods switch on the code or call a registry's nameOrDefault. Many
 * methods come in pairs, such as lineStyleFromName with fromDirectionName or fieldTypeFromName
 * with borderStyleName, so a value read by one is written back by the other. Apart from
 * tabAlignName's warnings, the lookups change nothing, except styleDisplayName, which can give an
 * unnamed node a generated name, and applyWrapSetting, which writes into a property set.
 */
package app.layout2;

import app.core.BiMap;
import app.core.FontNameRegistry;
import app.core.CultureInfoLoader;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

/**
 * Holds only static members; every piece of state lives in the static registries and keyword list
 * that the static initializer fills once, so lookups can run in any order after class load.
 */
final class StyleValueMapper {
    /**
     * Consulted before CultureInfoLoader by both languageTagOf and languageIdOf, so an entry here
     * overrides the culture table in both directions.
     */
    private static FontNameRegistry languageCodes = new FontNameRegistry();
    /**
     * Read by paragraphStyleName: 1 "paragraph", 2 "text".
     */
    private static FontNameRegistry styleFamilyCodes = new FontNameRegistry();
    /**
     * Pairs display names with built-in style names, such as "Internet link" with "Hyperlink";
     * styleDisplayName reads it with getKey, while displayStyleName and styleNameFromKey read it
     * with getValue.
     */
    private static BiMap<String> styleNames = new BiMap<String>();
    private static FontNameRegistry scriptPositions = new FontNameRegistry();
    /**
     * Read by styleFamilyName (code to name) and fontFamilyCodeFromName (name to code).
     */
    private static FontNameRegistry sectionTypes = new FontNameRegistry();
    /**
     * Read by fontFamilyName (code to name) and verticalPositionCode (name to code).
     */
    private static FontNameRegistry fontFamilies = new FontNameRegistry();
    private static FontNameRegistry fontPitches = new FontNameRegistry();
    /**
     * Read by verticalPositionName and verticalPositionFromName, with fallbacks "from-top" and 0
     * that match each other.
     */
    private static FontNameRegistry textAnchors = new FontNameRegistry();
    /**
     * Read by verticalAlignName and verticalRelativeFromName; verticalAlignFromName does not use
     * it and has its own codes.
     */
    private static FontNameRegistry verticalAlignments = new FontNameRegistry();
    private static FontNameRegistry orientations = new FontNameRegistry();
    /**
     * Read by anchorTypeName and relativeToFromName, whose fallbacks "paragraph" and 2 correspond.
     */
    private static FontNameRegistry anchorTypes = new FontNameRegistry();
    /**
     * Names here are the digits "1" to "9", each registered one below its own value.
     */
    private static FontNameRegistry outlineLevels = new FontNameRegistry();
    private static FontNameRegistry textBoundaries = new FontNameRegistry();
    private static FontNameRegistry changeTypes = new FontNameRegistry();
    private static FontNameRegistry tabLeaders = new FontNameRegistry();
    // Keywords whose positions are used as case labels by the switches below.
    private static final StringIndexMap2 keywordIndex;
    
    static {
        // Runs once at class initialization; each registry gets its name/id pairs here, and the
        // ids chosen decide what every registry-based lookup below returns.
        anchorTypes.register("char", 3);
        anchorTypes.register("page", 1);
        anchorTypes.register("page-start-margin", 4);
        anchorTypes.register("page-end-margin", 5);
        orientations.register("portrait", 1);
        orientations.register("landscape", 2);
        verticalAlignments.register("bottom", 3);
        verticalAlignments.register("middle", 1);
        verticalAlignments.register("top", 0);
        verticalAlignments.register("auto", 4);
        textAnchors.register("bottom", 3);
        textAnchors.register("middle", 2);
        textAnchors.register("top", 1);
        fontPitches.register("fixed", 1);
        fontPitches.register("variable", 2);
        fontFamilies.register("", 0);
        fontFamilies.register("roman", 1);
        fontFamilies.register("swiss", 2);
        fontFamilies.register("modern", 3);
        fontFamilies.register("script", 4);
        fontFamilies.register("decorative", 5);
        sectionTypes.register("text", 2);
        sectionTypes.register("page", 1);
        sectionTypes.register("section", 0);
        sectionTypes.register("document", 3);
        scriptPositions.register("", 0);
        scriptPositions.register("super", 1);
        scriptPositions.register("sub", 2);
        // Entries here win over CultureInfoLoader in both lookup directions, so "none" maps to
        // 1024 and "zxx-none" to 127 without the culture table.
        languageCodes.register("az-cyrillic", 2092);
        languageCodes.register("az-AZ", 1068);
        languageCodes.register("iu-CA", 2141);
        languageCodes.register("om-ET", 1138);
        languageCodes.register("tg-TJ", 1064);
        languageCodes.register("none", 1024);
        languageCodes.register("zxx-none", 127);
        styleFamilyCodes.register("paragraph", 1);
        styleFamilyCodes.register("text", 2);
        styleNames.put("Heading 1", "heading 1");
        styleNames.put("Heading 2", "heading 2");
        styleNames.put("Heading 3", "heading 3");
        styleNames.put("Heading 4", "heading 4");
        styleNames.put("Heading 5", "heading 5");
        styleNames.put("Heading 6", "heading 6");
        styleNames.put("Heading 7", "heading 7");
        styleNames.put("Heading 8", "heading 8");
        styleNames.put("Heading 9", "heading 9");
        styleNames.put("Caption", "caption");
        styleNames.put("Footer", "footer");
        styleNames.put("Header", "header");
        styleNames.put("Standard", "Standard");
        styleNames.put("Internet link", "Hyperlink");
        styleNames.put("Endnote text", "endnote text");
        styleNames.put("Footnote text", "footnote text");
        styleNames.put("Endnote reference", "endnote reference");
        styleNames.put("Footnote reference", "footnote reference");
        outlineLevels.register("1", 0);
        outlineLevels.register("2", 1);
        outlineLevels.register("3", 2);
        outlineLevels.register("4", 3);
        outlineLevels.register("5", 4);
        outlineLevels.register("6", 5);
        outlineLevels.register("7", 6);
        outlineLevels.register("8", 7);
        outlineLevels.register("9", 8);
        textBoundaries.register("", 2);
        textBoundaries.register("none", 0);
        textBoundaries.register("segments", 1);
        textBoundaries.register("rectangle", 3);
        changeTypes.register("Insertion", 0);
        changeTypes.register("Deletion", 1);
        changeTypes.register("FormatChange", 2);
        changeTypes.register("StyleDefinitionChange", 3);
        changeTypes.register("Moving", 4);
        tabLeaders.register("nothing", 2);
        tabLeaders.register("space", 1);
        tabLeaders.register("listtab", 0);
        // Positions count from zero in this exact order, and every numeric case label in the file
        // depends on them: "left" is 2, "center" 116, "dash" 121, "both" 127. Inserting or
        // removing an entry shifts every later position and breaks all switches that use those
        // labels unless they are renumbered.
        keywordIndex = new StringIndexMap2(new String[] { "distribute-letter", "distribute-space", "left", "right", "Word.Document.12", "Word.DocumentMacroEnabled.12", "Word.DocumentBinaryMacroEnabled.12", "Excel.Sheet.12", "Excel.SheetMacroEnabled.12", "Excel.SheetBinaryMacroEnabled.12", "PowerPoint.SlideShow.12", "PowerPoint.SlideShowMacroEnabled.12", "PowerPoint.SlideShowBinaryMacroEnabled.12", "PowerPoint.Slide.12", "PowerPoint.SlideMacroEnabled.12", "PowerPoint.SlideBinaryMacroEnabled.12", "F4754C9B-64F5-4B40-8AF4-679732AC0607", "18A06B6B-2F3F-4E2B-A611-52BE631B2D22", "00020832-0000-0000-C000-000000000046", "00020830-0000-0000-C000-000000000046", "00020833-0000-0000-C000-000000000046", "CF4F55F4-8F87-4D47-80BB-5808164BB3F8", "DC020317-E6E2-4A62-B9FA-B3EFE16626F4", "048EB43E-2059-422F-95E0-557DA96038AF", "3C18EAE4-BC25-4134-B7DF-1ECA1337DDDC", "application/vnd.oasis.opendocument.presentation", "application/vnd.oasis.opendocument.graphics", "application/vnd.oasis.opendocument.spreadsheet", "application/vnd.oasis.opendocument.text", "application/vnd.openxmlformats-officedocument.oleObject", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.oasis.opendocument.chart", "00020820-0000-0000-C000-000000000046", "00020906-0000-0000-C000-000000000046", "64818D10-4F9B-11CF-86EA-00AA00B929E8", "64818D11-4F9B-11CF-86EA-00AA00B929E8", "00030007-0000-0000-C000-000000000046", "0003000A-0000-0000-C000-000000000046", "0003000B-0000-0000-C000-000000000046", "0003000C-0000-0000-C000-000000000046", "0003000D-0000-0000-C000-000000000046", "0003000E-0000-0000-C000-000000000046", "0004C8D8-0000-0000-C000-000000000046", "EA7BAE70-FB3B-11CD-A903-00AA00510EA3", "EA7BAE71-FB3B-11CD-A903-00AA00510EA3", "75D01070-1234-44E9-82F6-DB5B39A47C13", "AA14F9C9-62B5-4637-8AC4-8F25BF29D5A7", "00020900-0000-0000-C000-000000000046", "1B261B22-AC6A-4E68-A870-AB5080E8687B", "00020901-0000-0000-C000-000000000046", "00020907-0000-0000-C000-000000000046", "912ABC52-36E2-4714-8E62-A8B73CA5E390", "00024500-0000-0000-C000-000000000046", "00020811-0000-0000-C000-000000000046", "00020821-0000-0000-C000-000000000046", "EABCECDB-CC1C-4A6F-B4E3-7F888A5ADFC8", "00020810-0000-0000-C000-000000000046", "D3E34B21-9D75-101A-8C3D-00AA001A1652", "0002CE03-0000-0000-C000-000000000046", "lines", "line", "standard", "curve", "3 5 0.028cm 0.057cm", "1 0.508cm 1 0.508cm 0.508cm", "2 0.051cm 3 0.254cm 0.127cm", "1 0.457cm", "1 2.007cm 10 0.057cm", "1 0.0197cm 0.0197cm", "1 197% 197%", "3 0.0197cm 3 0.01cm", "3 197% 3 100%", "1 0.005cm", "1 50%", "1 0.0197cm 0.012cm", "1 197% 120%", "2 1 0.203cm 0.203cm", "1 0.0197cm 0.0127cm", "1 197% 127%", "0 0 20 30m10 0-10 30h20z", "0 0 1321 3493m1321 3493h-1321l702-3493z", "0 0 1131 1918m737 1131h394l-564-1131-567 1131h398l-398 787h1131z", "0 0 1013 1130m1009 1050-449-1008-22-30-29-12-34 12-21 26-449 1012-5 13v8l5 21 12 21 17 13 21 4h903l21-4 21-13 9-21 4-21v-8z", "0 0 1131 902m564 0-564 902h1131z", "0 0 1131 2256m1127 2120-449-2006-9-42-25-39-38-25-38-8-43 8-38 25-25 39-9 42-449 2006v13l-4 9 9 42 25 38 38 25 42 9h903l42-9 38-25 26-38 8-42v-9z", "0 0 10 10m0 0h10v10h-10z", "0 0 1131 1131m0 564 564 567 567-567-567-564z", "0 0 836 110m0 0h278 278 280v36 36 38h-278-278-280v-36-36z", "0 0 1131 1131m462 1118-102-29-102-51-93-72-72-93-51-102-29-102-13-105 13-102 29-106 51-102 72-89 93-72 102-50 102-34 106-9 101 9 106 34 98 50 93 72 72 89 51 102 29 106 13 102-13 105-29 102-51 102-72 93-93 72-98 51-106 29-101 13z", "0 0 1122 2243m0 2108v17 17l12 42 30 34 38 21 43 4 29-8 30-21 25-26 13-34 343-1532 339 1520 13 42 29 34 39 21 42 4 42-12 34-30 21-42v-39-12l-4 4-440-1998-9-42-25-39-38-25-43-8-42 8-38 25-26 39-8 42z", "0 0 1131 1580m1013 1491 118 89-567-1580-564 1580 114-85 136-68 148-46 161-17 161 13 153 46z", "bitmap", "gradient", "solid", "hatch", "none", "axial", "linear", "rectangular", "ellipsoid", "radial", "square", "biggest", "dotted", "dashed", "double", "groove", "ridge", "outset", "inset", "tb-rl", "lr-tb-v", "tb-rl-v", "page-content", "paragraph-content", "page", "center", "inside", "outside", "char", "wave", "dash", "long-dash", "dot-dash", "dot-dot-dash", "end", "justify", "both" });
    }
    
    /**
     * Reduces the parsed angle modulo 360 and buckets it into three ranges: 400 becomes 40 and
     * gives 4, 90 gives 3, 200 gives 5. Java's % keeps the sign, so a negative input such as -30
     * stays -30, matches no range and returns 0. rotationName turns 4, 3 and 5 back into "0", "90"
     * and "270".
     */
    static int rotationToDirection(final String s) {
        final int n = NumberFormatHelper.parseIntTrim(s) % 360;
        if ((n >= 315 && n < 360) || (n >= 0 && n < 45)) {
            return 4;
        }
        if (n >= 45 && n < 135) {
            return 3;
        }
        if (n >= 135 && n < 315) {
            return 5;
        }
        return 0;
    }
    
    /**
     * Codes 0, 1 and 2 give "start", "center" and "end"; any other code gives null, which callers
     * must handle.
     */
    static String alignmentName(final int n) {
        switch (n) {
            case 0: {
                return "start";
            }
            case 1: {
                return "center";
            }
            case 2: {
                return "end";
            }
            default: {
                return null;
            }
        }
    }
    
    /**
     * Looks the keyword up by position: "center" (116) gives 1, "justify" (126) gives 3, "right"
     * (3) and "end" (125) both give 2, and every other keyword, "left" included, gives 0.
     * alignmentName maps 0, 1, 2 back to "start", "center", "end", so "right" reads back as "end".
     */
    static int arrowHeadFromName(final String s) {
        switch (StyleValueMapper.keywordIndex.indexOf(s)) {
            case 116: {
                return 1;
            }
            case 126: {
                return 3;
            }
            case 3:
            case 125: {
                return 2;
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * Names codes 0 to 5; any other code, negatives included, yields null.
     */
    static String arrowHeadName(final int n) {
        switch (n) {
            case 0: {
                return "None";
            }
            case 1: {
                return "Arrow";
            }
            case 2: {
                return "Stealth";
            }
            case 3: {
                return "Diamond";
            }
            case 4: {
                return "Oval";
            }
            case 5: {
                return "Open";
            }
            default: {
                return null;
            }
        }
    }
    
    /**
     * Reverses tabAlignName for the keywords it writes: "center" (116) gives 1, "right" (3) gives
     * 2, "char" (119) gives 3, and anything else, "left" included, gives 0, which tabAlignName
     * writes back as "left".
     */
    static int lineEndFromName(final String s) {
        switch (StyleValueMapper.keywordIndex.indexOf(s)) {
            case 116: {
                return 1;
            }
            case 119: {
                return 3;
            }
            case 3: {
                return 2;
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * Any code other than 1 or 2, including 0 and negatives, falls back to "left".
     */
    static String textAlignName(final int n) {
        if (n == 1) {
            return "center";
        }
        if (n == 2) {
            return "right";
        }
        return "left";
    }
    
    /**
     * Both "end" and "right" give 2, so "end" comes back from textAlignName as "right"; null or
     * unknown input gives 0 because equals is called on the literal.
     */
    static int textAlignFromName(final String s) {
        if ("center".equals(s)) {
            return 1;
        }
        if ("end".equals(s) || "right".equals(s)) {
            return 2;
        }
        return 0;
    }
    
    /**
     * lineStyleFromName reverses this: "left" 1, "center" 2, "right" 3, "inside" 4, "outside" 5.
     * "from-left" has no keyword entry and lands in that method's default 0, which matches code 0
     * here.
     */
    static String fromDirectionName(final int n) {
        switch (n) {
            case 0: {
                return "from-left";
            }
            case 1: {
                return "left";
            }
            case 2: {
                return "center";
            }
            case 3: {
                return "right";
            }
            case 4: {
                return "inside";
            }
            case 5: {
                return "outside";
            }
            default: {
                return null;
            }
        }
    }
    
    /**
     * "right" gives 2 and "center" 1; everything else, null included, gives 0.
     */
    static int tabAlignFromName(final String s) {
        if ("right".equals(s)) {
            return 2;
        }
        if ("center".equals(s)) {
            return 1;
        }
        return 0;
    }
    
    /**
     * Registered codes are 1 "page", 3 "char", 4 "page-start-margin" and 5 "page-end-margin"; any
     * other code, such as 0 or 2, gives "paragraph", which relativeToFromName reads back as 2.
     */
    static String anchorTypeName(final int n) {
        return StyleValueMapper.anchorTypes.nameOrDefault(n, "paragraph");
    }
    
    /**
     * Returns its own codes: "middle" 1, "bottom" 2, anything else 0. The verticalAlignments
     * registry is not used here; there "middle" is 1 and "bottom" 3.
     */
    static int verticalAlignFromName(final String s) {
        if ("middle".equals(s)) {
            return 1;
        }
        if ("bottom".equals(s)) {
            return 2;
        }
        return 0;
    }
    
    /**
     * Uses the registry: 0 "top", 1 "middle", 3 "bottom", 4 "auto"; unregistered codes, 2 among
     * them, give the empty string.
     */
    static String verticalAlignName(final int n) {
        return StyleValueMapper.verticalAlignments.nameOrDefault(n, "");
    }
    
    /**
     * Keyword positions "left" (2), "center" (116), "right" (3), "inside" (117) and "outside"
     * (118) give 1 to 5; anything else gives 0. These are the inverses of fromDirectionName's
     * codes 1 to 5.
     */
    static int lineStyleFromName(final String s) {
        switch (StyleValueMapper.keywordIndex.indexOf(s)) {
            case 116: {
                return 2;
            }
            case 117: {
                return 4;
            }
            case 118: {
                return 5;
            }
            case 3: {
                return 3;
            }
            case 2: {
                return 1;
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * Registered codes are 1 "top", 2 "middle", 3 "bottom"; any other code yields "from-top",
     * which verticalPositionFromName reads back as its fallback 0.
     */
    static String verticalPositionName(final int n) {
        return StyleValueMapper.textAnchors.nameOrDefault(n, "from-top");
    }
    
    /**
     * Reverses anchorTypeName; any name not registered in anchorTypes, "paragraph" included, gives
     * 2.
     */
    static int relativeToFromName(final String s) {
        return StyleValueMapper.anchorTypes.idOf(s, 2);
    }
    
    /**
     * breakTypeFromName reverses these: "page-content" 0, "page" 1, "line" 3, and anything else,
     * "paragraph" included, 2. Codes not listed here, 2 among them, give "paragraph".
     */
    static String wrapTypeName(final int n) {
        switch (n) {
            case 0: {
                return "page-content";
            }
            case 1: {
                return "page";
            }
            case 3: {
                return "line";
            }
            default: {
                return "paragraph";
            }
        }
    }
    
    /**
     * Returns the verticalAlignments id: "top" 0, "middle" 1, "bottom" 3, "auto" 4; an
     * unregistered name gives 2.
     */
    static int verticalRelativeFromName(final String s) {
        return StyleValueMapper.verticalAlignments.idOf(s, 2);
    }
    
    /**
     * Maps a code to a fraction. Codes 0 and 65535 give 0.0; 2 to 13 and 35 to 61 give the listed
     * steps, for example 8 gives 0.5 and 40 gives 0.225; 14 to 25 all give 0.33; and every
     * unlisted code, such as 1, 30 or a negative one, gives 1.0.
     */
    static double fractionFromCode(final int n) {
        switch (n) {
            case 0:
            case 65535: {
                return 0.0;
            }
            case 2: {
                return 0.05;
            }
            case 3: {
                return 0.1;
            }
            case 4: {
                return 0.2;
            }
            case 5: {
                return 0.25;
            }
            case 6: {
                return 0.3;
            }
            case 7: {
                return 0.4;
            }
            case 8: {
                return 0.5;
            }
            case 9: {
                return 0.6;
            }
            case 10: {
                return 0.7;
            }
            case 11: {
                return 0.75;
            }
            case 12: {
                return 0.8;
            }
            case 13: {
                return 0.9;
            }
            case 35: {
                return 0.025;
            }
            case 36: {
                return 0.075;
            }
            case 37: {
                return 0.125;
            }
            case 38: {
                return 0.15;
            }
            case 39: {
                return 0.175;
            }
            case 40: {
                return 0.225;
            }
            case 41: {
                return 0.275;
            }
            case 42: {
                return 0.325;
            }
            case 43: {
                return 0.35;
            }
            case 44: {
                return 0.375;
            }
            case 45: {
                return 0.425;
            }
            case 46: {
                return 0.45;
            }
            case 47: {
                return 0.475;
            }
            case 48: {
                return 0.525;
            }
            case 49: {
                return 0.55;
            }
            case 50: {
                return 0.575;
            }
            case 51: {
                return 0.625;
            }
            case 52: {
                return 0.65;
            }
            case 53: {
                return 0.675;
            }
            case 54: {
                return 0.725;
            }
            case 55: {
                return 0.775;
            }
            case 56: {
                return 0.825;
            }
            case 57: {
                return 0.85;
            }
            case 58: {
                return 0.875;
            }
            case 59: {
                return 0.925;
            }
            case 60: {
                return 0.95;
            }
            case 61: {
                return 0.975;
            }
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25: {
                return 0.33;
            }
            default: {
                return 1.0;
            }
        }
    }
    
    /**
     * Reverses verticalPositionName: "top" 1, "middle" 2, "bottom" 3, any other name 0.
     */
    static int verticalPositionFromName(final String s) {
        return StyleValueMapper.textAnchors.idOf(s, 0);
    }
    
    /**
     * Groups codes into border keywords: 3, 11 to 19 and 21 give "double", 6 "dotted", 7 to 9 and
     * 22 "dashed", 24 to 27 "groove", "ridge", "outset" and "inset". Every unlisted code, 1 and 20
     * included, gives "solid". fieldTypeFromName maps these names back to 0, 6, 7, 3, 24 to 27 and
     * 1.
     */
    static String borderStyleName(final int n) {
        switch (n) {
            case 0: {
                return "none";
            }
            case 3:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21: {
                return "double";
            }
            case 6: {
                return "dotted";
            }
            case 7:
            case 8:
            case 9:
            case 22: {
                return "dashed";
            }
            case 24: {
                return "groove";
            }
            case 25: {
                return "ridge";
            }
            case 26: {
                return "outset";
            }
            case 27: {
                return "inset";
            }
            default: {
                return "solid";
            }
        }
    }
    
    /**
     * "page-content" (113) and "paragraph-content" (114) both give 0, "page" (115) 1 and "line"
     * (60) 3; anything else gives 2. Because of this, "paragraph-content" reads back through
     * wrapTypeName as "page-content".
     */
    static int breakTypeFromName(final String s) {
        switch (StyleValueMapper.keywordIndex.indexOf(s)) {
            case 113:
            case 114: {
                return 0;
            }
            case 115: {
                return 1;
            }
            case 60: {
                return 3;
            }
            default: {
                return 2;
            }
        }
    }
    
    /**
     * sectionTypes registers 0 "section", 1 "page", 2 "text", 3 "document"; other codes give the
     * empty string. fontFamilyCodeFromName reads these names back, falling back to 1.
     */
    static String styleFamilyName(final int n) {
        return StyleValueMapper.sectionTypes.nameOrDefault(n, "");
    }
    
    /**
     * "tb-rl" (110) gives 1, "lr-tb-v" (111) 4 and "tb-rl-v" (112) 5, the same codes
     * textDirectionName writes those strings for; anything else gives 0.
     */
    static int numberFormatFromName(final String s) {
        switch (StyleValueMapper.keywordIndex.indexOf(s)) {
            case 110: {
                return 1;
            }
            case 111: {
                return 4;
            }
            case 112: {
                return 5;
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * 1 "fixed", 2 "variable"; other codes give the empty string. pitchFromName reverses it with
     * fallback 0.
     */
    static String pitchName(final int n) {
        return StyleValueMapper.fontPitches.nameOrDefault(n, "");
    }
    
    /**
     * A null node yields the fixed "No_20_List". When HashUtil supplies a built-in name for the
     * node's id, that name is passed through styleNames.getKey, with itself as fallback, and
     * capitalised. Any other id uses the node's own name. Either result then goes through
     * displayStyleName with the id.
     */
    static String styleDisplayName(final ElementNode elementNode) {
        if (elementNode == null) {
            return "No_20_List";
        }
        // The same id drives the built-in lookup here and the 4094 rule in displayStyleName.
        final int styleId = elementNode.getStyleIdentifier();
        final String valueOrDefault = HashUtil.styleName(styleId, "");
        String s;
        if (StringUtils3.isNotEmpty(valueOrDefault)) {
            s = StringUtils3.capitalize(StyleValueMapper.styleNames.getKey(valueOrDefault, valueOrDefault));
        }
        else {
            // An id of 4094 with no name gets a generated "UnnamedUserStyle" name built from
            // getStyleId. The name is stored on the node before getName reads it back, so the node
            // itself changes and later calls see the generated name.
            if (styleId == 4094 && !StringUtils3.isNotEmpty(elementNode.getName())) {
                elementNode.setName(StringUtils2.format("UnnamedUserStyle{0}", elementNode.getStyleId()), false);
            }
            s = elementNode.getName();
        }
        return displayStyleName(s, styleId);
    }
    
    /**
     * Registered codes are 1 to 5 for "roman", "swiss", "modern", "script" and "decorative"; 0 and
     * unknown codes give the empty string. verticalPositionCode reads these names back with
     * fallback 0.
     */
    static String fontFamilyName(final int n) {
        return StyleValueMapper.fontFamilies.nameOrDefault(n, "");
    }
    
    /**
     * Each named pattern has a plain code and a bold code 16 higher: "dash" gives 7, or 23 when width
     * is "bold". isBoldStyle, lineStyleName and fontWeightName read these pairs back. Bold is
     * tested before the double flag, so "wave" with both gives 27, not 43.
     */
    static int borderTypeCode(final String style, final String width, final String mode, final String type) {
        // Only the exact width "bold" counts; "thick" is handled separately in the default branch.
        final boolean b = "bold".equals(width);
        switch (StyleValueMapper.keywordIndex.indexOf(style)) {
            case 120: {
                if (b) {
                    return 27;
                }
                // "double" is checked only for "wave"; the other named patterns ignore the type
                // argument.
                if ("double".equals(type)) {
                    return 43;
                }
                return 11;
            }
            case 121: {
                if (b) {
                    return 23;
                }
                return 7;
            }
            case 103: {
                if (b) {
                    return 20;
                }
                return 4;
            }
            case 122: {
                if (b) {
                    return 55;
                }
                return 39;
            }
            case 123: {
                if (b) {
                    return 25;
                }
                return 9;
            }
            case 124: {
                if (b) {
                    return 26;
                }
                return 10;
            }
            // Unnamed patterns are tested in a fixed order: "skip-white-space" beats "thick",
            // which beats "double", which beats "solid" or "single". So mode "skip-white-space"
            // together with width "thick" gives 2.
            default: {
                if ("skip-white-space".equals(mode)) {
                    return 2;
                }
                if ("thick".equals(width)) {
                    return 6;
                }
                if ("double".equals(type)) {
                    return 3;
                }
                // "solid" is compared against the style argument, while "single" is compared
                // against the type argument.
                if ("solid".equals(style) || "single".equals(type)) {
                    return 1;
                }
                return 0;
            }
        }
    }
    
    /**
     * Only 2 gives "page"; every other code, including 0 and negatives, gives "document".
     */
    static String sectionTypeName(final int n) {
        if (n == 2) {
            return "page";
        }
        return "document";
    }
    
    /**
     * True exactly for the bold codes borderTypeCode returns (20, 23, 25, 26, 27, 55); 6, the code
     * for width "thick", is not among them.
     */
    private static boolean isBoldStyle(final int n) {
        switch (n) {
            case 20:
            case 23:
            case 25:
            case 26:
            case 27:
            case 55: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Covers codes 4 to 8, the same range fillTypeName calls "gradient": 5 "square", 4 and 6
     * "rectangular", 7 and 8 "linear". wrapCodeFromName produces these codes from gradient titles,
     * so an "axial" title (7) reads back as "linear" and "radial" (5) as "square".
     */
    static String gradientShapeName(final int n) {
        switch (n) {
            case 5: {
                return "square";
            }
            case 4:
            case 6: {
                return "rectangular";
            }
            case 8:
            case 7: {
                return "linear";
            }
            default: {
                return null;
            }
        }
    }
    
    /**
     * Builds a named dash style from local property 462 of the shape; without that property an
     * empty TextSlots is returned. n is appended to the style name, so value 9 with n 2 gives
     * "Line_20_with_20_Fine_20_Dots2". The slot values are chosen so that dashStyleFromName turns
     * each style back into the same code: value 9 yields slots that join to "1 2.007cm 10 0.057cm"
     * and so back to 9.
     */
    static TextSlots buildLineStyle(final ShapeBase shapeBase, final int n) {
        if (!shapeBase.getPropertyTable().containsKey(462)) {
            return new TextSlots();
        }
        // The stored value is cast to int. The default branch covers 0 and every unlisted value
        // and builds the same "Fine Dotted" style as 5, so all of them read back as 5.
        switch ((int)shapeBase.getPropertyTable().getLocal(462)) {
            default: {
                return createLineStyle("Fine_20_Dotted", n, "Fine Dotted", "1", null, null, null, "0.457cm");
            }
            case 1: {
                return createLineStyle("Line_20_Style_20_9", n, "Line Style 9", "1", "197%", null, null, "120%");
            }
            case 2: {
                return createLineStyle("_32__20_Dots_20_1_20_Dash", n, "2 Dots 1 Dash", "2", null, "1", "0.203cm", "0.203cm");
            }
            case 9: {
                return createLineStyle("Line_20_with_20_Fine_20_Dots", n, "Line with Fine Dots", "1", "2.007cm", "10", null, "0.057cm");
            }
            // Values 4, 8 and 10 share one style and read back as 4; 3 and 7 share the next one
            // and read back as 7.
            case 4:
            case 8:
            case 10: {
                return createLineStyle("Ultrafine_20_2_20_Dots_20_3_20_Dashes", n, "Ultrafine 2 Dots 3 Dashes", "2", "0.051cm", "3", "0.254cm", "0.127cm");
            }
            case 7:
            case 3: {
                return createLineStyle("Fine_20_Dashed", n, "Fine Dashed", "1", "0.508cm", "1", "0.508cm", "0.508cm");
            }
            case 5: {
                return createLineStyle("Fine_20_Dotted", n, "Fine Dotted", "1", null, null, null, "0.457cm");
            }
            case 6: {
                return createLineStyle("Fine_20_Dashed_20__28_var_29_", n, "Fine Dashed (var)", "1", "197%", null, null, "197%");
            }
        }
    }
    
    /**
     * Searches for control characters with codes 0 to n in ascending code order, not by position,
     * and cuts the name before the first code found. For a name "A", char 1, "B", char 0, "C" with
     * n = 1, code 0 is tried first and found at index 3, giving "A", char 1, "B". If none is
     * found, a kind of 255 with a non-empty name returns the whole name; otherwise the result is
     * null.
     */
    static String textBeforeControlChar(final ParagraphFormat paragraphFormat, final int n) {
        final String name = paragraphFormat.getName();
        for (int i = 0; i <= n; ++i) {
            final int index = paragraphFormat.getName().indexOf((char)i);
            if (index != -1) {
                return paragraphFormat.getName().substring(0, 0 + index);
            }
        }
        if (paragraphFormat.getKind() == 255 && StringUtils3.isNotEmpty(name)) {
            return name;
        }
        return null;
    }
    
    /**
     * Codes 0 and 6 give "left". Any other unlisted code is reported to the handler, when one is
     * given, as a warning that carries the code in its text, for example "Tab alignment '4' is not
     * supported by ODT.", and the method returns null.
     */
    static String tabAlignName(final int n, final EventHandler eventHandler) {
        switch (n) {
            case 1: {
                return "center";
            }
            case 2: {
                return "right";
            }
            case 3: {
                return "char";
            }
            default: {
                if (n != 6 && n != 0) {
                    if (eventHandler != null) {
                        eventHandler.handle(new FormatMapper(65536, 15, StringUtils2.format("Tab alignment '{0}' is not supported by ODT.", n)));
                    }
                    return null;
                }
                return "left";
            }
        }
    }
    
    /**
     * n is the base alignment, and when n2 is 3, n3 can replace it. Without a replacement, n 0
     * gives "left" only when b is true and null otherwise, n 1 gives "center", n 2 gives "right",
     * and n 3 or 4 gives "justify". With n2 3, n3 2 gives "right" and n3 1 gives "center" for n 0
     * to 2. n 1 with any other n3 gives null, and so does n 2 with n3 0.
     */
    static String justifyName(final boolean b, final int n, final int n2, final int n3) {
        switch (n) {
            case 0: {
                if (n2 == 3) {
                    if (n3 == 2) {
                        return "right";
                    }
                    if (n3 == 1) {
                        return "center";
                    }
                }
                if (b) {
                    return "left";
                }
                return null;
            }
            case 1: {
                if (n2 == 3) {
                    if (n3 == 2) {
                        return "right";
                    }
                    if (n3 == 1) {
                        return "center";
                    }
                    return null;
                }
                else {
                    return "center";
                }
            }
            case 2: {
                if (n2 == 3) {
                    if (n3 == 0) {
                        return null;
                    }
                    if (n3 == 1) {
                        return "center";
                    }
                }
                return "right";
            }
            case 3:
            case 4: {
                return "justify";
            }
            default: {
                return null;
            }
        }
    }
    
    /**
     * True for n 5, for n 3 with n2 0, and for n2 0 when the shape has no local property 4097 and
     * its parent group wraps as none (wrap type 3, as n 3 does).
     */
    private static boolean needsRunThrough(final int n, final int n2, final ShapeBase shapeBase) {
        // wrapModeName runs this test before looking at n2's side, so n 5 yields "run-through"
        // whatever n2 is.
        final boolean b = shapeBase.getPropertyTable().getLocal(4097) == null;
        final boolean b2 = n == 3 && n2 == 0;
        // A shape without a parent group never takes the inherited branch.
        final boolean b3 = shapeBase.getParentGroup() != null && shapeBase.getParentGroup().getWrapType() == 3;
        return (b && b3 && n2 == 0) || b2 || n == 5;
    }
    
    /**
     * Upper-cases the letter first, so 'q' and 'Q' both give 169. 'T' also gives 169 here, 'S'
     * shares 1 with 'C', and 'L', 'V' and 'H' all give 0; any other character gives -1.
     * symbolCodeFromChar differs: it is case-sensitive and gives 'T' 161.
     */
    static int orientationCodeOf(final char c) {
        switch (Character.toUpperCase(c)) {
            default: {
                return -1;
            }
            case 'Q':
            case 'T': {
                return 169;
            }
            case 'A': {
                return 163;
            }
            case 'C': {
                return 1;
            }
            case 'S': {
                return 1;
            }
            case 'Z': {
                return 3;
            }
            case 'M': {
                return 2;
            }
            case 'L':
            case 'V': {
                return 0;
            }
            case 'H': {
                return 0;
            }
        }
    }
    
    /**
     * Case-sensitive: only the listed upper-case letters have codes, so 'c' gives -1.
     * symbolLetterName maps every code here back to its letter and also turns -1 into "L".
     */
    static int symbolCodeFromChar(final char c) {
        switch (c) {
            default: {
                return -1;
            }
            case 'X': {
                return 167;
            }
            case 'Y': {
                return 168;
            }
            case 'V': {
                return 166;
            }
            case 'U': {
                return 162;
            }
            case 'T': {
                return 161;
            }
            case 'S': {
                return 171;
            }
            case 'W': {
                return 165;
            }
            case 'F': {
                return 170;
            }
            case 'A': {
                return 163;
            }
            case 'B': {
                return 164;
            }
            case 'Z': {
                return 3;
            }
            case 'N': {
                return 4;
            }
            case 'M': {
                return 2;
            }
            case 'Q': {
                return 169;
            }
            case 'L': {
                return 0;
            }
            case 'C': {
                return 1;
            }
        }
    }
    
    /**
     * An explicit separator character wins over the keyword in s. Otherwise "dotted" gives
     * 1, "solid" and "wave" 3, the four dash keywords 2, and anything else 0. separatorNameOf
     * turns these back into ".", "_" and "-".
     */
    static int separatorTypeFromName(final String s, final String separator) {
        if ("-".equals(separator)) {
            return 2;
        }
        if (".".equals(separator)) {
            return 1;
        }
        if ("_".equals(separator)) {
            return 3;
        }
        // Keyword positions used below: "dotted" 103, "solid" 93, "wave" 120, and the four dash
        // keywords 121 to 124.
        switch (StyleValueMapper.keywordIndex.indexOf(s)) {
            case 103: {
                return 1;
            }
            default: {
                return 0;
            }
            case 93:
            case 120: {
                return 3;
            }
            case 121:
            case 122:
            case 123:
            case 124: {
                return 2;
            }
        }
    }
    
    /**
     * Picks a code from the gradient's title: "rectangular" (98) gives 6, "axial" or "linear" (96,
     * 97) 7, and "ellipsoid", "radial" or "square" (99 to 101) 5. A null format or any other title
     * gives 4. gradientShapeName names 4 and 6 "rectangular", 5 "square" and 7 "linear".
     */
    private static int borderIndexOf(final TextFormat2 format) {
        if (format == null) {
            return 4;
        }
        switch (StyleValueMapper.keywordIndex.indexOf(format.getTitle())) {
            default: {
                return 4;
            }
            case 98: {
                return 6;
            }
            case 96:
            case 97: {
                return 7;
            }
            case 99:
            case 100:
            case 101: {
                return 5;
            }
        }
    }
    
    /**
     * "solid", any name other than "dash", and "dash" with null slots all give 0. For "dash",
     * slots two to six are joined, each non-empty one followed by a space, and only slot six's own
     * trailing space is trimmed, so a match needs a non-empty slot six. Slots "2", empty, "1",
     * "0.203cm" and "0.203cm" join to "2 1 0.203cm 0.203cm", which is position 76 and gives 2.
     */
    static int dashStyleFromName(final String s, final TextSlots textSlots) {
        if ("solid".equals(s)) {
            return 0;
        }
        if ("dash".equals(s) && textSlots != null) {
            final String format = StringUtils2.format("{0}{1}{2}{3}{4}", withTrailingSpace(textSlots.getSlotTwo()), withTrailingSpace(textSlots.getSlotThree()), withTrailingSpace(textSlots.getSlotFour()), withTrailingSpace(textSlots.getSlotFive()), StringUtils2.trim(withTrailingSpace(textSlots.getSlotSix())));
            // These codes match the property 462 values from which buildLineStyle builds the same
            // slots: position 64 gives 7, 65 gives 4, 66 gives 5, 67 gives 9, 69 gives 6, 75 gives
            // 1 and 76 gives 2.
            switch (StyleValueMapper.keywordIndex.indexOf(format)) {
                default: {
                    return 0;
                }
                case 63:
                case 65:
                case 70:
                case 71: {
                    return 4;
                }
                case 77:
                case 78:
                case 68:
                case 69: {
                    return 6;
                }
                case 73:
                case 76:
                case 72: {
                    return 2;
                }
                case 75:
                case 74: {
                    return 1;
                }
                case 64: {
                    return 7;
                }
                case 67: {
                    return 9;
                }
                case 66: {
                    return 5;
                }
            }
        }
        return 0;
    }
    
    /**
     * "gradient" (92) defers to borderIndexOf for a code from 4 to 7, "bitmap" (91) gives 3, and
     * anything else, "solid" included, gives 0. fillTypeName names 0 "solid", 3 "bitmap" and 4 to
     * 8 "gradient".
     */
    static int wrapCodeFromName(final String s, final TextFormat2 format) {
        switch (StyleValueMapper.keywordIndex.indexOf(s)) {
            default: {
                return 0;
            }
            case 92: {
                return borderIndexOf(format);
            }
            case 91: {
                return 3;
            }
        }
    }
    
    /**
     * n is the base position (0 "top", 1 "middle", 2 "bottom"). When n2 is 3, n3 0, 1 and 2 give
     * "bottom", "middle" and "top" for every n from 0 to 2, and any other n3 keeps the base. Any n
     * outside 0 to 2 gives null even with n2 3.
     */
    static String anchorVerticalName(final int n, final int n2, final int n3) {
        switch (n) {
            default: {
                return null;
            }
            case 0: {
                if (n2 == 3) {
                    if (n3 == 0) {
                        return "bottom";
                    }
                    if (n3 == 1) {
                        return "middle";
                    }
                }
                return "top";
            }
            case 1: {
                if (n2 == 3) {
                    if (n3 == 0) {
                        return "bottom";
                    }
                    if (n3 == 2) {
                        return "top";
                    }
                }
                return "middle";
            }
            case 2: {
                if (n2 == 3) {
                    if (n3 == 2) {
                        return "top";
                    }
                    if (n3 == 1) {
                        return "middle";
                    }
                }
                return "bottom";
            }
        }
    }
    
    /**
     * Fills a fresh TextSlots. The name is s with n appended, while displayName is kept as given,
     * so calls with different n share a display name but produce different names.
     */
    private static TextSlots createLineStyle(final String s, final int n, final String displayName, final String slotTwo, final String slotThree, final String slotFour, final String slotFive, final String slotSix) {
        final TextSlots textSlots = new TextSlots();
        textSlots.setName(StringUtils2.format("{0}{1}", s, n));
        textSlots.setDisplayName(displayName);
        textSlots.setSlotTwo(slotTwo);
        textSlots.setSlotThree(slotThree);
        textSlots.setSlotFour(slotFour);
        textSlots.setSlotFive(slotFive);
        textSlots.setSlotSix(slotSix);
        return textSlots;
    }
    
    /**
     * Reverses borderStyleName: "none" 0, "dotted" 6, "dashed" 7, "double" 3, and "groove" to
     * "inset" 24 to 27. Any other keyword, "solid" included, gives 1, which borderStyleName writes
     * as "solid".
     */
    static int fieldTypeFromName(final String s) {
        switch (StyleValueMapper.keywordIndex.indexOf(s)) {
            default: {
                return 1;
            }
            case 95: {
                return 0;
            }
            case 103: {
                return 6;
            }
            case 104: {
                return 7;
            }
            case 105: {
                return 3;
            }
            case 106: {
                return 24;
            }
            case 107: {
                return 25;
            }
            case 108: {
                return 26;
            }
            case 109: {
                return 27;
            }
        }
    }
    
    /**
     * n 1 gives "none" before anything else. Next comes the run-through test, then the side given
     * by n2 (1 "left", 2 "right", 3 "biggest"). Only when n2 is outside 1 to 3 do n 2 and 4 give
     * "parallel", and any remaining case gives null. For example, n 3 with n2 0 is run-through,
     * and n 3 with n2 2 is "right". wrapKindOf reads "none" back as 1, the side names and
     * "parallel" as 2, and "run-through" as 3.
     */
    static String wrapModeName(final int n, final int n2, final ShapeBase shapeBase) {
        if (n == 1) {
            return "none";
        }
        if (needsRunThrough(n, n2, shapeBase)) {
            return "run-through";
        }
        if (n2 == 1) {
            return "left";
        }
        if (n2 == 2) {
            return "right";
        }
        if (n2 == 3) {
            return "biggest";
        }
        if (n == 2 || n == 4) {
            return "parallel";
        }
        return null;
    }
    
    /**
     * "left" (2) gives 1, "right" (3) 2, "biggest" (102) 3, and anything else 0.
     */
    static int indexFromName(final String s) {
        switch (StyleValueMapper.keywordIndex.indexOf(s)) {
            case 3: {
                return 2;
            }
            case 102: {
                return 3;
            }
            case 2: {
                return 1;
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * Resolves the marker style named s through the style container's scoped lookup; an unknown
     * name leaves properties untouched. Otherwise one code goes into property 464, or 465 when b
     * is false. Markers whose view box and path match positions 85 or 86 give 3, 88 gives 4, 89
     * gives 5, 90 keeps 2, and anything else gives 1.
     */
    static void applyWrapSetting(final OdtImportContext styleContainer, final String s, final FontFaceParser properties, final boolean b) {
        final ArrowMarker markerStyle = (ArrowMarker) styleContainer.getStyleContainer().lookupScoped(OdfStyleUtil.normalizeName(s), null, false, false);
        if (markerStyle == null) {
            return;
        }
        int n = 2;
        // The marker is recognised by its view box followed by its path.
        switch (StyleValueMapper.keywordIndex.indexOf(StringUtils2.format("{0}{1}", markerStyle.getLabel(), markerStyle.getValue()))) {
            case 85:
            case 86: {
                n = 3;
                break;
            }
            case 87: {
                // Position 87 also sets two further properties to 0 and 2 (467 and 466 when b is
                // true, 469 and 468 otherwise). There is no break, so control falls through into
                // the next case and the code becomes 4.
                properties.setValue(b ? 467 : 469, 0);
                properties.setValue(b ? 466 : 468, 2);
            }
            case 88: {
                n = 4;
                break;
            }
            case 89: {
                n = 5;
                break;
            }
            // Keeps the starting value 2.
            case 90: {
                break;
            }
            default: {
                n = 1;
                break;
            }
        }
        properties.setValue(b ? 464 : 465, n);
    }
    
    /**
     * Exact, case-sensitive matches; null gives false.
     */
    private static boolean isWrapMode(final String s) {
        return "parallel".equals(s) || "dynamic".equals(s) || "left".equals(s) || "right".equals(s) || "biggest".equals(s);
    }
    
    /**
     * Splits on '-' and returns the requested part only when there are exactly two parts, or when
     * there is one part and index 0 is asked for. "az-AZ" gives "az" for 0 and "AZ" for 1; a
     * single-part name gives itself for 0 and null for 1; a three-part name, an empty string or
     * null gives null.
     */
    private static String splitStyleName(final String s, final int index) {
        if (StringUtils3.isNotEmpty(s)) {
            final String[] splitChar = StringUtils2.splitChar(s, '-');
            if (splitChar.length == 2) {
                return splitChar[index];
            }
            if (splitChar.length == 1 && index == 0) {
                return splitChar[0];
            }
        }
        return null;
    }
    
    /**
     * The five names isWrapMode accepts give 2, "none" gives 1, and everything else, "run-through"
     * and null included, gives 3.
     */
    static int wrapKindOf(final String s) {
        if (isWrapMode(s)) {
            return 2;
        }
        if ("none".equals(s)) {
            return 1;
        }
        return 3;
    }
    
    /**
     * Resolves s through styleNames.getValue, with s itself as fallback, and parses the result to
     * a style id. When the caller's id n is 4094 but the name parses to a different id, " (user)"
     * is appended so the result differs from the plain name. The result goes through
     * OdfStyleUtil.toIdentifier in every case.
     */
    private static String displayStyleName(final String s, final int n) {
        final int styleId = HashUtil.parseStyleId(StyleValueMapper.styleNames.getValue(s, s));
        return OdfStyleUtil.toIdentifier(n == 4094 && styleId != 4094 ? StringUtils2.format("{0}{1}", s, " (user)") : s);
    }
    
    /**
     * Looks the name up in sectionTypes, the registry styleFamilyName writes from: "section" 0,
     * "page" 1, "text" 2, "document" 3, and any other name 1.
     */
    static int fontFamilyCodeFromName(final String s) {
        return StyleValueMapper.sectionTypes.idOf(s, 1);
    }
    
    /**
     * Counts how many characters with codes 0 to n - 1 occur in s and returns that count plus one
     * as a string, or null when none occur. With n 3 and s holding codes 0 and 2, the count starts
     * at 4 and drops once for the missing code 1, giving "3". n 0 also gives null.
     */
    static String nonDefaultIndex(final String s, final int n) {
        int n2 = n + 1;
        for (int i = 0; i < n; ++i) {
            if (s.indexOf((char)i) == -1) {
                --n2;
            }
        }
        if (n2 == 1) {
            return null;
        }
        return Integer.toString(n2);
    }
    
    /**
     * "fixed" gives 1, "variable" 2, and any other name 0.
     */
    static int pitchFromName(final String s) {
        return StyleValueMapper.fontPitches.idOf(s, 0);
    }
    
    /**
     * Returns what follows the first occurrence of the character with code n, or null when that
     * character is absent or is the last one. With n 1, "a", char 1, "b" gives "b".
     */
    static String substringAfterChar(final String s, final int n) {
        final int index = s.indexOf((char)n);
        if (index != -1 && index < s.length() - 1) {
            return s.substring(index + 1);
        }
        return null;
    }
    
    /**
     * Reads fontFamilies, the registry fontFamilyName writes from: "roman" 1 through "decorative"
     * 5; an unregistered name gives 0.
     */
    static int verticalPositionCode(final String s) {
        return StyleValueMapper.fontFamilies.idOf(s, 0);
    }
    
    /**
     * 0 gives "solid", 3 "bitmap", 4 to 8 "gradient", and 1, 2 or any other code null.
     */
    static String fillTypeName(final int n) {
        switch (n) {
            case 0: {
                return "solid";
            }
            case 3: {
                return "bitmap";
            }
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                return "gradient";
            }
            default: {
                return null;
            }
        }
    }
    
    /**
     * Only the exact "page" gives 2; null and every other string give 0.
     */
    static int pageRelativeFromName(final String s) {
        if ("page".equals(s)) {
            return 2;
        }
        return 0;
    }
    
    /**
     * distributeFromName reverses these: "bitmap" 0, "gradient" 1, "none" 3, and anything else 5,
     * which reads back here as "solid".
     */
    static String fillKindName(final int n) {
        switch (n) {
            case 0: {
                return "bitmap";
            }
            case 1: {
                return "gradient";
            }
            case 3: {
                return "none";
            }
            default: {
                return "solid";
            }
        }
    }
    
    /**
     * Keyword positions are "none" 95, "bitmap" 91 and "gradient" 92; "solid", "hatch" and every
     * other value fall to 5.
     */
    static int distributeFromName(final String s) {
        switch (StyleValueMapper.keywordIndex.indexOf(s)) {
            case 95: {
                return 3;
            }
            case 91: {
                return 0;
            }
            case 92: {
                return 1;
            }
            default: {
                return 5;
            }
        }
    }
    
    /**
     * 0 gives "boolean", 1 "date", 2 and 3 both "float", and other codes null.
     */
    static String dataTypeName(final int n) {
        switch (n) {
            case 0: {
                return "boolean";
            }
            case 1: {
                return "date";
            }
            case 2:
            case 3: {
                return "float";
            }
            default: {
                return null;
            }
        }
    }
    
    /**
     * Null or empty input becomes the empty string, so an absent slot adds nothing to
     * dashStyleFromName's pattern, not even a separator.
     */
    private static String withTrailingSpace(final String s) {
        if (!StringUtils3.isNotEmpty(s)) {
            return "";
        }
        return StringUtils2.format("{0} ", s);
    }
    
    /**
     * Codes 0 and 3 give null, and 1, 4, 5 and 7 give writing-mode names. Every other code, such
     * as 2 or 6, gives "page".
     */
    static String textDirectionName(final int n) {
        switch (n) {
            case 1: {
                return "tb-rl";
            }
            case 4: {
                return "lr-tb-v";
            }
            case 5: {
                return "tb-rl-v";
            }
            case 7: {
                return "tb-lr-v";
            }
            case 3:
            case 0: {
                return null;
            }
            default: {
                return "page";
            }
        }
    }
    
    /**
     * "lines" and "line" (59, 60) give 0, "standard" (61) 1, "curve" (62) 2, and anything else 3.
     * lineOrCurveName names only 0 "line" and 2 "curve".
     */
    static int arrowShapeFromName(final String s) {
        switch (StyleValueMapper.keywordIndex.indexOf(s)) {
            case 60:
            case 59: {
                return 0;
            }
            case 61: {
                return 1;
            }
            case 62: {
                return 2;
            }
            default: {
                return 3;
            }
        }
    }
    
    /**
     * Codes other than 0 and 2 give null.
     */
    static String lineOrCurveName(final int n) {
        if (n == 2) {
            return "curve";
        }
        if (n == 0) {
            return "line";
        }
        return null;
    }
    
    /**
     * Returns the textBoundaries id: "none" 0, "segments" 1, "rectangle" 3; an unregistered name
     * gives 0.
     */
    static int boundaryFromName(final String s) {
        return StyleValueMapper.textBoundaries.idOf(s, 0);
    }
    
    /**
     * Reverses symbolCodeFromChar for every code it returns. -1, its result for unknown letters,
     * and 0 both give "L"; an unlisted code gives the empty string.
     */
    static String symbolLetterName(final int n) {
        switch (n) {
            default: {
                return "";
            }
            case -1:
            case 0: {
                return "L";
            }
            case 171: {
                return "S";
            }
            case 170: {
                return "F";
            }
            case 3: {
                return "Z";
            }
            case 169: {
                return "Q";
            }
            case 168: {
                return "Y";
            }
            case 167: {
                return "X";
            }
            case 166: {
                return "V";
            }
            case 162: {
                return "U";
            }
            case 161: {
                return "T";
            }
            case 165: {
                return "W";
            }
            case 164: {
                return "B";
            }
            case 2: {
                return "M";
            }
            case 4: {
                return "N";
            }
            case 1: {
                return "C";
            }
            case 163: {
                return "A";
            }
        }
    }
    
    /**
     * Upper-cases s before the lookup, so lower-case input matches the upper-case identifier
     * entries. Entries that contain lower-case letters can never match here, and every case label
     * points to an entry without them. A null s throws NullPointerException, and an unknown id
     * gives "Unknown".
     */
    static String progIdForName(final String s) {
        switch (StyleValueMapper.keywordIndex.indexOf(s.toUpperCase())) {
            default: {
                return "Unknown";
            }
            case 16: {
                return "Word.Document.12";
            }
            case 17: {
                return "Word.DocumentMacroEnabled.12";
            }
            case 20: {
                return "Excel.SheetBinaryMacroEnabled.12";
            }
            case 18: {
                return "Excel.SheetMacroEnabled.12";
            }
            case 19: {
                return "Excel.Sheet.12";
            }
            case 21: {
                return "PowerPoint.SlideShow.12";
            }
            case 22: {
                return "PowerPoint.SlideShowMacroEnabled.12";
            }
            case 23: {
                return "PowerPoint.Slide.12";
            }
            case 24: {
                return "PowerPoint.SlideMacroEnabled.12";
            }
            case 52: {
                return "Excel.Application.12";
            }
            case 53: {
                return "Excel.Chart.5";
            }
            case 54: {
                return "Excel.Chart.8";
            }
            case 55: {
                return "Excel.OpenDocumentSpreadsheet.12";
            }
            case 56: {
                return "Excel.Sheet.5";
            }
            case 32: {
                return "Excel.Sheet.8";
            }
            case 33: {
                return "Word.Document.8";
            }
            case 47: {
                return "Word.Document.6";
            }
            case 49: {
                return "Word.Picture.6";
            }
            case 50: {
                return "Word.Picture.8";
            }
            case 48: {
                return "Word.OpenDocumentText.12";
            }
            case 51: {
                return "Word.Template.12";
            }
            case 44: {
                return "PowerPoint.Slide.7";
            }
            case 35: {
                return "PowerPoint.Slide.8";
            }
            case 43: {
                return "PowerPoint.Show.7";
            }
            case 34: {
                return "PowerPoint.SlideShow.8";
            }
            case 45: {
                return "PowerPoint.Template.12";
            }
            case 46: {
                return "PowerPoint.TemplateMacroEnabled.12";
            }
            case 40: {
                return "SoundRec";
            }
            case 42: {
                return "WPGraphic21";
            }
            case 36: {
                return "MSDraw";
            }
            case 41: {
                return "MPlayer";
            }
            case 37: {
                return "PBrush";
            }
            case 38: {
                return "Equation";
            }
            case 58: {
                return "Equation.DSMT4";
            }
            case 39: {
                return "Package";
            }
            case 57: {
                return "Paint.Picture";
            }
        }
    }
    
    static String boundaryName(final int n) {
        return StyleValueMapper.textBoundaries.nameOrDefault(n, "none");
    }
    
    /**
     * Case-sensitive lookup of a media type. The text (28), oleObject (29) and wordprocessing (30)
     * types all give the same text prog id. Presentation (25), graphics (26), spreadsheet (27) and
     * chart (31) each get their own name, and unknown types give "Unknown".
     */
    static String ppProgIdFromName(final String s) {
        switch (StyleValueMapper.keywordIndex.indexOf(s)) {
            default: {
                return "Unknown";
            }
            case 28:
            case 29:
            case 30:
                return "Word.OpenDocumentText.12";
            case 26:
                return "opendocument.DrawDocument.1";
            case 27:
                return "Excel.OpenDocumentSpreadsheet.12";
            case 25:
                return "PowerPoint.OpenDocumentPresentation.12";
            case 31:
                return "opendocument.ChartDocument.1";
        }
    }
    
    /**
     * changeTypes registers 0 "Insertion" through 4 "Moving"; other codes give "none".
     */
    static String changeTypeName(final int n) {
        return StyleValueMapper.changeTypes.nameOrDefault(n, "none");
    }
    
    /**
     * Upper-cases like progIdForName and groups the same entries. 16 and 17, which progIdForName
     * names as Word prog ids, give the wordprocessing type; 18 to 20 give the spreadsheet type; 21
     * and 22 the presentation type; 23 and 24 the slide type. Anything else gives the OLE object
     * type, and a null s throws.
     */
    static String mimeTypeFromProgId(final String s) {
        switch (StyleValueMapper.keywordIndex.indexOf(s.toUpperCase())) {
            default: {
                return "application/vnd.openxmlformats-officedocument.oleObject";
            }
            case 16:
            case 17: {
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            }
            case 18:
            case 19:
            case 20: {
                return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            }
            case 21:
            case 22: {
                return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            }
            case 23:
            case 24: {
                return "application/vnd.openxmlformats-officedocument.presentationml.slide";
            }
        }
    }
    
    /**
     * tabLeaders registers 0 "listtab", 1 "space" and 2 "nothing". Unlike the other registry
     * lookups, this call passes no fallback name.
     */
    static String tabLeaderNameOf(final int n) {
        return StyleValueMapper.tabLeaders.nameOf(n);
    }
    
    /**
     * Case-sensitive match on the prog-id names at positions 4 to 15. The three Word names give
     * the wordprocessing type, the three Excel names the spreadsheet type, the SlideShow names the
     * presentation type and the Slide names the slide type; other input gives the OLE object type.
     */
    static String mimeTypeFromCode(final String s) {
        switch (StyleValueMapper.keywordIndex.indexOf(s)) {
            default: {
                return "application/vnd.openxmlformats-officedocument.oleObject";
            }
            case 4:
            case 5:
            case 6: {
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            }
            case 7:
            case 8:
            case 9: {
                return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            }
            case 10:
            case 11:
            case 12: {
                return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            }
            case 13:
            case 14:
            case 15: {
                return "application/vnd.openxmlformats-officedocument.presentationml.slide";
            }
        }
    }
    
    /**
     * shadowStyleFromName reverses codes 1 to 4, and "center" falls to its default 0, so every
     * code from 0 to 4 round-trips.
     */
    static String alignName(final int n) {
        switch (n) {
            case 0: {
                return "center";
            }
            case 1: {
                return "distribute-letter";
            }
            case 2: {
                return "distribute-space";
            }
            case 3: {
                return "left";
            }
            case 4: {
                return "right";
            }
            default: {
                return null;
            }
        }
    }
    
    /**
     * Reverses tabLeaderNameOf through the registry's codeOf.
     */
    static int tabLeaderCode(final String s) {
        return StyleValueMapper.tabLeaders.codeOf(s);
    }
    
    /**
     * 1 gives "portrait" and 2 "landscape"; any other code also gives "portrait". orientationCode
     * reads unknown names as 1, so both fallbacks mean portrait.
     */
    static String orientationName(final int n) {
        return StyleValueMapper.orientations.nameOrDefault(n, "portrait");
    }
    
    /**
     * Uses the first four keyword positions directly, position k giving k + 1, so "left" (2) gives
     * 3; anything else gives 0.
     */
    static int shadowStyleFromName(final String s) {
        switch (StyleValueMapper.keywordIndex.indexOf(s)) {
            case 0: {
                return 1;
            }
            case 1: {
                return 2;
            }
            case 2: {
                return 3;
            }
            case 3: {
                return 4;
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * Registry entries take precedence. Any id without one, which nameOrDefault signals with "",
     * goes to the culture table (CultureInfoLoader).
     */
    static String languageTagOf(final int n) {
        final String nameOrDefault = StyleValueMapper.languageCodes.nameOrDefault(n, "");
        if ("".equals(nameOrDefault)) {
            return CultureInfoLoader.getCultureName(n);
        }
        return nameOrDefault;
    }
    
    /**
     * "lines" or "line" give 2, "both" (127) gives 1, and anything else 0.
     */
    static int lineEndCodeFromName(final String s) {
        switch (StyleValueMapper.keywordIndex.indexOf(s)) {
            case 59:
            case 60: {
                return 2;
            }
            case 127: {
                return 1;
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * styleFamilyCodes has 1 "paragraph" and 2 "text"; every other code falls back to "paragraph".
     */
    static String paragraphStyleName(final int n) {
        return StyleValueMapper.styleFamilyCodes.nameOrDefault(n, "paragraph");
    }
    
    static int orientationCode(final String s) {
        return StyleValueMapper.orientations.idOf(s, 1);
    }
    
    /**
     * 1 gives "super" and 2 "sub"; 0 and unknown codes give the empty string. superSubCode reads
     * the position part back with fallback 0.
     */
    static String superSubName(final int n) {
        return StyleValueMapper.scriptPositions.nameOrDefault(n, "");
    }
    
    /**
     * Second part of a two-part tag, such as "AZ" from "az-AZ"; any other shape of input gives
     * null.
     */
    static String languageFromTag(final String s) {
        return splitStyleName(s, 1);
    }
    
    /**
     * Reverses rotationToDirection's buckets: 4 gives "0", 3 "90", 5 "270", and other codes null.
     */
    static String rotationName(final int n) {
        if (n == 4) {
            return "0";
        }
        if (n == 3) {
            return "90";
        }
        if (n == 5) {
            return "270";
        }
        return null;
    }
    
    /**
     * First part of a one- or two-part tag; "az-cyrillic" gives "az", and "none" gives "none".
     */
    static String languageCodeOf(final String s) {
        return splitStyleName(s, 0);
    }
    
    /**
     * Recovers the pattern of a borderTypeCode code from either half of its plain and bold pair,
     * for example 7 or 23 give "dash" and 39 or 55 "long-dash". The unnamed codes 1, 2, 3 and 6
     * give "solid", 0 gives "none", and anything else null. Together with fontWeightName, 23
     * rebuilds style "dash" with width "bold".
     */
    static String lineStyleName(final int n) {
        switch (n) {
            case 1:
            case 2:
            case 3:
            case 6: {
                return "solid";
            }
            case 4: {
                return "dotted";
            }
            case 7:
            case 23: {
                return "dash";
            }
            case 39: {
                return "long-dash";
            }
            case 20: {
                return "dotted";
            }
            case 0: {
                return "none";
            }
            case 43: {
                return "wave";
            }
            case 9:
            case 25: {
                return "dot-dash";
            }
            case 10:
            case 26: {
                return "dot-dot-dash";
            }
            case 55: {
                return "long-dash";
            }
            case 11:
            case 27: {
                return "wave";
            }
            default: {
                return null;
            }
        }
    }
    
    /**
     * Checks the registry first, using -1 as the not-found marker, then the culture table. "none"
     * gives 1024 and "zxx-none" 127 without consulting CultureInfoLoader.
     */
    static int languageIdOf(final String s) {
        final int idOf = StyleValueMapper.languageCodes.idOf(s, -1);
        if (idOf == -1) {
            return CultureInfoLoader.getCultureLcid(s);
        }
        return idOf;
    }
    
    /**
     * 6, the code borderTypeCode gives for width "thick", is checked first; the bold codes give
     * "bold", and all other codes null.
     */
    static String fontWeightName(final int n) {
        if (n == 6) {
            return "thick";
        }
        if (isBoldStyle(n)) {
            return "bold";
        }
        return null;
    }
    
    /**
     * Normalises the name, then maps it through styleNames.getValue; unmapped names come back in
     * their normalised form. This is the opposite direction to styleDisplayName's getKey.
     */
    static String styleNameFromKey(final String s) {
        final String normalizeName = OdfStyleUtil.normalizeName(s);
        return StyleValueMapper.styleNames.getValue(normalizeName, normalizeName);
    }
    
    /**
     * Reverses separatorTypeFromName's codes: 1 and 5 give "dotted", 2 "dash", 3 and 4 "solid", 0
     * "none", and anything else null.
     */
    static String borderStyleNameOf(final int n) {
        if (n == 0) {
            return "none";
        }
        if (n != 1 && n != 5) {
            if (n == 2) {
                return "dash";
            }
            if (n != 3 && n != 4) {
                return null;
            }
            return "solid";
        }
        return "dotted";
    }
    
    /**
     * Extracts the position part with OdfStyleUtil.getScriptPosition, then looks it up: "super" 1,
     * "sub" 2, anything else 0.
     */
    static int superSubCode(final String s) {
        return StyleValueMapper.scriptPositions.idOf(OdfStyleUtil.getScriptPosition(s), 0);
    }
    
    /**
     * Codes 4 and 5, which separatorTypeFromName never returns, share characters with 3 and 1.
     */
    static String separatorNameOf(final int n) {
        if (n == 1 || n == 5) {
            return ".";
        }
        if (n == 2) {
            return "-";
        }
        if (n == 3 || n == 4) {
            return "_";
        }
        return null;
    }
    

    /** text:label-followed-by of a list level's suffix (w:suff): 0 tab "listtab", 1 "space", 2 "nothing". */
    static String toLabelFollowedBy(final int suffix) {
        switch (suffix) {
            case 1:
                return "space";
            case 2:
                return "nothing";
            // Every value other than 1 or 2, negatives included, gives "listtab". The names match
            // the tabLeaders registry, where tabLeaderCode reads "listtab" back as 0.
            default:
                return "listtab";
        }
    }

    /** text:start-numbering-at of a note restart rule: 0 continuous "document", 1 each section "chapter", 2 each page "page". */
    static String toStartNumberingAt(final int restartRule) {
        switch (restartRule) {
            case 1:
                return "chapter";
            case 2:
                return "page";
            // Rule 0 and every unknown value give "document".
            default:
                return "document";
        }
    }

    /** text:footnotes-position of a note position: 0 end of section, 1 bottom of page, 2 beneath the text, 3 end of document. */
    static String toFootnotesPosition(final int position) {
        switch (position) {
            case 0:
                return "section";
            case 2:
                return "text";
            case 3:
                return "document";
            // Position 1 and every unlisted value give "page".
            default:
                return "page";
        }
    }
}
