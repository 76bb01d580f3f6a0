/*
 * Filters repeated cells by page index. apply records the index as the repeat only when none is
 * set, and accepts passes unset states or those whose last index is one lower.
 */
package app.layout2;

/**
 * Фильтр по номеру страницы.
 */
final class PageIndexFilter implements NodeFilter {
    private int pageIndex;

    PageIndexFilter(int pageIndex) {
        super();
        this.pageIndex = pageIndex;
    }

    @Override
    public void apply(RepeatedCellState state) {
        if (!state.isRepeatSet())
            state.setRepeat(pageIndex);
    }

    @Override
    public boolean accepts(RepeatedCellState state) {
        return !state.isRepeatSet() || pageIndex == state.getLastIndex() + 1;
    }
}
