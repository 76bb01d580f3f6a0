/*
 * Holds one search request: the text, the case and whole-word flags, and a start and end index,
 * plus a dirty flag. The constructor and each initialize call set every field and clear the flag,
 * which only markDirty sets.
 */
package app.layout2;

final class SearchOptions {

    private int startIndex;

    private int endIndex;

    private String text;

    private boolean wholeWord;

    private boolean caseSensitive;

    private boolean dirty = false;

    SearchOptions(String text, boolean caseSensitive, boolean wholeWord, int startIndex, int endIndex) {
        this.initialize(text, caseSensitive, wholeWord, startIndex, endIndex);
    }

    final int getStartIndex() {
        return startIndex;
    }

    final int getEndIndex() {
        return endIndex;
    }

    final String getText() {
        return text;
    }

    /**
     * Changes only the text; the indices and the dirty flag stay as they were.
     */
    final void setText(String value) {
        text = value;
    }

    final void markDirty() {
        dirty = true;
    }

    final boolean isDirty() {
        return dirty;
    }

    final void initialize(String text, boolean caseSensitive, boolean wholeWord, int startIndex, int endIndex) {
        this.text = text;
        this.wholeWord = wholeWord;
        this.caseSensitive = caseSensitive;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        dirty = false;
    }

    final boolean isCaseSensitive() {
        return caseSensitive;
    }

    final boolean isWholeWord() {
        return wholeWord;
    }
}
