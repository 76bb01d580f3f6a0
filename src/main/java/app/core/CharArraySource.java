/*
 * Serves source text held in a char array, with no URL, identifiers or encoding, and reports
 * itself invalid and closed. getText builds a string on first call and caches it. process passes
 * the array itself, with its full length and the context given at construction, to
 * ParserFactory.createCharParser.
 */
package app.core;

import java.net.URL;

public final class CharArraySource extends UrlResource {

    String cachedText;
    protected final FontMetrics context;
    final char[] chars;

    public static CharArraySource fromChars(String fileName, char[] chars) {
        // The shared SourceSpan instance fills both the parent slot and the context slot.
        SourceSpan context = SourceSpan.getInstance();
        return new CharArraySource(context, fileName, null, chars, context);
    }

    public static CharArraySource fromString(String fileName, String s) {
        return fromChars(fileName, s.toCharArray());
    }

    public CharArraySource(FontMetrics parent, String name, URL url, char[] characters, FontMetrics context) {
        super(parent, name, url);
        this.cachedText = null;
        this.chars = characters;
        this.context = context;
    }

    @Override
    public final String getPublicId() {
        return null;
    }

    @Override
    public final String getSystemId() {
        return null;
    }

    @Override
    public final String getText() {
        // Built once per instance; an empty array yields "" without allocating a new String, and
        // later calls return the same cached string.
        if (this.cachedText == null) {
            char[] chars = this.chars;
            this.cachedText = chars.length == 0 ? "" : new String(chars);
        }

        return this.cachedText;
    }

    @Override
    public final String getEncodingName() {
        return null;
    }

    @Override
    public final boolean isValid() {
        return false;
    }

    @Override
    public final boolean isClosed() {
        return true;
    }

    @Override
    public final FontInput process(FontInput fontContext, ScriptEvaluator scriptEvaluator, ReaderConfig config, int flags) {
        String name = this.name;
        char[] chars = this.chars;
        return ParserFactory.createCharParser(fontContext, name, chars, chars.length, this.context);
    }
}
