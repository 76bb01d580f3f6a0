package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class RtfEscaper
{
    private static String escapeWith( String text, char q )
    {
        // The builder is created on the first escaped character only, so input needing no escape
        // is returned as the same instance.
        StringBuilder b = null;
        for ( int i = 0; i < text.length(); i++ )
        {
            boolean flag2;
            char c = text.charAt( i );
            boolean flag1 = ( c == '\\' || c == q );
            switch ( c )
            {
                case 13:
                case 10:
                case 12:
                    flag2 = true;
                    break;
                default:
                    flag2 = false;
                    break;
            }
            if ( flag1 || flag2 )
            {
                if ( b == null )
                {
                    b = new StringBuilder();
                    b.append( text, 0, i + 0 );
                }
                b.append( '\\' );
            }
            if ( b != null )
            {
                if ( flag2 )
                {
                    // A line break is written as its number after the backslash rather than as
                    // itself.
                    StringBuilders.appendIfNotNull( b, NumberFormatHelper.formatIntPad0Blank( c ) );
                    char next = '\000';
                    // At the last character next stays '\000', so no separator is added.
                    if ( text.length() - 1 > i )
                    {
                        next = text.charAt( i + 1 );
                    }
                    // A following hex digit or space would be read as part of the code, so a space
                    // ends the code first.
                    if ( StringUtils3.isHexDigit( next ) || next == ' ' )
                    {
                        b.append( ' ' );
                    }
                }
                else
                {
                    b.append( c );
                }
            }
        }
        if ( b == null )
        {
            return text;
        }
        return b.toString();
    }

    /**
     * Checks whether a name needs no escaping.
     * 
     * @param name name to test
     * @return true if the name is already safe
     */
    static boolean isSafeName( String name )
    {
        StringUtils3.isNotEmpty( name );
        // A name is safe exactly when escaping leaves it unchanged.
        return StringUtils2.equalsNullSafe( name, escapeName( name ) );
    }

    /**
     * Escapes a name so that it forms a valid identifier: ASCII letters, '_' and
     * non-ASCII characters stay, digits and '-' stay except at the start, all other
     * characters get a backslash; escaped hex digits are written as their code.
     * @param name name, may be null
     * @return escaped name
     */
    static String escapeName( String name )
    {
        if ( !StringUtils3.isNotEmpty( name ) )
        {
            return name;
        }
        // A lone "-" cannot keep its dash unescaped.
        if ( "-".equals( name ) )
        {
            return "\\-";
        }
        StringBuilder b = null;
        // A leading '-' is kept as is, and the next character still counts as first, so "-1"
        // escapes its digit.
        int index = ( name.charAt( 0 ) == '-' ) ? 1 : 0;
        boolean first = true;
        boolean proceedingHighChar = false;
        while ( index < name.length() )
        {
            char ch = name.charAt( index );
            boolean isHex = StringUtils3.isHexDigit( ch );
            boolean isAllowed = ( ch >= 128 || StringUtils3.isAsciiLetter( ch ) || ch == '_' || ( !first && ( StringUtils3.isDigit( ch ) || ch == '-' ) ) );
            if ( !isAllowed )
            {
                if ( b == null )
                {
                    b = new StringBuilder(  );
                    b.append( name, 0, index + 0 );
                }
                b.append( '\\' );
                proceedingHighChar = false;
            }
            if ( b != null )
            {
                // an escaped hex digit is written as its code; a hex digit right after such a code is separated by a space
                if ( !isAllowed && isHex )
                {
                    // An escaped hex digit becomes its code: "1a" gives a backslash, the code of
                    // '1', a space and 'a'.
                    StringBuilders.appendIfNotNull( b, NumberFormatHelper.formatIntPad2Blank( ch ) );
                }
                else
                {
                    if ( proceedingHighChar && isHex )
                    {
                        b.append( ' ' );
                    }
                    // Other disallowed characters follow the backslash literally.
                    b.append( ch );
                }
            }
            // True only right after an escaped hex digit, which is what triggers the separating
            // space.
            proceedingHighChar = isHex && !isAllowed;
            index++;
            first = false;
        }
        if ( b == null )
        {
            return name;
        }
        return b.toString();
    }

    /**
     * Escapes {@code \}, single quotes and line breaks within a quoted value.
     * @param value value
     * @return escaped value
     */
    static String escapeSingleQuoted( String value )
    {
        return escapeWith( value, '\'' );
    }

    /**
     * Escapes {@code \}, double quotes and line breaks within a quoted value.
     * @param value value
     * @return escaped value
     */
    static String escapeDoubleQuoted( String value )
    {
        return escapeWith( value, '"' );
    }
}
