package app.layout2;

/**
 * The arrowhead at the end (tail) of a line: its type, length and width codes. The head end is a
 * TextContentNode; both keep their codes in TableCellSpec.
 */
final class ShadingStyle extends TableCellSpec {
    /**
     * Returns a new ShadingStyle whose state is filled by copyTo.
     */
    public final TableCellSpec copy() {
        ShadingStyle copy = new ShadingStyle();
        this.copyTo(copy);
        return copy;
    }
}
