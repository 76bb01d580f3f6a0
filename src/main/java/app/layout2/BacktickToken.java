/*
 * Recognizes an opening line whose marker is a run of at least three identical backtick or tilde
 * characters, indented at most three columns. It then collects the following lines until a
 * matching closing marker ends the block. matchesAt checks the opening line and keeps the first
 * word after the marker as rawText. canContain is then handed each later node and decides whether
 * that node is absorbed, refused with level 2, or closes the block.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class BacktickToken extends JoinedListValue {

    @Override
    final boolean matchesAt(String text, int offset) {
        if (!parseText(text, offset)) {
            return false;
        }
        if (getMarker().length() < 3) {
            return false;
        }
        if (leadingWidth() > 3) {
            return false;
        }
        // Every marker character after the first must equal the first, so "``~" is refused.
        if (StringUtils3.indexOfNotChar(getMarker(), getMarker().charAt(0), 1) != -1) {
            return false;
        }
        // Code 96 is '`': a backtick marker may not be followed by text containing a backtick.
        // Tilde markers (126) have no such limit.
        if (getMarker().charAt(0) == 96 && getBodyText().indexOf('`') != -1) {
            return false;
        }

        // Keeps only the first word after leading whitespace, so " java  x" becomes "java".
        rawText = StringUtils2.trimLeading(getBodyText());
        int whitespaceIndex = StringUtils3.indexOfWhitespace(rawText);
        if (whitespaceIndex != -1) {
            rawText = rawText.substring(0, whitespaceIndex);
        }
        return true;
    }

    @Override
    final byte getType() {
        return 24;
    }

    @Override
    protected final String extractSeparator(String s, int start, int end) {
        return "";
    }

    @Override
    final boolean canContain(ContentNode2 node) {
        switch (node.getType()) {
        case 11:
        case 13:
            // Line nodes of kinds 11 and 13 become body text, with the opening line's indent width
            // of leading spaces skipped.
            Lists.addAndGetIndex(getTextParts(), StringUtils3.skipLeadingSpaces(node.getBodyText(), leadingWidth()));
            showKindSeventeen();
            return true;

        case 15:
        case 16:
        case 17:
        case 23:
            node.setLevel(2);
            return false;

        case 24:
            // Closing needs the same marker character and at least the opening length: "````"
            // closes "```", but "``" does not.
            if (node.getMarker().length() >= this.getMarker().length() &&
                this.getMarker().charAt(0) == node.getMarker().charAt(0)) {
                // A closing candidate with its own text after the marker is refused rather than
                // closing the block.
                if (((BacktickToken) node).rawText.length() > 0) {
                    node.setLevel(2);
                    return false;
                }
            } else {
                node.setLevel(2);
                return false;
            }

            close();
            return true;

        default:
            return super.canContain(node);
        }
    }

    @Override
    protected final boolean isSkippable(char c) {
        // Code 96 is the backtick and code 126 is the tilde.
        return c == 96 || c == 126;
    }

    final String getRawText() {
        return rawText;
    }

    private String rawText;
}
