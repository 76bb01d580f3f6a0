/*
 * Holds a label, a width and a height. copy returns a shallow clone, so the label string is shared
 * while both doubles are copied into the new object.
 */
package app.layout2;

final class Dimensions2 implements Cloneable {
    private String label;
    private double width;
    private double height;

    private Object copyObject() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen here, because Object.clone throws only for classes that do not
            // implement Cloneable.
            throw new IllegalStateException(e);
        }
    }

    final void setLabel(String label) {
        this.label = label;
    }

    final void setHeight(double height) {
        this.height = height;
    }

    final void setWidth(double width) {
        this.width = width;
    }

    final double getHeight() {
        return this.height;
    }

    final double getWidth() {
        return this.width;
    }

    final String getLabel() {
        return this.label;
    }

    final Dimensions2 copy() {
        return (Dimensions2) this.copyObject();
    }
}
