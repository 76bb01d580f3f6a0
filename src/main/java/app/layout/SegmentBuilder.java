package app.layout;

import java.util.ArrayList;

/**
 * Collects what a digit-slot pattern (DigitPatternFormatter.scanPatternChar) holds between its
 * digit slots. The pattern is read into two buffers: the plain digit pattern ('#' per digit slot,
 * ',' and '.') in getOutput, which the inner DecimalFormatter writes the digits by, and the
 * pending literal text in getInput. Each run of literal text that stands among the digit slots
 * is closed by flushChunk into a row of the current segment: a literal FormatSection and the
 * number of digit slots it stands after. '0' and '?' slots are recorded by addGap as fills (a
 * zero, or a placeholder the width of a digit). finish closes a segment -- the integer part at the
 * decimal point, read from the right (right-oriented); the part after it from the left.
 * <p>
 * The getters give DigitPatternFormatter.applyPattern its tables, one entry per segment:
 * getSegments the rows, getOffsets the digit slots to the right of each row (right-oriented) or
 * to its left, getSizes the literal length of the rows, getTotal the literal length of all rows,
 * getMarkerTable the orientation bits, getSpacings the placeholders of all rows in order,
 * getPositions the number of placeholders up to the end of each segment, and getExtras the fills,
 * each the number of slots to its right (right-oriented) or to its left, encoded -n - 1 for a
 * placeholder fill.
 */
class SegmentBuilder {

    /** One segment: its rows with the slot count each stands after, its fills, its slot count. */
    private static final class Segment {
        final ArrayList rows = new ArrayList();
        final ArrayList rowSlots = new ArrayList();
        final ArrayList gapSlots = new ArrayList();
        final ArrayList gapZeros = new ArrayList();
        int slots;
        boolean rightOriented;
    }

    private final PatternConfig settings;
    private final StringBuilder input = new StringBuilder();
    private final StringBuilder output = new StringBuilder();
    private final ArrayList segments = new ArrayList();
    private Segment current = new Segment();
    /** Where the current segment starts in output. */
    private int segmentStart;

    /** A builder whose literal rows are sections of settings. */
    SegmentBuilder(PatternConfig settings) {
        this.settings = settings;
    }

    /** The pending literal text. */
    StringBuilder getInput() {
        return this.input;
    }

    /** The plain digit pattern ('#', ',', '.'). */
    StringBuilder getOutput() {
        return this.output;
    }

    /** The number of digit slots of the current segment written to output so far. */
    private int slotCount(int end) {
        int count = 0;
        for (int i = this.segmentStart; i < end; i++) {
            if (this.output.charAt(i) == '#') {
                count++;
            }
        }
        return count;
    }

    /** Closes the pending literal text as a row of the current segment, standing after the slots written so far. */
    void flushChunk() {
        if (this.input.length() == 0) {
            return;
        }
        this.current.rows.add(new FormatSection(this.settings, this.input.toString()));
        this.current.rowSlots.add(Integer.valueOf(slotCount(this.output.length())));
        this.input.setLength(0);
    }

    /** Records the digit slot about to be written as a fill: a zero, or else a placeholder. */
    void addGap(boolean zero) {
        this.current.gapSlots.add(Integer.valueOf(slotCount(this.output.length())));
        this.current.gapZeros.add(Boolean.valueOf(zero));
    }

    /**
     * Closes the current segment at end (a length of output): the pending literal text becomes
     * its last row; rightOriented tells whether its digits are read from the right.
     */
    void finish(boolean rightOriented, int end) {
        flushChunk();
        this.current.slots = slotCount(end);
        this.current.rightOriented = rightOriented;
        this.segments.add(this.current);
        this.current = new Segment();
        this.segmentStart = end;
    }

    /**
     * Closes a segment left open when the tables are read: the whole pattern, read from the
     * right, when no segment was closed before, else the part after the decimal point.
     */
    private void close() {
        if (this.segments.isEmpty() || this.input.length() > 0 || slotCount(this.output.length()) > 0
                || !this.current.rows.isEmpty() || !this.current.gapSlots.isEmpty()) {
            finish(this.segments.isEmpty(), this.output.length());
        }
    }

    private Segment segment(int i) {
        return (Segment) this.segments.get(i);
    }

    /** The literal rows of each segment; null for a segment without rows. */
    FormatSection[][] getSegments() {
        close();
        FormatSection[][] result = new FormatSection[this.segments.size()][];
        for (int i = 0; i < result.length; i++) {
            Segment s = segment(i);
            if (!s.rows.isEmpty()) {
                result[i] = (FormatSection[]) s.rows.toArray(new FormatSection[s.rows.size()]);
            }
        }
        return result;
    }

    /**
     * For each row, the digit slots to its right in a right-oriented segment, else the slots to
     * its left; null for a segment without rows.
     */
    int[][] getOffsets() {
        close();
        int[][] result = new int[this.segments.size()][];
        for (int i = 0; i < result.length; i++) {
            Segment s = segment(i);
            if (s.rows.isEmpty()) {
                continue;
            }
            result[i] = new int[s.rows.size()];
            for (int r = 0; r < result[i].length; r++) {
                int before = ((Integer) s.rowSlots.get(r)).intValue();
                result[i][r] = s.rightOriented ? s.slots - before : before;
            }
        }
        return result;
    }

    /** The literal length of the rows of each segment. */
    int[] getSizes() {
        close();
        int[] result = new int[this.segments.size()];
        for (int i = 0; i < result.length; i++) {
            Segment s = segment(i);
            for (int r = 0; r < s.rows.size(); r++) {
                result[i] += ((FormatSection) s.rows.get(r)).getCharCount();
            }
        }
        return result;
    }

    /** The literal length of all rows. */
    int getTotal() {
        int total = 0;
        for (int size : getSizes()) {
            total += size;
        }
        return total;
    }

    /** Bit i set: segment i is right-oriented. */
    Bits getMarkerTable() {
        close();
        Bits bits = Bits.create(Math.max(this.segments.size(), 1));
        for (int i = 0; i < this.segments.size(); i++) {
            bits.setBit(i, segment(i).rightOriented);
        }
        return bits;
    }

    /** The placeholders of all rows, segment by segment and row by row; null when there are none. */
    int[] getSpacings() {
        close();
        ArrayList all = new ArrayList();
        for (int i = 0; i < this.segments.size(); i++) {
            Segment s = segment(i);
            for (int r = 0; r < s.rows.size(); r++) {
                int[] kinds = ((FormatSection) s.rows.get(r)).getPlaceholderKinds();
                if (kinds != null) {
                    for (int k : kinds) {
                        all.add(Integer.valueOf(k));
                    }
                }
            }
        }
        if (all.isEmpty()) {
            return null;
        }
        int[] result = new int[all.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) all.get(i)).intValue();
        }
        return result;
    }

    /** For each segment, the number of row placeholders up to its end; null when there are none. */
    int[] getPositions() {
        close();
        int[] result = new int[this.segments.size()];
        int count = 0;
        for (int i = 0; i < result.length; i++) {
            Segment s = segment(i);
            for (int r = 0; r < s.rows.size(); r++) {
                int[] kinds = ((FormatSection) s.rows.get(r)).getPlaceholderKinds();
                count += kinds == null ? 0 : kinds.length;
            }
            result[i] = count;
        }
        return count == 0 ? null : result;
    }

    /**
     * The fills of each segment from left to right: the digit slots to the fill's right in a
     * right-oriented segment, else to its left, encoded -n - 1 for a placeholder fill; null for a
     * segment without fills, and null when no segment has any.
     */
    int[][] getExtras() {
        close();
        int[][] result = new int[this.segments.size()][];
        boolean any = false;
        for (int i = 0; i < result.length; i++) {
            Segment s = segment(i);
            if (s.gapSlots.isEmpty()) {
                continue;
            }
            any = true;
            result[i] = new int[s.gapSlots.size()];
            for (int g = 0; g < result[i].length; g++) {
                int slot = ((Integer) s.gapSlots.get(g)).intValue();
                int n = s.rightOriented ? s.slots - slot - 1 : slot;
                result[i][g] = ((Boolean) s.gapZeros.get(g)).booleanValue() ? n : -n - 1;
            }
        }
        return any ? result : null;
    }
}
