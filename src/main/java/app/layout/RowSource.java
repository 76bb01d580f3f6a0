package app.layout;

interface RowSource extends ChartElement {
    void clear();

    boolean apply(int argRowIndex, Expression2 argRowValue);

    Expression2 getCurrent();

    Expression2 getFallback();

    Expression2 getOrCreate(boolean argCreate);

    boolean isReady();
}
