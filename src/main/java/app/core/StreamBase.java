package app.core;

/**
 * A sampled PDF function (function type 0) written as a stream: the sample table the subclass
 * puts into {@link #getStream()} in {@link #finishImage()}, and the /Domain, /Range, /Encode and
 * /Decode arrays given at construction. Shadings refer to it by reference.
 */
abstract class StreamBase extends PdfStreamObject2 {
    private final float[] domain;
    private final float[] range;
    private final float[] encode;
    private final float[] decode;
    private Buffer2 samples;

    protected StreamBase(PdfDocument document, float[] domain, float[] range, float[] encode, float[] decode) {
        super(document);
        this.domain = domain;
        this.range = range;
        this.encode = encode;
        this.decode = decode;
    }

    /** The sample table being filled; the samples go into the stream when it is written. */
    protected final Buffer2 getStream() {
        if (samples == null) {
            samples = new Buffer2();
        }
        return samples;
    }

    /** Puts the samples into {@link #getStream()}. */
    protected abstract void finishImage();

    @Override
    protected final void writeHeaderExtras() {
        samples = new Buffer2();
        finishImage();
        byte[] data = samples.toByteArray();
        writeBytes(data, data.length);
    }

    @Override
    final void writeDictionaryEntries(PdfWriter writer) {
        writeDictionary(writer);
    }

    /** The function entries; subclasses add /Size and /BitsPerSample. */
    void writeDictionary(PdfWriter writer) {
        writer.writeIntEntry("/FunctionType", 0);
        writer.writeFloatArrayEntry("/Domain", domain);
        writer.writeFloatArrayEntry("/Range", range);
        if (encode != null) {
            writer.writeFloatArrayEntry("/Encode", encode);
        }
        if (decode != null) {
            writer.writeFloatArrayEntry("/Decode", decode);
        }
    }
}
