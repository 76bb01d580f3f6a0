package app.layout2;

/**
 * Fits the columns of one track (a ColumnSet of the table width solver) into the width the table
 * may take, the autofit step of table layout. Each slot's counts hold its minimum (width),
 * preferred (height) and maximum (max extent) content width in twips; compute() gives every slot
 * from the first bound grid column on its assigned width and notes whether the table overflows
 * the available width.
 */
final class TrackMetrics {
    private final ColumnSet columns;
    private final boolean vertical;
    private final int textWidth;
    private final int outdent;
    private final PreferredWidth preferredWidth;
    private final int indent;
    private final int firstColumn;
    private boolean overflow;

    /**
     * @param columns        the track to fit
     * @param vertical       vertical text flow: the columns keep their own extents
     * @param textWidth      the width of the text area the table stands in, in twips
     * @param outdent        the width the table may hang out of the text area on the left (its
     *                       first cell's margin), in twips
     * @param preferredWidth the table's preferred width (tblW)
     * @param indent         the table's indent from the margin (tblInd), in twips
     * @param firstColumn    the grid columns before the first cell (gridBefore); they keep their width
     */
    TrackMetrics(ColumnSet columns, boolean vertical, int textWidth, int outdent, PreferredWidth preferredWidth,
            int indent, int firstColumn) {
        this.columns = columns;
        this.vertical = vertical;
        this.textWidth = textWidth;
        this.outdent = outdent;
        this.preferredWidth = preferredWidth;
        this.indent = indent;
        this.firstColumn = Math.max(0, Math.min(firstColumn, columns.getCount()));
    }

    /**
     * The width the content of a track wants when nothing wraps beyond its preferred widths: per
     * column the larger of the requested and the preferred width (100 + 300 gives 400).
     */
    static int computeContentWidth(ColumnSet track) {
        int width = 0;
        for (int i = 0; i < track.getCount(); i++) {
            width += track.get(i).getMaxLeft();
        }
        return width;
    }

    /** True when the table needs more than the available width (set by compute). */
    final boolean hasOverflow() {
        return this.overflow;
    }

    /** The width the table may take: the text width plus the outdent, less the indent; never negative. */
    private int getAvailableWidth() {
        return Math.max(0, this.textWidth + this.outdent - this.indent);
    }

    /**
     * Picks the table width and shares it among the columns: each column first gets its minimum,
     * then what is left goes to the columns up to their preferred width (in proportion to what each
     * lacks), then up to their maximum, and any rest in proportion to the preferred widths.
     */
    final void compute() {
        int count = this.columns.getCount();
        int fixed = 0;
        int min = 0;
        int pref = 0;
        int max = 0;
        for (int i = 0; i < count; i++) {
            SlotState slot = this.columns.get(i);
            if (i < this.firstColumn) {
                fixed += slot.getBaseExtent();
                continue;
            }
            min += slot.getCounts().getWidth();
            pref += this.columns.getExtent(i);
            max += Math.max(this.columns.getExtent(i), slot.getCounts().getMaxExtent());
        }
        int available = Math.max(0, this.getAvailableWidth() - fixed);
        int target;
        if (this.vertical) {
            target = pref;
        } else if (this.preferredWidth != null && this.preferredWidth.isAbsolute() && this.preferredWidth.getRawValue() > 0) {
            target = this.preferredWidth.getRawValue() - fixed;
        } else if (this.preferredWidth != null && this.preferredWidth.isPercent() && this.preferredWidth.getRawValue() > 0) {
            target = (int) Math.round(this.getAvailableWidth() * this.preferredWidth.getValue() / 100.0) - fixed;
        } else {
            target = Math.min(max, available);
        }
        target = Math.max(target, min);
        this.overflow = target > available;

        int rest = target - min;
        int[] widths = new int[count];
        for (int i = this.firstColumn; i < count; i++) {
            widths[i] = this.columns.get(i).getCounts().getWidth();
        }
        rest = this.share(widths, rest, false);
        rest = this.share(widths, rest, true);
        if (rest > 0 && pref > 0) {
            int given = 0;
            int last = -1;
            for (int i = this.firstColumn; i < count; i++) {
                int add = (int) ((long) rest * this.columns.getExtent(i) / pref);
                widths[i] += add;
                given += add;
                last = i;
            }
            if (last >= 0) {
                widths[last] += rest - given;
            }
        }
        for (int i = this.firstColumn; i < count; i++) {
            this.columns.get(i).setAssigned(widths[i]);
        }
    }

    /**
     * Raises the widths toward the preferred (toMax false) or maximum (toMax true) widths in
     * proportion to what each column lacks; returns the width left over.
     */
    private int share(int[] widths, int rest, boolean toMax) {
        if (rest <= 0) {
            return rest;
        }
        int count = this.columns.getCount();
        int[] goals = new int[count];
        long lack = 0;
        for (int i = this.firstColumn; i < count; i++) {
            int goal = this.columns.getExtent(i);
            if (toMax) {
                goal = Math.max(goal, this.columns.get(i).getCounts().getMaxExtent());
            }
            goals[i] = Math.max(goal, widths[i]);
            lack += goals[i] - widths[i];
        }
        if (lack == 0) {
            return rest;
        }
        if (lack <= rest) {
            for (int i = this.firstColumn; i < count; i++) {
                widths[i] = goals[i];
            }
            return (int) (rest - lack);
        }
        int given = 0;
        for (int i = this.firstColumn; i < count; i++) {
            int add = (int) ((long) rest * (goals[i] - widths[i]) / lack);
            widths[i] += add;
            given += add;
        }
        for (int i = this.firstColumn; i < count && given < rest; i++) {
            if (widths[i] < goals[i]) {
                widths[i]++;
                given++;
            }
        }
        return 0;
    }
}
