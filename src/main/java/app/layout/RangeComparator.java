package app.layout;

import java.util.Comparator;

/**
 * Orders rich-text tokens (Token) by the character position they start at.
 */
class RangeComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        return Integer.compare(((Token) a).getStart(), ((Token) b).getStart());
    }
}
