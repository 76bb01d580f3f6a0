/*
 * Static lookups between integer type codes: names for warning sources, legacy type numbers and
 * single-bit flags. The constructor stores nothing.
 */
package app.layout2;

public class FormatMapper {
    FormatMapper(int code, int source, String description) {
    }

    /**
     * Codes 17, 18 and 20, and any code outside 0 to 22, throw IllegalArgumentException.
     */
    static String getSourceName(int type) {
        switch (type) {
            case 0:
                return "Unknown";
            case 1:
                return "Layout";
            case 2:
                return "DrawingML";
            case 3:
                return "OfficeMath";
            case 4:
                return "Shapes";
            case 5:
                return "Metafile";
            case 6:
                return "Xps";
            case 7:
                return "Pdf";
            case 8:
                return "Image";
            case 9:
                return "Docx";
            case 10:
                return "Doc";
            case 11:
                return "Text";
            case 12:
                return "Rtf";
            case 13:
                return "WordML";
            case 14:
                return "Nrx";
            case 15:
                return "Odt";
            case 16:
                return "Html";
            case 17:
            case 18:
            case 20:
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: warningSource");
            case 19:
                return "Svm";
            case 21:
                return "Font";
            case 22:
                return "Svg";
        }
    }

    /**
     * Codes 1 to 6, 11 and 12 map to other numbers; for example, 3 gives 5. Every other code,
     * including 7 to 10, gives 0.
     */
    static int toLegacyType(int type) {
        switch (type) {
            case 1:
                return 4;
            case 2:
                return 2;
            case 3:
                return 5;
            case 4:
                return 6;
            case 5:
                return 7;
            case 6:
                return 8;
            case 7:
            case 8:
            case 9:
            case 10:
            default:
                return 0;
            case 11:
                return 19;
            case 12:
                return 21;
        }
    }

    /**
     * Each result is a distinct power of two (2^0, 2^8, 2^16, 2^17 and 2^24), so the flags can be
     * combined with bitwise OR. Code 2 and any unknown code share 65536.
     */
    static int toFlag(int type) {
        switch (type) {
            case 0:
                return 1;
            case 1:
                return 256;
            case 2:
            default:
                return 65536;
            case 3:
                return 131072;
            case 4:
                return 16777216;
        }
    }
}
