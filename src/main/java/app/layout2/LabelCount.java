package app.layout2;

/**
 * A label with a count; a chart style's marker layout (cs:dataPointMarkerLayout) keeps its symbol
 * as the label and its size as the count. copy() returns a field-by-field clone. Because the
 * class implements Cloneable, the catch block is unreachable.
 */
final class LabelCount implements Cloneable {

    private int count;
    private String label;

    private Object cloneObject() {
        try {
            return this.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    final int getCount() {
        return count;
    }

    final String getLabel() {
        return label;
    }

    final void setCount(int count) {
        this.count = count;
    }

    final void setLabel(String label) {
        this.label = label;
    }

    final LabelCount copy() {
        return (LabelCount)cloneObject();
    }
}
