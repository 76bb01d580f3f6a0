package app.core;

/**
 * Checks a signature over data written to its stream: write the signed data to
 * {@link #getOutputStream()}, then call {@link #verify(byte[])} with the encoded signature.
 *
 * @param <T> the parameters the verifier was made with
 */
public abstract class VectorChartBuilder<T> {
    private final T parameters;

    protected VectorChartBuilder(T parameters) {
        this.parameters = parameters;
    }

    public final T getParameters() {
        return parameters;
    }

    /** The stream the signed data is written to. */
    public abstract OutputStreamBase getOutputStream();

    /** True when signature is a valid signature of the data written so far. */
    public abstract boolean verify(byte[] signature);
}
