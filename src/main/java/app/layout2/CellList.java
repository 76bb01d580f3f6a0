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

    /** The characters collected so far; later appends do not change it. */
    final ElementSequence snapshot() {
        return new ElementSequence(this.items);
    }
}
