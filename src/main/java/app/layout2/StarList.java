/*
 * Presents the \* switches of a FormatSwitches owner as a list of numeric format values. Only
 * switches whose name starts with \* and that carry a field are counted. Every read walks the
 * owner's switches afresh, so getCount, getStarValue and hasValue each cost a full pass, and loops
 * over them are quadratic. Inserting writes a format name at index getCount(), and removal writes
 * a null value at a star index; both go through setSwitchValue.
 */
package app.layout2;

import app.core.IntList;
import app.core.StringUtils3;
import java.util.Iterator;

public class StarList
implements Iterable<Integer> {
    private FormatSwitches owner;

    StarList(FormatSwitches formatSwitches) {
        this.owner = formatSwitches;
    }

    /**
     * A \* switch that has its argument (the format name).
     */
    private static boolean isStarMarker(SwitchEntry fieldSwitch) {
        return StringUtils3.startsWith(fieldSwitch.getName(), "\\*") && fieldSwitch.hasField();
    }

    public void insertStar(int n) {
        // The new star goes at the index equal to the current count, after the existing stars.
        this.owner.setSwitchValue("\\*", NumberFormats.getFormatName(n), this.getCount());
    }

    /**
     * Whether one of the star switches carries the given format value (e.g. 54 for \* MERGEFORMAT
     * as NumberFormats parses it).
     */
    public boolean hasSwitch(int format) {
        for (SwitchEntry fieldSwitch : this.owner.getSwitches()) {
            if (StarList.isStarMarker(fieldSwitch)
                    && NumberFormats.parseFormat(fieldSwitch.getField().formatName(true)) == format) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when index is past the last star.
     */
    public int getStarValue(int index) {
        int starIndex = 0;
        for (SwitchEntry fieldSwitch : this.owner.getSwitches()) {
            if (!StarList.isStarMarker(fieldSwitch)) continue;
            if (starIndex == index) {
                return NumberFormats.parseFormat(fieldSwitch.getField().formatName(true));
            }
            ++starIndex;
        }
        return 0;
    }

    public void removeStarsWithValue(int value) {
        // Indices are gathered first and removed from the highest down, so each removal leaves the
        // lower indices valid. Stars [54, 3, 54] give [0, 2], and index 2 is removed before index
        // 0.
        IntList intList = new IntList();
        int i = 0;
        while (i < this.getCount()) {
            if (this.getStarValue(i) == value) {
                intList.add(i);
            }
            ++i;
        }
        i = intList.size() - 1;
        while (i >= 0) {
            this.removeStar(intList.get(i));
            --i;
        }
    }

    public void removeStar(int index) {
        this.owner.setSwitchValue("\\*", null, index);
    }

    final boolean hasValue(int value) {
        int i = 0;
        while (i < this.getCount()) {
            if (this.getStarValue(i) == value) {
                return true;
            }
            ++i;
        }
        return false;
    }

    /**
     * Sets or clears \* MERGEFORMAT (format 54), which keeps the formatting of the result when
     * the field is updated. Does nothing when the current state already matches. Clearing removes
     * every star holding 54, not just one.
     */
    final void setPreserveFormatting(boolean preserve) {
        if (this.hasValue(54) == preserve) {
            return;
        }
        if (preserve) {
            this.insertStar(54);
        } else {
            this.removeStarsWithValue(54);
        }
    }

    public int getCount() {
        int count = 0;
        // Counts by running the iterator to the end, which parses every star's format.
        Iterator<Integer> iterator = this.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            ++count;
        }
        return count;
    }

    final int findFirstValue() {
        // Skips values NumberFormats does not know and returns 0 when none qualify.
        for (int n : this) {
            if (!NumberFormats.isKnownFormat(n)) continue;
            return n;
        }
        return 0;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new StarIterator(this.owner.getSwitches().iterator());
    }

    private static final class StarIterator
    implements Iterator {
        private Iterator<SwitchEntry> source;
        private SwitchEntry current;

        public StarIterator(Iterator<SwitchEntry> iterator) {
            this.source = iterator;
        }

        private Integer nextValue() {
            try {
                // Any failure while parsing is rethrown as a RuntimeException.
                return NumberFormats.parseFormat(this.current.getField().formatName(true));
            }
            catch (Exception exception) {
                throw new RuntimeException(exception);
            }
        }

        @Override
        public final boolean hasNext() {
            // hasNext itself advances the source and stores the switch in current. Each next must
            // therefore be preceded by exactly one hasNext; a second hasNext call would skip a
            // star.
            while (this.source.hasNext()) {
                this.current = this.source.next();
                if (!StarList.isStarMarker(this.current)) continue;
                return true;
            }
            return false;
        }

        @Override
        public final Object next() {
            return this.nextValue();
        }

        @Override
        public final void remove() {
            // Removal is not supported; stars change only through setSwitchValue.
            throw new UnsupportedOperationException();
        }
    }

}
