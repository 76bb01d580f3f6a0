/*
 * Records path points as the path is visited, keeping three parallel lists with one entry per
 * point: offset, level, and a flag that starts at 0. checkPath marks the next point as the start
 * of a segment, which forces its level to 0. verifyPath sets the flag of a closed path's last
 * point to 8.
 */
package app.core;

import java.util.ArrayList;

/**
 * The segment path recorder.
 */
final class SegmentRecorder implements ValueChecker {

    private ArrayList<Long> offsets = new ArrayList<>();
    private ArrayList<Integer> levels = new ArrayList<>();
    private ArrayList<Integer> flags = new ArrayList<>();
    private boolean pendingBreak;

    /**
     * Adds a recorded point.
     *
     * @param point the point to add.
     * @param level the point level.
     */
    private void addEntry(long point, int level) {
        if (this.pendingBreak) {
            this.pendingBreak = false;
            // For example, checkPath followed by a three-point segment records levels 0, 1, 1.
            level = 0; // the point starts the segment
        }
        Lists.addAndGetIndex(this.offsets, point);
        this.levels.add(Integer.valueOf(level));
        this.flags.add(Integer.valueOf(0));
    }

    public final ArrayList<Integer> getFlags() {
        return this.flags;
    }

    @Override
    public final boolean checkPath(Path2 p) {
        // the next point starts a new segment
        this.pendingBreak = true;
        return true;
    }

    public final ArrayList<Integer> getLevels() {
        return this.levels;
    }

    public final ArrayList<Long> getOffsets() {
        return this.offsets;
    }

    @Override
    public final boolean verifyPath(Path2 p) {
        boolean pendingBreak = this.pendingBreak;
        // If no point followed checkPath, the last entry belongs to an earlier path, so it is left
        // unmarked.
        if (p.isClosed() && !pendingBreak) {
            ArrayList<Integer> flags = this.flags;
            // mark the last line as closed
            flags.set(flags.size() - 1, 8);
        }
        return true;
    }

    @Override
    public final boolean checkColor(PackedColor bezier) {
        // A bezier adds four points, the start at level 1 and the other three at level 3.
        addEntry(bezier.getFirstRaw(), 1);
        addEntry(bezier.getSecond(), 3);
        addEntry(bezier.getThird(), 3);
        addEntry(bezier.getFourthRaw(), 3);
        return true;
    }

    @Override
    public final boolean checkSegment(LineSegment points) {
        for (int i = 0; i < points.getPoints().size(); i++) {
            addEntry(points.getPoints().get(i), 1);
        }
        return true;
    }
}
