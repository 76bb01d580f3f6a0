package app.layout2;

/**
 * Holds the line box of a compact table (PlayerSettings.isCompact) between layout passes, so the
 * width passes of TableLayout4 run once until reset drops the result.
 */
final class LayoutCache
{
    private Dimensions4 dimensions;

    /**
     * Drops the cached line box; the next computeDimensions lays the table out again.
     */
    final void reset(TextBlockNode node)
    {
        this.dimensions = null;
    }

    /**
     * The line box of the table: width 0, the span count as height and the column count as the
     * maximum extent, as TextBlockNode builds it without the cache. Each caller gets its own copy.
     */
    final Dimensions4 computeDimensions(TextBlockNode node)
    {
        if (this.dimensions == null)
        {
            TableLayout4 calculator = new TableLayout4(node);
            calculator.layout();
            this.dimensions = new Dimensions4(0, calculator.getHeight(), calculator.getWidth());
        }

        return new Dimensions4(this.dimensions);
    }
}
