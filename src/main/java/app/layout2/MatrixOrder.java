package app.layout2;

/**
 * The pivot argument of the FloatMatrix operations (translate, scale, concat): whether the new
 * transform is applied before or after the current one.
 */
final class MatrixOrder {
    /** The new transform is applied before the current one. */
    static final int PREPEND = 0;

    /** The new transform is applied after the current one. */
    static final int APPEND = 1;

    private MatrixOrder() {
    }
}
