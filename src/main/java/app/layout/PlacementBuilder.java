package app.layout;

/**
 * Makes the placement of a result grid that FloatPlacement registers: a FloatPlacement over the
 * grid whose layouts hand out the window (row offset, column offset, width, height) of it that a
 * formula cell of the range reads. The five layout modes give the same window: nothing in the tree
 * tells them apart.
 */
final class PlacementBuilder {
    private PlacementBuilder() {
    }

    /**
     * The placement of target (the result over bounds) for the key (x, y); it may be reused in both
     * directions (flags 3). horizontal is the direction the caller lays windows out in.
     */
    static FloatPlacement build(Grid target, EvalContext ec, int x, int y, CellRange bounds, boolean horizontal) {
        return new WindowPlacement(target, x, y, bounds, horizontal);
    }

    /** A placement over a kept result grid. */
    private static final class WindowPlacement extends FloatPlacement {
        private final Grid target;
        private final boolean horizontal;

        WindowPlacement(Grid target, int x, int y, CellRange bounds, boolean horizontal) {
            super(x, y, bounds, 3);
            this.target = target;
            this.horizontal = horizontal;
        }

        @Override
        int getType() {
            return this.target.depth();
        }

        /** The window of height rows from rowOffset and width columns from colOffset of the grid. */
        private Grid window(int rowOffset, int colOffset, int width, int height) {
            if (rowOffset == 0 && colOffset == 0 && height == this.target.depth() && width == this.target.length2()) {
                return this.target;
            }
            return this.target.withRegion(rowOffset, colOffset, height, width);
        }

        @Override
        Grid layoutDefault(CriteriaCondition ctx, EvalContext ec, int rowOffset, int colOffset, int width, int height) {
            return this.window(rowOffset, colOffset, width, height);
        }

        @Override
        Grid layoutSquare(CriteriaCondition ctx, EvalContext ec, int rowOffset, int colOffset, int width, int height) {
            return this.window(rowOffset, colOffset, width, height);
        }

        @Override
        Grid layoutTight(CriteriaCondition ctx, EvalContext ec, int rowOffset, int colOffset, int width, int height) {
            return this.window(rowOffset, colOffset, width, height);
        }

        @Override
        Grid layoutThrough(CriteriaCondition ctx, EvalContext ec, int rowOffset, int colOffset, int width, int height) {
            return this.window(rowOffset, colOffset, width, height);
        }

        @Override
        Grid layoutTopBottom(CriteriaCondition ctx, EvalContext ec, int rowOffset, int colOffset, int width, int height) {
            return this.window(rowOffset, colOffset, width, height);
        }
    }
}
