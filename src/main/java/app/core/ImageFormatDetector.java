package app.core;

/**
 * Checks image data of formats 5, 6 and 8 using {@link ImageFormats} and
 * format-specific readers.
 */
final class ImageFormatDetector extends ImageProcessor2 {

    public ImageFormatDetector(int sections, ErrorListener validator) {
        super(sections, validator, 4);
    }

    @Override
    final boolean isAllowedFormat(int format) {
        // This list must agree with the cases in isSupportedImage. A format allowed here but
        // absent there is always rejected.
        return format == 5 ||
                format == 6 ||
                format == 8;
    }

    @Override
    final boolean isSupportedImage(byte[] xpsObject) {
        switch (ImageFormats.detectFormat(xpsObject)) {
            case 6: {
                return isPng(xpsObject);
            }
            case 5: {
                return isJpeg(xpsObject);
            }
            case 8: {
                return isBmp(xpsObject);
            }
        }
        return false;
    }

    private static boolean isBmp(byte[] bytes) {
        ImageFormats.isExifBytes(bytes);

        return new TiffImageReader(bytes).isSupported();
    }

    private static boolean isPng(byte[] bytes) {
        ImageFormats.isPngBytes(bytes);

        Buffer2 stream = new Buffer2(bytes);
        try {
            DataReader2 reader = new DataReader2(stream);
            final int PNG_SIGNATURE_LENGTH = 8;
            final int CHUNK_HEADER_LENGTH = 8;

            stream.seek(PNG_SIGNATURE_LENGTH, 1);

            boolean isFirstChunk = true;

            String firstChunkType = "";
            String lastChunkType = "";

            // The loop reads a chunk only if a full 8-byte header (length plus type) remains.
            // Input shorter than the signature plus one header leaves both types empty and returns
            // false.
            while (stream.getPosition() <= stream.getLength() - CHUNK_HEADER_LENGTH) {
                // Read chunk data length
                int chunkDataLength = reader.readInt();

                // Read chunk type
                byte[] chunkTypeBytes = reader.readByteArray(4);
                String chunkType = new String(chunkTypeBytes);

                if (isFirstChunk) {
                    firstChunkType = chunkType;
                    isFirstChunk = false;
                }
                lastChunkType = chunkType;

                // Skip chunk data + CRC
                long position = stream.getPosition();
                // The length is read as unsigned, and 4 bytes are added for the CRC. For example,
                // a 13-byte IHDR skips 17 bytes.
                long toSkip = (chunkDataLength & 0xFFFFFFFFL) + 4;
                if (position + toSkip > stream.getLength()) {
                    // The type of a truncated chunk has already been recorded as the last one.
                    break; // Stop at a truncated chunk
                }
                stream.seek(toSkip, 1);
            }

            // Return true if first chunk is IHDR and last chunk is IEND
            return "IHDR".equals(firstChunkType) && "IEND".equals(lastChunkType);
        } finally {
            stream.close();
        }
    }
    private static boolean isJpeg(byte[] bytes) {
        ImageFormats.isJpegBytes(bytes);

        Buffer2 stream = new Buffer2(bytes);
        try {
            // The first two bytes are consumed without checking them.
            DataReader2 reader = new DataReader2(stream);

            // Skip SOI (2 bytes)
            reader.readShort();

            // The loop ends only through a return or an exception from the reader.
            while (true) {
                // Read marker (2 bytes)
                int marker = reader.readShort() & 0xFFFF;

                // Reject SOF markers (0xFFC0-0xFFCF other than DHT 0xFFC4 and DAC 0xFFCC)
                if ((marker & 0xFFF0) == 0xFFC0 && marker != 0xFFC4 && marker != 0xFFCC) {
                    return false;
                }

                // APP0 (0xFFE0), APP1 (0xFFE1), APP2 (0xFFE2), APP13 (0xFFED), APP14 (0xFFEE)
                if (marker == 0xFFE0 || marker == 0xFFE1 || marker == 0xFFE2 ||
                        marker == 0xFFED || marker == 0xFFEE) {
                    return true;
                }

                // Read segment length
                int segmentLength = reader.readShort() & 0xFFFF;

                // Skip the segment (-2 bytes for segment length field)
                stream.seek(segmentLength - 2, 1);
            }
        } finally {
            stream.close();
        }
    }
}
