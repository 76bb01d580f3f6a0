/*
 * Splits a string into runs so that code points missing from their script's font get a substitute
 * font. findUnsupportedRuns walks the code points, maps each to a script type, takes the matching
 * font from the format and records where the font lacks the code point. splitRuns then cuts the
 * text at those offsets. Covered stretches get no font name; each missing code point becomes its
 * own run, named by the font entry's lookup. Font entries are cached by name in fontCache for the
 * splitter's lifetime, so repeated calls reuse them.
 */
package app.layout2;

import app.core.ChildList;
import app.core.CodePointIterator;
import app.core.CodePoints;
import app.core.FontSource;
import app.core.IntList;

final class FontRunSplitter {
    /**
     * Scalar values above 65535 cannot go through scriptOf's char, so they are treated as script 2
     * and use the complex font.
     */
    private static int getScriptType(int ch) {
        if (ch > 65535) {
            return 2;
        }
        char c = (char) ch;
        return Writer2.scriptOf(c);
    }

    /**
     * Returns char offsets, ascending, of each code point the active font does not contain; the
     * result is empty when every code point is covered.
     */
    private int[] findUnsupportedRuns(String content, CharacterProperties format) {
        // Starts at script 1 so the first lookup uses the East Asian font.
        int currentScript = 1;
        FontCacheEntry activeFont = getFontForScript(currentScript, format);

        CodePointIterator it = new CodePointIterator(content);
        IntList runs = null;
        try {
            while (it.hasNext()) {
                int cp = it.next();
                int script = getScriptType(cp);
                // The font entry is fetched again only when the script changes, so a stretch of
                // same-script text reuses one entry.
                if (script != currentScript) {
                    currentScript = script;
                    activeFont = getFontForScript(script, format);
                }
                if (!activeFont.contains(cp)) {
                    if (runs == null) {
                        runs = new IntList();
                    }
                    // getTokenStart is a char offset, so a supplementary character is recorded at
                    // the index of its high surrogate.
                    runs.add(it.getTokenStart());
                }
            }
        } catch (Throwable t) {
            throw t;
        }


        if (runs == null) {
            // Returns the shared zero-length array, so no list or array is allocated when all code
            // points are covered.
            return empty;
        }

        return runs.toArray();
    }

    /**
     * Fonts are cached by name, so scripts that share a font name share one entry. Unknown script
     * types fall back to the complex font, like type 2.
     */
    private FontCacheEntry getFontForScript(int scriptType, CharacterProperties format) {
        String fontName;
        switch (scriptType) {
            case 0:
                fontName = format.getHighAnsiFont();
                break;
            case 1:
                fontName = format.getEastAsiaFont();
                break;
            case 2:
                fontName = format.getComplexFont();
                break;
            case 3:
                fontName = format.getAsciiFont();
                break;
            default:
                fontName = format.getComplexFont();
        }

        FontCacheEntry entry = fontCache.get(fontName);
        if (entry == null) {
            entry = new FontCacheEntry(fontSource, fontName);
            fontCache.put(fontName, entry);
        }
        return entry;
    }

    /**
     * Example: content "aXb" with runIndices {1} gives "a" with no font, then "X" with the
     * looked-up font, then tail "b" with no font; lastBreak moves 0, 2.
     */
    private UrlTarget[] splitRuns(String content, CharacterProperties format, int[] runIndices) {
        TextRunBuffer buffer = new TextRunBuffer();

        int lastBreak = 0;
        for (int runIdx : runIndices) {
            // Adjacent unsupported offsets, such as 3 and 4, give no empty chunk between their
            // runs.
            if (runIdx > lastBreak) {
                // The end index works out to runIdx, so the chunk is the text from lastBreak up to
                // the unsupported code point.
                String chunk = content.substring(lastBreak, runIdx - lastBreak + lastBreak);
                buffer.appendText(chunk, null);
            }

            int ch = CodePoints.codePointAt(content, runIdx);
            int script = getScriptType(ch);
            FontCacheEntry targetFont = getFontForScript(script, format);
            String fontName = targetFont.lookup(ch, fontSource);

            String runText = CodePoints.toChars(ch);
            buffer.appendText(runText, fontName);
            // runText is two chars for a supplementary code point, so lastBreak steps past both
            // surrogates.
            lastBreak = runIdx + runText.length();
        }

        if (lastBreak < content.length()) {
            String tail = content.substring(lastBreak);
            buffer.appendText(tail, null);
        }

        return buffer.getRuns();
    }

    /**
     * Returns one run holding the whole string when no code point is missing from its font.
     */
    final UrlTarget[] splitByFont(String content, CharacterProperties format) {
        int[] unsupportedRuns = findUnsupportedRuns(content, format);
        if (unsupportedRuns.length == 0) {
            return new UrlTarget[]{new UrlTarget(content)};
        }

        return splitRuns(content, format, unsupportedRuns);
    }

    FontRunSplitter(FontSource fontSource) {
        this.fontCache = new ChildList<>(false);
        this.fontSource = fontSource;
    }

    private static int[] empty = new int[0];
    private ChildList<FontCacheEntry> fontCache;
    private FontSource fontSource;
}
