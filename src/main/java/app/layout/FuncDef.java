package app.layout;

import java.util.HashMap;

/**
 * A function a formula can call: its index (the id the binary formats write), its name and its
 * signature (FuncArgTypes). The table holds the worksheet functions of the binary function table
 * and the newer functions the code itself names and treats specially (IFERROR, IFS, LET, SINGLE);
 * a call of another index is known by the generic name "Function" + index (forId, byIndex), and a
 * call by a name that is no built-in is a user-defined function (index 255, createCustom).
 * <p>
 * The index also tells in which file versions a function exists: indexes below 384 in all, those
 * from 384 on only in the newer formats (the older one writes them as name calls), from 485 on
 * with the "_xlfn." prefix and from 586 on with "_xlfn._xlws." (FuncToken.encode).
 */
final class FuncDef {
    /** The index of a call by name (user-defined and add-in functions). */
    static final int CUSTOM = 255;

    private static final String[] PREFIXES = {"_xlfn._xlws.", "_xlfn.", "_xlws."};

    private static final HashMap<Integer, FuncDef> BY_ID = new HashMap<>();
    private static final HashMap<String, FuncDef> BY_NAME = new HashMap<>();

    private static final byte REF = 32;
    private static final byte VAL = 64;
    private static final byte ARR = 96;

    static {
        add(1, "IF", new FuncArgTypes(2, 3, VAL, VAL, REF));
        add(4, "SUM", new FuncArgTypes(1, 255, VAL, REF));
        add(28, "LOOKUP", new FuncArgTypes(2, 3, VAL, VAL, REF));
        add(11, "NPV", new FuncArgTypes(2, 255, VAL, VAL, REF));
        add(29, "INDEX", new FuncArgTypes(2, 4, REF, REF, VAL));
        add(34, "TRUE", new FuncArgTypes(0, 0, VAL));
        add(35, "FALSE", new FuncArgTypes(0, 0, VAL));
        add(36, "AND", new FuncArgTypes(1, 255, VAL, REF));
        add(37, "OR", new FuncArgTypes(1, 255, VAL, REF));
        add(78, "OFFSET", new FuncArgTypes(3, 5, REF, REF, VAL));
        add(86, "TYPE", new FuncArgTypes(1, 1, VAL, VAL));
        add(100, "CHOOSE", new FuncArgTypes(2, 255, VAL, VAL, REF));
        add(148, "INDIRECT", new FuncArgTypes(1, 2, REF, VAL));
        add(336, "CONCATENATE", new FuncArgTypes(1, 255, VAL, VAL));
        add(344, "SUBTOTAL", new FuncArgTypes(2, 255, VAL, VAL, REF));
        add(359, "HYPERLINK", new FuncArgTypes(1, 2, VAL, VAL));
        add(480, "IFERROR", new FuncArgTypes(2, 2, VAL, VAL));
        add(579, "IFS", new FuncArgTypes(2, 254, VAL, VAL));
        add(580, "LET", new FuncArgTypes(3, 253, VAL, VAL));
        add(584, "SINGLE", new FuncArgTypes(1, 1, VAL, REF));
    }

    /*
     * The worksheet functions of the binary function table (MS-XLS 2.5.198.17 Ftab; the ids 481-484
     * of the newer formats from MS-XLSB's table): index, name, argument count (fixed, or the fewest
     * and most for a variable count; 255 = no limit) and parameter classes as the function reference
     * gives them (reference for the aggregating and range arguments, array for the matrix and
     * paired-data functions, value otherwise). Macro-sheet commands are left out: they print and
     * convert as unknown functions.
     */
    static {
        add(0, "COUNT", new FuncArgTypes(1, 255, VAL, REF));
        add(2, "ISNA", new FuncArgTypes(1, 1, VAL, VAL));
        add(3, "ISERROR", new FuncArgTypes(1, 1, VAL, VAL));
        add(5, "AVERAGE", new FuncArgTypes(1, 255, VAL, REF));
        add(6, "MIN", new FuncArgTypes(1, 255, VAL, REF));
        add(7, "MAX", new FuncArgTypes(1, 255, VAL, REF));
        add(8, "ROW", new FuncArgTypes(0, 1, VAL, REF));
        add(9, "COLUMN", new FuncArgTypes(0, 1, VAL, REF));
        add(10, "NA", new FuncArgTypes(0, 0, VAL));
        add(12, "STDEV", new FuncArgTypes(1, 255, VAL, REF));
        add(13, "DOLLAR", new FuncArgTypes(1, 2, VAL, VAL));
        add(14, "FIXED", new FuncArgTypes(1, 3, VAL, VAL));
        add(15, "SIN", new FuncArgTypes(1, 1, VAL, VAL));
        add(16, "COS", new FuncArgTypes(1, 1, VAL, VAL));
        add(17, "TAN", new FuncArgTypes(1, 1, VAL, VAL));
        add(18, "ATAN", new FuncArgTypes(1, 1, VAL, VAL));
        add(19, "PI", new FuncArgTypes(0, 0, VAL));
        add(20, "SQRT", new FuncArgTypes(1, 1, VAL, VAL));
        add(21, "EXP", new FuncArgTypes(1, 1, VAL, VAL));
        add(22, "LN", new FuncArgTypes(1, 1, VAL, VAL));
        add(23, "LOG10", new FuncArgTypes(1, 1, VAL, VAL));
        add(24, "ABS", new FuncArgTypes(1, 1, VAL, VAL));
        add(25, "INT", new FuncArgTypes(1, 1, VAL, VAL));
        add(26, "SIGN", new FuncArgTypes(1, 1, VAL, VAL));
        add(27, "ROUND", new FuncArgTypes(2, 2, VAL, VAL));
        add(30, "REPT", new FuncArgTypes(2, 2, VAL, VAL));
        add(31, "MID", new FuncArgTypes(3, 3, VAL, VAL));
        add(32, "LEN", new FuncArgTypes(1, 1, VAL, VAL));
        add(33, "VALUE", new FuncArgTypes(1, 1, VAL, VAL));
        add(38, "NOT", new FuncArgTypes(1, 1, VAL, VAL));
        add(39, "MOD", new FuncArgTypes(2, 2, VAL, VAL));
        add(40, "DCOUNT", new FuncArgTypes(3, 3, VAL, REF, VAL, REF));
        add(41, "DSUM", new FuncArgTypes(3, 3, VAL, REF, VAL, REF));
        add(42, "DAVERAGE", new FuncArgTypes(3, 3, VAL, REF, VAL, REF));
        add(43, "DMIN", new FuncArgTypes(3, 3, VAL, REF, VAL, REF));
        add(44, "DMAX", new FuncArgTypes(3, 3, VAL, REF, VAL, REF));
        add(45, "DSTDEV", new FuncArgTypes(3, 3, VAL, REF, VAL, REF));
        add(46, "VAR", new FuncArgTypes(1, 255, VAL, REF));
        add(47, "DVAR", new FuncArgTypes(3, 3, VAL, REF, VAL, REF));
        add(48, "TEXT", new FuncArgTypes(2, 2, VAL, VAL));
        add(49, "LINEST", new FuncArgTypes(1, 4, ARR, ARR, ARR, VAL));
        add(50, "TREND", new FuncArgTypes(1, 4, ARR, ARR, ARR, ARR, VAL));
        add(51, "LOGEST", new FuncArgTypes(1, 4, ARR, ARR, ARR, VAL));
        add(52, "GROWTH", new FuncArgTypes(1, 4, ARR, ARR, ARR, ARR, VAL));
        add(56, "PV", new FuncArgTypes(3, 5, VAL, VAL));
        add(57, "FV", new FuncArgTypes(3, 5, VAL, VAL));
        add(58, "NPER", new FuncArgTypes(3, 5, VAL, VAL));
        add(59, "PMT", new FuncArgTypes(3, 5, VAL, VAL));
        add(60, "RATE", new FuncArgTypes(3, 6, VAL, VAL));
        add(61, "MIRR", new FuncArgTypes(3, 3, VAL, ARR, VAL));
        add(62, "IRR", new FuncArgTypes(1, 2, VAL, ARR, VAL));
        add(63, "RAND", new FuncArgTypes(0, 0, VAL));
        add(64, "MATCH", new FuncArgTypes(2, 3, VAL, VAL, REF, VAL));
        add(65, "DATE", new FuncArgTypes(3, 3, VAL, VAL));
        add(66, "TIME", new FuncArgTypes(3, 3, VAL, VAL));
        add(67, "DAY", new FuncArgTypes(1, 1, VAL, VAL));
        add(68, "MONTH", new FuncArgTypes(1, 1, VAL, VAL));
        add(69, "YEAR", new FuncArgTypes(1, 1, VAL, VAL));
        add(70, "WEEKDAY", new FuncArgTypes(1, 2, VAL, VAL));
        add(71, "HOUR", new FuncArgTypes(1, 1, VAL, VAL));
        add(72, "MINUTE", new FuncArgTypes(1, 1, VAL, VAL));
        add(73, "SECOND", new FuncArgTypes(1, 1, VAL, VAL));
        add(74, "NOW", new FuncArgTypes(0, 0, VAL));
        add(75, "AREAS", new FuncArgTypes(1, 1, VAL, REF));
        add(76, "ROWS", new FuncArgTypes(1, 1, VAL, REF));
        add(77, "COLUMNS", new FuncArgTypes(1, 1, VAL, REF));
        add(82, "SEARCH", new FuncArgTypes(2, 3, VAL, VAL));
        add(83, "TRANSPOSE", new FuncArgTypes(1, 1, ARR, ARR));
        add(97, "ATAN2", new FuncArgTypes(2, 2, VAL, VAL));
        add(98, "ASIN", new FuncArgTypes(1, 1, VAL, VAL));
        add(99, "ACOS", new FuncArgTypes(1, 1, VAL, VAL));
        add(101, "HLOOKUP", new FuncArgTypes(3, 4, VAL, VAL, REF, VAL));
        add(102, "VLOOKUP", new FuncArgTypes(3, 4, VAL, VAL, REF, VAL));
        add(105, "ISREF", new FuncArgTypes(1, 1, VAL, REF));
        add(109, "LOG", new FuncArgTypes(1, 2, VAL, VAL));
        add(111, "CHAR", new FuncArgTypes(1, 1, VAL, VAL));
        add(112, "LOWER", new FuncArgTypes(1, 1, VAL, VAL));
        add(113, "UPPER", new FuncArgTypes(1, 1, VAL, VAL));
        add(114, "PROPER", new FuncArgTypes(1, 1, VAL, VAL));
        add(115, "LEFT", new FuncArgTypes(1, 2, VAL, VAL));
        add(116, "RIGHT", new FuncArgTypes(1, 2, VAL, VAL));
        add(117, "EXACT", new FuncArgTypes(2, 2, VAL, VAL));
        add(118, "TRIM", new FuncArgTypes(1, 1, VAL, VAL));
        add(119, "REPLACE", new FuncArgTypes(4, 4, VAL, VAL));
        add(120, "SUBSTITUTE", new FuncArgTypes(3, 4, VAL, VAL));
        add(121, "CODE", new FuncArgTypes(1, 1, VAL, VAL));
        add(124, "FIND", new FuncArgTypes(2, 3, VAL, VAL));
        add(125, "CELL", new FuncArgTypes(1, 2, VAL, VAL, REF));
        add(126, "ISERR", new FuncArgTypes(1, 1, VAL, VAL));
        add(127, "ISTEXT", new FuncArgTypes(1, 1, VAL, VAL));
        add(128, "ISNUMBER", new FuncArgTypes(1, 1, VAL, VAL));
        add(129, "ISBLANK", new FuncArgTypes(1, 1, VAL, VAL));
        add(130, "T", new FuncArgTypes(1, 1, VAL, REF));
        add(131, "N", new FuncArgTypes(1, 1, VAL, REF));
        add(140, "DATEVALUE", new FuncArgTypes(1, 1, VAL, VAL));
        add(141, "TIMEVALUE", new FuncArgTypes(1, 1, VAL, VAL));
        add(142, "SLN", new FuncArgTypes(3, 3, VAL, VAL));
        add(143, "SYD", new FuncArgTypes(4, 4, VAL, VAL));
        add(144, "DDB", new FuncArgTypes(4, 5, VAL, VAL));
        add(162, "CLEAN", new FuncArgTypes(1, 1, VAL, VAL));
        add(163, "MDETERM", new FuncArgTypes(1, 1, VAL, ARR));
        add(164, "MINVERSE", new FuncArgTypes(1, 1, ARR, ARR));
        add(165, "MMULT", new FuncArgTypes(2, 2, ARR, ARR));
        add(167, "IPMT", new FuncArgTypes(4, 6, VAL, VAL));
        add(168, "PPMT", new FuncArgTypes(4, 6, VAL, VAL));
        add(169, "COUNTA", new FuncArgTypes(1, 255, VAL, REF));
        add(183, "PRODUCT", new FuncArgTypes(1, 255, VAL, REF));
        add(184, "FACT", new FuncArgTypes(1, 1, VAL, VAL));
        add(189, "DPRODUCT", new FuncArgTypes(3, 3, VAL, REF, VAL, REF));
        add(190, "ISNONTEXT", new FuncArgTypes(1, 1, VAL, VAL));
        add(193, "STDEVP", new FuncArgTypes(1, 255, VAL, REF));
        add(194, "VARP", new FuncArgTypes(1, 255, VAL, REF));
        add(195, "DSTDEVP", new FuncArgTypes(3, 3, VAL, REF, VAL, REF));
        add(196, "DVARP", new FuncArgTypes(3, 3, VAL, REF, VAL, REF));
        add(197, "TRUNC", new FuncArgTypes(1, 2, VAL, VAL));
        add(198, "ISLOGICAL", new FuncArgTypes(1, 1, VAL, VAL));
        add(199, "DCOUNTA", new FuncArgTypes(3, 3, VAL, REF, VAL, REF));
        add(204, "USDOLLAR", new FuncArgTypes(1, 2, VAL, VAL));
        add(205, "FINDB", new FuncArgTypes(2, 3, VAL, VAL));
        add(206, "SEARCHB", new FuncArgTypes(2, 3, VAL, VAL));
        add(207, "REPLACEB", new FuncArgTypes(4, 4, VAL, VAL));
        add(208, "LEFTB", new FuncArgTypes(1, 2, VAL, VAL));
        add(209, "RIGHTB", new FuncArgTypes(1, 2, VAL, VAL));
        add(210, "MIDB", new FuncArgTypes(3, 3, VAL, VAL));
        add(211, "LENB", new FuncArgTypes(1, 1, VAL, VAL));
        add(212, "ROUNDUP", new FuncArgTypes(2, 2, VAL, VAL));
        add(213, "ROUNDDOWN", new FuncArgTypes(2, 2, VAL, VAL));
        add(214, "ASC", new FuncArgTypes(1, 1, VAL, VAL));
        add(215, "DBCS", new FuncArgTypes(1, 1, VAL, VAL));
        add(216, "RANK", new FuncArgTypes(2, 3, VAL, VAL, REF, VAL));
        add(219, "ADDRESS", new FuncArgTypes(2, 5, VAL, VAL));
        add(220, "DAYS360", new FuncArgTypes(2, 3, VAL, VAL));
        add(221, "TODAY", new FuncArgTypes(0, 0, VAL));
        add(222, "VDB", new FuncArgTypes(5, 7, VAL, VAL));
        add(227, "MEDIAN", new FuncArgTypes(1, 255, VAL, REF));
        add(228, "SUMPRODUCT", new FuncArgTypes(1, 255, VAL, ARR));
        add(229, "SINH", new FuncArgTypes(1, 1, VAL, VAL));
        add(230, "COSH", new FuncArgTypes(1, 1, VAL, VAL));
        add(231, "TANH", new FuncArgTypes(1, 1, VAL, VAL));
        add(232, "ASINH", new FuncArgTypes(1, 1, VAL, VAL));
        add(233, "ACOSH", new FuncArgTypes(1, 1, VAL, VAL));
        add(234, "ATANH", new FuncArgTypes(1, 1, VAL, VAL));
        add(235, "DGET", new FuncArgTypes(3, 3, VAL, REF, VAL, REF));
        add(244, "INFO", new FuncArgTypes(1, 1, VAL, VAL));
        add(247, "DB", new FuncArgTypes(4, 5, VAL, VAL));
        add(252, "FREQUENCY", new FuncArgTypes(2, 2, ARR, REF));
        add(261, "ERROR.TYPE", new FuncArgTypes(1, 1, VAL, VAL));
        add(269, "AVEDEV", new FuncArgTypes(1, 255, VAL, REF));
        add(270, "BETADIST", new FuncArgTypes(3, 5, VAL, VAL));
        add(271, "GAMMALN", new FuncArgTypes(1, 1, VAL, VAL));
        add(272, "BETAINV", new FuncArgTypes(3, 5, VAL, VAL));
        add(273, "BINOMDIST", new FuncArgTypes(4, 4, VAL, VAL));
        add(274, "CHIDIST", new FuncArgTypes(2, 2, VAL, VAL));
        add(275, "CHIINV", new FuncArgTypes(2, 2, VAL, VAL));
        add(276, "COMBIN", new FuncArgTypes(2, 2, VAL, VAL));
        add(277, "CONFIDENCE", new FuncArgTypes(3, 3, VAL, VAL));
        add(278, "CRITBINOM", new FuncArgTypes(3, 3, VAL, VAL));
        add(279, "EVEN", new FuncArgTypes(1, 1, VAL, VAL));
        add(280, "EXPONDIST", new FuncArgTypes(3, 3, VAL, VAL));
        add(281, "FDIST", new FuncArgTypes(3, 3, VAL, VAL));
        add(282, "FINV", new FuncArgTypes(3, 3, VAL, VAL));
        add(283, "FISHER", new FuncArgTypes(1, 1, VAL, VAL));
        add(284, "FISHERINV", new FuncArgTypes(1, 1, VAL, VAL));
        add(285, "FLOOR", new FuncArgTypes(2, 2, VAL, VAL));
        add(286, "GAMMADIST", new FuncArgTypes(4, 4, VAL, VAL));
        add(287, "GAMMAINV", new FuncArgTypes(3, 3, VAL, VAL));
        add(288, "CEILING", new FuncArgTypes(2, 2, VAL, VAL));
        add(289, "HYPGEOMDIST", new FuncArgTypes(4, 4, VAL, VAL));
        add(290, "LOGNORMDIST", new FuncArgTypes(3, 3, VAL, VAL));
        add(291, "LOGINV", new FuncArgTypes(3, 3, VAL, VAL));
        add(292, "NEGBINOMDIST", new FuncArgTypes(3, 3, VAL, VAL));
        add(293, "NORMDIST", new FuncArgTypes(4, 4, VAL, VAL));
        add(294, "NORMSDIST", new FuncArgTypes(1, 1, VAL, VAL));
        add(295, "NORMINV", new FuncArgTypes(3, 3, VAL, VAL));
        add(296, "NORMSINV", new FuncArgTypes(1, 1, VAL, VAL));
        add(297, "STANDARDIZE", new FuncArgTypes(3, 3, VAL, VAL));
        add(298, "ODD", new FuncArgTypes(1, 1, VAL, VAL));
        add(299, "PERMUT", new FuncArgTypes(2, 2, VAL, VAL));
        add(300, "POISSON", new FuncArgTypes(3, 3, VAL, VAL));
        add(301, "TDIST", new FuncArgTypes(3, 3, VAL, VAL));
        add(302, "WEIBULL", new FuncArgTypes(4, 4, VAL, VAL));
        add(303, "SUMXMY2", new FuncArgTypes(2, 2, VAL, ARR));
        add(304, "SUMX2MY2", new FuncArgTypes(2, 2, VAL, ARR));
        add(305, "SUMX2PY2", new FuncArgTypes(2, 2, VAL, ARR));
        add(306, "CHITEST", new FuncArgTypes(2, 2, VAL, ARR));
        add(307, "CORREL", new FuncArgTypes(2, 2, VAL, ARR));
        add(308, "COVAR", new FuncArgTypes(2, 2, VAL, ARR));
        add(309, "FORECAST", new FuncArgTypes(3, 3, VAL, VAL, ARR));
        add(310, "FTEST", new FuncArgTypes(2, 2, VAL, ARR));
        add(311, "INTERCEPT", new FuncArgTypes(2, 2, VAL, ARR));
        add(312, "PEARSON", new FuncArgTypes(2, 2, VAL, ARR));
        add(313, "RSQ", new FuncArgTypes(2, 2, VAL, ARR));
        add(314, "STEYX", new FuncArgTypes(2, 2, VAL, ARR));
        add(315, "SLOPE", new FuncArgTypes(2, 2, VAL, ARR));
        add(316, "TTEST", new FuncArgTypes(4, 4, VAL, ARR, ARR, VAL));
        add(317, "PROB", new FuncArgTypes(3, 4, VAL, ARR, ARR, VAL));
        add(318, "DEVSQ", new FuncArgTypes(1, 255, VAL, REF));
        add(319, "GEOMEAN", new FuncArgTypes(1, 255, VAL, REF));
        add(320, "HARMEAN", new FuncArgTypes(1, 255, VAL, REF));
        add(321, "SUMSQ", new FuncArgTypes(1, 255, VAL, REF));
        add(322, "KURT", new FuncArgTypes(1, 255, VAL, REF));
        add(323, "SKEW", new FuncArgTypes(1, 255, VAL, REF));
        add(324, "ZTEST", new FuncArgTypes(2, 3, VAL, REF, VAL));
        add(325, "LARGE", new FuncArgTypes(2, 2, VAL, REF, VAL));
        add(326, "SMALL", new FuncArgTypes(2, 2, VAL, REF, VAL));
        add(327, "QUARTILE", new FuncArgTypes(2, 2, VAL, REF, VAL));
        add(328, "PERCENTILE", new FuncArgTypes(2, 2, VAL, REF, VAL));
        add(329, "PERCENTRANK", new FuncArgTypes(2, 3, VAL, REF, VAL));
        add(330, "MODE", new FuncArgTypes(1, 255, VAL, ARR));
        add(331, "TRIMMEAN", new FuncArgTypes(2, 2, VAL, REF, VAL));
        add(332, "TINV", new FuncArgTypes(2, 2, VAL, VAL));
        add(337, "POWER", new FuncArgTypes(2, 2, VAL, VAL));
        add(342, "RADIANS", new FuncArgTypes(1, 1, VAL, VAL));
        add(343, "DEGREES", new FuncArgTypes(1, 1, VAL, VAL));
        add(345, "SUMIF", new FuncArgTypes(2, 3, VAL, REF, VAL, REF));
        add(346, "COUNTIF", new FuncArgTypes(2, 2, VAL, REF, VAL));
        add(347, "COUNTBLANK", new FuncArgTypes(1, 1, VAL, REF));
        add(350, "ISPMT", new FuncArgTypes(4, 4, VAL, VAL));
        add(351, "DATEDIF", new FuncArgTypes(3, 3, VAL, VAL));
        add(352, "DATESTRING", new FuncArgTypes(1, 1, VAL, VAL));
        add(353, "NUMBERSTRING", new FuncArgTypes(2, 2, VAL, VAL));
        add(354, "ROMAN", new FuncArgTypes(1, 2, VAL, VAL));
        add(358, "GETPIVOTDATA", new FuncArgTypes(2, 255, VAL, VAL, REF, VAL));
        add(360, "PHONETIC", new FuncArgTypes(1, 1, VAL, REF));
        add(361, "AVERAGEA", new FuncArgTypes(1, 255, VAL, REF));
        add(362, "MAXA", new FuncArgTypes(1, 255, VAL, REF));
        add(363, "MINA", new FuncArgTypes(1, 255, VAL, REF));
        add(364, "STDEVPA", new FuncArgTypes(1, 255, VAL, REF));
        add(365, "VARPA", new FuncArgTypes(1, 255, VAL, REF));
        add(366, "STDEVA", new FuncArgTypes(1, 255, VAL, REF));
        add(367, "VARA", new FuncArgTypes(1, 255, VAL, REF));
        add(368, "BAHTTEXT", new FuncArgTypes(1, 1, VAL, VAL));
        add(369, "THAIDAYOFWEEK", new FuncArgTypes(1, 1, VAL, VAL));
        add(370, "THAIDIGIT", new FuncArgTypes(1, 1, VAL, VAL));
        add(371, "THAIMONTHOFYEAR", new FuncArgTypes(1, 1, VAL, VAL));
        add(372, "THAINUMSOUND", new FuncArgTypes(1, 1, VAL, VAL));
        add(373, "THAINUMSTRING", new FuncArgTypes(1, 1, VAL, VAL));
        add(374, "THAISTRINGLENGTH", new FuncArgTypes(1, 1, VAL, VAL));
        add(375, "ISTHAIDIGIT", new FuncArgTypes(1, 1, VAL, VAL));
        add(376, "ROUNDBAHTDOWN", new FuncArgTypes(1, 1, VAL, VAL));
        add(377, "ROUNDBAHTUP", new FuncArgTypes(1, 1, VAL, VAL));
        add(378, "THAIYEAR", new FuncArgTypes(1, 1, VAL, VAL));
        add(379, "RTD", new FuncArgTypes(3, 255, VAL, VAL));
        add(481, "COUNTIFS", new FuncArgTypes(2, 254, VAL, REF));
        add(482, "SUMIFS", new FuncArgTypes(3, 255, VAL, REF));
        add(483, "AVERAGEIF", new FuncArgTypes(2, 3, VAL, REF, VAL, REF));
        add(484, "AVERAGEIFS", new FuncArgTypes(3, 255, VAL, REF));
    }

    private final int index;
    private final String name;
    private final FuncArgTypes signature;

    private FuncDef(int index, String name, FuncArgTypes signature) {
        this.index = index;
        this.name = name;
        this.signature = signature;
    }

    private static void add(int index, String name, FuncArgTypes signature) {
        FuncDef def = new FuncDef(index, name, signature);
        BY_ID.put(index, def);
        BY_NAME.put(name, def);
    }

    /** A function of unknown signature: any number of value arguments. */
    private static FuncArgTypes anyArgs() {
        return new FuncArgTypes(0, 255, VAL, VAL);
    }

    /** The built-in function of index id, or null when the table has none. */
    static FuncDef byId(int id) {
        return BY_ID.get(id);
    }

    /** The function of index id, or null when the table has none (forIndex(4) is SUM). */
    static FuncDef forIndex(int id) {
        return BY_ID.get(id);
    }

    /** The function of index id; an index the table lacks gets the generic name "Function" + id. */
    static FuncDef byIndex(int id) {
        FuncDef def = BY_ID.get(id);
        return def != null ? def : new FuncDef(id, "Function" + id, anyArgs());
    }

    /** Same as byIndex: the function of index id, by its generic name if the table lacks it. */
    static FuncDef forId(int id) {
        return byIndex(id);
    }

    /**
     * The built-in function of the name (upper case, no "_xlfn." prefix), or null. The generic
     * names "Function" + index are found too.
     */
    static FuncDef byName(String name) {
        if (name == null) {
            return null;
        }
        FuncDef def = BY_NAME.get(name);
        if (def != null) {
            return def;
        }
        if (name.startsWith("Function") && name.length() > 8) {
            try {
                int id = Integer.parseInt(name.substring(8));
                if (id >= 0 && id < CUSTOM || id > CUSTOM && id < 0x8000) {
                    return byIndex(id);
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** The function of the name: a built-in one, else a user-defined function of that name. */
    static FuncDef forName(String name) {
        FuncDef def = byName(name == null || name.startsWith("Function") ? name : name.toUpperCase());
        return def != null ? def : createCustom(name);
    }

    /** A user-defined (or add-in) function called by the name. */
    static FuncDef createCustom(String name) {
        return new FuncDef(CUSTOM, name, anyArgs());
    }

    /** The function a call written as the name refers to: a built-in one, else a user-defined one. */
    static FuncDef named(String name) {
        return forName(stripPrefix(name));
    }

    /**
     * The name a function is known by when written as name: the table has no second names, so a
     * name is its own canonical name (the one alias the parser knows, JIS for DBCS, it maps itself).
     */
    static String canonicalName(String name) {
        return name;
    }

    /** The name without the "_xlfn." / "_xlfn._xlws." prefix the newer functions are written with. */
    static String stripPrefix(String name) {
        if (name == null) {
            return null;
        }
        for (String prefix : PREFIXES) {
            if (name.regionMatches(true, 0, prefix, 0, prefix.length())) {
                return name.substring(prefix.length());
            }
        }
        return name;
    }

    /** The function name written at text[start .. start + length), without its prefix. */
    static String nameAt(CharSequence text, int start, int length) {
        return stripPrefix(text.subSequence(start, start + length).toString());
    }

    int getIndex() {
        return this.index;
    }

    int getId() {
        return this.index;
    }

    String getName() {
        return this.name;
    }

    FuncArgTypes getSignature() {
        return this.signature;
    }

    FuncArgTypes getArgTypes() {
        return this.signature;
    }

    /**
     * The first index of the version tier the function belongs to: 0 (all formats), 384 (newer
     * formats only), 485 ("_xlfn." functions), 586 ("_xlfn._xlws." functions). Converting a
     * formula to the older format rewrites every call of tier 384 or later.
     */
    int getMinVersion() {
        if (this.index == CUSTOM || this.index < 384) {
            return 0;
        }
        if (this.index >= 586) {
            return 586;
        }
        return this.index >= 485 ? 485 : 384;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
