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
    int getAvailableWidth() {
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

    // ---- The step-wise solver API WidthAdjuster drives (added beside compute(); the Word path keeps
    // calling compute() only). WidthAdjuster builds the solver with (columns, autoFit, its table
    // width, 0, tblW, left indent, 0), so here 'vertical' is its autoFit flag, 'textWidth' the table
    // width and 'indent' the left indent. Sums are live over the slots: WidthAdjuster changes the
    // slots between the calls. A slot with a requested width is fixed; a free slot (no request, no
    // minimum) is auto; counts hold minimum (width), preferred (height) and maximum (max extent).

    /** The width the table's cells and borders take besides the columns (none unless set). */
    private int borderWidth;
    /** The gap added after the fixed columns (none unless set). */
    private int spacing;
    /** The table width the solver settled on (setTotalWidth, apply). */
    private int totalWidth;
    /** Where the table's content starts, from apply. */
    private int contentPosition;

    /** The slots of the track in order. */
    final java.util.List<SlotState> getSlots() {
        java.util.ArrayList<SlotState> slots = new java.util.ArrayList<>();
        for (int i = 0; i < this.columns.getCount(); i++) {
            slots.add(this.columns.get(i));
        }
        return slots;
    }

    /** The left indent passed to the constructor. */
    final int getIndent() {
        return this.indent;
    }

    /** True when the columns do not follow their contents (WidthAdjuster passes autoFit in 'vertical'). */
    final boolean isFixedLayout() {
        return !this.vertical;
    }

    final int getBorderWidth() {
        return this.borderWidth;
    }

    final void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    final int getSpacing() {
        return this.spacing;
    }

    final void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    final void setTotalWidth(int totalWidth) {
        this.totalWidth = totalWidth;
    }

    final int getTotalWidth() {
        return this.totalWidth;
    }

    final int getContentPosition() {
        return this.contentPosition;
    }

    /** The requested widths of the fixed slots. */
    final int getFixedWidth() {
        int sum = 0;
        for (SlotState slot : getSlots()) {
            if (slot.hasRequest()) {
                sum += slot.getRequested();
            }
        }
        return sum;
    }

    /** The minimum content widths of the free (auto) slots. */
    final int getMinimumWidth() {
        int sum = 0;
        for (SlotState slot : getSlots()) {
            if (slot.isFree()) {
                sum += slot.getCounts().getWidth();
            }
        }
        return sum;
    }

    /** The preferred content widths of the free (auto) slots. */
    final int getFlexibleWidth() {
        int sum = 0;
        for (SlotState slot : getSlots()) {
            if (slot.isFree()) {
                sum += slot.getCounts().getHeight();
            }
        }
        return sum;
    }

    /** The minimum content widths of the slots that are not free. */
    final int getContentWidth() {
        int sum = 0;
        for (SlotState slot : getSlots()) {
            if (!slot.isFree()) {
                sum += slot.getCounts().getWidth();
            }
        }
        return sum;
    }

    /** The widths assigned so far to the slots that are not free. */
    final int getAssignedWidth() {
        int sum = 0;
        for (SlotState slot : getSlots()) {
            if (!slot.isFree()) {
                sum += slot.getAssigned();
            }
        }
        return sum;
    }

    /** Every slot at the larger of its base extent and preferred width (computeContentWidth). */
    final int getPreferredWidth() {
        return computeContentWidth(this.columns);
    }

    /** Every slot at the larger of its base extent and maximum width. */
    final int getMaxWidth() {
        int sum = 0;
        for (SlotState slot : getSlots()) {
            sum += slot.getMaxRight();
        }
        return sum;
    }

    /**
     * Shares available among the free slots in proportion to their preferred (byPreferred) or
     * minimum widths (share is that sum; a slot gets at least its minimum); returns the width of all
     * slots afterwards.
     */
    final int distribute(int available, int share, boolean byPreferred) {
        for (SlotState slot : getSlots()) {
            if (!slot.isFree()) {
                continue;
            }
            int weight = byPreferred ? slot.getCounts().getHeight() : slot.getCounts().getWidth();
            int width = share > 0 ? (int) ((long) Math.max(0, available) * weight / share) : 0;
            slot.setAssigned(Math.max(width, byPreferred ? 0 : slot.getCounts().getWidth()));
        }
        return sumAssigned();
    }

    /**
     * Adds up to range (never past limit - offset) to the slots: to the free slots in proportion to
     * what each lacks of its preferred width (of its maximum when grow); returns offset plus what was
     * given.
     */
    final int distributeRange(int range, int offset, int limit, boolean grow) {
        int room = Math.max(0, Math.min(range, limit - offset));
        long lack = 0;
        java.util.List<SlotState> slots = getSlots();
        for (SlotState slot : slots) {
            if (slot.isFree() || grow) {
                int goal = grow ? slot.getMaxRight() : slot.getCounts().getHeight();
                lack += Math.max(0, goal - slot.getAssigned());
            }
        }
        room = (int) Math.min(room, lack);
        int given = 0;
        if (lack > 0 && room > 0) {
            for (SlotState slot : slots) {
                if (slot.isFree() || grow) {
                    int goal = grow ? slot.getMaxRight() : slot.getCounts().getHeight();
                    int add = (int) ((long) room * Math.max(0, goal - slot.getAssigned()) / lack);
                    slot.setAssigned(slot.getAssigned() + add);
                    given += add;
                }
            }
        }
        return offset + given;
    }

    /** Settles the table width and the content position. */
    final void apply(int width, int position) {
        this.totalWidth = width;
        this.contentPosition = position;
    }

    /** Ends the pass; true when the table needs more than the available width (as compute()). */
    final boolean commit() {
        this.overflow = this.totalWidth > this.getAvailableWidth();
        return this.overflow;
    }

    private int sumAssigned() {
        int sum = 0;
        for (SlotState slot : getSlots()) {
            sum += slot.getAssigned();
        }
        return sum;
    }
}
