/*
 * Recognizes thematic-break lines and counts each match.
 */
package app.layout2;

import app.core.Pattern2;

final class HorizontalRuleBlockParser extends IndexedCounter
{

    // three or more '-', '*' or '_' characters, optionally separated by spaces
    private Pattern2 thematicBreakPattern =  new Pattern2(
            "^[ ]{0,3}([-*_])(?>[ ]{0,2}\\1){2,}[ ]*$",
            8
        );

    //~ Methods ----------------------------------------------------------------------------

    @Override
    protected final  int getTypeId(  ) {
        return 6;
    }

    @Override
    protected final boolean matches(LineReader line)
    {
        // Lines whose tokens contain 3 are rejected before the pattern is tried.
        boolean indented = line.getTokens().contains(3);

        if (indented)
        {
            return false;
        }

        String s = line.getText();

        // The backreference forces one repeated character, and the atomic group stops
        // backtracking. At most three leading spaces and two spaces between marks are allowed, so
        // '- - -' matches but '-*-' and '--' do not.
        if (thematicBreakPattern.matches(s))
        {
            setCount(getCount() + 1);

            return true;
        }

        return false;
    }

    @Override
    protected final  int getMultiplier(  ) {
        return 2;
    }

}
