/*
 * Wraps one ValueSource chosen by the constructor: the public one builds a PageSet for an index,
 * and the private one builds a ChainFactory over page ranges.
 */
package app.layout2;

public final class ColumnSpec {

    private ValueSource impl;

    public ColumnSpec(int index) {

        impl = new PageSet(index);
    }

    private ColumnSpec(int index, PageRange2... ranges) {

        impl = new ChainFactory(index, ranges);
    }

    final ValueSource getImpl() {
        return impl;
    }

    public static ColumnSpec defaultSpec() {

        return new ColumnSpec(0, new PageRange2[]{

                new PageRange2(0, Integer.MAX_VALUE)});
    }
}
