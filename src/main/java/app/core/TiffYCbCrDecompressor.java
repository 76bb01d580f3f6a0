package app.core;

public final class TiffYCbCrDecompressor extends PredictorBase {
    public TiffYCbCrDecompressor(PredictorBase base, boolean flag) {

    }

    /**
     * Always throws UnsupportedOperationException, whatever the arguments.
     */
    @Override
    public final void decode(byte[] data, int offset, int length, int count) {
        throw new UnsupportedOperationException("TIFFYCbCrDecompressor is not implemented yet");
    }
}
