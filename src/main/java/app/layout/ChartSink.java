/*
 * Target that a producer feeds with integer index and range settings and with per-series operand
 * nodes, then reads the assembled result back from getContent.
 */
package app.layout;

interface ChartSink {
    void setIndex(int value);

    void setSpan(int first, int last);

    void setRowRange(int top, int bottom);

    void fillCells(int col, int start, int end);

    void setRange(int first, int last);

    void setTriple(int i1, int i2, int i3);

    Object getContent();

    void setNode(int seriesIndex, Operand node);
}
