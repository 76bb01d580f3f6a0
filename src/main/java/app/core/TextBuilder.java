/*
 * Adapts a StringBuilder to ContentBuilder. Every interface method maps to one plain string edit
 * and ignores any PatternChar or list argument. build returns the current text wrapped as a string
 * value. The constructor taking a StringBuilder keeps that same builder, so the caller's later
 * edits to it show up here.
 */
package app.core;

import java.util.ArrayList;

public final class TextBuilder
    implements ContentBuilder
{

    @Override
    public final int getLength()
    {
        return builder.length();
    }

    @Override
    public final void setLength(int i)
    {
        builder.setLength(i);
    }

    @Override
    public final PatternChar getEntry(int i)
    {
        return charItemAt(i);
    }

    @Override
    public final ContentBuilder putEntry(int i, PatternChar entry)
    {
        // Appends i '0' characters; the entry is ignored.
        return appendZeros('0', i);
    }

    @Override
    public final ContentBuilder addCharEntry(int i, char c, PatternChar entry)
    {
        // Inserts c at index i, shifting later characters right.
        return insertChar(i, c);
    }

    @Override
    public final ContentBuilder insertCharEntry(int i, char c, PatternChar entry)
    {
        // Overwrites the character at i, so i must be below the current length.
        return setCharAtIndex(i, c);
    }

    @Override
    public final ContentBuilder appendEntry(PatternChar entry)
    {
        // Only a TextChar is accepted; any other PatternChar throws ClassCastException.
        return appendCharItem((TextChar) entry);
    }

    @Override
    public final ContentBuilder addListEntry(String s, int i, ArrayList<PatternChar> arraylist)
    {
        // Inserts s repeated i times at position 0; the list is ignored.
        return insertRepeated(0, s, i);
    }

    @Override
    public final ContentBuilder addStringPair(String s, String s1)
    {
        return replaceAll(s, s1);
    }

    @Override
    public final ContentBuilder addNamedEntry(String s, PatternChar entry)
    {
        return appendString(s);
    }

    @Override
    public final ItemList3 build()
    {
        return StringValue2.of(builder.toString());
    }

    @Override
    public final ContentBuilder addCharValue(char c, PatternChar entry)
    {
        return appendChar(c);
    }

    @Override
    public final ContentBuilder addIntPair(int i, int j)
    {
        // Deletes j characters starting at i. For "abcdef", (1, 2) removes indices 1 to 2 and
        // leaves "adef".
        return deleteRange(i, j);
    }

    public TextBuilder()
    {
        this(new StringBuilder());
    }

    public TextBuilder(int i)
    {
        this(new StringBuilder(i));
    }

    public TextBuilder(StringBuilder stringbuilder)
    {
        builder = stringbuilder;
    }

    private TextBuilder setCharAtIndex(int i, char c)
    {
        builder.setCharAt(i, c);
        return this;
    }

    private TextChar charItemAt(int i)
    {
        return TextChar.of(builder.charAt(i));
    }

    private TextBuilder insertChar(int i, char c)
    {
        builder.insert(i, c);
        return this;
    }

    private TextBuilder appendZeros(char c, int i)
    {
        // The character argument is not used; the padding is always '0'.
        StringBuilders.appendRepeated(builder, '0', i);
        return this;
    }

    private TextBuilder appendString(String s)
    {
        StringBuilders.appendIfNotNull(builder, s);
        return this;
    }

    private TextBuilder insertRepeated(int i, String s, int j)
    {
        // The index argument is not used; the insertion is always at position 0.
        StringBuilders.insertRepeated(builder, 0, s, j);
        return this;
    }

    private TextBuilder appendCharItem(TextChar textChar)
    {
        builder.append(textChar.getValue());
        return this;
    }

    private TextBuilder deleteRange(int i, int j)
    {
        builder.delete(i, j + i);
        return this;
    }

    private TextBuilder replaceAll(String s, String s1)
    {
        StringBuilders.replaceAll(builder, s, s1);
        return this;
    }

    private TextBuilder appendChar(char c)
    {
        builder.append(c);
        return this;
    }

    private StringBuilder builder;
}
