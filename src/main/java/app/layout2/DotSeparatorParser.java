package app.layout2;

/**
 * Numbering whose parts are separated by a dot.
 */
final class DotSeparatorParser extends LetterNumbering
{
    /**
     * Uses the default parenthesis characters with '.' between parts.
     */
    DotSeparatorParser()
    {
        super(ParenChars.DEFAULT, '.', 4);
    }
}
