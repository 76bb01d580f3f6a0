/*
 * Drawing shape that carries metafile image bytes. It is built either from bytes, whose detected
 * format must give shape id 2, 3 or 4, or by readBody, which only records where the payload starts
 * and then skips the record. getData decodes that payload on first use and caches the result.
 * writeBody emits the same layout that LazyMetafile.decode reads: an int size, six bound ints, an
 * int length, a method byte, a filter byte and the data.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteArrayKey;
import app.core.DataReader;
import app.core.GzipCodec;
import app.core.ImageFormats;
import app.core.PageBox;

final class MetafileImage extends DrawingShape
{
    private byte[] imageBytes;
    private LazyMetafile lazyData;

    MetafileImage()
    {
    }

    MetafileImage(ByteArrayKey key, byte[] bytes)
    {
        super(key);

        setFormat(CodeTables.typeOf(ImageFormats.detectFormat(bytes)));

        // Any shape id other than 2, 3 or 4 after setFormat throws.
        int format = getShapeId();
        if (format != 2 && format != 3 && format != 4)
            throw new IllegalStateException("Not expecting this image format here.");

        imageBytes = bytes;
    }

    @Override
    protected final void readBody(DataReader reader)
    {
        int dataStart = (int)reader.getStream().getPosition();

        readExtents(reader);

        int dataStart2 = (int)reader.getStream().getPosition();
        lazyData = new LazyMetafile(reader, dataStart2);
        // The reader is moved to the record start plus the parameter length, so it leaves the
        // record however much readExtents consumed. The reader must stay usable for the later
        // decode.
        reader.getStream().setPosition(dataStart + getParams().getLength());
    }

    @Override
    protected final void writeBody(SpanWriter writer)
    {
        // getData runs first, so a lazily read image is decoded into imageBytes before the bounds
        // are taken from it below.
        byte[] bytes = ImageFormats.stripIconHeader(getData());

        super.writeExtents(writer);
        writer.writeInt(bytes.length);

        PageBox box = ImageFormats.readImageInfo(imageBytes);
        writer.writeInt(box.getX());
        writer.writeInt(box.getY());
        writer.writeInt(box.getRight());
        writer.writeInt(box.getBottom());
        writer.writeInt(box.getWidthRounded());
        writer.writeInt(box.getHeightRounded());

        // The binary save options' third switch (isKeepLayout, on by default) asks for compressed metafiles.
        boolean compress = (writer.getInfo() != null && writer.getInfo().isKeepLayout());

        // Compression is used when the option asks for it or when the data exceeds 16384 bytes, so
        // a 20000-byte metafile is always compressed.
        if (compress || bytes.length > 16384)
        {
            byte[] packed = GzipCodec.compress(bytes, 1);

            writer.writeInt(packed.length);
            writer.writeByte((byte)ImageCompression.DEFLATE);
            writer.writeByte((byte)CompressionFilter.NO_FILTER);
            writer.writeSlice(packed, 0, packed.length);
        }
        else
        {
            writer.writeInt(bytes.length);
            writer.writeByte((byte)ImageCompression.NONE);
            writer.writeByte((byte)CompressionFilter.NO_FILTER);
            writer.writeBytes(bytes);
        }
    }

    @Override
    final byte[] getData()
    {
        // A null result from decode leaves imageBytes null, so the next call decodes again.
        if (imageBytes == null && lazyData != null)
        {
            imageBytes = lazyData.decode();
        }

        return imageBytes;
    }

    @Override
    final int getShapeType()
    {
        return 255;
    }

    private static final class LazyMetafile
    {
        private DataReader stream;
        private int offset;

        LazyMetafile(DataReader stream, int offset)
        {
            this.stream = stream;
            this.offset = offset;
        }

        final byte[] decode()
        {
            stream.getBaseStream().setPosition(offset);

            int uncompressedSize = stream.readInt32();

            PageBox box = PageBox.fromEmus(
                stream.readInt32(),
                stream.readInt32(),
                stream.readInt32(),
                stream.readInt32(),
                stream.readInt32(),
                stream.readInt32());

            int length = stream.readInt32();
            // A non-positive length yields null without reading the method byte.
            if (length <= 0)
                return null;

            int mmf = stream.readByte() & 255;
            // The filter byte is read to advance the position but is not checked.
            stream.readByte();

            byte[] raw = stream.readBytes(length);
            byte[] result;

            switch (mmf)
            {
                case ImageCompression.NONE:
                {
                    result = raw;
                    break;
                }

                case ImageCompression.DEFLATE:
                {
                    try
                    {
                        result = GzipCodec.decompress(raw, uncompressedSize, 1);
                    }
                    catch (Exception e)
                    {
                        // A payload that fails to inflate falls back to
                        // ImageFormats.getNoImageBytes instead of throwing.
                        result = ImageFormats.getNoImageBytes();
                        break;
                    }
                    break;
                }

                default:
                    throw new IllegalStateException("Invalid metafile compression method.");
            }

            // Icon-format results are rewritten through writeTiffWithInfo using the bounds read
            // above.
            if (ImageFormats.isIconBytes(result))
                result = ImageFormats.writeTiffWithInfo(result, box);

            return result;
        }
    }
}

final class ImageCompression
{
    /**
     * These codes are written as the method byte and matched by decode, and any other code makes
     * decode throw.
     */
    static final int DEFLATE = 0;
    static final int NONE = 254;

    private ImageCompression()
    {
    }
}

final class CompressionFilter
{
    static final int NO_FILTER = 254;

    private CompressionFilter()
    {
    }
}
