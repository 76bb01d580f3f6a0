/*
 * A predictor whose decode always throws UnsupportedOperationException.
 */
package app.core;

public final class ReadOnlyBlock extends PredictorBase {
    @Override
    public final void decode(byte[] data, int offset, int length, int channelIndex) {
        throw new UnsupportedOperationException();
    }
}
