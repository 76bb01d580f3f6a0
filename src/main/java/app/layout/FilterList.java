/*
 * Keeps an ordered list of ColorModifier entries, each a type and an integer value, in the
 * inherited items list, with helpers to add, look up, update, merge and compare them by type.
 * Every lookup by type scans from the front and uses the first match, so addEntry and appendAll
 * can leave duplicate types, while putValue and mergeFrom update in place. applyTo folds the
 * modifiers over a color in list order, each step working on the color produced by the step before
 * it.
 */
package app.layout;

import app.core.Color2;

import java.util.Iterator;

class FilterList extends AbstractItemList {
    /**
     * Appends a new modifier without checking whether its type is already present, and returns its
     * position, which is the count minus one after the add.
     */
    int addEntry(int type, int value) {
        ColorModifier modifier = new ColorModifier(type, value);
        ListUtil.add(this.items, modifier);
        return getCount() - 1;
    }

    public int appendEntry(ColorModifier modifier) {
        ListUtil.add(this.items, modifier);
        return getCount() - 1;
    }

    // Values are stored scaled by 100000; types 14 and 16 are scaled by 60000.
    Color2 applyTo(Color2 color, boolean allEntries) {
        // Without allEntries only the type-0 value is used, through applyPrimary; a value of 50000
        // gives 0.5, and a list with no type 0 gives 0.0.
        if (!allEntries) {
            return ColorMath.applyPrimary(color, getValueOr(0, 0) / 100000.0);
        }
        for (int i = 0; i < getCount(); i++) {
            ColorModifier entry = getEntry(i);
            switch (entry.type) {
                case 0:
                    color = ColorMath.applyModifier0(color, entry.value / 100000.0);
                    break;
                case 1:
                    color = ColorMath.applyModifier1(color, entry.value / 100000.0);
                    break;
                case 2:
                    color = ColorMath.applyModifier2(color, entry.value / 100000.0);
                    break;
                case 3:
                    color = ColorMath.applyModifier3(color, entry.value / 100000.0);
                    break;
                case 4:
                    color = ColorMath.applyModifier4(color, entry.value / 100000.0);
                    break;
                case 5:
                    color = ColorMath.applyModifier5(color, entry.value / 100000.0);
                    break;
                case 6:
                    color = ColorMath.applyModifier6(color, entry.value / 100000.0);
                    break;
                case 7:
                    color = ColorMath.applyModifier7(color, entry.value / 100000.0);
                    break;
                case 8:
                    color = ColorMath.applyModifier8(color, entry.value / 100000.0);
                    break;
                case 9:
                    color = ColorMath.applyModifier9(color, entry.value / 100000.0);
                    break;
                case 10:
                    color = ColorMath.applyModifier10(color, entry.value / 100000.0);
                    break;
                case 11:
                    color = ColorMath.applyModifier11(color, entry.value / 100000.0);
                    break;
                case 12:
                    color = ColorMath.applyModifier12(color, entry.value / 100000.0);
                    break;
                case 13:
                    color = ColorMath.applyModifier13(color, entry.value / 100000.0);
                    break;
                case 14:
                    // A value of 5400000 here becomes 90.0, where the 100000 scale would give
                    // 54.0.
                    color = ColorMath.applyModifier14(color, entry.value / 60000.0);
                    break;
                case 15:
                    color = ColorMath.applyModifier15(color, entry.value / 100000.0);
                    break;
                case 16:
                    color = ColorMath.applyModifier16(color, entry.value / 60000.0);
                    break;
                case 17:
                    color = ColorMath.applyModifier17(color, entry.value / 100000.0);
                    break;
                case 18:
                    color = ColorMath.applyModifier18(color, entry.value / 100000.0);
                    break;
                case 19:
                    color = ColorMath.applyModifier19(color, entry.value / 100000.0);
                    break;
                case 20:
                    color = ColorMath.applyModifier20(color, entry.value / 100000.0);
                    break;
                case 21:
                    color = ColorMath.applyModifier21(color, entry.value / 100000.0);
                    break;
                case 22:
                    color = ColorMath.applyModifier22(color, entry.value / 100000.0);
                    break;
                case 23:
                    // Types 23 to 27 take no value, so their stored values are ignored.
                    color = ColorMath.applyModifier23(color);
                    break;
                case 24:
                    color = ColorMath.applyModifier24(color);
                    break;
                case 25:
                    color = ColorMath.applyModifier25(color);
                    break;
                case 26:
                    color = ColorMath.applyModifier26(color);
                    break;
                case 27:
                    color = ColorMath.applyModifier27(color);
                    break;
                // Types outside 0 to 27 leave the color unchanged.
                default:
                    break;
            }
        }
        return color;
    }

    public ColorModifier getEntry(int i) {
        // The cast throws ClassCastException if items holds anything other than a ColorModifier.
        return (ColorModifier) this.items.get(i);
    }

    /** Removes the modifier at position i; the ones after it move up by one. */
    void deleteAt(int i) {
        this.items.remove(i);
    }

    /**
     * For each incoming entry, the first existing entry of the same type takes its value; if there
     * is none, a new modifier with the same type and value is appended, so the source's objects
     * are not shared.
     */
    void mergeFrom(FilterList filterList) {
        for (int i = 0; i < filterList.getCount(); i++) {
            ColorModifier entry = filterList.getEntry(i);
            // A fresh iterator for each incoming entry restarts the search from the front of this
            // list.
            Iterator it = iterator();
            boolean found = false;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ColorModifier existing = (ColorModifier) it.next();
                if (existing.type == entry.type) {
                    existing.value = entry.value;
                    found = true;
                    break;
                }
            }
            if (!found) {
                addEntry(entry.type, entry.value);
            }
        }
    }

    /**
     * Returns the first entry of the given type, or null when none matches.
     */
    ColorModifier findEntry(int type) {
        for (int i = 0; i < getCount(); i++) {
            if (getEntry(i).type == type) {
                return getEntry(i);
            }
        }
        return null;
    }

    /**
     * Overwrites the first entry of the type or appends one at the end; with types [2, 5],
     * putValue(5, 30) changes the second entry and putValue(7, 30) adds a third.
     */
    void putValue(int type, int value) {
        int index = 0;
        while (true) {
            if (index >= getCount()) {
                ColorModifier modifier = new ColorModifier(type, value);
                ListUtil.add(this.items, modifier);
                return;
            } else if (getEntry(index).type == type) {
                getEntry(index).value = value;
                return;
            } else {
                index++;
            }
        }
    }

    /**
     * Appends a copy of every source entry even when its type is already present, so duplicates
     * can result.
     */
    void appendAll(FilterList filterList) {
        for (int i = 0; i < filterList.getCount(); i++) {
            ColorModifier entry = filterList.getEntry(i);
            addEntry(entry.type, entry.value);
        }
    }

    /**
     * Returns the value of the first matching entry, or defaultValue when none matches.
     */
    int getValueOr(int type, int defaultValue) {
        int index = 0;
        while (index < getCount()) {
            if (getEntry(index).type != type) {
                index++;
            } else {
                return getEntry(index).value;
            }
        }
        return defaultValue;
    }

    /**
     * The counts must be equal, then each entry's value must equal the other list's first value
     * for its type, with 0 for a missing type; order is ignored, so [type 1 = 0] and [type 2 = 7]
     * compare equal.
     */
    boolean sameAs(FilterList filterList) {
        if (getCount() == filterList.getCount()) {
            for (int i = 0; i < getCount(); i++) {
                ColorModifier entry = getEntry(i);
                if (entry.value != filterList.getValueOr(entry.type, 0)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public Object get(int i) {
        return getEntry(i);
    }

    /**
     * Removes only the first entry of the type and does nothing when none matches.
     */
    void removeEntry(int type) {
        int index = 0;
        while (index < getCount()) {
            if (getEntry(index).type != type) {
                index++;
            } else {
                this.items.remove(index);
                return;
            }
        }
    }
}
