package app.layout;

import java.util.HashMap;

/**
 * The number-format settings of a workbook as its formulas and labels format with them: the
 * formats parsed so far by their code (getCache), the parsing of a format code into its format
 * (lookup, with the workbook's number-format source: locale, date system, digits), and the
 * formatting context values are written in (getLocale). RenderContext keeps the workbook's one as
 * info and caches the formats it looks up itself.
 */
final class LocaleSettings {
    /** The workbook's number-format source (locale, date system). */
    private final PaletteSource source;
    /** Formats parsed with caching on, by code. */
    private final HashMap cache = new HashMap();
    /** The context formats write values in. */
    private final FormatContext2 context = new FormatContext2();

    /** Settings over the default number-format source. */
    LocaleSettings() {
        this(PaletteSource.getDefault());
    }

    /** Settings over source (the default number-format source when null). */
    LocaleSettings(PaletteSource source) {
        this.source = source != null ? source : PaletteSource.getDefault();
    }

    /** The workbook's number-format source. */
    PaletteSource getSource() {
        return this.source;
    }

    /** The culture numbers are written in (the source's locale). */
    CodecRegistry getCulture() {
        return this.source.getLocale();
    }

    /** The culture's locale id (LCID). */
    short getCodecId() {
        return (short) this.getCulture().getCode();
    }

    /** The culture's number and date conventions (separators), made on first use. */
    LocaleDatePattern getNumberPattern() {
        if (this.numberPattern == null) {
            this.numberPattern = new LocaleDatePattern(this.getCulture());
        }
        return this.numberPattern;
    }

    private LocaleDatePattern numberPattern;

    /** The formats parsed with caching on, by format code. */
    HashMap getCache() {
        return this.cache;
    }

    /** The format of code, parsed now; kept in getCache when cache is set. */
    TokenPart lookup(String code, boolean cache) {
        TokenPart part = new PatternParser(this.source).parsePattern(code, cache);
        if (cache && part != null) {
            this.cache.put(code, part);
        }
        return part;
    }

    /** The context values are formatted in. */
    FormatContext2 getLocale() {
        return this.context;
    }
}
