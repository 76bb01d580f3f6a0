/*
 * Extends ChartElement with clearing, row-indexed apply, operand access and a readiness check.
 */
package app.layout;

interface RowSource extends ChartElement {
    void clear();

    boolean apply(int argRowIndex, Operand argRowValue);

    Operand getCurrent();

    Operand getFallback();

    Operand getOrCreate(boolean argCreate);

    boolean isReady();
}
