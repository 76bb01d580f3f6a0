package app.core;

import java.util.ArrayList;
import java.util.HashMap;

/// <summary>
/// Font resolver helpers for font file names
/// </summary>
public final class FontFileResolver {
    /// <summary>
    /// The font file name cache
    /// </summary>
    private HashMap<String, String[]> cache = new HashMap<>();

    /**
     * Name "Arial", emSize 12, margin 700 and depth 0 give "Arial:style=12:weight=700". A depth of
     * 0 or -1 is left out.
     */
    private static String buildCacheKey(String name, int emSize, Query request) {
        StringBuilder sb = new StringBuilder();
        StringBuilders.appendIfNotNull(sb, name);
        StringBuilders.appendIfNotNull(sb, ":style=");
        StringBuilders.appendObject(sb, emSize);
        if (request != null) {
            if (request.getMargin() != 0) {
                StringBuilders.appendIfNotNull(sb, ":weight=");
                sb.append(request.getMargin());
            }
            if ((request.getDepth() != -1) && (request.getDepth() != 0)) {
                StringBuilders.appendIfNotNull(sb, ":charset=");
                sb.append(request.getDepth());
            }
        }
        return sb.toString();
    }

    /// <summary>
    /// Appends the characters of <paramref name="s"/> that follow its first character, up to the next quote.
    /// </summary>
    /// <param name="sb">The string builder with already accumulated result. The method adds chars to it.</param>
    /// <param name="s">The source string.</param>
    /// <returns>The content of <paramref name="sb"/>.</returns>
    private static String readQuoted(StringBuilder sb, String s) {
        // Starts at index 1 to skip the opening quote and stops at the next quote or the end:
        // "\"arial.ttf\"" appends arial.ttf. Returns everything in sb, so callers clear it first.
        char c;
        for (int pos = 1; pos < s.length(); pos++) {
            c = s.charAt(pos);
            if (c == '"') {
                break;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /// <summary>
    /// Looks for the font with specified <paramref name="familyName" /> in the cache;
    /// if it is not found, parses the font file names from the platform reply,
    /// stores them in the cache, and returns array with these names.
    /// </summary>
    /// <param name="familyName">Name of the font family. Cannot be empty string or null.</param>
    /// <param name="emSize">Size of the font.</param>
    /// <param name="request">Additional request information.</param>
    /// <returns>Array of one or more possible file names, or null.</returns>
    private String[] lookupFontNames(String familyName, int emSize, Query request) {
        if (!StringUtils3.isNotEmpty(familyName)) return null;

        // The cache key is the family name alone, so a later call with another size or request
        // gets the first result.
        if (cache.containsKey(familyName))
            return cache.get(familyName);

        buildCacheKey(familyName, emSize, request);
        ErrorInfo ex = Platform.notImplemented();

        // Only a failed reply whose message contains a colon is parsed. An empty result is not
        // cached, so the next call asks again.
        if (ex.isFailed() && (ex.getMessage() != null) && ex.getMessage().contains(":")) {
            String[] names = parseFontFileNames(ex.getMessage());
            if (names.length == 0) {
                return null;
            }
            MapUtil.add(cache, familyName, names);
            return names;
        }
        return null;
    }

    /// <summary>
    /// Builds the font file names.
    /// </summary>
    /// <param name="fontData">The font data.</param>
    private static String[] parseFontFileNames(String fontData) {
        StringBuilder sb = new StringBuilder();
        ArrayList<String> result = new ArrayList<>();
        String[] fontDataLines = StringUtils2.splitChar(fontData, '\n');
        for (String line : fontDataLines) {
            String[] cells = StringUtils2.splitChar(line, ':');
            // Lines whose first field does not end in .ttf are skipped.
            if (!StringUtils2.endsWithMode(cells[0], ".ttf", SequenceConstants.FIVE)) {
                continue;
            }
            // Cleared on each line because readQuoted returns the builder's whole content.
            sb.setLength(0);
            String fileName = readQuoted(sb, StringUtils2.trim(cells[1]));
            if (StringUtils2.isEmpty(fileName)) {
                continue;
            }
            Lists.addAndGetIndex(result, fileName);
        }
        return (String[]) result.toArray(new String[0]);
    }

    public final boolean hasArialFont() {
        String[] fontFileNames = lookupFontNames("Arial", 0, null);
        return fontFileNames != null && fontFileNames.length > 0;
    }

    /// <summary>
    /// Looks for any font file name in <paramref name="fontNames"/> (enumerating list while <paramref name="fontProvider"/> does not return any).
    /// </summary>
    /// <param name="familyName">Name of the font family. Cannot be empty string or null.</param>
    /// <param name="emSize">Size of the font.</param>
    /// <param name="request">Additional request information.</param>
    /// <param name="fontProvider">The <see cref="FontProvider"/> provides the <see cref="FontProgram"/> for the file name retrieved.</param>
    /// <returns>First not empty font whose name appears both in <paramref name="fontNames"/> and <paramref name="fontProvider"/>.</returns>
    public final FontProgram findFont(String familyName, int emSize, Query request, FontProvider fontProvider) {
        // let us detect any font file name
        String[] fontNames = lookupFontNames(familyName, emSize, request);
        if (fontNames == null) return null;

        // and find it within given source
        for (String fontName : fontNames) {
            // File names are tried in reply order, and the first font the provider returns wins.
            FontProgram font = fontProvider.getFont(fontName, emSize);
            if (font != null) return font;
        }
        return null;
    }
}
