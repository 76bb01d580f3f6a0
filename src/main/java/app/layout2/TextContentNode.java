package app.layout2;

import app.core.StrokeStyle;
import app.core.TypeInfo;

final class TextContentNode extends TableCellSpec {
    /**
     * Writes this head-end arrow's codes into the stroke's head cap (the hint slot).
     */
    public final void writeContent(StrokeStyle styleWriter) {
        TypeInfo codes = this.toProperties();
        TypeInfo cap = styleWriter.getTransform().getHintType();
        cap.setType(codes.getType());
        cap.setLength(codes.getLength());
        cap.setWidth(codes.getWidth());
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
