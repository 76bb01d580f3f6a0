package app.layout;

import java.util.Comparator;

/**
 * Orders page breaks by the row (or column) they come before, ascending, the order the page-break
 * records keep them in.
 */
class PageBreakComparator implements Comparator<PageBreak> {

    @Override
    public int compare(PageBreak a, PageBreak b) {
        return Integer.compare(a.getPosition(), b.getPosition());
    }
}
