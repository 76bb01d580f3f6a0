/*
 * Holds a range's current and end indices, a position, a color and two keys whose numbers are
 * looked up through a converter on demand. An end index of -1 means the range has no end.
 */
package app.layout2;

final class RangeMarker {
    private int currentIndex;
    private int endIndex;
    private NameRecord position;
    private ReferenceSearch color;
    private SequenceField firstKey;
    private SequenceField secondKey;
    private ResultConverter stylesheet;

    /**
     * The DataLabelHandler is kept as a ResultConverter and used only by lookupValue.
     */
    RangeMarker(int currentIndex, int endIndex, SequenceField firstKey, SequenceField secondKey, NameRecord position, ReferenceSearch color, DataLabelHandler stylesheet) {
        this.stylesheet = stylesheet;
        this.currentIndex = currentIndex;
        this.endIndex = endIndex;
        this.firstKey = firstKey;
        this.position = position;
        this.color = color;
        this.secondKey = secondKey;
    }

    private int lookupValue(SequenceField field) {
        // A null key, or a key the converter maps to null, yields 0. Otherwise the double is
        // truncated toward zero, so 2.9 gives 2 and -2.9 gives -2.
        int defaultValue = 0;
        if (field == null) {
            return defaultValue;
        }

        AbstractEncoding number = this.stylesheet.createNode(field);
        if (number == null) {
            return defaultValue;
        }

        return (int) number.asDouble();
    }

    final int getEndIndex() {
        return this.endIndex;
    }

    final int getCurrentIndex() {
        return this.currentIndex;
    }

    final ReferenceSearch getColor() {
        return this.color;
    }

    final NameRecord getPosition() {
        return this.position;
    }

    final boolean isComplete() {
        return this.currentIndex == this.endIndex;
    }

    final boolean hasEnd() {
        return this.endIndex != -1;
    }

    final int getSecondValue() {
        return lookupValue(this.secondKey);
    }

    final int getFirstValue() {
        return lookupValue(this.firstKey);
    }
}
