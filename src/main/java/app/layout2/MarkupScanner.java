/*
 * Scans one line per matches call and keeps the open flags for *, _, ` and ~ in fields, so a span
 * opened on one line can close on a later one. Each closing delimiter adds 1 or 2 to the count
 * kept by IndexedCounter. The count is never reset here, so once anything has closed, later lines
 * match as well.
 */
package app.layout2;

import app.core.StringUtils3;

/**
 * Counts closed markup delimiters in simplified Markdown text: asterisks, underscores,
 * backticks and tildes. Tracks the open state per delimiter type across lines.
 */
final class MarkupScanner extends IndexedCounter
{
    private boolean starOpen;
    private boolean underscoreOpen;
    private boolean backtickOpen;
    private boolean tildeOpen;

    private void resetState()
    {
        this.starOpen = false;
        this.underscoreOpen = false;
        this.backtickOpen = false;
        this.tildeOpen = false;
    }

    @Override
    protected final int getTypeId()
    {
        return 2;
    }

    @Override
    protected final boolean matches(LineReader line)
    {
        // A blank line clears all four flags, so no span closes across it.
        if (line.isBlank())
        {
            resetState();
        }

        char prev = 0;
        for (int i = 0; i < line.getText().length(); i++)
        {
            char c = line.getText().charAt(i);
            // A character equal to the one before it is skipped, so "**" or "__" toggles the state
            // only once.
            if (c == prev)
            {
                continue;
            }

            switch (c)
            {
                case '*':
                    // "\*." and "/*." are not delimiters
                    boolean literal = (prev == '\\' || prev == '/') && i + 1 < line.getText().length()
                            && line.getText().charAt(i + 1) == '.';
                    if (!literal)
                    {
                        if (starOpen)
                        {
                            // The length of the closing star run sets the weight: one or two stars
                            // add 1, and three or more add 2; closing with "***" gives starEnd - i
                            // = 3, which adds 2.
                            int starEnd = i;
                            while (starEnd < line.getText().length() && line.getText().charAt(starEnd) == '*')
                            {
                                starEnd++;
                            }
                            setCount(getCount() + ((starEnd - i <= 2) ? 1 : 2));
                        }
                        starOpen = !starOpen;
                    }
                    break;
                case '_':
                    // The character after the whole underscore run is compared with the one before
                    // it (0 at the line end), so an underscore inside a word is not a delimiter.
                    int nextNonUnderscore = StringUtils3.indexOfNotChar(line.getText(), '_', i + 1);
                    char afterUnderscore = (nextNonUnderscore == -1) ? 0 : line.getText().charAt(nextNonUnderscore);
                    if (!EscapeUtil.isAlnumPair(prev, afterUnderscore))
                    {
                        if (underscoreOpen)
                        {
                            // Uses the same 1-or-2 weight as stars, measured to the next
                            // non-underscore or to the line end.
                            int uEnd = (nextNonUnderscore == -1) ? line.getText().length() : nextNonUnderscore;
                            setCount(getCount() + ((uEnd - i <= 2) ? 1 : 2));
                        }
                        underscoreOpen = !underscoreOpen;
                    }
                    break;
                case '`':
                    // Backticks and tildes add exactly 1 per close, whatever the run length.
                    if (backtickOpen)
                    {
                        setCount(getCount() + 1);
                    }
                    backtickOpen = !backtickOpen;
                    break;
                case '~':
                    if (tildeOpen)
                    {
                        setCount(getCount() + 1);
                    }
                    tildeOpen = !tildeOpen;
                    break;
            }

            prev = c;
        }

        return getCount() > 0;
    }

    @Override
    protected final int getMultiplier()
    {
        return 1;
    }
}
