/*
 * Turns a font name into the names written to output. That is the name itself or, when
 * substitution is on, the getPsName value of the font the font source finds for it, followed by a
 * CSS generic family when a font table is present. The family comes first from the font table
 * entry's scale value, then from a fixed lowercase name table, then from a pattern that finds a
 * known name inside a longer one, and finally defaults to serif. Style reaches the font source as
 * a bit set built from italic and bold. Instance fields are only written in the constructor, and
 * the static table and pattern only during class initialization.
 */
package app.layout2;

import app.core.FontProgram;
import app.core.FontSource;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.StringUtils2;
import java.util.HashMap;
import java.util.Locale;

final class FontMapper
{

    /**
     * Every alternative here is also a key of genericFamilies, so the matched text can be looked
     * up there directly. The alternatives are lowercase because the name is lowercased before
     * matching.
     */
    private static Pattern2 /* final */ knownFontPattern = new Pattern2(
        "arial|book|cambria|century gothic|copperplate gothic|courier|franklin gothic|garamond|gill sans|helv|microsoft sans serif|myriad|nimbus sans|palatino|script|tahoma|times|trebuchet|verdana|wingdings",
        0);

	/**
	 * Set only when the save options report footer content; while it is null, resolveNames returns
	 * just the font name and resolveFamily is never reached.
	 */
	private FontTable2 /* nullable */ fontTable;
	/**
	 * Answers every font lookup, both for name substitution and for findFontFor.
	 */
	private FontSource /* final */ fontProvider;
	/**
	 * When true, resolveNames replaces each name with the getPsName value of the font found for it
	 * before anything else uses it.
	 */
	private boolean substituteFonts;
	/**
	 * Maps lowercase font names to one of the five CSS generic families: serif, sans-serif,
	 * monospace, cursive or fantasy.
	 */
	private static HashMap<String, String> genericFamilies /* final */;
	
    
    /**
     * Filled once when the class loads; keys must be lowercase, since lookups lowercase the name
     * first with the root locale.
     */
    static
    {
    	genericFamilies = new HashMap<String, String>();
        MapUtil.add(genericFamilies, "adobe caslon pro", "serif");
        MapUtil.add(genericFamilies, "adobe minion cyrillic", "serif");
        MapUtil.add(genericFamilies, "adobe poetica", "cursive");
        MapUtil.add(genericFamilies, "adobecorpid minionpkg", "monospace");
        MapUtil.add(genericFamilies, "akzidenz grotesk", "sans-serif");
        MapUtil.add(genericFamilies, "akzidenzgroteskbq-ligcnd", "monospace");
        MapUtil.add(genericFamilies, "akzidenzgroteskbq-reg", "monospace");
        MapUtil.add(genericFamilies, "albany", "sans-serif");
        MapUtil.add(genericFamilies, "albany amt", "sans-serif");
        MapUtil.add(genericFamilies, "albertus", "sans-serif");
        MapUtil.add(genericFamilies, "albertus medium", "sans-serif");
        MapUtil.add(genericFamilies, "algerian", "fantasy");
        MapUtil.add(genericFamilies, "alpha geometrique", "fantasy");
        MapUtil.add(genericFamilies, "arial", "sans-serif");
        MapUtil.add(genericFamilies, "attika", "sans-serif");
        MapUtil.add(genericFamilies, "avantgarde", "sans-serif");
        MapUtil.add(genericFamilies, "avenir 45", "sans-serif");
        MapUtil.add(genericFamilies, "avenir 55", "sans-serif");
        MapUtil.add(genericFamilies, "bastion", "sans-serif");
        MapUtil.add(genericFamilies, "batang", "serif");
        MapUtil.add(genericFamilies, "batangche", "monospace");
        MapUtil.add(genericFamilies, "bauhaus 93", "fantasy");
        MapUtil.add(genericFamilies, "bauhaus light", "sans-serif");
        MapUtil.add(genericFamilies, "berlin sans fb", "sans-serif");
        MapUtil.add(genericFamilies, "bernhardmod bt", "serif");
        MapUtil.add(genericFamilies, "bitstream charter", "serif");
        MapUtil.add(genericFamilies, "bitstream cyberbit", "serif");
        MapUtil.add(genericFamilies, "bitstream vera sans", "sans-serif");
        MapUtil.add(genericFamilies, "bitstream vera sans mono", "monospace");
        MapUtil.add(genericFamilies, "bitstream vera sans oblique", "sans-serif");
        MapUtil.add(genericFamilies, "bitstream vera serif", "serif");
        MapUtil.add(genericFamilies, "blackadder itc", "fantasy");
        MapUtil.add(genericFamilies, "blackoak std", "monospace");
        MapUtil.add(genericFamilies, "bmo nesbitt burns pi", "sans-serif");
        MapUtil.add(genericFamilies, "bodoni", "serif");
        MapUtil.add(genericFamilies, "book", "serif");
        MapUtil.add(genericFamilies, "broadway", "fantasy");
        MapUtil.add(genericFamilies, "calibri", "sans-serif");
        MapUtil.add(genericFamilies, "calisto mt", "serif");
        MapUtil.add(genericFamilies, "cambria", "serif");
        MapUtil.add(genericFamilies, "castellar", "serif");
        MapUtil.add(genericFamilies, "century", "serif");
        MapUtil.add(genericFamilies, "century gothic", "sans-serif");
        MapUtil.add(genericFamilies, "cg omega", "sans-serif");
        MapUtil.add(genericFamilies, "charlesworth", "fantasy");
        MapUtil.add(genericFamilies, "charter bt", "serif");
        MapUtil.add(genericFamilies, "chicago", "serif");
        MapUtil.add(genericFamilies, "comic sans ms", "cursive");
        MapUtil.add(genericFamilies, "consolas", "monospace");
        MapUtil.add(genericFamilies, "cooper black", "serif");
        MapUtil.add(genericFamilies, "copperplate gothic", "sans-serif");
        MapUtil.add(genericFamilies, "corsiva", "cursive");
        MapUtil.add(genericFamilies, "cottonwood", "fantasy");
        MapUtil.add(genericFamilies, "courier", "monospace");
        MapUtil.add(genericFamilies, "courier new", "monospace");
        MapUtil.add(genericFamilies, "critter", "fantasy");
        MapUtil.add(genericFamilies, "cumberland", "monospace");
        MapUtil.add(genericFamilies, "cumberland amt", "monospace");
        MapUtil.add(genericFamilies, "dauphin", "serif");
        MapUtil.add(genericFamilies, "dejavu sans mono", "sans-serif");
        MapUtil.add(genericFamilies, "din-light", "sans-serif");
        MapUtil.add(genericFamilies, "din-medium", "sans-serif");
        MapUtil.add(genericFamilies, "dinmittelschrift", "sans-serif");
        MapUtil.add(genericFamilies, "din-regular", "sans-serif");
        MapUtil.add(genericFamilies, "dotumche", "monospace");
        MapUtil.add(genericFamilies, "er bukinst", "serif");
        MapUtil.add(genericFamilies, "er kurier", "monospace");
        MapUtil.add(genericFamilies, "er univers", "sans-serif");
        MapUtil.add(genericFamilies, "eras demi itc", "sans-serif");
        MapUtil.add(genericFamilies, "estrangelo edessa", "cursive");
        MapUtil.add(genericFamilies, "everson mono", "monospace");
        MapUtil.add(genericFamilies, "ex ponto", "cursive");
        MapUtil.add(genericFamilies, "excelcior cyrillic upright", "serif");
        MapUtil.add(genericFamilies, "fb reactor", "fantasy");
        MapUtil.add(genericFamilies, "felix titling", "fantasy");
        MapUtil.add(genericFamilies, "footlight mt light", "serif");
        MapUtil.add(genericFamilies, "franklin gothic", "sans-serif");
        MapUtil.add(genericFamilies, "freesans", "sans-serif");
        MapUtil.add(genericFamilies, "friz quadrata", "serif");
        MapUtil.add(genericFamilies, "frutiger 55 roman", "sans-serif");
        MapUtil.add(genericFamilies, "futura", "serif");
        MapUtil.add(genericFamilies, "galliard", "serif");
        MapUtil.add(genericFamilies, "garamond", "serif");
        MapUtil.add(genericFamilies, "ge inspira", "sans-serif");
        MapUtil.add(genericFamilies, "geneva", "sans-serif");
        MapUtil.add(genericFamilies, "georgia", "serif");
        MapUtil.add(genericFamilies, "gill sans", "sans-serif");
        MapUtil.add(genericFamilies, "goudy old style", "serif");
        MapUtil.add(genericFamilies, "gulim", "sans-serif");
        MapUtil.add(genericFamilies, "gulimche", "monospace");
        MapUtil.add(genericFamilies, "haettenschweiler", "sans-serif");
        MapUtil.add(genericFamilies, "helv", "sans-serif");
        MapUtil.add(genericFamilies, "helvetica", "sans-serif");
        MapUtil.add(genericFamilies, "impact", "sans-serif");
        MapUtil.add(genericFamilies, "imprint mt shadow", "fantasy");
        MapUtil.add(genericFamilies, "ipa p\u30b4\u30b7\u30c3\u30af1", "monospace");
        MapUtil.add(genericFamilies, "iso-font", "serif");
        MapUtil.add(genericFamilies, "itc avant garde gothic", "sans-serif");
        MapUtil.add(genericFamilies, "itc stone sans", "sans-serif");
        MapUtil.add(genericFamilies, "itc stone serif", "serif");
        MapUtil.add(genericFamilies, "kix barcode", "sans-serif");
        MapUtil.add(genericFamilies, "letter gothic", "monospace");
        MapUtil.add(genericFamilies, "letter gothic mt", "monospace");
        MapUtil.add(genericFamilies, "lucida bright", "serif");
        MapUtil.add(genericFamilies, "lucida calligraphy", "cursive");
        MapUtil.add(genericFamilies, "lucida console", "monospace");
        MapUtil.add(genericFamilies, "lucida sans typewriter", "monospace");
        MapUtil.add(genericFamilies, "lucida sans unicode", "sans-serif");
        MapUtil.add(genericFamilies, "maiola-bolditalic", "monospace");
        MapUtil.add(genericFamilies, "map symbols", "serif");
        MapUtil.add(genericFamilies, "microsoft sans serif", "sans-serif");
        MapUtil.add(genericFamilies, "microsoftlogo95", "serif");
        MapUtil.add(genericFamilies, "minion web", "serif");
        MapUtil.add(genericFamilies, "modern no. 20", "serif");
        MapUtil.add(genericFamilies, "monaco", "monospace");
        MapUtil.add(genericFamilies, "monotype albion 70", "serif");
        MapUtil.add(genericFamilies, "monotype corsiva", "cursive");
        MapUtil.add(genericFamilies, "ms georgia", "serif");
        MapUtil.add(genericFamilies, "ms gothic", "monospace");
        MapUtil.add(genericFamilies, "ms mincho", "serif");
        MapUtil.add(genericFamilies, "ms pgothic", "sans-serif");
        MapUtil.add(genericFamilies, "ms shell dlg", "sans-serif");
        MapUtil.add(genericFamilies, "myriad", "sans-serif");
        MapUtil.add(genericFamilies, "new york", "serif");
        MapUtil.add(genericFamilies, "nimbus mono l", "monospace");
        MapUtil.add(genericFamilies, "nimbus sans", "sans-serif");
        MapUtil.add(genericFamilies, "old english text mt", "cursive");
        MapUtil.add(genericFamilies, "optima", "sans-serif");
        MapUtil.add(genericFamilies, "palatino", "serif");
        MapUtil.add(genericFamilies, "playbill", "fantasy");
        MapUtil.add(genericFamilies, "pmingliu", "serif");
        MapUtil.add(genericFamilies, "prestige", "monospace");
        MapUtil.add(genericFamilies, "rockwell", "serif");
        MapUtil.add(genericFamilies, "roman", "serif");
        MapUtil.add(genericFamilies, "sabon mt", "serif");
        MapUtil.add(genericFamilies, "sanvito", "cursive");
        MapUtil.add(genericFamilies, "sapdings", "monospace");
        MapUtil.add(genericFamilies, "scalasans-regular", "sans-serif");
        MapUtil.add(genericFamilies, "script", "cursive");
        MapUtil.add(genericFamilies, "signet roundhand", "cursive");
        MapUtil.add(genericFamilies, "signs", "sans-serif");
        MapUtil.add(genericFamilies, "simsun", "serif");
        MapUtil.add(genericFamilies, "snell roundhand", "cursive");
        MapUtil.add(genericFamilies, "studz", "fantasy");
        MapUtil.add(genericFamilies, "swis721 lt bt", "sans-serif");
        MapUtil.add(genericFamilies, "swiss", "sans-serif");
        MapUtil.add(genericFamilies, "sylfaen", "serif");
        MapUtil.add(genericFamilies, "symbol", "serif");
        MapUtil.add(genericFamilies, "tahoma", "sans-serif");
        MapUtil.add(genericFamilies, "thorndale", "serif");
        MapUtil.add(genericFamilies, "thorndale amt", "serif");
        MapUtil.add(genericFamilies, "times", "serif");
        MapUtil.add(genericFamilies, "times new roman", "serif");
        MapUtil.add(genericFamilies, "tktypebold", "sans-serif");
        MapUtil.add(genericFamilies, "tms rmn", "serif");
        MapUtil.add(genericFamilies, "tpg kpn pensioen", "sans-serif");
        MapUtil.add(genericFamilies, "tradegothic", "sans-serif");
        MapUtil.add(genericFamilies, "trebuchet", "sans-serif");
        MapUtil.add(genericFamilies, "tw cen mt", "sans-serif");
        MapUtil.add(genericFamilies, "tw cen mt condensed", "sans-serif");
        MapUtil.add(genericFamilies, "typiko new era", "sans-serif");
        MapUtil.add(genericFamilies, "univers", "sans-serif");
        MapUtil.add(genericFamilies, "univers (w1)", "sans-serif");
        MapUtil.add(genericFamilies, "univers ce", "sans-serif");
        MapUtil.add(genericFamilies, "universalmath1 bt", "serif");
        MapUtil.add(genericFamilies, "utopia", "serif");
        MapUtil.add(genericFamilies, "verdana", "sans-serif");
        MapUtil.add(genericFamilies, "wachovia celeste", "serif");
        MapUtil.add(genericFamilies, "water on the oil", "sans-serif");
        MapUtil.add(genericFamilies, "webdings", "serif");
        MapUtil.add(genericFamilies, "wingdings", "serif");
        MapUtil.add(genericFamilies, "zapf-chancery", "cursive");
        MapUtil.add(genericFamilies, "zapfdingbats", "fantasy");
        MapUtil.add(genericFamilies, "zapfhumnst bt", "sans-serif");
        MapUtil.add(genericFamilies, "\u30d2\u30e9\u30ae\u30ce\u89d2\u30b4 pro w3", "serif");
        MapUtil.add(genericFamilies, "\u30d2\u30e9\u30ae\u30ce\u89d2\u30b4 pro w6", "serif");
        MapUtil.add(genericFamilies, "\u65b0\u7d30\u660e\u9ad4", "serif");
    }
    
    /**
     * pageRef decides both whether families are resolved through the font table and whether names
     * are substituted; the document supplies the table and the font source.
     */
    FontMapper(final Document document, final HtmlSaveOptions pageRef) {
        super();
        if ((pageRef.hasFooterContent())) {
            this.fontTable = document.getStyles();
        }
        this.fontProvider = document.getSettings();
        this.substituteFonts = pageRef.isResolveFontNames();
    }
    
    /**
     * Tries an exact, case-insensitive hit first, then a known name within the input. For example,
     * "roman" hits directly and gives serif, while "fancy script" misses, the pattern matches
     * "script" in it, and that key gives cursive. Returns null when neither step finds a family.
     */
    private static String /* nullable */ lookupGenericFamily(final String name) {
        // The root locale keeps lowercasing independent of the default locale, so keys written in
        // lowercase match on any system.
        final String upperName = name.toLowerCase(Locale.ROOT);
        String /* nullable */ family = MapUtils.mapGetOrNull(FontMapper.genericFamilies, upperName);
        if ((family == null)) {
            final RegexMatcher matcher = FontMapper.knownFontPattern.matcher(upperName);
            // Without a match, family stays null and is returned as is.
            if (((boolean)matcher.isFound())) {
                family = MapUtils.mapGetOrNull(FontMapper.genericFamilies, matcher.getGroup());
            }
        }
        return family;
    }
    
    /**
     * Bit 0 is italic and bit 1 is bold: italic alone gives 1, bold alone 2, both 3, neither 0.
     */
    private static int combineStyleFlags(final boolean italic, final boolean bold) {
        final int flags1 = ((boolean)italic ? 1 : 0);
        final int flags2 = (((boolean)bold) ? (flags1 | 2) : flags1);
        return flags2;
    }
    
    /**
     * Keeps every font lookup, with or without substitution, on the same font source.
     */
    private FontProgram findFont(final String name, final int style) {
        return this.fontProvider.findFont(name, style);
    }
    
    /**
     * Which pair of properties feeds the italic and bold bits depends on the shadow and strike
     * flags: with either set, the complex-script italic and bold flags are used; otherwise
     * isBoldCs and isUnderline are.
     */
    private static int styleFlags(final CharacterProperties props) {
        final boolean hasGlyphPath = (((boolean)props.isShadow() || (boolean)props.isStrikeFlag()));
        return combineStyleFlags((hasGlyphPath ? props.isComplexItalic() : props.isBoldCs()), (hasGlyphPath ? props.isComplexBoldFlag() : props.isUnderline()));
    }
    
    /**
     * Reached only through resolveNames when fontTable is non-null. A table entry's scale of 1 to
     * 5 picks serif, sans-serif, monospace, cursive or fantasy. Any other scale, or no entry,
     * falls through to the name lookup, and serif is the last resort, so the result is never null.
     */
    private String resolveFamily(final String fontName) {
        String /* nullable */ family = null;
        final Profile profile = this.fontTable.findFont(fontName);
        if ((profile != null)) {
            final int scale = profile.getScale();
            if ((scale == 1)) {
                family = "serif";
            }
            else if ((scale == 2)) {
                family = "sans-serif";
            }
            else if ((scale == 3)) {
                family = "monospace";
            }
            else if ((scale == 4)) {
                family = "cursive";
            }
            else if ((scale == 5)) {
                family = "fantasy";
            }
        }
        // Reached both when the table has no entry for the name and when its scale is outside 1 to
        // 5.
        if ((family == null)) {
            family = FontMapper.lookupGenericFamily(fontName);
        }
        return ((family != null) ? family : "serif");
    }
    
    /**
     * Returns one or two strings: the name to use, then the generic family when a font table
     * exists. For example, with substitution off and a table entry of scale 3 for the name, the
     * result is the name followed by monospace.
     */
    private String[] resolveNames(final String fontName, final int style) {
        String resolvedName = fontName;
        if (((boolean)this.substituteFonts)) {
            // The family below is resolved from this substituted name, not from the one passed in.
            resolvedName = this.findFont(fontName, style).getPsName();
        }
        // A new array is built on each call, so callers may keep or change it.
        return ((this.fontTable != null) ? new String[] { resolvedName, this.resolveFamily(resolvedName) } : new String[] { resolvedName });
    }
    
    /**
     * Entry point for a bare name: italic and bold become the style bits, so italic and bold
     * together ask for style 3.
     */
    final String[] resolveNamesFor(final String fontName, final boolean italic, final boolean bold) {
        return this.resolveNames(fontName, FontMapper.combineStyleFlags(italic, bold));
    }
    
    /**
     * slot selects which of the run's font names is used; the style bits come from styleFlags.
     */
    final FontProgram findFontFor(final CharacterProperties props, final int slot) {
        return this.findFont(props.getFontByIndex(slot), FontMapper.styleFlags(props));
    }
    
    /**
     * Uses the same name and style choice as findFontFor, but yields the output names instead of
     * the font program.
     */
    final String[] resolveNamesForRun(final CharacterProperties props, final int slot) {
        return this.resolveNames(props.getFontByIndex(slot), FontMapper.styleFlags(props));
    }
}
