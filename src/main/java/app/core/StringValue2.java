package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A text pattern held as a plain string: every item is a {@link TextChar}. Values never change;
 * {@link #replace} gives a new value.
 */
public final class StringValue2 implements ItemList3 {
    /** The empty value. */
    public static final StringValue2 DEFAULT = new StringValue2("");

    private final String value;

    private StringValue2(String value) {
        this.value = value;
    }

    /** The value of the text; null gives the empty value. */
    public static StringValue2 fromString(String text) {
        return text == null || text.isEmpty() ? DEFAULT : new StringValue2(text);
    }

    /** Same as {@link #fromString(String)}. */
    public static StringValue2 of(String text) {
        return fromString(text);
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getText() {
        return value;
    }

    @Override
    public int size() {
        return value.length();
    }

    @Override
    public ItemList3 copy() {
        // The string cannot change, so the value is its own copy.
        return this;
    }

    @Override
    public PatternChar getItem(int n) {
        return TextChar.of(value.charAt(n));
    }

    @Override
    public int indexOf(String s) {
        return value.indexOf(s);
    }

    @Override
    public ItemList3 replace(String from, String to) {
        return fromString(value.replace(from, to));
    }

    @Override
    public Iterator<PatternChar> iterator() {
        return new Iterator<PatternChar>() {
            private int index;

            @Override
            public boolean hasNext() {
                return index < value.length();
            }

            @Override
            public PatternChar next() {
                if (index >= value.length()) {
                    throw new NoSuchElementException();
                }
                return TextChar.of(value.charAt(index++));
            }
        };
    }

    @Override
    public String toString() {
        return value;
    }
}
