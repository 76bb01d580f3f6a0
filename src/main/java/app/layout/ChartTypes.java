/*
 * Classifies integer chart-type codes with static switch and range tests; no state is stored.
 * sameChartGroup splits the codes 0-72 into contiguous ranges. is3D and hasCategoryAxis share most
 * of their members. areCompatible tests is3D first and only then checks which 2-D codes may mix.
 * Codes no case lists reach each method's final return, which is false everywhere except
 * isCategoryType, where unknown codes count as true.
 */
package app.layout;

/**
 * Predicates over the chart-type codes: grouping of related types, 2-D/3-D
 * distinction and whether two types may be combined in one chart.
 */

class ChartTypes {

    /**
     * True only for 35 and 36, the pair that sameChartGroup and areCompatible treat as a group of
     * its own.
     */
    static boolean isPieType(int type) {
        return (type == 35 || type == 36);
    }

    /**
     * Equal codes match at once. Otherwise the outer case picks the range containing type and the
     * inner switch checks that chartType lies in that same range. Example: (7, 10) both fall in
     * 6-11, so true; (5, 6) gives false because 5's range ends at 5.
     */
    static boolean sameChartGroup(int type, int chartType) {
        if (type == chartType) {
            return true;
        }

        switch (type) {
        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        case 5: { // '\005'
            switch (chartType) {
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
            case 5: { // '\005'
                return true;
            }
            }
            return false;
        }

        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
        case 10: // '\n'
        case 11: { // '\013'
            switch (chartType) {
            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
            case 10: // '\n'
            case 11: { // '\013'
                return true;
            }
            }
            return false;
        }

        // Two-member ranges compare directly instead of using an inner switch.
        case 12: // '\f'
        case 13: { // '\r'
            return (chartType == 12 || chartType == 13);
        }

        case 14: // '\016'
        case 15: // '\017'
        case 16: // '\020'
        case 17: // '\021'
        case 18: // '\022'
        case 19: // '\023'
        case 20: { // '\024'
            switch (chartType) {
            case 14: // '\016'
            case 15: // '\017'
            case 16: // '\020'
            case 17: // '\021'
            case 18: // '\022'
            case 19: // '\023'
            case 20: { // '\024'
                return true;
            }
            }
            return false;
        }

        case 21: // '\025'
        case 22: // '\026'
        case 23: // '\027'
        case 24: // '\030'
        case 25: // '\031'
        case 26: // '\032'
        case 27: { // '\033'
            switch (chartType) {
            case 21: // '\025'
            case 22: // '\026'
            case 23: // '\027'
            case 24: // '\030'
            case 25: // '\031'
            case 26: // '\032'
            case 27: { // '\033'
                return true;
            }
            }
            return false;
        }

        case 28: // '\034'
        case 29: // '\035'
        case 30: // '\036'
        case 31: // '\037'
        case 32: // ' '
        case 33: // '!'
        case 34: { // '"'
            switch (chartType) {
            case 28: // '\034'
            case 29: // '\035'
            case 30: // '\036'
            case 31: // '\037'
            case 32: // ' '
            case 33: // '!'
            case 34: { // '"'
                return true;
            }
            }
            return false;
        }

        case 35: // '#'
        case 36: { // '$'
            return (chartType == 35 || chartType == 36);
        }

        case 37: // '%'
        case 38: // '&'
        case 39: // '\''
        case 40: // '('
        case 41: // ')'
        case 42: // '*'
        case 43: { // '+'
            switch (chartType) {
            case 37: // '%'
            case 38: // '&'
            case 39: // '\''
            case 40: // '('
            case 41: // ')'
            case 42: // '*'
            case 43: { // '+'
                return true;
            }
            }
            return false;
        }

        case 44: // ','
        case 45: // '-'
        case 46: // '.'
        case 47: // '/'
        case 48: // '0'
        case 49: { // '1'
            switch (chartType) {
            case 44: // ','
            case 45: // '-'
            case 46: // '.'
            case 47: // '/'
            case 48: // '0'
            case 49: { // '1'
                return true;
            }
            }
            return false;
        }

        case 50: // '2'
        case 51: // '3'
        case 52: // '4'
        case 53: // '5'
        case 54: // '6'
        case 55: // '7'
        case 56: { // '8'
            switch (chartType) {
            case 50: // '2'
            case 51: // '3'
            case 52: // '4'
            case 53: // '5'
            case 54: // '6'
            case 55: // '7'
            case 56: { // '8'
                return true;
            }
            }
            return false;
        }

        case 57: // '9'
        case 58: // ':'
        case 59: { // ';'
            switch (chartType) {
            case 57: // '9'
            case 58: // ':'
            case 59: { // ';'
                return true;
            }
            }
            return false;
        }

        case 60: // '<'
        case 61: // '='
        case 62: // '>'
        case 63: // '?'
        case 64: { // '@'
            switch (chartType) {
            case 60: // '<'
            case 61: // '='
            case 62: // '>'
            case 63: // '?'
            case 64: { // '@'
                return true;
            }
            }
            return false;
        }

        case 65: // 'A'
        case 66: // 'B'
        case 67: // 'C'
        case 68: { // 'D'
            switch (chartType) {
            case 65: // 'A'
            case 66: // 'B'
            case 67: // 'C'
            case 68: { // 'D'
                return true;
            }
            }
            return false;
        }

        case 69: // 'E'
        case 70: // 'F'
        case 71: // 'G'
        case 72: { // 'H'
            switch (chartType) {
            case 69: // 'E'
            case 70: // 'F'
            case 71: // 'G'
            case 72: { // 'H'
                return true;
            }
            }
            return false;
        }
        }

        // Negative codes and codes above 72 match only themselves, through the equality check at
        // the top.
        return false;
    }

    /**
     * The single codes 3, 4, 5, 13, 43, 45 and 48, plus the runs 9-11, 17-34, 50-56 and 69-72,
     * count as 3-D. Example: 14 matches none of them and returns false, while 17 returns true.
     */
    static boolean is3D(int type) {
        if (type == 3 || type == 4 || type == 5 || type == 13 || type == 43 || type == 45
                || type == 48) {
            return true;
        }

        switch (type) {
        case 9: // '\t'
        case 10: // '\n'
        case 11: { // '\013'
            return true;
        }
        }

        switch (type) {
        case 17: // '\021'
        case 18: // '\022'
        case 19: // '\023'
        case 20: // '\024'
        case 21: // '\025'
        case 22: // '\026'
        case 23: // '\027'
        case 24: // '\030'
        case 25: // '\031'
        case 26: // '\032'
        case 27: // '\033'
        case 28: // '\034'
        case 29: // '\035'
        case 30: // '\036'
        case 31: // '\037'
        case 32: // ' '
        case 33: // '!'
        case 34: { // '"'
            return true;
        }
        }

        switch (type) {
        case 50: // '2'
        case 51: // '3'
        case 52: // '4'
        case 53: // '5'
        case 54: // '6'
        case 55: // '7'
        case 56: { // '8'
            return true;
        }
        }

        switch (type) {
        case 69: // 'E'
        case 70: // 'F'
        case 71: // 'G'
        case 72: { // 'H'
            return true;
        }
        }

        return false;
    }

    static boolean areCompatible(int type1, int type2) {
        if (type1 == type2) {
            return true;
        }

        // Two different codes throw as soon as either is 3-D; two equal 3-D codes already returned
        // true above. Example: (4, 4) is true, while (4, 0) throws.
        if (is3D(type1) || is3D(type2)) {
            throw new IllegalArgumentException("You could not combin 2-D and 3-D chart types");
        }

        // A type1 of 0, 1 or 2 skips these checks and goes straight to the shared type2 switch.
        if (type1 != 0 && type1 != 1 && type1 != 2) {
            if (type1 == 6 || type1 == 7 || type1 == 8) {
                return type2 == 6 || type2 == 7 || type2 == 8;
            }
            // The 3-D codes 45 and 48 have already thrown and 47 reaches the default, so of the
            // range 44-49 only 44, 46 and 49 get here.
            if (type1 == 44 || type1 == 46 || type1 == 49) {
                return type2 == 44 || type2 == 46 || type2 == 49;
            }

            // Cases that break go on to the shared type2 list, closed groups return their own
            // test, and any other 2-D code returns false.
            switch (type1) {
            case 14: // '\016'
            case 15: // '\017'
            case 16: { // '\020'
                break;
            }
            case 35: // '#'
            case 36: { // '$'
                return (type2 == 35 || type2 == 36);
            }
            case 37: // '%'
            case 38: // '&'
            case 39: // '\''
            case 40: // '('
            case 41: // ')'
            case 42: { // '*'
                break;
            }
            case 57: // '9'
            case 58: { // ':'
                return (type2 == 57 || type2 == 58);
            }
            case 59: { // ';'
                return (type2 == 59);
            }
            case 60: // '<'
            case 61: // '='
            case 62: // '>'
            case 63: // '?'
            case 64: { // '@'
                break;
            }
            default: {
                return false;
            }
            }
        }

        // these column, bar, area and polar types may be combined with one another
        switch (type2) {
        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 14: // '\016'
        case 15: // '\017'
        case 16: // '\020'
        case 37: // '%'
        case 38: // '&'
        case 39: // '\''
        case 40: // '('
        case 41: // ')'
        case 42: // '*'
        case 60: // '<'
        case 61: // '='
        case 62: // '>'
        case 63: // '?'
        case 64: { // '@'
            return true;
        }
        }

        // Example: (14, 6): 14 breaks out above and 6 is not in the shared list, so the result is
        // false; (14, 60) returns true just above.
        return false;
    }

    /**
     * The codes 44-49 plus 76; the latter lies outside every sameChartGroup range.
     */
    static boolean isScatterType(int type) {
        switch (type) {
        case 44: // ','
        case 45: // '-'
        case 46: // '.'
        case 47: // '/'
        case 48: // '0'
        case 49: // '1'
        case 76: // 'L'
        {
            return true;
        }
        }
        return false;
    }

    /**
     * False only for 35, 36 and 44-49; every other code, including codes no other predicate lists,
     * gives true.
     */
    static boolean isCategoryType(int type) {
        switch (type) {
        case 35: // '#'
        case 36:
        case 44: // ','
        case 45: // '-'
        case 46: // '.'
        case 47: // '/'
        case 48: // '0'
        case 49: { // '1'
            return false;
        }
        }
        return true;
    }

    /**
     * Example: 7 passes isRadarType and returns false, while 0 passes neither test and returns
     * true.
     */
    static boolean isAxisChart(int type) {
        return !isScatterType(type) && !isRadarType(type);
    }

    /**
     * The codes 69-72, which are also in is3D and isSurfaceType.
     */
    static boolean isStockType(int type) {
        switch (type) {
        case 69: // 'E'
        case 70: // 'F'
        case 71: // 'G'
        case 72: { // 'H'
            return true;
        }
        }
        return false;
    }

    /**
     * Every code listed here also passes is3D.
     */
    static boolean isSurfaceType(int type) {
        switch (type) {
        case 3: // '\003'
        case 17: // '\021'
        case 27: // '\033'
        case 34: // '"'
        case 43: // '+'
        case 56: // '8'
        case 69: // 'E'
        case 70: // 'F'
        case 71: // 'G'
        case 72:
            return true;
        }
        return false;
    }

    /**
     * The codes 6-20 except 12 and 13, plus 73, 74, 75 and 78. This overlaps isBarType's 6-11 and
     * isContourType's 74, 75 and 78.
     */
    static boolean isRadarType(int type) {
        switch (type) {
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 14: // '\016'
        case 15: // '\017'
        case 16: // '\020'
        case 17: // '\021'
        case 18: // '\022'
        case 19: // '\023'
        case 20: // '\024'
        case 73: // 'I'
        case 74: // 'J'
        case 75: // 'K'
        case 78: // 'N'
        {
            return true;
        }
        }
        return false;
    }

    /**
     * The same range as sameChartGroup's second group.
     */
    static boolean isBarType(int type) {
        switch (type) {
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
            return true;
        }
        return false;
    }

    /**
     * Each listed code is the first of a consecutive pair in isStackedType, such as 1 of 1-2 or 4
     * of 4-5.
     */
    static boolean supportsLabels(int type) {
        switch (type) {
        case 1: // '\001'
        case 4: // '\004'
        case 7: // '\007'
        case 10: // '\n'
        case 15: // '\017'
        case 19: // '\023'
        case 22: // '\026'
        case 25: // '\031'
        case 29: // '\035'
        case 32: // ' '
        case 38: // '&'
        case 41: // ')'
        case 51: // '3'
        case 54: // '6'
            return true;
        }
        return false;
    }

    /**
     * Every code that returns true here also passes is3D; the remaining is3D codes (3-5, 13, 43,
     * 45, 48 and 69-72) do not.
     */
    static boolean hasCategoryAxis(int type) {
        switch (type) {
        case 9: // '\t'
        case 10: // '\n'
        case 11: { // '\013'
            return true;
        }
        }

        switch (type) {
        case 17: // '\021'
        case 18: // '\022'
        case 19: // '\023'
        case 20: // '\024'
        case 21: // '\025'
        case 22: // '\026'
        case 23: // '\027'
        case 24: // '\030'
        case 25: // '\031'
        case 26: // '\032'
        case 27: // '\033'
        case 28: // '\034'
        case 29: // '\035'
        case 30: // '\036'
        case 31: // '\037'
        case 32: // ' '
        case 33: // '!'
        case 34: { // '"'
            return true;
        }
        }

        switch (type) {
        case 50: // '2'
        case 51: // '3'
        case 52: // '4'
        case 53: // '5'
        case 54: // '6'
        case 55: // '7'
        case 56: { // '8'
            return true;
        }
        }

        return false;
    }

    /**
     * The group that areCompatible lets mix with 0-2, 14-16 and 37-42.
     */
    static boolean isPolarType(int chartType) {
        switch (chartType) {
        case 60: // '<'
        case 61: // '='
        case 62: // '>'
        case 63: // '?'
        case 64: { // '@'
            return true;
        }
        }

        return false;
    }

    /**
     * The union of isRingType and isPolarType.
     */
    static boolean isPolarOrRing(int chartType) {
        switch (chartType) {
        case 12: // '\f'
        case 13: // '\r'
        case 60: // '<'
        case 61: // '='
        case 62: // '>'
        case 63: // '?'
        case 64: { // '@'
            return true;
        }
        }

        return false;
    }

    /**
     * Includes 43, which is 3-D, so areCompatible throws for it even though this test returns
     * true.
     */
    static boolean isAreaType(int type) {
        switch (type) {
        case 37: // '%'
        case 38: // '&'
        case 39: // '\''
        case 40: // '('
        case 41: // ')'
        case 42: // '*'
        case 43: { // '+'
            return true;
        }
        }
        return false;
    }

    static boolean isFunnelType(int type) {
        switch (type) {
        case 57: // '9'
        case 58: // ':'
        case 59: { // ';'
            return true;
        }
        }
        return false;
    }

    static boolean isColumnType(int type) {
        return (type == 0 || type == 1 || type == 2 || type == 3 || type == 4 || type == 5);
    }

    static boolean isRingType(int type) {
        return (type == 12 || type == 13);
    }

    static boolean isBoxType(int type) {
        switch (type) {
        case 65: // 'A'
        case 66: // 'B'
        case 67: // 'C'
        case 68: { // 'D'
            return true;
        }
        }
        return false;
    }

    /**
     * The union of isAreaType and isPolarType.
     */
    static boolean isPolarArea(int chartType) {
        switch (chartType) {
        case 37: // '%'
        case 38: // '&'
        case 39: // '\''
        case 40: // '('
        case 41: // ')'
        case 42: // '*'
        case 43: // '+'
        case 60: // '<'
        case 61: // '='
        case 62: // '>'
        case 63: // '?'
        case 64: { // '@'
            return true;
        }
        }
        return false;
    }

    /**
     * The codes 74-80, beyond sameChartGroup's ranges, so in that method each of them matches only
     * itself.
     */
    static boolean isContourType(int chartType) {
        switch (chartType) {
        case 74: // 'J'
        case 75: // 'K'
        case 76: // 'L'
        case 77: // 'M'
        case 78: // 'N'
        case 79: // 'O'
        case 80: { // 'P'
            return true;
        }
        }
        return false;
    }

    /*
     * The codes, read from the groups above (sameChartGroup's ranges and is3D's members): 0-5 area
     * (plain, stacked, 100% stacked, then the three 3-D forms), 6-11 bar (same six), 12-13 bubble,
     * 14-20 column (plain, stacked, 100%, 3-D, 3-D clustered, 3-D stacked, 3-D 100%), 21-27 cone,
     * 28-34 cylinder (bar plain/stacked/100%, column plain/stacked/100%, 3-D column), 35-36
     * doughnut, 37-43 line (plain, stacked, 100%, with markers x3, 3-D), 44-49 pie, 50-56 pyramid,
     * 57-59 radar, 60-64 scatter, 65-68 stock, 69-72 surface.
     */

    /** The stacked and 100% stacked forms (data labels sit inside their stack segment). */
    static boolean isStackedType(int type) {
        // No code in 0, 3, 6, 9, 12-14, 17-18, 21, 24, 27-28, 31, 34-37, 40, 43-50, 53 or anything
        // from 56 up is stacked.
        switch (type) {
        case 1:
        case 2:
        case 4:
        case 5:
        case 7:
        case 8:
        case 10:
        case 11:
        case 15:
        case 16:
        case 19:
        case 20:
        case 22:
        case 23:
        case 25:
        case 26:
        case 29:
        case 30:
        case 32:
        case 33:
        case 38:
        case 39:
        case 41:
        case 42:
        case 51:
        case 52:
        case 54:
        case 55:
            return true;
        }
        return false;
    }

    /** The pie codes 44-49 (plain, 3-D, bar of pie, exploded, exploded 3-D, pie of pie). */
    static boolean isPieLikeType(int type) {
        // Inclusive at both ends; with 35 and 36 these are the codes isCategoryType rejects.
        return type >= 44 && type <= 49;
    }

    /** The line codes 37-43. */
    static boolean isLineType(int type) {
        return type >= 37 && type <= 43;
    }

    /** The bubble codes 12 and 13. */
    static boolean isBubbleType(int type) {
        return type == 12 || type == 13;
    }
}
