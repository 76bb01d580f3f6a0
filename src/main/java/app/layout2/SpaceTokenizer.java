package app.layout2;

import app.core.StringBuilders;
import app.core.StringUtils3;

/**
 * Splits text into alternating word and space tokens, where a lone space between two non-space
 * characters stays inside the word. Callers loop on advance and read currentToken after each true
 * result. Space runs come back as non-breaking-space entities, ending in a plain space when the
 * run lies inside the text.
 */
final class SpaceTokenizer {
    private int length;
    private int position;
    private String text;

    SpaceTokenizer(String text) {
        // Null or empty input becomes "", so advance returns false at once and currentToken
        // returns null.
        this.text = !StringUtils3.isNotEmpty(text) ? "" : text;
    }

    private boolean isSpaceAt(int index) {
        return this.text.charAt(index) == ' ';
    }

    /**
     * Steps past the previous token and measures the next. At the end it returns false with length
     * left at 0, so currentToken then returns null.
     */
    final boolean advance() {
        this.position += this.length;
        this.length = 0;
        if (this.position >= this.text.length()) {
            return false;
        }
        boolean atSpace = isSpaceAt(this.position);
        this.length = 1;
        int index = this.position + 1;
        while (index < this.text.length()) {
            boolean nextAtSpace = isSpaceAt(index);
            // Folds a single space with non-space characters on both sides into the current word:
            // "a b c" is one token, while "a  b" gives "a", "  " and "b".
            if (nextAtSpace && !atSpace && index < this.text.length() - 1 && !isSpaceAt(index + 1)) {
                nextAtSpace = false;
            }
            if (nextAtSpace != atSpace) {
                return true;
            }
            this.length++;
            index++;
        }
        return true;
    }

    final boolean isAtSpace() {
        return this.position < this.text.length() && this.text.length() > 0 && isSpaceAt(this.position);
    }

    // Space runs are emitted as non-breaking space entities so they are not collapsed.
    final String currentToken() {
        int truncateAtEnd = 0;
        if (this.length == 0) {
            return null;
        }
        if (!isAtSpace()) {
            return this.text.substring(this.position, this.position + this.length);
        }
        // truncateAtStart is true only for a run with text on both sides. Such a run ends in a
        // plain space, while a leading or trailing run is all entities.
        boolean truncateAtStart = this.position > 0 && this.position + this.length < this.text.length();
        if (this.length == 1) {
            if (truncateAtStart) {
                return " ";
            }
            return "&#xa0;";
        } else if (this.length == 2) {
            if (truncateAtStart) {
                return "&#xa0; ";
            }
            return "&#xa0;&#xa0;";
        } else {
            // Six characters per entity. An inner run of 3 gives "&#xa0;&#xa0; ".
            StringBuilder result = new StringBuilder(this.length * 6);
            // Writes length - 1 entities, and the last character is chosen just below: a trailing
            // run of 4 gives four entities.
            while (truncateAtEnd < this.length - 1) {
                StringBuilders.appendIfNotNull(result, "&#xa0;");
                truncateAtEnd++;
            }
            StringBuilders.appendIfNotNull(result, !truncateAtStart ? "&#xa0;" : " ");
            return result.toString();
        }
    }
}
