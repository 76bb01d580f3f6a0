/*
 * A read-only view of another ArrayValue with its element order reversed. Each index i is
 * forwarded as lastIndex - i, where lastIndex is the wrapped size minus one taken at construction.
 * Block copies and slices fetch the mirrored block from the wrapped model and then reverse it, and
 * every concatenation throws a FormatException.
 */
package app.layout;

class ReversedArrayModel implements ArrayValue {
    private final ArrayValue inner;
    /**
     * Captured once; size() asks the wrapped model on each call, but the index mapping always uses
     * this value.
     */
    private final int lastIndex;

    ReversedArrayModel(ArrayValue model) {
        this.inner = model;
        this.lastIndex = model.size() - 1;
    }

    @Override // app.layout.ArrayValue
    public int getType() {
        return this.inner.getType();
    }

    @Override // app.layout.ArrayValue
    public int size() {
        return this.inner.size();
    }

    @Override // app.layout.ArrayValue
    public Operand get(int index) {
        // For size 5, index 0 reads element 4 and index 4 reads element 0.
        return this.inner.get(this.lastIndex - index);
    }

    @Override // app.layout.ArrayValue
    public ArrayValue concatRepeated(int start, int end, Operand value, int count, boolean prepend) {
        // Concatenation is not supported on a reversed view and throws with code 5.
        throw new FormatException(5, "Invalid inner model of Array");
    }

    @Override // app.layout.ArrayValue
    public Object getValue(int index, EvalContext context) {
        return this.inner.getValue(this.lastIndex - index, context);
    }

    @Override // app.layout.ArrayValue
    public Operand copyNumbers(int index, double[] values, int offset, int length, EvalContext context, StyleFlags request) {
        // The block [index, index + length) maps to the wrapped block ending at lastIndex - index.
        // With size 10, index 2 and length 3, that block starts at 5 and holds elements 5 to 7,
        // which reversed fill positions 2 to 4 here.
        Operand value = this.inner.copyNumbers(this.lastIndex - index - length + 1, values, offset, length, context, request);
        // A modified result is returned as is, leaving the copied values unreversed.
        if (value.isModified()) {
            return value;
        }
        // A finite result replaces length with its truncated number, which limits how many leading
        // entries are swapped.
        if (value.isFinite()) {
            length = ((NumberValue2) value).truncate();
        }
        if (length > 1) {
            // Swaps from both ends toward the middle; an odd length leaves the centre entry in
            // place.
            for (int i = 0; i < length / 2; i++) {
                double swap = values[offset + i];
                values[offset + i] = values[offset + length - i - 1];
                values[offset + length - i - 1] = swap;
            }
        }
        return value;
    }

    @Override // app.layout.ArrayValue
    public ArrayValue slice(int index, int length) {
        // The mirrored slice is wrapped again, so the result is also reversed.
        return new ReversedArrayModel(this.inner.slice(this.lastIndex - index - length + 1, length));
    }

    @Override // app.layout.ArrayValue
    public ArrayValue concatExpressions(int start, int end, Operand[] values, int offset, int length, boolean prepend) {
        throw new FormatException(5, "Invalid inner model of Array");
    }

    @Override // app.layout.ArrayValue
    public void copyTo(int index, Operand[] values, int offset, int length) {
        // Same mirrored-block mapping as copyNumbers, but the entries are always reversed
        // afterwards.
        this.inner.copyTo(this.lastIndex - index - length + 1, values, offset, length);
        if (length > 1) {
            for (int i = 0; i < length / 2; i++) {
                Operand value = values[offset + i];
                values[offset + i] = values[offset + length - i - 1];
                values[offset + length - i - 1] = value;
            }
        }
    }

    @Override // app.layout.ArrayValue
    public void appendTo(int index, StringBuilder sb, FormulaPrinter printer) {
        this.inner.appendTo(this.lastIndex - index, sb, printer);
    }

    @Override // app.layout.ArrayValue
    public ArrayValue concat(int start, int end, ArrayValue model, int offset, int length, boolean prepend) {
        throw new FormatException(5, "Invalid inner model of Array");
    }

    @Override // app.layout.ArrayValue
    public boolean matchesValue(int index, Operand value) {
        return this.inner.matchesValue(this.lastIndex - index, value);
    }
}
