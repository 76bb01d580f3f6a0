package app.core;

abstract class GradientFill {

    // Creates an appropriate concrete GradientFill object for the specified fill mode.
    public static GradientFill forFillMode(int fillMode) {
        switch (fillMode) {
            case 0:
                return new OrderedPairSelector();
            case 1:
                return new RotationalTransform();
            case 2:
                return new TriangleMesh();
            default:
                throw new IllegalStateException("Unexpected gradient fill mode.");
        }
    }

    // Reads the gradient from dataReader.
    public abstract void apply(DataReader3 dataReader, int propSize);

    // Creates and returns an appropriate shader for the specified color and position values.
    public abstract Options createShader(long[] posns, Color2[] colors);

}
