package app.layout;

import java.util.Comparator;

/**
 * Orders the rows of a RowList by the sheet row they stand for, lowest first; rows of equal index
 * keep their list order.
 */
final class RowComparator implements Comparator<Object> {

    @Override
    public int compare(Object a, Object b) {
        return Integer.compare(((ListItem) a).getIndex(), ((ListItem) b).getIndex());
    }
}
