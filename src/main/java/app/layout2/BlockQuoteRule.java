package app.layout2;

import app.core.Pattern2;
import app.core.RegexMatcher;

/** 
 Tracks the nesting level of quote markers, line by line.
*/
final class BlockQuoteRule extends IndexedCounter
{
    /**
     * Allows at most three leading spaces before '>'. A line with four or more leading spaces does
     * not match.
     */
    private Pattern2 pattern = new Pattern2("^[ ]{0,3}>",
            0);
    /**
     * Quote level of the last matched line. It is set to -1 after a blank line, and a non-blank
     * line that does not match leaves it unchanged.
     */
    private int lastCount;
    /** 
     Counts the consecutive '>' characters starting at the first one.
     
     @return Returns -1 if no quotes found. 
    */
    static int countQuoteMarkers(String text)
    {
        // Example: for "  >> a" the first '>' is at index 2 and the result is 2. Spaced markers
        // such as "> >" count as 1.
        int i = text.indexOf('>');
        if (i == -1)
            return -1;

        int num = 0;
        while (i + num < text.length())
        {
            if (text.charAt(i + num) != '>')
                break;

            num += 1;
        }
        return num;
    }

    @Override
    protected final int getTypeId()
    {
        return 7;
    }

    @Override
    protected final int getMultiplier()
    {
        return 2;
    }

    /** 
     Increments the count when the quote level of a line is deeper than
     the level of the previous matched line.
    */
    @Override
    protected final boolean matches(LineReader line)
    {
        // Resets the previous quote level.
        if (line.isBlank())
            lastCount = -1;

        RegexMatcher m = pattern.match(line.getText());
        if (m.isFound())
        {
            int prevCount = lastCount;
            lastCount = countQuoteMarkers(line.getText());
            // Only a deeper level counts. "> a" followed by ">> b" counts twice, while ">> b"
            // followed by "> c" adds nothing.
            if (lastCount > prevCount)
            {
                setCount(getCount() + 1);
                return true;
            }
        }
        return false;
    }
}
