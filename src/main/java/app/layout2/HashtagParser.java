/*
 * Accepts a heading marked by one to six '#' characters, at level 3 or less, whose body is empty
 * or starts with whitespace. It records the body as a text part and the marker length as level3,
 * with type code 15.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringUtils3;

final class HashtagParser extends LevelTagged
{
    @Override
    final boolean matchesAt(final String text, int pos)
    {
        if (!parseText(text, pos))
            return false;

        if (getLevel() > 3)
            return false;

        if ((getMarker().length() <= 0) || (getMarker().length() > 6))
            return false;

        if ((getBodyText().length() > 0) && (!StringUtils3.isWhitespaceCode((getBodyText().charAt(0)))))
            return false;

        Lists.addAndGetIndex(getTextParts(), getBodyText());
        setLevel3(getMarker().length());

        return true;
    }

    @Override
    protected final boolean isSkippable(final char c)
    {
        return (c == '#');
    }

    @Override
    final byte getType()
    {
        return 15;
    }
}
