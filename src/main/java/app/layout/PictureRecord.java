/*
 * Holds one embedded picture as a fixed 36-byte record followed by an 8-byte segment header,
 * segment fields and a payload, and moves it between raw image bytes, the stored payload and
 * serialized bytes. writeText classifies the input through ImageUtils.prepare and then compresses,
 * copies or converts it into the payload. It stores a digest of the payload as the 16-byte key and
 * sets formatType along with the width, height and resolution hints. parse rebuilds the same state
 * from serialized bytes, while getHeader and writeHeader lay that state out again, and getData
 * uses formatType to undo the compression. The inherited sizeHint, countHint and flags act as
 * width, height and resolution throughout.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import app.layout.Compression;
import app.font.cff.ImageFactory;
import app.font.cff.ImageSize;
import app.font.cff.Transcoder;
import app.text.codec.ByteCodec;
import app.text.codec.Geometry;

class PictureRecord extends AbstractByteWriter {
    /**
     * Format code that selects how getData rebuilds the image and what getSize reports; it also
     * fills both version bytes. It stays 5 until writeText, parse, reset or copyFrom replace it.
     */
    byte formatType = 5;
    /**
     * Holds the 16-byte payload digest, the two version bytes, the running sequence and the other
     * bytes that writeHeader copies into the fixed record.
     */
    private KeyState header;
    /**
     * Segment with the stored payload and its header fields. It is null after reset, which
     * getData, getSize and writeHeader check for.
     */
    private ImageSegment extended;

    /**
     * Starts with a resolution of 96 in flags and an empty segment, so an unfilled record still
     * has a header and a segment to write.
     */
    PictureRecord() {
        this.flags = 96;
        this.header = new KeyState();
        this.extended = new ImageSegment(this);
    }

    /**
     * Empty state: a fresh header with a 16-byte key, format and versions 0, width, height and
     * resolution hints 96, and no segment. getDataLength and getTotalSize then fall back to the
     * bare 36 bytes.
     */
    private void reset() {
        this.header = new KeyState();
        KeyState keyState = this.header;
        keyState.key = new byte[16];
        this.formatType = 0;
        keyState.versionMajor = 0;
        keyState.versionMinor = 0;
        this.flags = 96;
        this.countHint = 96;
        this.sizeHint = 96;
        this.extended = null;
    }

    @Override
    void setMode(int mode) {
        // Sets the sequence that readAt advances and that getLength and writeHeader report.
        this.header.sequence = mode;
    }

    @Override
    void writeText(byte[] buffer, int width, int height, String formatPicture) {
        try {
            byte[] source = buffer;
            if (buffer == null) {
                reset();
                return;
            }
            // length stays the full input size, except for the compressed types, where it becomes
            // the uncompressed byte count. That count is handed to ImageSegment and later passed
            // to Compression.decompress.
            int length = buffer.length;
            ByteBuffer2 input = new ByteBuffer2(buffer);
            // prepare fills imageInfo with the format type, width, height and the value stored in
            // flags. Index 4 is a flag: when it is 0, the converters below are fixed to 96 per
            // inch and their output is measured for the size.
            int[] imageInfo = new int[5];
            byte[] prepared = ImageUtils.prepare(formatPicture, input, width, height, imageInfo);
            // A non-null result from prepare replaces the bytes given to the Transcoder; the other
            // branches read from input instead.
            if (prepared != null) {
                source = prepared;
            }
            byte type = (byte) imageInfo[0];
            int imageWidth = imageInfo[1];
            int imageHeight = imageInfo[2];
            byte[] stored = null;
            // Types 2 to 4 compress only the bytes that input has not yet consumed, so the
            // position prepare leaves in input decides where the data starts.
            if (imageInfo[0] == 2 || imageInfo[0] == 3 || imageInfo[0] == 4) {
                length = (int) (input.getLength() - input.getPosition());
                byte[] raw = new byte[length];
                input.read(raw, 0, length);
                stored = Compression.compress(raw);
            } else if (imageInfo[0] == 5 || imageInfo[0] == 6) {
                stored = new byte[(int) input.getLength()];
                input.read(stored, 0, stored.length);
            } else {
                // Type 66 is converted and then run through the Transcoder together with source.
                // The converter is disposed in finally even when save fails.
                if (imageInfo[0] == 66) {
                    ByteBuffer2 converted = new ByteBuffer2();
                    try {
                        DocumentConverter converter = (DocumentConverter) ConverterFactory.create(input);
                        try {
                            if (imageInfo[4] == 0) {
                                converter.setResolution(96.0f, 96.0f);
                            }
                            converter.save(converted, DefaultOptions.get());
                        } finally {
                            if (converter != null) {
                                converter.dispose();
                            }
                        }
                        if (imageInfo[4] == 0) {
                            converted.setPosition(0L);
                            ImageSize size = ImageFactory.read(converted);
                            // Scales the measured size by width / 72 and rounds half up. A
                            // measured width of 144 with width 96 gives 144 * 96 / 72 + 0.5 =
                            // 192.5, stored as 192.
                            imageWidth = (int) ((((size.getWidth() * width) / 72.0d) + 0.5d));
                            imageHeight = (int) ((((size.getHeight() * height) / 72.0d) + 0.5d));
                        }
                        // Rewinds after measuring so that the Transcoder reads the converted bytes
                        // from the start.
                        converted.setPosition(0L);
                        ByteBuffer2 transcoded = new ByteBuffer2();
                        new Transcoder(source, transcoded).transcode(converted);
                        stored = transcoded.toByteArray();
                        transcoded.close();
                    } finally {
                        converted.close();
                    }
                } else if (imageInfo[0] != 68) {
                    try {
                        ByteBuffer2 converted = new ByteBuffer2();
                        try {
                            DocumentConverter converter = (DocumentConverter) ConverterFactory.create(input);
                            try {
                                if (imageInfo[4] == 0) {
                                    converter.setResolution(96.0f, 96.0f);
                                }
                                converter.save(converted, DefaultOptions.get());
                            } finally {
                                if (converter != null) {
                                    converter.dispose();
                                }
                            }
                            stored = converted.toByteArray();
                            if (imageInfo[4] == 0) {
                                converted.setPosition(0L);
                                ImageSize size = ImageFactory.read(converted);
                                imageWidth = (int) ((((size.getWidth() * width) / 72.0d) + 0.5d));
                                imageHeight = (int) ((((size.getHeight() * height) / 72.0d) + 0.5d));
                            }
                        } finally {
                            converted.close();
                        }
                    } catch (Exception e) {
                        reset();
                        return;
                    }
                } else {
                    reset();
                    return;
                }
                // Every converted result is recorded as type 6, whatever type prepare reported.
                type = 6;
            }
            // The key is a digest of the stored bytes; parse computes it the same way from the
            // payload it reads.
            byte[] key = ByteCodec.digest(stored);
            this.header = new KeyState();
            this.header.key = key;
            this.formatType = type;
            this.header.versionMajor = type;
            this.header.versionMinor = type;
            // The segment receives the stored bytes and the pre-compression length. The hints set
            // next are what getData and the header writers read back.
            this.extended = new ImageSegment(this, stored, length);
            this.flags = imageInfo[3];
            this.countHint = imageHeight;
            this.sizeHint = imageWidth;
        } catch (Throwable t) {
            // sneakyThrow returns RuntimeException only as a type, which lets this line compile as
            // a throw while the original checked exception propagates unwrapped.
            throw sneakyThrow(t);
        }
    }

    @Override
    byte[] getBuffer() {
        // Returns the 16-byte payload digest, not the payload itself.
        return this.header.key;
    }

    @Override
    int readAt(int i) {
        // Advances the shared sequence by i and returns the new value, so calls accumulate:
        // starting from 0, readAt(3) then readAt(2) return 3 and 5.
        this.header.sequence += i;
        return this.header.sequence;
    }

    @Override
    byte[] getData() {
        // A missing segment or payload yields null rather than an empty array.
        if (getExtendedInfo() == null || getExtendedInfo().getPayload() == null) {
            return null;
        }
        byte type = this.formatType;
        if (type == -1 || type == 0 || type == 1) {
            return getExtendedInfo().getPayload();
        }
        // Types 2, 3 and 4 differ only in the two booleans passed to Compression.decompress. Each
        // needs the width, height, resolution and uncompressed length recorded by writeText or
        // parse.
        if (type == 2) {
            return Compression.decompress(false, false, this.sizeHint, this.countHint, this.flags, getExtendedInfo().getPayload(), getExtendedInfo().length);
        }
        if (type == 3) {
            return Compression.decompress(true, false, this.sizeHint, this.countHint, this.flags, getExtendedInfo().getPayload(), getExtendedInfo().length);
        }
        if (type == 4) {
            return Compression.decompress(false, true, this.sizeHint, this.countHint, this.flags, getExtendedInfo().getPayload(), getExtendedInfo().length);
        }
        if (type == 5 || type == 6) {
            return getExtendedInfo().getPayload();
        }
        // Type 7 payloads are transformed by ImageUtils.convertPayload. Types -1, 0, 1, 5, 6, 32,
        // 64, 65 and 66 return the payload as stored, and any other type gives null.
        if (type == 7) {
            return ImageUtils.convertPayload(getExtendedInfo().getPayload());
        }
        if (type != 32) {
            if (type != 64 && type != 66) {
                if (type == 65) {
                    return getExtendedInfo().getPayload();
                }
                return null;
            }
            return getExtendedInfo().getPayload();
        }
        return getExtendedInfo().getPayload();
    }

    @Override
    int getLength() {
        return this.header.sequence;
    }

    @Override
    int getSize() {
        // Maps formatType to a reported format code. A missing segment, a missing payload or an
        // unmapped type gives 7.
        if (getExtendedInfo() == null || getExtendedInfo().getPayload() == null) {
            return 7;
        }
        byte type = this.formatType;
        // Types -1, 0, 1 and 32 inspect the payload bytes rather than trusting the stored type.
        if (type == -1 || type == 0 || type == 1) {
            return ImageUtils.detectFormat(getExtendedInfo().getPayload());
        }
        if (type == 2) {
            return 2;
        }
        if (type == 3) {
            return 3;
        }
        // Type 4 is reported the same as type 2.
        if (type == 4) {
            return 2;
        }
        if (type == 5) {
            return 5;
        }
        if (type == 6) {
            return 6;
        }
        // Type 65 is reported as 66, while 64 and 66 fall through to 7.
        if (type == 65) {
            return 66;
        }
        if (type != 32) {
            return 7;
        }
        return ImageUtils.detectFormat(getExtendedInfo().getPayload());
    }

    @Override
    boolean isDirty() {
        return true;
    }

    @Override
    byte getType() {
        // Returns the segment's state byte, which parse reads after the key when there is no
        // extended header.
        return this.extended.state;
    }

    @Override
    byte[] getHeader() {
        int keyOffset;
        // The buffer size is the segment's length, taken as unsigned 32-bit, plus the 8-byte
        // segment header. All the fields and the payload below must fit in it.
        long totalLength = getExtendedInfo().totalLength();
        byte[] buffer = new byte[(int) ((4294967295L & totalLength) + 8L)];
        // Size shifted left by 4, to match the >> 4 in parse, then the marker, then the total
        // length, in the order parse reads them.
        System.arraycopy(ByteEncoder.toBytes(getExtendedInfo().getSize() << 4), 0, buffer, 0, 2);
        System.arraycopy(ByteEncoder.toBytes(getExtendedInfo().getMarker()), 0, buffer, 2, 2);
        System.arraycopy(ByteEncoder.toBytes(totalLength), 0, buffer, 4, 4);
        // Odd-sized variants carry a 16-byte extra key ahead of the digest.
        if (this.extended.getExtraData() != null) {
            System.arraycopy(this.extended.getExtraData(), 0, buffer, 8, this.extended.getExtraData().length);
            keyOffset = 8 + this.extended.getExtraData().length;
        } else {
            keyOffset = 8;
        }
        System.arraycopy(this.header.key, 0, buffer, keyOffset, 16);
        int offset = keyOffset + 16;
        // Extended layout: uncompressed length, two zero ints, width and height, their
        // 914400-per-inch forms, payload length, then the tag and flag bytes.
        if (getExtendedInfo().hasExtendedHeader()) {
            System.arraycopy(ByteEncoder.toBytes(getExtendedInfo().length), 0, buffer, offset, 4);
            System.arraycopy(ByteEncoder.toBytes(0), 0, buffer, offset + 4, 4);
            System.arraycopy(ByteEncoder.toBytes(0), 0, buffer, offset + 8, 4);
            int sizesOffset = offset + 12;
            int width = this.sizeHint;
            // For type 3 at a resolution other than 96, the written size is rescaled by flags /
            // 96. sizeHint 100 with flags 192 gives 100 * 192 / 96 = 200, and parse divides this
            // back out to recover flags.
            if (this.formatType == 3 && this.flags != 96) {
                width = (int) (((width * this.flags) / 96.0f) + 0.5d);
            }
            System.arraycopy(ByteEncoder.toBytes(width), 0, buffer, sizesOffset, 4);
            int height = this.countHint;
            if (this.formatType == 3 && this.flags != 96) {
                height = (int) (((height * this.flags) / 96.0f) + 0.5d);
            }
            System.arraycopy(ByteEncoder.toBytes(height), 0, buffer, sizesOffset + 4, 4);
            int emuOffset = sizesOffset + 8;
            // Converts the pixel hints at 96 per inch into units of 914400 per inch, rounding half
            // up: sizeHint 100 gives 100 / 96 * 914400 = 952500.
            System.arraycopy(ByteEncoder.toBytes((int) ((((this.sizeHint / 96.0f) * 914400.0f) + 0.5d))), 0, buffer, emuOffset, 4);
            System.arraycopy(ByteEncoder.toBytes((int) ((((this.countHint / 96.0f) * 914400.0f) + 0.5d))), 0, buffer, emuOffset + 4, 4);
            int lengthOffset = emuOffset + 8;
            System.arraycopy(ByteEncoder.toBytes(getExtendedInfo().getPayload().length), 0, buffer, lengthOffset, 4);
            int tagOffset = lengthOffset + 4;
            buffer[tagOffset] = getExtendedInfo().tag;
            buffer[tagOffset + 1] = getExtendedInfo().flag;
            offset = tagOffset + 2;
        } else {
            // The short layout has a single state byte after the key.
            buffer[offset] = getExtendedInfo().state;
            offset++;
        }
        // The payload follows the fields directly, so parse takes everything after them as
        // payload.
        if (getExtendedInfo().getPayload() != null) {
            System.arraycopy(getExtendedInfo().getPayload(), 0, buffer, offset, getExtendedInfo().getPayload().length);
        }
        return buffer;
    }

    /**
     * Copies another record's key state, format, segment and size hints into fresh objects; flags
     * keep this record's own value.
     */
    void copyFrom(PictureRecord pictureRecord) {
        this.header = new KeyState();
        this.header.copyFrom(pictureRecord.getKeyState());
        this.formatType = pictureRecord.formatType;
        this.extended = new ImageSegment(this);
        this.extended.copyFrom(pictureRecord.extended);
        this.countHint = pictureRecord.countHint;
        this.sizeHint = pictureRecord.sizeHint;
    }

    /**
     * The caller sizes buffer. Bytes 36 to 39 and 42 to 43 are not written here.
     */
    void writeHeader(byte[] buffer) {
        // Bytes 0 to 1 hold the format in the bits above the low four, and 2 in the low four.
        System.arraycopy(ByteEncoder.toBytes(((this.formatType & 255) << 4) | 2), 0, buffer, 0, 2);
        // record type 0xF007
        buffer[2] = 7;
        buffer[3] = -16;
        // Bytes 4 to 7 give the content length: 36 alone when there is no segment, otherwise the
        // segment plus its 8-byte header plus 36. This is the same value getDataLength returns.
        long totalLength = getExtendedInfo() == null ? 0L : getExtendedInfo().totalLength();
        long segmentLength = totalLength & 4294967295L;
        if (segmentLength == 0) {
            System.arraycopy(ByteEncoder.toBytes(segmentLength + 36), 0, buffer, 4, 4);
        } else {
            System.arraycopy(ByteEncoder.toBytes(segmentLength + 8 + 36), 0, buffer, 4, 4);
        }
        KeyState keyState = this.header;
        // Bytes 8 and 9 are the versions, 10 to 25 the key, and 26 to 27 the header flags.
        buffer[8] = keyState.versionMajor;
        buffer[9] = keyState.versionMinor;
        System.arraycopy(keyState.key, 0, buffer, 10, 16);
        System.arraycopy(ByteEncoder.toBytes(this.header.flags), 0, buffer, 26, 2);
        // Bytes 28 to 31 give the segment size including its 8-byte header. Bytes 32 to 35 hold
        // the sequence, written only when the segment has a length.
        System.arraycopy(ByteEncoder.toBytes(segmentLength == 0 ? 0L : segmentLength + 8), 0, buffer, 28, 4);
        if (segmentLength != 0) {
            System.arraycopy(ByteEncoder.toBytes(this.header.sequence), 0, buffer, 32, 4);
        }
        buffer[40] = this.header.reserved1;
        buffer[41] = 0;
        // From byte 44 the segment fields follow in the same order as in getHeader, shifted by 44
        // bytes and without the payload.
        if (getExtendedInfo() != null && getExtendedInfo().getPayload() != null) {
            System.arraycopy(ByteEncoder.toBytes(getExtendedInfo().getSize() << 4), 0, buffer, 44, 2);
            System.arraycopy(ByteEncoder.toBytes(getExtendedInfo().getMarker()), 0, buffer, 46, 2);
            System.arraycopy(ByteEncoder.toBytes(totalLength), 0, buffer, 48, 4);
            int keyOffset = 52;
            if (this.extended.getExtraData() != null) {
                System.arraycopy(this.extended.getExtraData(), 0, buffer, 52, this.extended.getExtraData().length);
                keyOffset = 52 + this.extended.getExtraData().length;
            }
            System.arraycopy(this.header.key, 0, buffer, keyOffset, 16);
            int offset = keyOffset + 16;
            if (getExtendedInfo().hasExtendedHeader()) {
                System.arraycopy(ByteEncoder.toBytes(getExtendedInfo().length), 0, buffer, offset, 4);
                System.arraycopy(ByteEncoder.toBytes(0), 0, buffer, offset + 4, 4);
                System.arraycopy(ByteEncoder.toBytes(0), 0, buffer, offset + 8, 4);
                int sizesOffset = offset + 12;
                int width = this.sizeHint;
                if (this.formatType == 3 && this.flags != 96) {
                    width = (int) (((width * this.flags) / 96.0f) + 0.5d);
                }
                System.arraycopy(ByteEncoder.toBytes(width), 0, buffer, sizesOffset, 4);
                int height = this.countHint;
                if (this.formatType == 3 && this.flags != 96) {
                    height = (int) (((height * this.flags) / 96.0f) + 0.5d);
                }
                System.arraycopy(ByteEncoder.toBytes(height), 0, buffer, sizesOffset + 4, 4);
                int emuOffset = sizesOffset + 8;
                System.arraycopy(ByteEncoder.toBytes((int) ((((this.sizeHint / 96.0f) * 914400.0f) + 0.5d))), 0, buffer, emuOffset, 4);
                System.arraycopy(ByteEncoder.toBytes((int) ((((this.countHint / 96.0f) * 914400.0f) + 0.5d))), 0, buffer, emuOffset + 4, 4);
                int lengthOffset = emuOffset + 8;
                System.arraycopy(ByteEncoder.toBytes(getExtendedInfo().getPayload().length), 0, buffer, lengthOffset, 4);
                int tagOffset = lengthOffset + 4;
                buffer[tagOffset] = getExtendedInfo().tag;
                buffer[tagOffset + 1] = getExtendedInfo().flag;
                // Returning here means the state byte below is written only in the short layout.
                return;
            }
            buffer[offset] = getExtendedInfo().state;
        }
    }

    /**
     * Reads a segment laid out like the output of getHeader. resolution becomes flags, unless type
     * 3 recovers its own value below.
     */
    void parse(byte[] buffer, int resolution) {
        this.flags = resolution;
        this.header = new KeyState();
        this.extended = new ImageSegment(this);
        // The bits above the low four of the first short give the size, masked to unsigned before
        // shifting. Each pair of sizes below maps to one format type, and any other size leaves
        // formatType unchanged.
        this.extended.setSize((short) ((ByteEncoder.readShort(buffer, 0) & 65535) >> 4));
        this.extended.setMarker(ByteEncoder.readShort(buffer, 2));
        short size = this.extended.getSize();
        if (size == 534 || size == 535) {
            this.formatType = 3;
        } else if (size == 980 || size == 981) {
            this.formatType = 2;
        } else if (size == 1130 || size == 1131) {
            this.formatType = 5;
        } else if (size == 1346 || size == 1347) {
            this.formatType = 4;
        } else if (size == 1760 || size == 1761) {
            this.formatType = 6;
        } else if (size == 1960 || size == 1961) {
            this.formatType = 7;
        }
        this.header.versionMajor = this.formatType;
        this.header.versionMinor = this.formatType;
        ByteEncoder.readInt(buffer, 4);
        // the odd variant of the record carries a second 16-byte key
        boolean hasExtraKey;
        byte type = this.formatType;
        // Only types 4, 6 and 7 can have the extra key, and only when the size is one above the
        // even base: 1347 ^ 1346 = 1.
        if (type == 4) {
            hasExtraKey = (this.extended.getSize() ^ 1346) == 1;
        } else if (type == 6) {
            hasExtraKey = (this.extended.getSize() ^ 1760) == 1;
        } else {
            hasExtraKey = type == 7 && (this.extended.getSize() ^ 1960) == 1;
        }
        // Fields start 24 bytes in, past the 8-byte header and one 16-byte key. The key in the
        // buffer is not read, because it is recomputed from the payload below.
        int offset = 24;
        if (this.extended.hasExtendedHeader()) {
            if (hasExtraKey) {
                this.extended.setExtraData(new byte[16]);
                System.arraycopy(buffer, 24, this.extended.getExtraData(), 0, 16);
                offset = 40;
            }
            this.extended.length = ByteEncoder.readInt(buffer, offset);
            int afterLength = offset + 4;
            // scaledWidth is the written width minus the first zero field; for type 3 that is the
            // width getHeader rescaled by flags / 96.
            int scaledWidth = ByteEncoder.readInt(buffer, afterLength + 8) - ByteEncoder.readInt(buffer, afterLength);
            int sizesOffset = afterLength + 16;
            // The inverse of the 914400 scaling in getHeader: 457200 with resolution 96 gives 48.
            this.sizeHint = (int) (ByteEncoder.readInt(buffer, sizesOffset) * (double) resolution / 914400 + 0.5);
            this.countHint = (int) (ByteEncoder.readInt(buffer, sizesOffset + 4) * (double) resolution / 914400 + 0.5);
            // Recovers the resolution for type 3: a written width of 200 over sizeHint 100 gives
            // 200 * 96 / 100 = 192. A zero sizeHint skips this step, avoiding a division by zero.
            if (this.formatType == 3 && this.sizeHint != 0) {
                this.flags = (scaledWidth * 96) / this.sizeHint;
            }
            // Skips the 4-byte payload length; the payload's extent comes from what remains of
            // buffer.
            int tagOffset = sizesOffset + 8 + 4;
            this.extended.tag = buffer[tagOffset];
            this.extended.flag = buffer[tagOffset + 1];
            offset = tagOffset + 2;
        } else {
            // In the short layout the optional extra key sits at byte 8. The state byte follows
            // the key: at 40 with the extra key, at 24 without it.
            if (hasExtraKey) {
                this.extended.setExtraData(new byte[16]);
                System.arraycopy(buffer, 8, this.extended.getExtraData(), 0, 16);
            } else {
                offset = 8;
            }
            this.extended.state = buffer[offset + 16];
            offset += 17;
        }
        // Everything after the fields is payload, and the key is its digest, as writeText computes
        // it.
        int length = buffer.length - offset;
        this.extended.setPayload(new byte[length]);
        System.arraycopy(buffer, offset, this.extended.getPayload(), 0, length);
        this.header.key = ByteCodec.digest(this.extended.getPayload());
        // Short-layout records carry no size, so the size is measured from the payload.
        if (!getExtendedInfo().hasExtendedHeader()) {
            if (this.formatType != 7) {
                try {
                    int format = ImageUtils.detectFormat(this.extended.getPayload());
                    ImageSize imageSize = ImageUtils.readSize(this.extended.getPayload(), format);
                    int height;
                    if (format == 0) {
                        // Format 0 is measured by Geometry at the current DPI, passing whether the
                        // record type is 64.
                        int[] measured = Geometry.measure(this.formatType == 64, this.extended.getPayload(), NumberUtil5.getDpi());
                        this.sizeHint = measured[0];
                        height = measured[1];
                    } else {
                        // Point sizes are scaled by DPI / 72, and negative sizes count by
                        // magnitude. Format 2 rounds the height with 0.9 instead of 0.5, so at 96
                        // DPI a height of 71.5 gives 95.33 and becomes 96 rather than 95.
                        double rounding = format == 2 ? 0.9 : 0.5;
                        this.sizeHint = (int) (Math.abs(imageSize.getWidth()) * NumberUtil5.getDpi() / 72.0 + 0.5);
                        height = (int) (Math.abs(imageSize.getHeight()) * NumberUtil5.getDpi() / 72.0 + rounding);
                    }
                    this.countHint = height;
                } catch (Exception unused) {
                    // size stays as it was when the payload cannot be measured
                }
            } else {
                // Type 7 payloads hold width and height as ints at bytes 4 and 8.
                this.sizeHint = ByteEncoder.readInt(this.extended.getPayload(), 4);
                this.countHint = ByteEncoder.readInt(this.extended.getPayload(), 8);
            }
        }
    }

    /**
     * Mirrors the length that writeHeader puts in bytes 4 to 7: 36 with no segment, otherwise 36 +
     * 8 + the segment length as unsigned 32-bit. A length of 100 gives 144.
     */
    long getDataLength() {
        ImageSegment imageSegment = this.extended;
        long totalLength = (imageSegment == null ? 0L : imageSegment.totalLength()) & 4294967295L;
        if (totalLength != 0) {
            return 36 + 8 + totalLength;
        }
        return 36L;
    }

    /**
     * Counts the 36 fixed bytes, plus the 8-byte segment header and the segment's header length
     * when a payload exists; in writeHeader that segment part starts at byte 44.
     */
    int getTotalSize() {
        if (getExtendedInfo() != null && getExtendedInfo().getPayload() != null) {
            return 36 + 8 + this.extended.headerLength();
        }
        return 36;
    }

    ImageSegment getExtendedInfo() {
        return this.extended;
    }

    KeyState getKeyState() {
        return this.header;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at run time and thrown
        // leaves as it is.
        throw (T) thrown;
    }
}
