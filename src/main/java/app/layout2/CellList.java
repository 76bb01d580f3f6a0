package app.layout2;

import app.core.PatternChar;
import java.util.ArrayList;

/**
 * Collects the characters of an equation field code, each with its run formatting, and hands
 * them out as an ElementSequence.
 */
final class CellList {
    private final ArrayList<PatternChar> items;

    CellList() {
        this.items = new ArrayList<>();
    }

    /** Starts empty with room for the given number of characters. */
    CellList(int capacity) {
        this.items = new ArrayList<>(capacity);
    }

    /** Starts with the characters of the sequence. */
    CellList(ElementSequence sequence) {
        this.items = new ArrayList<>();
        appendAll(sequence);
    }

    final void append(CharacterKey ch) {
        this.items.add(ch);
    }

    final void appendChar(char ch, RunSource format) {
        this.items.add(new CharacterKey(ch, format));
    }

    /** Appends every character of the text with the same formatting. */
    final void appendText(String text, RunSource format) {
        for (int i = 0; i < text.length(); i++)
            appendChar(text.charAt(i), format);
    }

    final void appendAll(ElementSequence sequence) {
        for (PatternChar ch : sequence)
            this.items.add(ch);
    }

    final void clear() {
        this.items.clear();
    }

    /** Removes count characters starting at index. */
    final void removeRange(int index, int count) {
        this.items.subList(index, index + count).clear();
    }

    /**
     * Replaces every occurrence of target, left to right and not overlapping; the replacement
     * characters take the formatting of the first character they replace.
     */
    final void replaceAll(String target, String replacement) {
        if (target.isEmpty())
            return;
        StringBuilder text = new StringBuilder(this.items.size());
        for (PatternChar ch : this.items)
            text.append(ch.charValue());
        ArrayList<PatternChar> result = new ArrayList<>(this.items.size());
        int from = 0;
        int at;
        while ((at = text.indexOf(target, from)) >= 0) {
            result.addAll(this.items.subList(from, at));
            PatternChar first = this.items.get(at);
            RunSource format = first instanceof CharacterKey ? ((CharacterKey) first).getScope() : null;
            for (int i = 0; i < replacement.length(); i++)
                result.add(new CharacterKey(replacement.charAt(i), format));
            from = at + target.length();
        }
        result.addAll(this.items.subList(from, this.items.size()));
        this.items.clear();
        this.items.addAll(result);
    }

    /** The characters collected so far; later appends do not change it. */
    final ElementSequence snapshot() {
        return new ElementSequence(this.items);
    }
}
