package app.layout;

/**
 * The values of an array constant or an array result, by index (NumberArrayValues holds doubles,
 * ReversedArrayModel shows another array back to front). The concat and slice operations build
 * new arrays and leave this one unchanged.
 */
interface ArrayValue {

    /** The kind of the elements: 0 ints, 1 doubles. */
    int getType();

    /** The number of elements. */
    int size();

    /** The element at index as an operand. */
    Operand get(int index);

    /**
     * The elements from start to end joined with count copies of value, appended or (prepend)
     * put in front.
     */
    ArrayValue concatRepeated(int start, int end, Operand value, int count, boolean prepend);

    /** The element at index as a plain value. */
    Object getValue(int index, EvalContext context);

    /** Copies length numbers from index into values at offset; answers the count copied. */
    Operand copyNumbers(int index, double[] values, int offset, int length, EvalContext context, StyleFlags flags);

    /** The length elements from index. */
    ArrayValue slice(int index, int length);

    ArrayValue concatExpressions(int start, int end, Operand[] values, int offset, int length, boolean prepend);

    /** Copies length elements from index into values at offset, as operands. */
    void copyTo(int index, Operand[] values, int offset, int length);

    /** Appends the formula text of the element at index. */
    void appendTo(int index, StringBuilder sb, FormulaPrinter printer);

    ArrayValue concat(int start, int end, ArrayValue other, int offset, int length, boolean prepend);

    /** Whether the element at index equals value. */
    boolean matchesValue(int index, Operand value);
}
