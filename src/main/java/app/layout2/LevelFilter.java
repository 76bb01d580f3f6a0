/*
 * Filter on repeated-cell state: apply fills in an unset count with the fixed level, and accepts
 * passes any state whose count is unset or whose level equals that level.
 */
package app.layout2;

final class LevelFilter implements NodeFilter {

    private int level;

    LevelFilter(int i) {
        super();
        level = i;
    }

    @Override
    public final void apply(RepeatedCellState count) {
        if (!count.isCountSet()) {
            count.setCount(level);
        }
    }

    @Override
    public final boolean accepts(RepeatedCellState count) {
        return !count.isCountSet() || (level == count.getLevel());
    }

}
