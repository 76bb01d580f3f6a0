package app.layout2;

import app.core.ContentBuilder;
import app.core.ItemList3;
import app.core.PatternChar;
import java.util.ArrayList;

/**
 * Builds an {@link ElementSequence}: the characters of a field result, each with its run
 * formatting. A character given with a pattern character takes that character's formatting (a
 * {@link CharacterKey}'s run properties); without one it gets the default formatting.
 */
final class ElementSequenceHolder implements ContentBuilder
{
    private final ArrayList<PatternChar> items;

    ElementSequenceHolder()
    {
        this.items = new ArrayList<>();
    }

    /** Starts empty with room for the given number of characters. */
    ElementSequenceHolder(int capacity)
    {
        this.items = new ArrayList<>(capacity);
    }

    /** Starts with the characters of the sequence. */
    ElementSequenceHolder(ElementSequence sequence)
    {
        this.items = new ArrayList<>();
        for (PatternChar ch : sequence)
            this.items.add(ch);
    }

    /** The character c with the formatting of the given pattern character. */
    private static CharacterKey withFormatOf(char c, PatternChar format)
    {
        RunSource scope = format instanceof CharacterKey
            ? ((CharacterKey) format).getScope() : CharacterKey.defaultInstance.getScope();
        return new CharacterKey(c, scope);
    }

    @Override
    public int getLength()
    {
        return this.items.size();
    }

    /** Cuts the sequence to the length, or pads it with default NUL characters. */
    @Override
    public void setLength(int length)
    {
        while (this.items.size() > length)
            this.items.remove(this.items.size() - 1);
        while (this.items.size() < length)
            this.items.add(CharacterKey.defaultInstance);
    }

    @Override
    public PatternChar getEntry(int index)
    {
        return this.items.get(index);
    }

    /** Appends count '0' characters formatted like ch. */
    @Override
    public ContentBuilder putEntry(int count, PatternChar ch)
    {
        for (int n = 0; n < count; n++)
            this.items.add(withFormatOf('0', ch));
        return this;
    }

    /** Inserts c at the index, shifting later characters. */
    @Override
    public ContentBuilder addCharEntry(int index, char key, PatternChar item)
    {
        this.items.add(index, withFormatOf(key, item));
        return this;
    }

    @Override
    public ContentBuilder appendEntry(PatternChar ch)
    {
        this.items.add(ch);
        return this;
    }

    /**
     * Inserts value repeated count times at the start. The characters come from item when it is
     * given (one run of value's characters), else from value with the default formatting.
     */
    @Override
    public ContentBuilder addListEntry(String value, int count, ArrayList<PatternChar> item)
    {
        ArrayList<PatternChar> run = new ArrayList<>();
        if (item != null && item.size() == value.length())
            run.addAll(item);
        else
            for (int i = 0; i < value.length(); i++)
                run.add(withFormatOf(value.charAt(i), null));
        for (int n = 0; n < count; n++)
            this.items.addAll(0, run);
        return this;
    }

    /**
     * Replaces every occurrence of key with value; the new characters take the formatting of the
     * first character they replace.
     */
    @Override
    public ContentBuilder addStringPair(String key, String value)
    {
        if (key == null || key.length() == 0)
            return this;
        int i = 0;
        while (i + key.length() <= this.items.size())
        {
            if (matchesAt(i, key))
            {
                PatternChar first = this.items.get(i);
                for (int n = 0; n < key.length(); n++)
                    this.items.remove(i);
                for (int n = 0; n < value.length(); n++)
                    this.items.add(i + n, withFormatOf(value.charAt(n), first));
                i += value.length();
            }
            else
            {
                i++;
            }
        }
        return this;
    }

    private boolean matchesAt(int index, String text)
    {
        for (int n = 0; n < text.length(); n++)
            if (this.items.get(index + n).charValue() != text.charAt(n))
                return false;
        return true;
    }

    /** Appends the text formatted like value. */
    @Override
    public ContentBuilder addNamedEntry(String key, PatternChar value)
    {
        if (key != null)
            for (int i = 0; i < key.length(); i++)
                this.items.add(withFormatOf(key.charAt(i), value));
        return this;
    }

    /** The characters collected so far; later edits do not change it. */
    @Override
    public ItemList3 build()
    {
        return new ElementSequence(this.items);
    }

    /** Overwrites the character at the index without changing the length. */
    @Override
    public ContentBuilder insertCharEntry(int index, char key, PatternChar item)
    {
        this.items.set(index, withFormatOf(key, item));
        return this;
    }

    @Override
    public ContentBuilder addCharValue(char c, PatternChar ch)
    {
        this.items.add(withFormatOf(c, ch));
        return this;
    }

    /** Deletes count characters starting at the index. */
    @Override
    public ContentBuilder addIntPair(int index, int count)
    {
        for (int n = 0; n < count; n++)
            this.items.remove(index);
        return this;
    }
}
