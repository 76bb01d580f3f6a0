package app.layout2;

import app.core.StringUtils3;

/**
 * Tokenizes text into words and spaces.
 * Single spaces are grouped with text, runs of multiple spaces are separate tokens.
 */
final class WordTokenizer
{
    private String currentToken;
    private boolean inSpaceRun;

    private String text;
    private boolean treatStartAsSpace;
    private int position;

    WordTokenizer(final String input, final boolean startAsSpace)
    {
        StringUtils3.checkNotNull(input);
        this.text = input;
        this.treatStartAsSpace = startAsSpace;
    }

    /**
     * Checks if the character at position belongs to a space token:
     * a space that is part of a run of two or more spaces, or a single
     * leading space when the start is treated as space.
     */
    private boolean isSpaceBoundary(final int pos)
    {
        if ((this.text.charAt(pos) == ' '))
        {
            // Check if this is part of multiple-space sequence
            if ((pos + 1) < this.text.length() && text.charAt(pos + 1) == ' ')
            {
                return true; // Multiple spaces - treat as space token
            }

            // Not followed by a space - check previous
            if (pos - 1 >= 0)
            {
                return text.charAt(pos - 1) == ' ';
            }

            // A lone space at index 0 forms a space token only when the start is treated as space.
            return this.treatStartAsSpace; // Start of string
        }

        return false; // Regular character
    }

    /**
     * Returns false and clears the current token once the text is used up; empty input returns
     * false on the first call. The first character sets the token type, and the scan stops at the
     * first character of the other type.
     */
    final boolean nextToken()
    {
        if ((this.position >= this.text.length()))
        {
            this.currentToken = null;
            this.inSpaceRun = false;
            return false;
        }

        final int startPos = this.position;
        this.inSpaceRun = this.isSpaceBoundary(startPos);

        // Accumulate characters of same type (space or non-space)
        while (((++this.position) < this.text.length()))
        {
            if (this.isSpaceBoundary(this.position) != this.inSpaceRun)
            {
                break;
            }
        }

        final int length = this.position - startPos;
        this.currentToken = this.text.substring(startPos, length + startPos);
        return true;
    }

    final boolean isSpaceToken()
    {
        return this.inSpaceRun;
    }

    final String currentTokenText()
    {
        return this.currentToken;
    }
}
