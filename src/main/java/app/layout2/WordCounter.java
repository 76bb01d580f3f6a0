/*
 * Tallies a rendered content value by acting as the writer it renders into. Keyword text and
 * looked-up attribute values add their digit runs, and each property adds one. Each border adds
 * the number of values the counter stack holds for its name.
 */
package app.layout2;

import app.core.StringUtils3;

final class WordCounter implements RtfWriter {
    private NamedCounterStack context;
    private ViewState source;
    private int count;

    private WordCounter(final NamedCounterStack context, final ViewState source) {
        this.context = context;
        this.source = source;
        this.count = 0;
    }

    // counts the runs of matching characters in the text
    private void countWords(final String s) {
        int pos = 0;
        int words = 0;
        while (pos < s.length()) {
            int end;
            // Each pass takes one run of digits and then skips the non-digits after it, so "12ab3"
            // counts 2 and "ab" counts 0.
            for (end = pos; end < s.length() && StringUtils3.isDigit(s.charAt(end)); ++end) {}
            if (end - pos > 0) {
                ++words;
            }
            for (pos = end; pos < s.length() && !StringUtils3.isDigit(s.charAt(pos)); ++pos) {}
        }
        this.count += words;
    }

    /**
     * Renders into a fresh counter and returns its total once render has finished.
     */
    static int countInDocument(final ContentValue contentValue, final NamedCounterStack namedCounterStack, final ViewState viewState) {
        final WordCounter wordCounter = new WordCounter(namedCounterStack, viewState);
        contentValue.render(wordCounter);
        return wordCounter.count;
    }

    @Override
    public final void writeKeyword(final String s) {
        this.countWords(s);
    }

    @Override
    public final void writeBorder(final String name, final String value, final int n) {
        this.count += this.context.getValues(name).length;
    }

    @Override
    public final void writeProperty(final String s, final int n) {
        ++this.count;
    }

    @Override
    public final void writeString(final String s) {
        // Looks up the attribute named s on the source; when it is missing, the empty default adds
        // nothing.
        this.countWords(this.source.getAttributeOrDefault(s, ""));
    }
}
