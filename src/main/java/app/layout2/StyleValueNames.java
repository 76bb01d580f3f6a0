package app.layout2;

import app.core.Color2;
import app.core.StringIndexMap2;

final class StyleValueNames {

    // The parse methods below switch on positions in this table.
    private static final StringIndexMap2 names = new StringIndexMap2(
            "circle", "comma", "dot", "underDot", "under-dot", "round", "angle", "square", "curly",
            "majorAscii", "majorBidi", "majorEastAsia", "majorHAnsi",
            "minorAscii", "minorBidi", "minorEastAsia", "minorHAnsi",
            "eastAsia", "fareast", "cs",
            "none", "left", "right", "all",
            "page", "column", "textWrapping", "text-wrapping",
            "blinkBackground", "blink-background", "lights", "antsBlack", "ants-black", "antsRed", "ants-red",
            "shimmer", "sparkle", "single", "words", "double", "thick", "dotted", "dotted-heavy", "dottedHeavy",
            "dash", "dashed-heavy", "dashedHeavy", "dash-long", "dashLong", "dash-long-heavy", "dashLongHeavy",
            "dot-dash", "dotDash", "dash-dot-heavy", "dashDotHeavy", "dot-dot-dash", "dotDotDash",
            "dash-dot-dot-heavy", "dashDotDotHeavy", "wave", "wavy-heavy", "wavyHeavy", "wavy-double", "wavyDouble",
            "white", "yellow", "green", "cyan", "magenta", "blue", "red", "darkBlue", "dark-blue",
            "darkCyan", "dark-cyan", "darkGreen", "dark-green", "darkMagenta", "dark-magenta", "darkRed",
            "dark-red", "darkYellow", "dark-yellow", "darkGray", "dark-gray", "lightGray", "light-gray", "black",
            "baseline", "superscript", "subscript",
            "normal", "add-before", "change-before", "delete-before", "change-after", "delete-and-change",
            "center", "distributeLetter", "distributeSpace", "rightVertical"
    );

    static int parseAlignment(String text) {
        int index = names.indexOf(text);

        switch (index) {
        case 21:
            return 3;
        default:
            break;
        case 22:
            return 4;
        case 98:
            return 1;
        case 99:
            return 2;
        case 100:
            return 5;
        }

        return 0;
    }

    static int parseRevisionType(String text) {
        int index = names.indexOf(text);

        switch (index) {
        case 91:
            return 1;
        case 92:
            return 2;
        case 93:
            return 3;
        case 94:
            return 4;
        case 95:
            return 5;
        case 96:
            return 6;
        default:
            break;
        }

        return 0;
    }

    static int parseVerticalAlign(String text) {
        int index = names.indexOf(text);

        switch (index) {
        case 89:
            return 1;
        case 90:
            return 2;
        }
        return 0;
    }

    static Color2 parseColor(String text) {
        int index = names.indexOf(text);
        int paletteIndex = 0;

        switch (index) {
        case 65:
            paletteIndex = 7;
            break;
        case 64:
            paletteIndex = 8;
            break;
        case 69:
            paletteIndex = 2;
            break;
        case 67:
            paletteIndex = 3;
            break;
        case 66:
            paletteIndex = 4;
            break;
        case 68:
            paletteIndex = 5;
            break;
        case 70:
            paletteIndex = 6;
            break;
        case 87:
            paletteIndex = 1;
            break;
        default:
            break;
        case 77:
        case 78:
            paletteIndex = 12;
            break;
        case 79:
        case 80:
            paletteIndex = 13;
            break;
        case 75:
        case 76:
            paletteIndex = 11;
            break;
        case 73:
        case 74:
            paletteIndex = 10;
            break;
        case 71:
        case 72:
            paletteIndex = 9;
            break;
        case 81:
        case 82:
            paletteIndex = 14;
            break;
        case 83:
        case 84:
            paletteIndex = 15;
            break;
        case 85:
        case 86:
            paletteIndex = 16;
            break;
        }

        return PaletteColors.paletteToColor(paletteIndex);
    }

    static int parseBorderStyle(String str) {
        int index = names.indexOf(str);

        switch (index) {
        case 37:
            return 1;
        case 38:
            return 2;
        case 39:
            return 3;
        case 40:
            return 6;
        case 41:
            return 4;
        case 42:
        case 43:
            return 20;
        case 44:
            return 7;
        case 45:
        case 46:
            return 23;
        case 47:
        case 48:
            return 39;
        case 49:
        case 50:
            return 55;
        case 51:
        case 52:
            return 9;
        case 53:
        case 54:
            return 25;
        case 55:
        case 56:
            return 10;
        case 57:
        case 58:
            return 26;
        case 59:
            return 11;
        case 60:
        case 61:
            return 27;
        case 62:
        case 63:
            return 43;
        default:
            return 0;
        }
    }

    static int parseBlinkType(String text) {
        int index = names.indexOf(text);

        switch (index) {
        case 30:
            return 1;
        case 28:
        case 29:
            return 2;
        case 36:
            return 3;
        case 31:
        case 32:
            return 4;
        case 33:
        case 34:
            return 5;
        case 35:
            return 6;
        }

        return 0;
    }

    static char parseBreakChar(String text) {
        int index = names.indexOf(text);

        switch (index) {
        case 25:
            return 14;
        case 24:
            return 12;
        case 27:
        case 26:
            return 11;
        default:
            break;
        }

        return 32;
    }

    static int parseTabAlignment(String text) {
        int index = names.indexOf(text);

        switch (index) {
        case 21:
            return 1;
        case 22:
            return 2;
        case 23:
            return 3;
        default:
            break;
        }

        return 0;
    }

    static int parseFontHint(String text) {
        int index = names.indexOf(text);

        switch (index) {
        case 17:
        case 18:
            return 1;
        case 19:
            return 2;
        }

        return 0;
    }

    static int parseThemeFont(String text) {
        int index = names.indexOf(text);

        switch (index) {
        case 9:
            return 65537;
        case 10:
            return 65538;
        case 11:
            return 65539;
        case 12:
            return 65540;
        case 13:
            return 131073;
        case 14:
            return 131074;
        case 15:
            return 131075;
        case 16:
            return 131076;
        default:
            break;
        }
        return 0;
    }

    static int parseEnclosure(String text) {
        int index = names.indexOf(text);

        switch (index) {
        case 5:
            return 1;
        case 6:
            return 3;
        case 7:
            return 2;
        case 8:
            return 4;
        }

        return 0;
    }

    static int parseEmphasisMark(String text) {
        int index = names.indexOf(text);

        switch (index) {
        case 1:
            return 2;
        case 2:
            return 1;
        case 3:
        case 4:
            return 4;
        case 0:
            return 3;
        }

        return 0;
    }

    static String colorName(Color2 color, boolean camelCase) {
        int idx = PaletteColors.toPaletteIndex(color);

        switch (idx) {
        case 0:
        default:
            return "none";
        case 2:
            return "blue";
        case 3:
            return "cyan";
        case 4:
            return "green";
        case 5:
            return "magenta";
        case 6:
            return "red";
        case 7:
            return "yellow";
        case 8:
            return "white";
        case 1:
            return "black";
        case 9:
            return camelCase ? "darkBlue" : "dark-blue";
        case 10:
            return camelCase ? "darkCyan" : "dark-cyan";
        case 11:
            return camelCase ? "darkGreen" : "dark-green";
        case 12:
            return camelCase ? "darkMagenta" : "dark-magenta";
        case 13:
            return camelCase ? "darkRed" : "dark-red";
        case 14:
            return camelCase ? "darkYellow" : "dark-yellow";
        case 15:
            return camelCase ? "darkGray" : "dark-gray";
        case 16:
            return camelCase ? "lightGray" : "light-gray";
        }
    }

    static String breakName(char ch, boolean camelCase) {
        switch (ch) {
        case '\u000b':
            return camelCase ? "textWrapping" : "text-wrapping";
        case '\f':
            return "page";
        case '\u000e':
            return "column";
        default:
            return "";
        }
    }

    static String underlineName(int type, boolean camelCase) {
        switch (type) {
        case 0:
        case 5:
        case 8:
        default:
            return "none";
        case 1:
            return "single";
        case 2:
            return "words";
        case 3:
            return "double";
        case 4:
            return "dotted";
        case 7:
            return "dash";
        case 6:
            return "thick";
        case 55:
            return camelCase ? "dashLongHeavy" : "dash-long-heavy";
        case 39:
            return camelCase ? "dashLong" : "dash-long";
        case 23:
            return camelCase ? "dashedHeavy" : "dashed-heavy";
        case 20:
            return camelCase ? "dottedHeavy" : "dotted-heavy";
        case 9:
            return camelCase ? "dotDash" : "dot-dash";
        case 10:
            return camelCase ? "dotDotDash" : "dot-dot-dash";
        case 25:
            return camelCase ? "dashDotHeavy" : "dash-dot-heavy";
        case 26:
            return camelCase ? "dashDotDotHeavy" : "dash-dot-dot-heavy";
        case 11:
            return "wave";
        case 27:
            return camelCase ? "wavyHeavy" : "wavy-heavy";
        case 43:
            return camelCase ? "wavyDouble" : "wavy-double";
        }
    }

    static String blinkName(int type, boolean camelCase) {
        switch (type) {
        case 1:
            return "lights";
        case 2:
            return camelCase ? "blinkBackground" : "blink-background";
        case 3:
            return "sparkle";
        case 4:
            return camelCase ? "antsBlack" : "ants-black";
        case 5:
            return camelCase ? "antsRed" : "ants-red";
        case 6:
            return "shimmer";
        default:
            return "none";
        }
    }

    static String fontHintName(int hint, boolean camelCase) {
        switch (hint) {
        case 0:
        default:
            return "default";
        case 1:
            return camelCase ? "eastAsia" : "fareast";
        case 2:
            return "cs";
        }
    }

    static String emphasisName(int type, boolean camelCase) {
        switch (type) {
        case 0:
        default:
            return "";
        case 1:
            return "dot";
        case 2:
            return "comma";
        case 3:
            return "circle";
        case 4:
            return camelCase ? "underDot" : "under-dot";
        }
    }

    static String justificationName(int code) {
        switch (code) {
        case 0:
        default:
            return "center";
        case 1:
            return "distributeLetter";
        case 2:
            return "distributeSpace";
        case 3:
            return "left";
        case 4:
            return "right";
        case 5:
            return "rightVertical";
        }
    }

    static String revisionName(int type) {
        switch (type) {
        case 0:
        default:
            return "none";
        case 1:
            return "normal";
        case 2:
            return "add-before";
        case 3:
            return "change-before";
        case 4:
            return "delete-before";
        case 5:
            return "change-after";
        case 6:
            return "delete-and-change";
        }
    }

    static String verticalAlignName(int type) {
        switch (type) {
        case 2:
            return "subscript";
        case 1:
            return "superscript";
        case 0:
        default:
            return "baseline";
        }
    }

    static String alignmentModeName(int type) {
        switch (type) {
        case 0:
            return "none";
        case 1:
            return "left";
        case 2:
            return "right";
        case 3:
            return "all";
        default:
            return "";
        }
    }

    static String themeFontName(int type) {
        switch (type) {
        case 65537:
            return "majorAscii";
        case 65538:
            return "majorBidi";
        case 65539:
            return "majorEastAsia";
        case 65540:
            return "majorHAnsi";
        default:
            break;
        case 131073:
            return "minorAscii";
        case 131074:
            return "minorBidi";
        case 131075:
            return "minorEastAsia";
        case 131076:
            return "minorHAnsi";
        }

        return "";
    }

    static String enclosureName(int str) {
        switch (str) {
        case 1:
            return "round";
        case 2:
            return "square";
        case 3:
            return "angle";
        case 4:
            return "curly";
        default:
            break;
        }

        return "";
    }
}
