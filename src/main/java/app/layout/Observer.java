/*
 * Chart element contract exposing start, value and bound operands, a fixed test, and containment
 * and overlap tests.
 */
package app.layout;

interface Observer extends ChartElement {
    Operand getStart();

    Operand getValue();

    Operand getBound(boolean upper);

    boolean isFixed();

    boolean contains(Operand expression);

    boolean overlaps(Operand expression);
}
