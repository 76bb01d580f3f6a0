/*
 * Holds a label built from a name and an optional PointPair extension. copy() clones the object
 * shallowly, so the copy shares the same label. It then replaces the extension with its own copy,
 * if there is one, so that changes to one holder's extension do not reach the other.
 */
package app.layout2;

final class ExtensionHolder implements Cloneable {
    private PointPair extension;
    private CellValue label;

    ExtensionHolder(String name) {
        this.label = new CellValue(name);
    }

    private Object duplicateSelf() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    final void setExtension(PointPair extension) {
        this.extension = extension;
    }

    public final ExtensionHolder copy() {
        ExtensionHolder copiedToken = (ExtensionHolder) this.duplicateSelf();
        if (this.extension != null) {
            copiedToken.extension = this.extension.copy();
        }

        return copiedToken;
    }

    final PointPair getExtension() {
        return this.extension;
    }

    final CellValue getLabel() {
        return this.label;
    }
}
