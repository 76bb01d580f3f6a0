package app.core;

/// A collection of helpers and extension methods for font mapping processes.
public final class FontMapper {
    /// <summary>
    /// Symbol Font Family
    /// </summary>
    private static String[] symbolFontNames = {"Arial", "Times New Roman", "Courier New", "Symbol", "Wingdings"};

    /// <summary>
    /// Monospace Font Family
    /// </summary>
    private static String[] monospaceFontNames = {"Consolas", "Courier New", "Lucida Console", "DotumChe"};

    /// <summary>
    /// TrueType Common Fonts List
    /// </summary>
    private static String[] commonFontNames = {"Times New Roman", "Verdana", "Calibri", "Calibri Light", "Arial",
            "Arabic Typesetting", "Cambria"};

    /// <summary>
    /// Character widths per font name, created on first use.
    /// </summary>
    private static volatile StringIndexMap widthTable;

    private static StringHashMap aliasMap;

    /// <summary>
    /// The code page to charset map.
    /// </summary>
    private static IntIntHashMap codePageMap = new IntIntHashMap();

    /// <summary>
    /// The charset map.
    /// </summary>
    private static FontNameRegistry charsetMap = new FontNameRegistry();

    /// <summary>
    /// Font name suffixes and corresponding RTF charset codes.
    /// </summary>
    private static StringIndexMap suffixCharsets = new StringIndexMap();

    /// <summary>
    /// Font names whose position selects a DBCS charset.
    /// </summary>
    private static final StringIndexMap2 cjkFallback;

    /// <summary>
    /// Initializes the <see cref="FontMapper" /> class.
    /// </summary>
    static {
        // Static initializers run in textual order, so lock is still null while this block runs.
        // initWidthTable must not be called from here.
        initCodePages();
        initCharsets();
        initSuffixCharsets();
        initAliases();
        // The position in this list selects the charset in getCharsetFromStyle: 0 gives 129, 1
        // gives 128.
        cjkFallback = new StringIndexMap2("BATANG", "明朝");
    }

    /// <summary>
    /// Safe lock.
    /// </summary>
    private static Object lock = new Object();

    /// <summary>
    /// Specifies whether the specified character is in the CP1252 code page.
    /// </summary>
    /// <param name="ch">The character.</param>
    /// <returns></returns>
    private static boolean isLatin1(char ch) {
        // Control characters below 0x20 are outside this range and are never shifted.
        return ch >= 0x0020 && ch <= 0x00FF;
    }

    /// <summary>
    /// Specifies whether the specified character belongs to the Unicode PUA.
    /// </summary>
    /// <param name="ch">The character.</param>
    /// <returns></returns>
    private static boolean isPrivateUse(char ch) {
        // Exactly the range produced by shifting 0x20..0xFF up by 0xF000.
        return ch >= 0xF020 && ch <= 0xF0FF;
    }

    /// <summary>
    /// Converts the Latin1 character to the PUA equivalent.
    /// </summary>
    /// <param name="ch">The character.</param>
    /// <returns></returns>
    public static char toPrivateRange(char ch) {
        // Adds 0xF000: 'A' (0x41) becomes 0xF041. fromPrivateRange reverses this for every char in
        // 0x20..0xFF.
        return isLatin1(ch) ? (char) (ch + 0xf000) : ch;
    }

    /// <summary>
    /// Converts the private use character to the Latin1 equivalent.
    /// </summary>
    /// <param name="ch">The character.</param>
    /// <returns></returns>
    public static char fromPrivateRange(char ch) {
        return isPrivateUse(ch) ? (char) (ch - 0xf000) : ch;
    }

    /// <summary>
    /// Converts every Latin1 character of the text to the PUA equivalent.
    /// </summary>
    /// <param name="text">The text.</param>
    /// <returns></returns>
    public static String toPrivateRangeString(String text) {
        // A null text throws. An empty text gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(toPrivateRange(text.charAt(i)));
        }
        return sb.toString();
    }

    /// <summary>
    /// Converts every private use character of the text to the Latin1 equivalent.
    /// </summary>
    /// <param name="text">The text.</param>
    /// <returns></returns>
    public static String fromPrivateRangeString(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(fromPrivateRange(text.charAt(i)));
        }
        return sb.toString();
    }

    /// <summary>
    /// Replaces a legacy font name by its current equivalent.
    /// </summary>
    /// <param name="fontName">Name of the font.</param>
    /// <returns></returns>
    public static String mapLegacyFontName(String fontName) {
        // Matches are exact. Any other name, including null, is returned unchanged.
        if ("Helv".equals(fontName)) {
            return "Arial";
        }
        if ("Tms Rmn".equals(fontName)) {
            return "Times New Roman";
        }
        if ("MS Serif".equals(fontName)) {
            return "Times New Roman";
        }
        if ("MS Sans Serif".equals(fontName)) {
            return "Microsoft Sans Serif";
        }
        return "Courier".equals(fontName) ? "Courier New" : fontName;
    }

    /// <summary>
    /// Determines whether the font name denotes a symbol or dingbat font.
    /// </summary>
    /// <param name="fontName">Name of the font.</param>
    /// <returns></returns>
    public static boolean isSymbolFamily(String fontName) {
        // Checked first because "Segoe UI Symbol" contains "Symbol" and would match the test
        // below.
        if (StringUtils2.startsWith(fontName, "Segoe UI Symbol", SequenceConstants.EXACT)) {
            return false;
        }
        int mode = SequenceConstants.FIVE;
        return StringUtils2.indexOfMode(fontName, "Symbol", 0, mode) >= 0
                || StringUtils2.indexOfMode(fontName, "Webdings", 0, mode) >= 0
                || StringUtils2.indexOfMode(fontName, "Wingdings", 0, mode) >= 0
                || StringUtils2.indexOfMode(fontName, "Dingbats", 0, mode) >= 0;
    }

    private static void initAliases() {
        // KaiTi and FangSong are mapped from both their Latin and their Chinese spellings.
        aliasMap = new StringHashMap('\0');
        aliasMap.add("Courier", "Courier New");
        aliasMap.add("David Transparent", "David");
        aliasMap.add("Fixed Miriam Transparent", "Miriam Fixed");
        aliasMap.add("KaiTi_GB2312", "KaiTi");
        aliasMap.add("楷体_GB2312", "KaiTi");
        aliasMap.add("Miriam Transparent", "Miriam");
        aliasMap.add("Rod Transparent", "Rod");
        aliasMap.add("Times", "Times New Roman");
        aliasMap.add("FangSong_GB2312", "FangSong");
        aliasMap.add("仿宋_GB2312", "FangSong");
    }

    public static StringHashMap getAliasMap() {
        return aliasMap;
    }

    private static void initWidthTable() {
        // Checked again inside the lock so that only one thread fills the table.
        if (widthTable == null) {
            synchronized (lock) {
                if (widthTable == null) {
                    StringIndexMap table = new StringIndexMap();
                    // Widths per 1000 units. Courier New at lineSpace 20 gives 20 * 600 / 1000 =
                    // 12.
                    table.put("Courier New", 600);
                    table.put("Consolas", 550);
                    table.put("Lucida Console", 575);

                    table.put("Arial", 100);
                    table.put("Century", 100);
                    table.put("Century Gothic", 100);
                    table.put("SimSun", 500);
                    table.put("Verdana", 288);
                    table.put("DotumChe", 500);
                    table.put("Comic Sans MS", 160);
                    table.put("Comic Sans MS Bold", 425);
                    widthTable = table;
                }
            }
        }
    }

    private static void initSuffixCharsets() {
        // Keys are matched against the last space-separated word of a style or font name.
        suffixCharsets.put("(Arabic)", 178);
        suffixCharsets.put("CE", 238);
        suffixCharsets.put("Cyr", 204);
        suffixCharsets.put("(Vietnamese)", 163);
        suffixCharsets.put("Western", 0);
        suffixCharsets.put("(Hebrew)", 177);
        suffixCharsets.put("Tur", 162);
        suffixCharsets.put("Greek", 161);
        suffixCharsets.put("Baltic", 186);
        suffixCharsets.put("(Thai)", 222);
    }

    private static void initCharsets() {
        // These codes match the codePageMap values for the same code page, e.g. windows-1251 and
        // 1251 both give 204.
        charsetMap.register("iso-8859-1", 0);
        charsetMap.register("macintosh", 77);
        charsetMap.register("shift_jis", 128);
        charsetMap.register("ks_c-5601-1987", 129);
        charsetMap.register("KS C-5601-1992", 130);
        charsetMap.register("GBK", 134);
        charsetMap.register("Big5", 136);
        charsetMap.register("windows-1253", 161);
        charsetMap.register("iso-8859-9", 162);
        charsetMap.register("windows-1258", 163);
        charsetMap.register("windows-1255", 177);
        charsetMap.register("windows-1256", 178);
        charsetMap.register("windows-1257", 186);
        charsetMap.register("windows-1251", 204);
        charsetMap.register("windows-874", 222);
        charsetMap.register("windows-1250", 238);
    }

    private static void initCodePages() {
        // Code page to charset. mapCodePage turns an unlisted code page into 0.
        codePageMap.add(1252, 0);
        codePageMap.add(932, 128);
        codePageMap.add(949, 129);
        codePageMap.add(936, 134);
        codePageMap.add(950, 136);
        codePageMap.add(1253, 161);
        codePageMap.add(1254, 162);
        codePageMap.add(1258, 163);
        codePageMap.add(1255, 177);
        codePageMap.add(1256, 178);
        codePageMap.add(1257, 186);
        codePageMap.add(1251, 204);
        codePageMap.add(874, 222);
        codePageMap.add(1250, 238);
    }

    /// <summary>
    /// Gets the default font.
    /// </summary>
    /// <returns></returns>
    public static FontProgram loadDefaultFont() {
        ByteSink2 stream = null;
        try {
            // The stream is closed in the finally block. Any failure, including one from close, is
            // rethrown as RuntimeException.
            stream = FontLoader.loadDefaultResource("Aspose.Resources.Fanwood.ttf");
            try {
                byte[] data = StreamUtil.readAll(stream);
                return new TrueTypeSubsetter().loadFontFromBytes(data, null);
            } finally {
                if (stream != null) stream.close();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Same as {@link #mapLegacyFontName(String)}. */
    public static String mapLegacyName(String fontName) {
        return mapLegacyFontName(fontName);
    }

    /** Same as {@link #isSymbolFamily(String)}: whether the font is a symbol or dingbat font. */
    public static boolean isSymbolOrDingbat(String fontName) {
        return isSymbolFamily(fontName);
    }

    public static boolean isPreferredFont(String fontName) {
        return "Calibri".equals(fontName) || "Calibri Light".equals(fontName) || "MS Gothic".equals(fontName);
    }

    public static boolean isCommonFont(String fontName) {
        // "Courier New" is in both the monospace and the symbol lists, so both checks are true for
        // it.
        return ArrayUtils.indexOfObject(commonFontNames, fontName, commonFontNames.length) != -1;
    }

    public static boolean isMonospaceFont(String fontName) {
        return ArrayUtils.indexOfObject(monospaceFontNames, fontName, monospaceFontNames.length) != -1;
    }

    public static boolean isSymbolFont(String fontName) {
        return ArrayUtils.indexOfObject(symbolFontNames, fontName, symbolFontNames.length) != -1;
    }

    /// <summary>
    /// Resolves the charset to use.
    /// </summary>
    /// <param name="fontName">Name of the font.</param>
    /// <param name="styleName">Name of the style.</param>
    /// <returns></returns>
    public static int resolveCharset(String fontName, String styleName) {
        // The font name wins. The style name is consulted only when the font name gives -1.
        int charset = lookupFontCharset(fontName);
        if (charset != -1) return charset;
        return getCharsetFromStyle(styleName);
    }

    private static int mapCodePage(int key) {
        int charset = codePageMap.get(key);
        // A missing code page gives 0 rather than -1, so any encoding name that parses yields a
        // charset.
        return IntIntHashMap.isMissing(charset) ? 0 : charset;
    }

    /// <summary>
    /// Gets the charset name.
    /// </summary>
    /// <param name="charset">The charset.</param>
    /// <returns></returns>
    public static String getCharsetName(int charset) {
        // An unregistered charset gives an empty name.
        return charsetMap.nameOrDefault(charset, "");
    }

    /// <summary>
    /// Gets the charset from style name.
    /// </summary>
    /// <param name="styleName">Name of the style.</param>
    /// <returns></returns>
    public static int getCharsetFromStyle(String styleName) {
        // Without a space lastSpace is -1, so the whole style name is used. A null style name
        // throws.
        int lastSpace = StringUtils2.lastIndexOfMode(styleName, " ", SequenceConstants.FIVE);
        String name = styleName.substring(lastSpace + 1);
        if (suffixCharsets.containsKey(name))
            return suffixCharsets.get(name);
        // Upper-casing only affects the Latin entry "BATANG".
        switch (cjkFallback.indexOf(name.toUpperCase())) {
            case 0:
                return 129;
            case 1:
                return 128;
        }
        // -1 means no charset was found. resolveCharset passes it on to its caller.
        return -1;
    }

    /// <summary>
    /// Forces the value range.
    /// </summary>
    /// <param name="value">The value.</param>
    /// <returns></returns>
    public static int clampValue(int value) {
        // Outside ±31681 gives 24. 0 and 1 give 2. Other negatives give 3276. Values above 3276
        // give 3276. So -5 gives 3276 and 40000 gives 24.
        int val;
        if (value < -31681 || value > 31681) {
            val = 24;
        } else {
            val = value;
            if (value < 2) {
                if (value >= 0) val = 2;
                else val = 3276;
            } else if (value > 3276) val = 3276;
        }
        return val;
    }

    /// <summary>
    /// Determines whether the specified value is out of range.
    /// </summary>
    /// <param name="value">The value.</param>
    /// <returns></returns>
    public static boolean isOutOfRange(int value) {
        // True exactly when clampValue would change the value.
        return (value < 2) || (value > 3276);
    }

    private static int getFontWidth(FontLayout fontData) {
        //name1 specifies Bold font style
        final String str = "{0} Bold";
        // Bit 0 of the flags marks bold. "Arial Bold" is tried first, then the plain name, and an
        // unknown font gives width 0.
        String name1 = (fontData.getFlags() & 1) == 0 ? fontData.getFontName() : StringUtils2.format(str, fontData.getFontName());
        String name2 = fontData.getFontName();
        if (widthTable.containsKey(name1)) return widthTable.get(name1);
        if (widthTable.containsKey(name2)) return widthTable.get(name2);
        return 0;
    }

    public static int scaleWidth(int lineSpace, FontLayout fontData, boolean getFontBaseline) {
        if (getFontBaseline) {
            // The width table is filled only on this branch, and getFontWidth depends on it.
            initWidthTable();
            //Font widths per 1000 units
            return lineSpace * getFontWidth(fontData) / 1000;
        }
        // A scale of 0.5 or less gives half the line space, and 1 or more gives 0. Otherwise
        // lineSpace 20 at 0.75 gives 20 * 0.25 = 5.
        if (fontData.getSpaceScale() <= 0.5f) return (lineSpace / 2);
        if (fontData.getSpaceScale() >= 1f) return 0;
        return (int) (lineSpace * (1 - fontData.getSpaceScale()));
    }

    public static boolean isFontPresent(FontSource source, String typefaceName) {
        return source.loadFont(typefaceName, 0) != null;
    }

    private static TextEncoding tryParseFont(String name) {
        try {
            // An unrecognized name gives null instead of an exception. Only
            // IllegalArgumentException is caught.
            return TextEncoding.forName(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /// <summary>
    /// Gets the charset for font.
    /// </summary>
    /// <param name="name">Name of the font.</param>
    /// <returns></returns>
    private static int lookupFontCharset(String name) {
        // Null or empty names give -1.
        if (!StringUtils3.isNotEmpty(name)) {
            return -1;
        }

        int charset = charsetMap.lookupId(name);
        // Registered charset names are tried before the general encoding lookup.
        if (!FontNameRegistry.isUnset(charset)) return charset;

        // locate encoding description
        TextEncoding desc = tryParseFont(name);
        if (desc != null) {
            return mapCodePage(desc.getFlag());
        }

        return -1;
    }

    public static String stripCharsetSuffix(String fontName) {
        boolean containsSuffix = false;
        // "Arial Cyr" has length 9 and suffix length 3, so endIndex is 5 and the result is
        // "Arial": the suffix and its space are removed.
        int lastSpace = StringUtils2.lastIndexOfMode(fontName, " ", SequenceConstants.FIVE);
        String name = fontName.substring(lastSpace + 1);
        if (StringUtils3.isNotEmpty(name)) {
            if (suffixCharsets.containsKey(name)) {
                containsSuffix = true;
            }
        }
        if (containsSuffix) {
            int suffixLength = name.length();
            int fullLength = fontName.length();
            // A name that is only a suffix, like "CE", has no space before it and is kept whole.
            if (fullLength - 1 > suffixLength) {
                int endIndex = (0 + fullLength) - 1 - suffixLength;
                fontName = fontName.substring(0, endIndex);
            }
        }
        return fontName;
    }
}
