/*
 * Resolves integer keys to layout slots through two maps: secondaryMap holds slots by their start
 * value, and primaryMap links keys to those slots. Lookups try the exact key first and, when
 * allowed, alternative keys produced by the subtables. The default slot covers misses.
 * addSecondary must run before mapGlyph for the same slot.
 */
package app.core;

import java.util.ArrayList;

public final class FontLookupTable {
    private IntKeyDictionary<LayoutSlot> primaryMap = new IntKeyDictionary<>();
    private IntKeyDictionary<LayoutSlot> secondaryMap = new IntKeyDictionary<>();
    private LayoutSlot defaultGlyph;
    private ArrayList<ValueVisitor> subtables = new ArrayList<>();

    /**
     * With no subtables the list is empty, so findGlyph falls straight through to null.
     */
    private IntList buildCandidates(int key) {
        IntList candidates = new IntList();
        // Each subtable maps its own copy of the key in place (WidthTable.visit), giving one
        // candidate per subtable in list order.
        for (ValueVisitor visitor : subtables) {
            candidates.add(key);
            visitor.visit(candidates.size() - 1, candidates);
        }
        return candidates;
    }

    public final boolean hasGlyph(int key, boolean allowFuzzy) {
        LayoutSlot result;
        // Fuzzy lookup also tries subtable candidates; exact lookup reads primaryMap alone.
        if (allowFuzzy) {
            result = this.findGlyph(key);
        } else {
            result = this.primaryMap.get(key);
        }
        return result != null;
    }

    final void setSubtables(ArrayList<ValueVisitor> newSubtables) {
        this.subtables = newSubtables;
    }

    /**
     * Reads only secondaryMap, by start value, and never primaryMap.
     */
    public final LayoutSlot getGlyphOrDefault(int key) {
        final LayoutSlot result = this.getSecondary(key);
        if (result != null)
            return result;
        return this.defaultGlyph;
    }

    public final LayoutSlot getSecondary(int key) {
        return this.secondaryMap.get(key);
    }

    public final boolean containsGlyph(int key) {
        return hasGlyph(key, true);
    }

    /**
     * Returns defaultGlyph when findGlyph misses, so the result is null only when no default is
     * set.
     */
    public final LayoutSlot getGlyphOrNull(int key) {
        final LayoutSlot result = this.findGlyph(key);
        if (result != null) {
            return result;
        }
        return this.defaultGlyph;
    }

    public final LayoutSlot findGlyph(int key) {
        final LayoutSlot result = this.primaryMap.get(key);
        if (result != null)
            return result;
        IntList candidates = this.buildCandidates(key);
        // The first candidate that is mapped wins, so subtable order sets priority.
        for (int i = 0; i < candidates.size(); i++) {
            final LayoutSlot candidate = this.primaryMap.get(candidates.get(i));
            if (candidate != null) {
                return candidate;
            }
        }
        return null;
    }

    public final void setDefaultGlyph(LayoutSlot slot) {
        this.defaultGlyph = slot;
    }

    public final void addSecondary(LayoutSlot slot) {
        this.secondaryMap.set(slot.getStart(), slot);
    }

    public final void mapGlyph(int key, int secondaryKey) {
        // secondaryKey must already be registered through addSecondary. Otherwise secondary is
        // null, and getCurrent throws after the null has been stored for key.
        LayoutSlot secondary = this.secondaryMap.get(secondaryKey);
        this.primaryMap.set(key, secondary);
        // The first key mapped to a slot becomes its current value: mapGlyph(65, 3) then
        // mapGlyph(97, 3) leaves 65. A current value of 0 counts as unset.
        if (secondary.getCurrent() == 0)
            secondary.setCurrent(key);
    }


    public final IntKeyDictionary<LayoutSlot> getPrimaryMap() {
        return primaryMap;
    }

    public final IntKeyDictionary<LayoutSlot> getSecondaryMap() {
        return secondaryMap;
    }

    public final LayoutSlot getDefaultGlyph() {
        return defaultGlyph;
    }
}
