package app.layout2;

import java.util.Iterator;

/**
 * An operand of a table formula: a value, or a range of table cells that can be walked cell by
 * cell (see CellRange).
 */
interface ShapeContainer extends Iterable<PropertyElement> {

    /**
     * The value the operand stands for when it is used as a single value.
     */
    AbstractEncoding getTextBody();

    /**
     * The reference at one end of the range.
     */
    CellReference getStartAnchor();

    /**
     * The reference at the other end of the range.
     */
    CellReference getEndAnchor();

    /**
     * Whether the operand names a single cell.
     */
    boolean hasText();

    /**
     * The cells of the range.
     */
    @Override
    Iterator<PropertyElement> iterator();

    /**
     * Whether the operand is a range of cells rather than a value.
     */
    boolean isGroup();

    /**
     * Whether the operand refers to cells (its value is read from them).
     */
    boolean isPlaceholder();
}
