/*
 * Holds a formula of the form step·n + offset. describe renders it as text, and matchesIndex tests
 * whether a zero-based index's one-based position equals step·n + offset for some n ≥ 0.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.StringBuilders;

final class ListLevelSpec
{
    private int step;  // coefficient of n; 0 -> constant
    private int offset;  // base value or offset

    ListLevelSpec( int coefficient, int offset )
    {
        this.step = coefficient;
        this.offset = offset;
    }

    /** Returns a human-readable label for the formula, e.g. "2n+1" or the fixed offset when no dependence on n. */
    final String describe()
    {
        StringBuilder sb = new StringBuilder();
        switch ( step )
        {
            case -1:
                StringBuilders.appendIfNotNull( sb, "-n" );
                break;
            case 0:
                break;
            // A step other than -1, 0 or 1 writes its number, then falls into case 1 to append
            // 'n'.
            default:
                StringBuilders.appendIfNotNull( sb, NumberFormatHelper.intToString( step ) );
                // falls through
            case 1:
            {
                sb.append( 'n' );
                break;
            }
        }
        // A zero step always writes the offset, even 0; '+' is added only for a positive offset
        // after an n term.
        if ( offset != 0 || step == 0 )
        {
            if ( offset > 0 && step != 0 )
            {
                sb.append( '+' );
            }
            StringBuilders.appendIfNotNull( sb, NumberFormatHelper.intToString( offset ) );
        }
        return sb.toString();
    }

    final boolean matchesIndex( int index )
    {
        // Example: step 2, offset 1, index 4 gives t = 4, which is non-negative and divisible by
        // 2, so it matches with n = 2.
        int t = index + 1 - offset;
        if ( step > 0 )
        {
            return t >= 0 && t % step == 0;
        }
        if ( step < 0 )
        {
            return t <= 0 && t % step == 0;
        }
        return t == 0;
    }
}
