/*
 * Holds a name, an ordinal and a label; copy returns a field-by-field Object.clone, so the copy
 * shares the same String instances. Because the class implements Cloneable, the
 * IllegalStateException wrap is not reached.
 */
package app.layout2;

final class Token2 implements Cloneable {
    private String name;
    private int ordinal;
    private String label;

    private Object cloneObject() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    final String getName() {
        return this.name;
    }

    final void setName(String str) {
        this.name = str;
    }

    final void setLabel(String value) {
        this.label = value;
    }

    final String getLabel() {
        return this.label;
    }

    final int getOrdinal() {
        return this.ordinal;
    }

    final Token2 copy() {
        return (Token2) cloneObject();
    }

    final void setOrdinal(int value) {
        this.ordinal = value;
    }
}
