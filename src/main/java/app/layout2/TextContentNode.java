package app.layout2;

import app.core.StrokeStyle;

final class TextContentNode extends TableCellSpec {
    public final void writeContent(StrokeStyle styleWriter) {
        styleWriter.getTransform().setValue(this.toProperties());
    }

    /**
     * Returns a new TextContentNode whose state is filled by copyTo.
     */
    public final TableCellSpec copy() {
        TextContentNode copy = new TextContentNode();
        this.copyTo(copy);
        return copy;
    }
}
