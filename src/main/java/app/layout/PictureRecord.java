package app.layout;

import app.text.codec.ByteEncoder;
import app.layout.Compression;
import app.font.cff.ImageFactory;
import app.font.cff.ImageSize;
import app.font.cff.Transcoder;
import app.text.codec.ByteCodec;
import app.text.codec.Geometry;

class PictureRecord extends AbstractByteWriter {
    byte formatType = 5;
    private KeyState header;
    private ImageSegment extended;

    PictureRecord() {
        // 96 is the neutral flags value: getHeader scales type-3 sizes only when flags differs
        // from it.
        this.flags = 96;
        this.header = new KeyState();
        this.extended = new ImageSegment(this);
    }

    /**
     * This leaves a record with no image: a fresh 16-byte key, type 0 and no extended segment, so
     * getData returns null and getSize returns 7.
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
            int length = buffer.length;
            ByteBuffer2 byteBuffer2 = new ByteBuffer2(buffer);
            int[] iArr = new int[5];
            byte[] prepared = ImageUtils.prepare(formatPicture, byteBuffer2, width, height, iArr);
            if (prepared != null) {
                source = prepared;
            }
            byte b = (byte) iArr[0];
            int i2 = iArr[1];
            int i3 = iArr[2];
            byte[] bArr = null;
            // Types 2 to 4 store only the bytes from the buffer's current position onward,
            // compressed. length keeps the uncompressed count, which getData passes back to
            // decompress.
            if (iArr[0] == 2 || iArr[0] == 3 || iArr[0] == 4) {
                length = (int) (byteBuffer2.getLength() - byteBuffer2.getPosition());
                byte[] raw = new byte[length];
                byteBuffer2.read(raw, 0, length);
                bArr = Compression.compress(raw);
            } else if (iArr[0] == 5 || iArr[0] == 6) {
                // Types 5 and 6 keep the bytes as they are, in an array sized to the whole buffer.
                bArr = new byte[(int) byteBuffer2.getLength()];
                byteBuffer2.read(bArr, 0, bArr.length);
            } else {
                // Type 66 is converted and then transcoded together with the source bytes, type 68
                // is rejected, and any other type is converted. Every converted result is stored
                // as type 6.
                if (iArr[0] == 66) {
                    ByteBuffer2 byteBuffer22 = new ByteBuffer2();
                    try {
                        DocumentConverter a = (DocumentConverter) ConverterFactory.create(byteBuffer2);
                        try {
                            // A zero here means the size is measured from the converted output, so
                            // the converter is fixed at 96 and the size is recomputed afterwards.
                            if (iArr[4] == 0) {
                                a.setResolution(96.0f, 96.0f);
                            }
                            a.save(byteBuffer22, DefaultOptions.get());
                        } finally {
                            if (a != null) {
                                a.dispose();
                            }
                        }
                        if (iArr[4] == 0) {
                            // The buffer is rewound before its size is read and rewound again
                            // before transcoding, because each read moves the position.
                            byteBuffer22.setPosition(0L);
                            ImageSize c = ImageFactory.read(byteBuffer22);
                            // The measured width is scaled by width/72 and rounded: 72 with width
                            // 96 gives 96.
                            i2 = (int) ((((c.getWidth() * width) / 72.0d) + 0.5d));
                            i3 = (int) ((((c.getHeight() * height) / 72.0d) + 0.5d));
                        }
                        byteBuffer22.setPosition(0L);
                        ByteBuffer2 byteBuffer23 = new ByteBuffer2();
                        new Transcoder(source, byteBuffer23).transcode(byteBuffer22);
                        bArr = byteBuffer23.toByteArray();
                        byteBuffer23.close();
                    } finally {
                        byteBuffer22.close();
                    }
                } else if (iArr[0] != 68) {
                    try {
                        ByteBuffer2 byteBuffer24 = new ByteBuffer2();
                        try {
                            DocumentConverter a2 = (DocumentConverter) ConverterFactory.create(byteBuffer2);
                            try {
                                if (iArr[4] == 0) {
                                    a2.setResolution(96.0f, 96.0f);
                                }
                                a2.save(byteBuffer24, DefaultOptions.get());
                            } finally {
                                if (a2 != null) {
                                    a2.dispose();
                                }
                            }
                            bArr = byteBuffer24.toByteArray();
                            if (iArr[4] == 0) {
                                byteBuffer24.setPosition(0L);
                                ImageSize c2 = ImageFactory.read(byteBuffer24);
                                i2 = (int) ((((c2.getWidth() * width) / 72.0d) + 0.5d));
                                i3 = (int) ((((c2.getHeight() * height) / 72.0d) + 0.5d));
                            }
                        } finally {
                            byteBuffer24.close();
                        }
                    } catch (Exception e) {
                        reset();
                        return;
                    }
                } else {
                    reset();
                    return;
                }
                b = 6;
            }
            // The key is the digest of the bytes actually stored, whether compressed or converted,
            // not of the input.
            byte[] key = ByteCodec.digest(bArr);
            this.header = new KeyState();
            this.header.key = key;
            this.formatType = b;
            this.header.versionMajor = b;
            this.header.versionMinor = b;
            // length is the uncompressed size for types 2 to 4 and the input buffer length for all
            // other types.
            this.extended = new ImageSegment(this, bArr, length);
            this.flags = iArr[3];
            // countHint carries the height and sizeHint the width, as they do throughout this
            // class.
            this.countHint = i3;
            this.sizeHint = i2;
        } catch (Throwable t) {
            // Checked exceptions from conversion and transcoding leave this method unwrapped.
            throw sneakyThrow(t);
        }
    }

    @Override
    byte[] getBuffer() {
        return this.header.key;
    }

    @Override
    int readAt(int i) {
        // This adds i to the running sequence and returns the new total, which getLength also
        // reports.
        this.header.sequence += i;
        return this.header.sequence;
    }

    @Override
    byte[] getData() {
        if (getExtendedInfo() == null || getExtendedInfo().getPayload() == null) {
            return null;
        }
        byte b = this.formatType;
        // Types 2 to 4 are decompressed using the stored sizes and flags, with the two booleans
        // telling 3 and 4 apart. Type 7 is converted, the other listed types return the payload as
        // stored, and unlisted types give null.
        if (b == -1 || b == 0 || b == 1) {
            return getExtendedInfo().getPayload();
        }
        if (b == 2) {
            return Compression.decompress(false, false, this.sizeHint, this.countHint, this.flags, getExtendedInfo().getPayload(), getExtendedInfo().length);
        }
        if (b == 3) {
            return Compression.decompress(true, false, this.sizeHint, this.countHint, this.flags, getExtendedInfo().getPayload(), getExtendedInfo().length);
        }
        if (b == 4) {
            return Compression.decompress(false, true, this.sizeHint, this.countHint, this.flags, getExtendedInfo().getPayload(), getExtendedInfo().length);
        }
        if (b == 5 || b == 6) {
            return getExtendedInfo().getPayload();
        }
        if (b == 7) {
            return ImageUtils.convertPayload(getExtendedInfo().getPayload());
        }
        if (b != 32) {
            if (b != 64 && b != 66) {
                if (b == 65) {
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
        if (getExtendedInfo() == null || getExtendedInfo().getPayload() == null) {
            return 7;
        }
        byte b = this.formatType;
        // Type 4 reports 2 and type 65 reports 66. Types -1, 0, 1 and 32 are detected from the
        // payload, and any other type, or a missing payload, gives 7.
        if (b == -1 || b == 0 || b == 1) {
            return ImageUtils.detectFormat(getExtendedInfo().getPayload());
        }
        if (b == 2) {
            return 2;
        }
        if (b == 3) {
            return 3;
        }
        if (b == 4) {
            return 2;
        }
        if (b == 5) {
            return 5;
        }
        if (b == 6) {
            return 6;
        }
        if (b == 65) {
            return 66;
        }
        if (b != 32) {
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
        return this.extended.state;
    }

    @Override
    byte[] getHeader() {
        int i;
        long totalLength = getExtendedInfo().totalLength();
        // totalLength is read as an unsigned 32-bit value. The 8 extra bytes hold the size word,
        // the marker and the length, which are written first.
        byte[] bArr = new byte[(int) ((4294967295L & totalLength) + 8L)];
        System.arraycopy(ByteEncoder.toBytes(getExtendedInfo().getSize() << 4), 0, bArr, 0, 2);
        System.arraycopy(ByteEncoder.toBytes(getExtendedInfo().getMarker()), 0, bArr, 2, 2);
        System.arraycopy(ByteEncoder.toBytes(totalLength), 0, bArr, 4, 4);
        if (this.extended.getExtraData() != null) {
            System.arraycopy(this.extended.getExtraData(), 0, bArr, 8, this.extended.getExtraData().length);
            i = 8 + this.extended.getExtraData().length;
        } else {
            i = 8;
        }
        System.arraycopy(this.header.key, 0, bArr, i, 16);
        int i5 = i + 16;
        if (getExtendedInfo().hasExtendedHeader()) {
            System.arraycopy(ByteEncoder.toBytes(getExtendedInfo().length), 0, bArr, i5, 4);
            System.arraycopy(ByteEncoder.toBytes(0), 0, bArr, i5 + 4, 4);
            System.arraycopy(ByteEncoder.toBytes(0), 0, bArr, i5 + 8, 4);
            int i6 = i5 + 12;
            int i7 = this.sizeHint;
            if (this.formatType == 3 && this.flags != 96) {
                // For type 3, a flags value other than 96 scales the stored width and height. For
                // example, sizeHint 200 with flags 144 writes 300; at 96 the value is written
                // unchanged.
                i7 = (int) (((i7 * this.flags) / 96.0f) + 0.5d);
            }
            System.arraycopy(ByteEncoder.toBytes(i7), 0, bArr, i6, 4);
            int i8 = this.countHint;
            if (this.formatType == 3 && this.flags != 96) {
                i8 = (int) (((i8 * this.flags) / 96.0f) + 0.5d);
            }
            System.arraycopy(ByteEncoder.toBytes(i8), 0, bArr, i6 + 4, 4);
            int i9 = i6 + 8;
            // The stored value is sizeHint/96 × 914400, rounded, so 96 becomes 914400 and 48
            // becomes 457200. parse divides by 914400 and multiplies by its own argument to get
            // the size back.
            System.arraycopy(ByteEncoder.toBytes((int) ((((this.sizeHint / 96.0f) * 914400.0f) + 0.5d))), 0, bArr, i9, 4);
            System.arraycopy(ByteEncoder.toBytes((int) ((((this.countHint / 96.0f) * 914400.0f) + 0.5d))), 0, bArr, i9 + 4, 4);
            int i10 = i9 + 8;
            System.arraycopy(ByteEncoder.toBytes(getExtendedInfo().getPayload().length), 0, bArr, i10, 4);
            int i11 = i10 + 4;
            bArr[i11] = getExtendedInfo().tag;
            bArr[i11 + 1] = getExtendedInfo().flag;
            i5 = i11 + 2;
        } else {
            bArr[i5] = getExtendedInfo().state;
            i5++;
        }
        if (getExtendedInfo().getPayload() != null) {
            System.arraycopy(getExtendedInfo().getPayload(), 0, bArr, i5, getExtendedInfo().getPayload().length);
        }
        return bArr;
    }

    /**
     * flags is not copied, so it keeps this record's own value.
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
     * The caller sizes bArr. Bytes 36 to 39 and 42 to 43 are not written here.
     */
    void writeHeader(byte[] bArr) {
        // The first word carries formatType from bit 4 upward and 2 in the low bits.
        System.arraycopy(ByteEncoder.toBytes(((this.formatType & 255) << 4) | 2), 0, bArr, 0, 2);
        // record type 0xF007
        bArr[2] = 7;
        bArr[3] = -16;
        long totalLength = getExtendedInfo() == null ? 0L : getExtendedInfo().totalLength();
        long j = totalLength & 4294967295L;
        // A record without image data reports 36 bytes. Otherwise the 8-byte prefix and the
        // segment length are added, the same total getDataLength returns.
        if (j == 0) {
            System.arraycopy(ByteEncoder.toBytes(j + 36), 0, bArr, 4, 4);
        } else {
            System.arraycopy(ByteEncoder.toBytes(j + 8 + 36), 0, bArr, 4, 4);
        }
        KeyState keyState = this.header;
        bArr[8] = keyState.versionMajor;
        bArr[9] = keyState.versionMinor;
        System.arraycopy(keyState.key, 0, bArr, 10, 16);
        System.arraycopy(ByteEncoder.toBytes(this.header.flags), 0, bArr, 26, 2);
        // Offset 28 holds the segment length plus its prefix, or 0 when there is no data. The
        // sequence at offset 32 is written only when there is data.
        System.arraycopy(ByteEncoder.toBytes(j == 0 ? 0L : j + 8), 0, bArr, 28, 4);
        if (j != 0) {
            System.arraycopy(ByteEncoder.toBytes(this.header.sequence), 0, bArr, 32, 4);
        }
        bArr[40] = this.header.reserved1;
        bArr[41] = 0;
        if (getExtendedInfo() != null && getExtendedInfo().getPayload() != null) {
            System.arraycopy(ByteEncoder.toBytes(getExtendedInfo().getSize() << 4), 0, bArr, 44, 2);
            System.arraycopy(ByteEncoder.toBytes(getExtendedInfo().getMarker()), 0, bArr, 46, 2);
            System.arraycopy(ByteEncoder.toBytes(totalLength), 0, bArr, 48, 4);
            int i3 = 52;
            if (this.extended.getExtraData() != null) {
                System.arraycopy(this.extended.getExtraData(), 0, bArr, 52, this.extended.getExtraData().length);
                i3 = 52 + this.extended.getExtraData().length;
            }
            System.arraycopy(this.header.key, 0, bArr, i3, 16);
            int i4 = i3 + 16;
            if (getExtendedInfo().hasExtendedHeader()) {
                System.arraycopy(ByteEncoder.toBytes(getExtendedInfo().length), 0, bArr, i4, 4);
                System.arraycopy(ByteEncoder.toBytes(0), 0, bArr, i4 + 4, 4);
                System.arraycopy(ByteEncoder.toBytes(0), 0, bArr, i4 + 8, 4);
                int i5 = i4 + 12;
                int i6 = this.sizeHint;
                if (this.formatType == 3 && this.flags != 96) {
                    i6 = (int) (((i6 * this.flags) / 96.0f) + 0.5d);
                }
                System.arraycopy(ByteEncoder.toBytes(i6), 0, bArr, i5, 4);
                int i7 = this.countHint;
                if (this.formatType == 3 && this.flags != 96) {
                    i7 = (int) (((i7 * this.flags) / 96.0f) + 0.5d);
                }
                System.arraycopy(ByteEncoder.toBytes(i7), 0, bArr, i5 + 4, 4);
                int i8 = i5 + 8;
                System.arraycopy(ByteEncoder.toBytes((int) ((((this.sizeHint / 96.0f) * 914400.0f) + 0.5d))), 0, bArr, i8, 4);
                System.arraycopy(ByteEncoder.toBytes((int) ((((this.countHint / 96.0f) * 914400.0f) + 0.5d))), 0, bArr, i8 + 4, 4);
                int i9 = i8 + 8;
                System.arraycopy(ByteEncoder.toBytes(getExtendedInfo().getPayload().length), 0, bArr, i9, 4);
                int i10 = i9 + 4;
                bArr[i10] = getExtendedInfo().tag;
                bArr[i10 + 1] = getExtendedInfo().flag;
                return;
            }
            bArr[i4] = getExtendedInfo().state;
        }
    }

    void parse(byte[] bArr, int i) {
        this.flags = i;
        this.header = new KeyState();
        this.extended = new ImageSegment(this);
        // Masking to 16 bits before the shift keeps the short's sign out of the result. The low
        // four bits are dropped, matching the shift left by four used when writing.
        this.extended.setSize((short) ((ByteEncoder.readShort(bArr, 0) & 65535) >> 4));
        this.extended.setMarker(ByteEncoder.readShort(bArr, 2));
        short size = this.extended.getSize();
        // The two sizes in each pair differ only in the low bit. Any other size leaves formatType
        // at whatever value it held before.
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
        ByteEncoder.readInt(bArr, 4);
        // the odd variant of the record carries a second 16-byte key
        boolean z;
        byte b = this.formatType;
        if (b == 4) {
            // XOR with the even base equals 1 only for the odd size, so only 1347 qualifies for
            // type 4 and only 1761 for type 6.
            z = (this.extended.getSize() ^ 1346) == 1;
        } else if (b == 6) {
            z = (this.extended.getSize() ^ 1760) == 1;
        } else {
            z = b == 7 && (this.extended.getSize() ^ 1960) == 1;
        }
        // Offset 24 follows the 8-byte prefix and the 16-byte key. In the odd variant, the extra
        // 16 bytes move the fields to offset 40.
        int i2 = 24;
        if (this.extended.hasExtendedHeader()) {
            if (z) {
                this.extended.setExtraData(new byte[16]);
                System.arraycopy(bArr, 24, this.extended.getExtraData(), 0, 16);
                i2 = 40;
            }
            this.extended.length = ByteEncoder.readInt(bArr, i2);
            int i4 = i2 + 4;
            // The field twelve bytes past the length holds the width scaled by getHeader, and the
            // field four bytes past it is written as zero, so this difference recovers that scaled
            // width.
            int a = ByteEncoder.readInt(bArr, i4 + 8) - ByteEncoder.readInt(bArr, i4);
            int i5 = i4 + 16;
            // This is the inverse of the 914400 scaling in getHeader: 457200 with i = 96 gives 48.
            this.sizeHint = (int) (ByteEncoder.readInt(bArr, i5) * (double) i / 914400 + 0.5);
            this.countHint = (int) (ByteEncoder.readInt(bArr, i5 + 4) * (double) i / 914400 + 0.5);
            if (this.formatType == 3 && this.sizeHint != 0) {
                // This undoes the flags scaling in getHeader: a scaled width of 300 over a
                // sizeHint of 200 gives flags 144. The sizeHint check above prevents division by
                // zero.
                this.flags = (a * 96) / this.sizeHint;
            }
            // This skips the two 914400-scaled sizes and the payload length. Tag and flag come
            // next, then the payload.
            int i6 = i5 + 8 + 4;
            this.extended.tag = bArr[i6];
            this.extended.flag = bArr[i6 + 1];
            i2 = i6 + 2;
        } else {
            // Without the extended header, the layout is the prefix, the optional extra 16 bytes,
            // the 16-byte key, then one kind byte. With the extra bytes present, kind sits at
            // offset 40.
            if (z) {
                this.extended.setExtraData(new byte[16]);
                System.arraycopy(bArr, 8, this.extended.getExtraData(), 0, 16);
            } else {
                i2 = 8;
            }
            this.extended.state = bArr[i2 + 16];
            i2 += 17;
        }
        int length = bArr.length - i2;
        this.extended.setPayload(new byte[length]);
        System.arraycopy(bArr, i2, this.extended.getPayload(), 0, length);
        // The key is computed as a digest of the payload, not read from the input bytes.
        this.header.key = ByteCodec.digest(this.extended.getPayload());
        if (!getExtendedInfo().hasExtendedHeader()) {
            if (this.formatType != 7) {
                try {
                    int o = ImageUtils.detectFormat(this.extended.getPayload());
                    ImageSize g = ImageUtils.readSize(this.extended.getPayload(), o);
                    int height;
                    if (o == 0) {
                        int[] n = Geometry.measure(this.formatType == 64, this.extended.getPayload(), NumberUtil5.getDpi());
                        this.sizeHint = n[0];
                        height = n[1];
                    } else {
                        // Format 2 heights round up from a fraction of 0.1 instead of 0.5: 10.15
                        // gives 11 here and 10 for other formats.
                        double rounding = o == 2 ? 0.9 : 0.5;
                        // Dimensions are divided by 72 and multiplied by the dpi, and abs keeps
                        // negative values positive. For example, width 144 at dpi 96 gives 192.
                        this.sizeHint = (int) (Math.abs(g.getWidth()) * NumberUtil5.getDpi() / 72.0 + 0.5);
                        height = (int) (Math.abs(g.getHeight()) * NumberUtil5.getDpi() / 72.0 + rounding);
                    }
                    this.countHint = height;
                } catch (Exception unused) {
                    // size stays as it was when the payload cannot be measured
                }
            } else {
                // Type 7 payloads carry the width and height as ints at offsets 4 and 8.
                this.sizeHint = ByteEncoder.readInt(this.extended.getPayload(), 4);
                this.countHint = ByteEncoder.readInt(this.extended.getPayload(), 8);
            }
        }
    }

    long getDataLength() {
        ImageSegment imageSegment = this.extended;
        long totalLength = (imageSegment == null ? 0L : imageSegment.totalLength()) & 4294967295L;
        if (totalLength != 0) {
            return 36 + 8 + totalLength;
        }
        return 36L;
    }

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
        throw (T) thrown;
    }
}
