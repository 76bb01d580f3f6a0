/*
 * Scales a packed 2D point by separate rational factors on x and y.
 */
package app.core;

final class ScaleTransform
{
    private int denY;
    private int numY;
    private int denX;
    private int numX;

    public ScaleTransform(final int denY, final int numY, final int denX, final int numX) {
        this.denY = denY;
        this.numY = numY;
        this.denX = denX;
        this.numX = numX;
    }

    public final long transform(final long n) {
        // x comes from the low 32 bits and y from FloatPacker.highFloat; each is multiplied, then
        // divided, in float. For example, numX 2, denX 1, numY 1, denY 2 turn (10, 4) into (20,
        // 2). A zero denominator on either axis throws; zero numerators are allowed.
        if (this.denY == 0 || this.denX == 0) {
            throw new IllegalStateException("Invalid scale values.");
        }
        final float float1 = Float.intBitsToFloat((int) n);
        return FloatPacker.pack(float1 * this.numX / this.denX,
                FloatPacker.highFloat(n) * this.numY / this.denY);
    }
}
