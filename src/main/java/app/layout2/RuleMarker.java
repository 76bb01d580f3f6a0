/*
 * Recognises a line made of one repeated '=' or '-' char, indented by at most three columns, with
 * no body text or separator. A match is recorded as level 2, with sub-level 1 for '=' and 2 for
 * '-'. The joined text of the parts is cached and refreshed whenever state is copied from a
 * TextRunProcessor.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringUtils3;

// Detects underline markers made of '=' or '-' characters.
final class RuleMarker extends LevelTagged
{
    private String cachedText;

    private void refreshText(ContentNode2 node)
    {
        cachedText = joinText();
        setIndent(node.getIndent());
    }

    static boolean isPlainNode(TextRunProcessor processor)
    {
        // A processor with a visible kind-17 item is never plain. Otherwise it is plain when no
        // parent of type 0x19 or 0x1A is found, or when the one found has level 3.
        if (processor.hasKindSeventeen() && processor.findFirstVisibleKind17(true) != null)
            return false;

        ContentNode2 node = (ContentNode3) processor.findParentWithType((byte) 0x19, (byte) 0x1A);
        return node == null || node.getLevel() == 3;
    }

    private String getCachedText()
    {
        String text = cachedText;
        // Joins the parts anew when no text has been cached yet.
        return text == null ? joinText() : text;
    }

    final void copyState(TextRunProcessor processor)
    {
        // Parts are appended before refreshText runs, so the cached text includes them; the indent
        // is then taken from the processor.
        Lists.addAllFrom(getTextParts(), processor.getTextParts());
        refreshText(processor);
    }

    @Override
    final int textLength()
    {
        return getCachedText().length() + getMarker().length();
    }

    @Override
    final boolean matchesAt(String text, int pos)
    {
        if (!parseText(text, pos))
            return false;

        if (EscapeUtil.columnLength(getIndent()) > 3)
            return false;

        if (getMarker().length() == 0)
            return false;

        // Example: marker "===" with two spaces of indent and a blank body passes and gets
        // sub-level 1, while "=-=" fails the same-char loop below.
        char charAt = getMarker().charAt(0);
        for (int j = 1; j < getMarker().length(); j++)
            if (getMarker().charAt(j) != charAt)
                return false;

        // Non-blank body text or a non-blank separator rules the line out.
        if (!StringUtils3.isBlank(getBodyText()) || !StringUtils3.isBlank(getSeparator()))
            return false;

        setLevel(2);
        setLevel3(charAt == '=' ? 1 : 2);
        return true;
    }

    @Override
    final int leadingWidth()
    {
        // Adds the columns of the whitespace before the first non-blank char of the first text
        // part; when indexOfNonWhitespace gives -1, nothing is added.
        int len = EscapeUtil.columnLength(getIndent());
        if (getTextParts().size() > 0)
        {
            String s = getTextParts().get(0);
            int i = StringUtils3.indexOfNonWhitespace(s);
            if (i != -1)
                len += EscapeUtil.columnLength(s.substring(0, 0 + i));
        }

        return len;
    }

    @Override
    final byte getType()
    {
        return 0x10;
    }

    @Override
    protected final boolean isSkippable(char c)
    {
        return c == '=' || c == '-';
    }
}
