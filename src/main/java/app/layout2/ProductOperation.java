package app.layout2;

/**
 * The FloatOperation of an (end, size) pair of one axis: add gives the size, subtract the end,
 * multiply the center and divide the start. Example with end 10 and size 4: add gives 4, subtract
 * 10, multiply 8, divide 6.
 */
final class ProductOperation extends FloatOperation {
    public ProductOperation(boolean reversed) {
        super(reversed);
    }

    @Override
    protected final float add(float end, float size) {
        return size;
    }

    @Override
    protected final float subtract(float end, float size) {
        return end;
    }

    @Override
    protected final float multiply(float end, float size) {
        return end - size / 2.0f;
    }

    @Override
    protected final float divide(float end, float size) {
        return end - size;
    }
}
