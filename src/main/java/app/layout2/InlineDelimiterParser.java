package app.layout2;

import java.util.ArrayList;

/**
 * Finds the next delimiter run of a markdown inline text and builds the runs it opens or closes:
 * emphasis runs of '*' and '_', strike-through runs of '~', and the link brackets '[' and ']'
 * ("[^" opens a footnote reference). A character escaped with a backslash is plain text.
 * <p>
 * After a match, {@link #getEndIndex()} is the index in the text where the delimiter stands,
 * {@link #getInput()} the text from there on, and {@link #getLength()} the characters consumed
 * from the search start through the delimiter, so the caller continues right after it.
 */
final class InlineDelimiterParser {
    private final ArrayList<EdgeNode> parts = new ArrayList<EdgeNode>();
    private String text = "";
    private String input = "";
    private int endIndex;
    private int length;
    private boolean atWordBoundary;

    /**
     * Looks for the next delimiter of text at or after from. Returns true when one starts a run;
     * false at a delimiter character that starts none ({@link #isAtWordBoundary()} is then true and
     * {@link #getEndIndex()} its index) and false with no boundary when the text holds no more.
     */
    boolean matchesAt(String text, int from) {
        this.text = text;
        parts.clear();
        atWordBoundary = false;
        length = 0;
        for (int i = from; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!isDelimiter(c) || EscapeUtil.isEscaped(text, i)) {
                continue;
            }
            endIndex = i;
            input = text.substring(i);
            int runLength = readRun(c);
            if (runLength > 0) {
                length = i - from + runLength;
                return true;
            }
            atWordBoundary = true;
            return false;
        }
        endIndex = text.length();
        input = "";
        return false;
    }

    private static boolean isDelimiter(char c) {
        return c == '*' || c == '_' || c == '~' || c == '[' || c == ']';
    }

    /** Builds the runs of the delimiter at the start of the input; returns the characters used. */
    private int readRun(char c) {
        EdgeNode run;
        switch (c) {
            case '*':
                run = new EmphasisRun(this, 0);
                break;
            case '_':
                run = new LineBreakLayout(this, 0);
                break;
            case '~':
                run = new MinimumTwoCell(this, 0);
                // A single tilde is plain text.
                if (run.getLength() < 2) {
                    return 0;
                }
                break;
            case '[':
                parts.add(new TextRun6(this, 0));
                if (input.length() > 1 && input.charAt(1) == '^') {
                    parts.add(new ListItemNode(this, 1));
                    return 2;
                }
                return 1;
            default:
                run = new ChainLinkNode(this, 0);
                break;
        }
        parts.add(run);
        return run.getLength();
    }

    /** The runs of the last match, in text order. */
    ArrayList<EdgeNode> getParts() {
        return parts;
    }

    /** The characters consumed by the last match, from the search start through the delimiter. */
    int getLength() {
        return length;
    }

    /** True when the search stopped at a delimiter character that starts no run. */
    boolean isAtWordBoundary() {
        return atWordBoundary;
    }

    /** The index in the text where the search stopped (the delimiter's index). */
    int getEndIndex() {
        return endIndex;
    }

    /** The whole text searched. */
    String getText() {
        return text;
    }

    /** The text from the delimiter on. */
    String getInput() {
        return input;
    }
}
