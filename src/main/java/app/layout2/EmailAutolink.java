/*
 * Represents an autolink written between angle brackets and checks whether a character range forms
 * one. isValidAutolink accepts a range that is either a scheme URI (a 2 to 32 character scheme, a
 * colon, then no whitespace or angle brackets) or an email address (a local part, an @, then
 * dot-separated domain labels). Every range is an inclusive index pair into the source string.
 * When written, the node becomes a hyperlink showing the text without brackets, with mailto:
 * prefixed for addresses.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class EmailAutolink extends ContainerNode2
{
    private static char[] localSpecialChars = { '.', '+', '-', '!', '#', '$', '%', '&', '\'', '*', '/', '=', '?', '^', '_', '`', '{', '|', '}', '~' };
    private static char[] schemeChars = { '.', '+', '-' };

    private String getHref()
    {
        return isEmailAddress() ? StringUtils2.format("mailto:{0}", super.getText()) : super.getText();
    }

    private boolean isEmailAddress()
    {
        boolean result = false;
        for (int i = 0; i < super.getText().length(); i++)
        {
            char c = super.getText().charAt(i);
            if (c == ':') {
                return false;
            }
            if (c == '@') {
                result = true;
            }
        }
        return result;
    }

    /**
     * The label from i to j inclusive must be 1 to 63 characters, start alphanumeric, not end with
     * a hyphen and otherwise hold only alphanumerics and hyphens.
     */
    private static boolean isValidDomainLabel(String s, int i, int j)
    {
        int length = j - i + 1;
        if ((length <= 0) || (length > 63)) {
            return false;
        }
        if (!StringUtils3.isAlphanumeric(s.charAt(i))) {
            return false;
        }
        if (s.charAt(j) == '-') {
            return false;
        }
        for (int k = i + 1; k <= j; k++) {
            if ((!StringUtils3.isAlphanumeric(s.charAt(k))) && (s.charAt(k) != '-')) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first character cannot be a dot, so the look-back at i - 1 is only reached from the
     * second character on and stays inside the range; two dots in a row are rejected.
     */
    private static boolean isValidLocalPart(String s, int i, int j)
    {
        if (j - i + 1 <= 0) {
            return false;
        }
        if (s.charAt(i) == '.') {
            return false;
        }
        while (i <= j)
        {
            char c = s.charAt(i);
            if ((!StringUtils3.isAlphanumeric(c)) && (!ArrayOps.containsChar(localSpecialChars, c))) {
                return false;
            }
            if ((c == '.') && (s.charAt(i - 1) == '.')) {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * A scheme of 2 to 32 characters that starts with an ASCII letter, followed by alphanumerics,
     * plus, minus or dot.
     */
    private static boolean isValidScheme(String s, int i, int j)
    {
        int length = j - i + 1;
        if ((length < 2) || (length > 32)) {
            return false;
        }
        if (!StringUtils3.isAsciiLetter(s.charAt(i))) {
            return false;
        }
        for (int k = i + 1; k <= j; k++) {
            if ((!StringUtils3.isAlphanumeric(s.charAt(k))) && (!ArrayOps.containsChar(schemeChars, s.charAt(k)))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isValidEmail(String s, int i, int j)
    {
        int length = j - i + 1;
        if (length <= 0) {
            return false;
        }
        char c = s.charAt(j);
        // A trailing @ or dot would leave an empty domain or an empty last label.
        if ((c == '@') || (c == '.')) {
            return false;
        }
        // Only the first @ splits the address; a second @ lands in a domain label and fails there.
        int k = StringUtils2.indexOfChar(s, '@', i, length);
        if (k == -1) {
            return false;
        }
        if (!isValidLocalPart(s, i, k - 1)) {
            return false;
        }
        int m = k + 1;
        while (m <= j)
        {
            int n = StringUtils2.indexOfChar(s, '.', m, j - m + 1);
            if (n == -1) {
                n = j;
            } else {
                n--;
            }
            if (!isValidDomainLabel(s, m, n)) {
                return false;
            }
            // n is the label's last index, so n + 2 skips the dot to the next label's start.
            m = n + 2;
        }
        return true;
    }

    private static boolean isValidSchemeUri(String s, int i, int j)
    {
        // Only the first colon ends the scheme; the remainder may be empty, so ab: passes.
        int k = StringUtils2.indexOfChar(s, ':', i, j - i + 1);
        if (k == -1) {
            return false;
        }
        if (!isValidScheme(s, i, k - 1)) {
            return false;
        }
        for (int m = k + 1; m <= j; m++)
        {
            char c = s.charAt(m);
            if ((EscapeUtil.isWhitespace(c)) || (c == '<') || (c == '>')) {
                return false;
            }
        }
        return true;
    }

    static boolean isValidAutolink(String s, int i, int j)
    {
        // The URI form is tried first.
        return (isValidSchemeUri(s, i, j)) || (isValidEmail(s, i, j));
    }

    static boolean isValidAutolinkRange(EdgeNode n1, EdgeNode n2)
    {
        // The range lies strictly between the two edge nodes and is read from n1's text.
        return isValidAutolink(n1.getText(), n1.getEnd() + 1, n2.getStart() - 1);
    }

    @Override
    final int getKind()
    {
        return 1;
    }

    @Override
    final boolean matchesAt(String s, int i)
    {
        // Always false: this node is never opened by matching at a text position.
        return false;
    }

    @Override
    final byte getType()
    {
        return 6;
    }

    @Override
    final String getText()
    {
        // Brackets are added back here only; getHref and writeTo use the inner text.
        return StringUtils2.format("{0}{1}{2}", '<', super.getText(), '>');
    }

    @Override
    final void writeTo(DocumentRenderer renderer)
    {
        renderer.exitBlock(this);
        renderer.getBuilder().insertHyperlink(super.getText(), getHref(), false);
        renderer.enterBlock(this);
    }

    @Override
    final boolean canContain(ContentNode2 node)
    {
        // Every node offered is added as a child and the answer is always true.
        addChild(node);
        return true;
    }
}
