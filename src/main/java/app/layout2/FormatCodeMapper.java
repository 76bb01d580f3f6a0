/*
 * Translates numeric format codes into a smaller set of result codes, with one table for loading
 * and one for saving. Any code outside a table raises IllegalArgumentException, so each switch
 * also decides which codes are accepted.
 */
package app.layout2;

final class FormatCodeMapper {
    /**
     * Several codes collapse to one result: 10–12, 20–27, 30 and 31 all give 1, and 0 and 255 both
     * give 0. For example 63 gives 12, while 46 has no case here and throws.
     */
    static int mapLoadFormat(int code) {
        switch (code) {
            case 0: // '\0'
            case 255: // 'ÿ'
                return 0;
            case 20: // '\024'
            case 21: // '\025'
            case 22: // '\026'
            case 23: // '\027'
            case 24: // '\030'
            case 25: // '\031'
            case 26: // '\032'
            case 27: // '\033'
            case 30: // '\036'
            case 31: // '\037'
                return 1;
            case 10: // '\n'
            case 11: // '\013'
            case 12: // '\f'
                return 1;
            case 50: // '2'
            case 51: // '3'
                return 3;
            case 65: // 'A'
                return 10;
            case 60: // '<'
            case 61: // '='
                return 5;
            case 63: // '?'
                return 12;
            case 55: // '7'
            case 54: // '6'
            case 52: // '4'
                return 7;
            case 62: // '>'
                return 17;
            case 53: // '5'
                return 16;
            case 64: // '@'
                return 14;
        }
        // Reached only when no case returned, since the switch has no default.
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: loadFormat");
    }

    /**
     * Accepts a different set from the load table: 0 gives 0, but 255 and 12 throw. 41, 42, 46, 71
     * and 72 all give 11, 47 and 48 give 20, and 100 through 105 give 9.
     */
    static int mapSaveFormat(int code) {
        switch (code) {
            case 20: // '\024'
            case 21: // '\025'
            case 22: // '\026'
            case 23: // '\027'
            case 24: // '\030'
            case 25: // '\031'
            case 26: // '\032'
            case 27: // '\033'
            case 30: // '\036'
            case 31: // '\037'
                return 2;
            case 61: // '='
            case 60: // '<'
                return 6;
            case 10: // '\n'
                return 2;
            case 11: // '\013'
                return 2;
            case 52: // '4'
            case 53: // '5'
            case 54: // '6'
                return 8;
            case 50: // '2'
            case 51: // '3'
                return 4;
            case 72: // 'H'
            case 71: // 'G'
                return 11;
            case 70: // 'F'
                return 18;
            case 46: // '.'
                return 11;
            case 47: // '/'
            case 48: // '0'
                return 20;
            case 45: // '-'
                return 4;
            case 44: // ','
                return 19;
            case 41: // ')'
            case 42: // '*'
                return 11;
            case 0: // '\0'
                return 0;
            case 40: // '('
                return 15;
            case 73: // 'I'
                return 13;
            case 100: // 'd'
            case 101: // 'e'
            case 102: // 'f'
            case 103: // 'g'
            case 104: // 'h'
            case 105: // 'i'
                return 9;
        }
        // Codes with no case land here, e.g. 99, 106 or 255.
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: saveFormat");
    }
}
