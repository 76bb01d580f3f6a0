/*
 * Walks a string one Unicode code point at a time, joining a valid high and low surrogate pair
 * into one value. The walk happens in hasNext, which advances and stores the code point. next only
 * returns that stored value, so each call to next must follow a true hasNext. iterator returns the
 * object itself, so there is a single pass until setText starts again.
 */
package app.core;

import java.util.Iterator;

public final class CodePointIterator
    implements Iterable<Integer>, Iterator<Integer>
{

    @Override
    public final Iterator<Integer> iterator()
    {
        return this;
    }

    @Override
    public final boolean hasNext()
    {
        // A null text was replaced by an empty string, so it reports no code points.
        if (position >= text.length())
        {
            return false;
        }
        char c1 = text.charAt(position);
        // tokenStart is the char index where the code point just read begins. For "a" followed by
        // a surrogate pair, the second code point has tokenStart 1 and moves position to 3.
        tokenStart = position;
        position++;
        // a surrogate pair forms one code point
        if (CodePoints.isHighSurrogate(c1) && position < text.length() && CodePoints.isLowSurrogate(text.charAt(position)))
        {
            current = CodePoints.toCodePoint(c1, text.charAt(position));
            position++;
        }
        else
        {
            // A lone surrogate or an ordinary char is returned as its own char value.
            current = c1;
        }
        return true;
    }

    private void resetPosition()
    {
        position = 0;
        tokenStart = 0;
    }

    @Override
    public final Integer next()
    {
        // Position is still 0 only before the first successful hasNext.
        if (position == 0)
        {
            throw new IllegalStateException("Enumerator has not been started.");
        }
        else
        {
            return Integer.valueOf(current);
        }
    }

    @Override
    public final void remove()
    {
        throw new UnsupportedOperationException();
    }

    public CodePointIterator(String s)
    {
        position = 0;
        tokenStart = 0;
        text = s != null ?
                    s :
                    "";
        current = 0;
    }

    public static int countCodePoints(String s)
    {
        CodePointIterator codepointenum = new CodePointIterator(s);
        int i = 0;
        // The count comes from hasNext alone, because hasNext already steps past each code point.
        for (; codepointenum.hasNext(); i++) { }
        return i;
    }

    public final void setText(String s)
    {
        text = s != null ?
                    s :
                    "";
        resetPosition();
    }

    public final int getTokenStart()
    {
        return tokenStart;
    }

    private String text;
    private int position;
    private int tokenStart;
    private int current;
}
