/*
 * Codecs built by create: a DirectIndexCodec when isDirect accepts the offset, otherwise a
 * CffIndex read after seeking the reader to that offset.
 */
package app.core;

abstract class IndexCodec {
    public abstract int size();

    public abstract void encode(OffsetWriter writer);

    public abstract int decode(int relativeOffset);

    public static IndexCodec create(CffReader reader, int baseOffset) {
        if (DirectIndexCodec.isDirect(baseOffset)) {
            return new DirectIndexCodec(baseOffset);
        }
        reader.seekRelative(baseOffset);
        return CffIndex.read(reader);
    }
}
