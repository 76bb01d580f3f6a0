/*
 * Converts pixels held as arrays of byte, short, int, float or double samples (transfer types 0 to
 * 5) into 8-bit ARGB and per-channel values. The constructor fixes each band's depth and a
 * range-pending flag by type, then initTransfer chooses one conversion path: direct rescaling, a
 * 65536-entry table indexed by band 0, or normalising and converting through the colour space. On
 * first use, getArgb or sampleToByte runs computeRange, which may switch the direct and lookup
 * paths off. normalize and extractScaled share the same per-type decoding, and both divide colour
 * samples by the alpha sample when columnTree and TypeTable are set.
 */
package app.core;

public final class PixelPacker extends BaseDecoder {
    /**
     * Per-band offset and span taken from the colour space's component range by initTransfer; when
     * set, normalize maps v to offsets[i] + v * scales[i].
     */
    private float[] offsets;
    private float[] scales;
    private boolean needsConversion;
    /**
     * Set for types 0 to 3 so that the first getArgb or sampleToByte call runs computeRange; types
     * 4 and 5 never run it.
     */
    private boolean rangeDirty;
    private float[] minimums;
    private float[] ranges;
    private boolean hasRange;
    /**
     * directIndex, byteLookup and shortLookup select the path in sampleToByte, checked in that
     * order; with none of them set, pixels go through normalize and the colour space.
     */
    private boolean directIndex;
    private boolean byteLookup;
    /**
     * Indexed by a 16-bit band-0 value and holding 65536 entries.
     */
    private byte[] lookupTable;
    private boolean shortLookup;

    public PixelPacker(
            ColorSpace2 colorSpace,
            boolean hasAlphaChannel,
            boolean alphaPremultiplied,
            int numAbcValuesPerPixel,
            int transferType) {
        // A null band selection makes every band take the transfer type's full depth.
        this(colorSpace, null, hasAlphaChannel, alphaPremultiplied, numAbcValuesPerPixel, transferType);
    }

    public PixelPacker(
            ColorSpace2 colorSpace,
            int[] bandSelection,
            boolean hasAlphaChannel,
            boolean alphaPremultiplied,
            int numAbcValuesPerPixel,
            int transferType) {
        super(
                PixelPacker.computeBitSize(transferType, colorSpace.getComponentCount(), hasAlphaChannel),
                PixelPacker.makeBankArray(bandSelection, transferType, colorSpace.getComponentCount(), hasAlphaChannel),
                colorSpace, hasAlphaChannel, alphaPremultiplied, numAbcValuesPerPixel, transferType);
        // Only types 0 to 5 are accepted; any other type throws before initTransfer runs.
        switch (transferType) {
        case 0:
            needsConversion = false;
            rangeDirty = true;
            break;
        case 1:
            needsConversion = false;
            rangeDirty = true;
            break;
        case 2:
            needsConversion = true;
            rangeDirty = true;
            break;
        case 3:
            needsConversion = false;
            rangeDirty = true;
            break;
        case 4:
        case 5:
            needsConversion = true;
            rangeDirty = false;
            // hasRange is cleared here, so float and double samples start without range scaling.
            hasRange = rangeDirty;
            break;
        default:
            throw new IllegalArgumentException(
                "This constructor is not compatible with transferType " + transferType);
        }
        // initTransfer reads rangeDirty, so it must run after the switch has set it.
        initTransfer();
    }

    /**
     * Returns one float per element of the pixel array, in [0,1] for the integer types, then
     * divides the colour values by alpha and applies offsets and scales. Example: an 8-bit byte
     * 0x80 gives 128 / 255, about 0.502.
     */
    private float[] normalize(Object pixel) {
        float[] values = new float[this.rowCount];

        switch (this.transferType) {

        case 0:
            byte[] valuesB = (byte[]) pixel;
            for (int b = 0; b < this.rowCount; ++b) {
                // byte => unsigned byte => signed int
                int unsigned = Integer.valueOf(valuesB[b] & 0xff);
                // normalize to [0,1]
                float max = (1 << this.rowTree[b]) - 1;
                values[b] = (float) unsigned / max;
            }
            break;

        case 1:
            short[] valuesS = (short[]) pixel;
            for (int s = 0; s < rowCount; ++s) {
                // short => unsigned short => signed int
                int unsigned = Integer.valueOf(valuesS[s] & 0xffff);
                // normalize to [0,1]
                float max = (1 << this.rowTree[s]) - 1;
                values[s] = (float) unsigned / max;
            }
            break;

        case 2:
            // Type 2 samples are signed and scaled by 32767, so 16384 gives about 0.5 and negative
            // samples stay negative.
            short[] valuesF = (short[]) pixel;
            for (int i = 0; i < rowCount; ++i) {
                values[i] = (float) valuesF[i] / 32767f;
            }
            break;

        case 3:
            int[] valuesN = (int[]) pixel;
            for (int n = 0; n < rowCount; ++n) {
                float max = (1 << this.rowTree[n]) - 1;
                values[n] = (float) valuesN[n] / max;
            }
            break;

        case 4:
            // Float and double values are copied as they are, without clamping to [0,1].
            float[] valuesO = (float[]) pixel;
            for (int o = 0; o < rowCount; ++o) {
                values[o] = valuesO[o];
            }
            break;

        case 5:
            double[] valuesD = (double[]) pixel;
            for (int d = 0; d < rowCount; ++d) {
                values[d] = (float) valuesD[d];
            }
            break;
        default:
            throw new UnsupportedOperationException(
                    "This method has not been implemented for transferType " + this.transferType);
        }

        // Alpha weighting is undone only on the colour values; a zero alpha leaves them unchanged
        // rather than dividing by zero.
        if (this.columnTree && this.TypeTable) {
            float alpha = values[this.columnCount];
            if (alpha != 0f) {
                float a = 1f / alpha;
                for (int i = 0; i < this.columnCount; ++i) {
                    values[i] *= a;
                }
            }
        }
        if (offsets != null) {
            for (int i = 0; i < this.columnCount; ++i) {
                values[i] = offsets[i] + values[i] * scales[i];
            }
        }
        return values;
    }

    /**
     * Total bits per pixel: the type's depth d times the band count, for example 4d for three
     * colours plus alpha.
     */
    private static int computeBitSize(int transferType, int colorComponentCount, boolean hasAlphaChannel) {
        int normalDepth = DataBuffer.bitSizeOf(transferType);
        return hasAlphaChannel ? normalDepth * (colorComponentCount + 1) : normalDepth * colorComponentCount;
    }

    /**
     * Returns band b rescaled to targetDepth bits, rounding half up. Types 0 and 1 mask the raw
     * sample to its band depth; types 2, 4 and 5 scale straight from their own range. Example: a
     * 4-bit sample of 15 asked for at 8 bits gives 15 / 15 * 255 + 0.5, so 255.
     */
    private int extractScaled(Object pixel, int b, int targetDepth) {

        boolean hasAlpha = this.columnTree && this.TypeTable;
        int s = 0;
        int maxV = (1 << this.rowTree[b]) - 1;
        int a = 0;

        switch (this.transferType) {

        case 0:
            byte[] valuesB = (byte[]) pixel;
            // For type 0 the depth the caller requested is kept.
            // Masking with maxV also removes the sign extension of the byte.
            s = valuesB[b] & maxV;
            if (hasAlpha) {
                a = valuesB[this.columnCount] & maxV;
            }
            break;

        case 1:
            short[] valuesS = (short[]) pixel;
            s = valuesS[b] & maxV;
            if (hasAlpha) {
                a = valuesS[this.columnCount] & maxV;
            }
            break;

        case 2:
            short[] valuesF = (short[]) pixel;
            float af = valuesF[b];
            float maxF = (1 << targetDepth) - 1;
            if (hasAlpha) {
                float aa = valuesF[this.columnCount];
                // A zero alpha sample gives 0 instead of dividing by zero.
                return (aa != 0f) ? (int) (af / aa * maxF + 0.5f) : 0;
            } else {
                // Example: 16384 at 8 bits is 16384 / 32767 * 255 + 0.5, about 128.
                return (int) (af / 32767f * maxF + 0.5f);
            }

        case 3:
            int[] valuesN = (int[]) pixel;
            // Type 3 samples are not masked, so bits above the band depth reach the scaling.
            s = valuesN[b];
            if (hasAlpha) {
                a = valuesN[this.columnCount];
            }
            break;

        case 4:
            float[] valuesO = (float[]) pixel;
            float max = (1 << targetDepth) - 1;
            if (hasAlpha) {
                float aa = valuesO[this.columnCount];
                return (aa != 0f) ? (int) (valuesO[b] / aa * max + 0.5f) : 0;
            } else {
                return (int) (valuesO[b] * max + 0.5f);
            }

        case 5:
            double[] valuesD = (double[]) pixel;
            double maxD = (1 << targetDepth) - 1;
            if (hasAlpha) {
                double aa = valuesD[this.columnCount];
                return (aa != 0d) ? (int) (valuesD[b] / aa * maxD + 0.5d) : 0;
            } else {
                return (int) (valuesD[b] * maxD + 0.5);
            }

        default:
            throw new UnsupportedOperationException(
                "This method has not been implemented for transferType " + this.transferType);
        }

        // With alpha, the colour is divided by the normalised alpha: 8-bit s = 64 and a = 128 give
        // 64 / 255 * (255 / 128) * 255 + 0.5, so 128.
        if (hasAlpha) {
            if (a != 0) {
                float aDepth = (1 << this.rowTree[this.columnCount]) - 1;
                float factor = (aDepth / (float) a);
                return (int) ((float) s / (float) maxV * factor * ((1 << targetDepth) - 1) + 0.5f);
            } else {
                return 0;
            }
        } else {
            // Only a change of depth rescales; a sample already at targetDepth is returned as it
            // is.
            if (this.rowTree[b] != targetDepth) {
                return (int) ((float) s / (float) maxV * ((1 << targetDepth) - 1) + 0.5f);
            }
        }
        return s;
    }

    private static int[] makeBankArray(
            int[] bandSelection,
            final int transferType,
            int colorComponentCount,
            boolean hasAlphaChannel) {
        // A band selection is used only for types 0, 1 and 3. Otherwise, or when it is null, every
        // band gets the type's full depth, with one extra band for alpha.
        if (transferType != 0 && 
            transferType != 1 && 
            transferType != 3 || bandSelection == null) {
            int axisBits = DataBuffer.bitSizeOf(transferType);
            int[] bitRanges = new int[hasAlphaChannel ? colorComponentCount + 1 : colorComponentCount];
            for (int i = 0; i < bitRanges.length; i++) {
                bitRanges[i] = axisBits;
            }
            return bitRanges; 
        }
        
        return bandSelection;
    }

    @Override
    public final int getArgb(Object pixel) {
        // computeRange must run before the path flags are read, since it can clear them.
        if (rangeDirty) computeRange();
        if (directIndex || byteLookup) {
            return  getAlpha(pixel) << 24 |
                    sampleToByte(pixel, 0) << 16 | 
                    sampleToByte(pixel, 1) << 8 | 
                    sampleToByte(pixel, 2) << 0;
        } else {
            // When grid is 6, band 0 alone supplies all three colour channels.
            if (grid == 6) {
                int gray8bit = sampleToByte(pixel, 0);
                return  getAlpha(pixel) << 24 |
                        gray8bit << 16 | 
                        gray8bit << 8 | 
                        gray8bit << 0;
            } else {
                // The other cases convert the whole pixel through the colour space once and round
                // each channel to 0..255.
                float[] tupel = normalize(pixel);
                float[] rgb = colorSpace.toRgb(tupel);
                return  getAlpha(pixel) << 24 |
                        (int)(rgb[0] * 0xff + 0.5f) << 16 | 
                        (int)(rgb[1] * 0xff + 0.5f) << 8 | 
                        (int)(rgb[2] * 0xff + 0.5f) << 0; 
            }
        } 
    }

    @Override
    public final int getBandSample(int b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getAlpha(Object pixel) {
        // With columnTree false, every pixel reports full alpha 0xff.
        if (!this.columnTree) return 0xff;
        
        int index = this.columnCount;
        int s = 0;
        int max = (1 << this.rowTree[index]) - 1;

        switch (this.transferType) {

        case 0:
            byte[] valuesB = (byte[]) pixel;
            s = valuesB[index] & max;
            break;

        case 1:
            short[] valueS = (short[]) pixel;
            s = valueS[index] & max;
            break;

        case 2:
            short[] valuesF = (short[]) pixel;
            float alphaF = valuesF[index];
            return (int) (alphaF/32767f*255f+.5f);

        case 3:
            int[] valuesN = (int[]) pixel;
            s = valuesN[index];
            break;

        case 4:
            return (int) (((float[])pixel)[index]*255+.5f);

        case 5:
            return (int) (((double[])pixel)[index]*255+.5d);

        default:
            throw new UnsupportedOperationException("This method has not been implemented for transferType " + this.transferType);
        }

        // An 8-bit alpha is already in range; other depths rescale, so a 4-bit value of 8 becomes
        // 8 / 15 * 255 + 0.5, about 136.
        if (this.rowTree[index] == 8) {
            return s;
        } else {
            float max2 = (1 << this.rowTree[index]) - 1;
            return (int) ((float) s / max2 * 255f + 0.5f);
        }
    }

    @Override
    public final int getBlue(Object pixel) {
        return sampleToByte(pixel, 2);
    }

    @Override
    public final int getChannel0(Object pixel) {
        return sampleToByte(pixel, 0);
    }

    @Override
    public final int getChannel1(Object pixel) {
        return sampleToByte(pixel, 1);
    }

    @Override
    public final int getDefaultSample(int b) {
        throw new UnsupportedOperationException();
    }

    /**
     * Lays out w by h pixels with all rowCount samples of a pixel side by side: band i sits at
     * offset i, and each row spans w * rowCount elements. Types 0 and 1 get ByteRasterLayout; all
     * other types get GenericRasterLayout.
     */
    public final RasterLayout createRaster(int w, int h) {
        int[] bOffs = new int[this.rowCount];
        for (int i = 0; i < this.rowCount; ++i) {
            bOffs[i] = i;
        }
        int transferType = this.transferType;
        if (transferType == 0 || 
            transferType == 1) {
            return new ByteRasterLayout(transferType, w, h, this.rowCount, w * this.rowCount, bOffs);
        }
        return new GenericRasterLayout(transferType, w, h, this.rowCount, w * this.rowCount, bOffs);
    }

    @Override
    public final int getMaxSample(int b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getMinSample(int b) {
        throw new UnsupportedOperationException();
    }

    /**
     * Passes a darkest and a brightest sample array through normalize, so the division by alpha
     * and the offsets and scales are included, then compares band 0 with 0 and 1. Any difference
     * turns off all three fast paths and stores per-band minimums and reciprocal spans.
     */
    private void computeRange() {
        // Cleared first so the flag never triggers a second run, even if the work below throws.
        this.rangeDirty = false;
        float[] min = null;
        float[] max = null;

        switch (this.transferType) {

        case 0:
            byte[] minB = new byte[this.rowCount];
            for (int i = 0; i < this.columnCount; ++i) {
                minB[i] = 0x0;
            }
            if (this.columnTree) {
                // The darkest array carries full alpha, so dividing by alpha leaves its zeros at
                // zero; the brightest array keeps alpha at 0, which normalize leaves undivided.
                minB[this.columnCount] = (byte) ((1 << this.rowTree[this.columnCount]) - 1);
            }
            min = normalize(minB);
            byte[] maxB = new byte[this.rowCount];
            for (int j = 0; j < this.columnCount; ++j) {
                maxB[j] = (byte) ((1 << this.rowTree[j]) - 1);
            }
            max = normalize(maxB);
            break;

        case 1:
            short[] minS = new short[this.rowCount];
            for (int i = 0; i < this.columnCount; ++i) {
                minS[i] = 0;
            }
            if (this.columnTree) {
                minS[this.columnCount] = (short) ((1 << this.rowTree[this.columnCount]) - 1);
            }
            min = normalize(minS);
            short[] maxS = new short[this.rowCount];
            for (int j = 0; j < this.columnCount; ++j) {
                maxS[j] = (short) ((1 << this.rowTree[j]) - 1);
            }
            max = normalize(maxS);
            break;

        case 2:
            short[] minF = new short[this.rowCount];
            for (int i = 0; i < this.columnCount; ++i) {
                minF[i] = 0;
            }
            if (this.columnTree) {
                minF[this.columnCount] = (short) 32767;
            }
            min = normalize(minF);
            short[] maxF = new short[this.rowCount];
            for (int j = 0; j < this.columnCount; ++j) {
                maxF[j] = 32767;
            }
            max = normalize(maxF);
            break;

        case 3:
            int[] minN = new int[this.rowCount];
            for (int i = 0; i < this.columnCount; ++i) {
                minN[i] = 0;
            }
            if (this.columnTree) {
                minN[this.columnCount] = (1 << this.rowTree[this.columnCount]) - 1;
            }
            min = normalize(minN);
            int[] maxN = new int[this.rowCount];
            for (int j = 0; j < this.columnCount; ++j) {
                maxN[j] = (1 << this.rowTree[j]) - 1;
            }
            max = normalize(maxN);
            break;
        // Types 4 and 5 never get here, because their constructor leaves rangeDirty false.
        default:
            break;
        }

        // Example: a colour space offset of -128 with a span of 255 makes min[0] = -128, which
        // sets hasRange.
        this.hasRange = this.columnCount > 0 && (min[0] != 0f || max[0] != 1f);
        if (this.hasRange) {
            this.directIndex = false;
            this.byteLookup = false;
            this.shortLookup = false;
            this.minimums = new float[this.columnCount];
            this.ranges = new float[this.columnCount];
            for (int i = 0; i < this.columnCount; ++i) {
                this.minimums[i] = min[i];
                // Stores the reciprocal of each span, for example 1 / 255 for a span of 255.
                this.ranges[i] = 1f / (max[i] - min[i]);
            }
        }
    }

    /**
     * Returns channel b on 0..255 by the path initTransfer chose: direct rescaling to 8 bits, a
     * table lookup on the 16-bit band-0 value, or a full colour-space conversion.
     */
    private int sampleToByte(Object pixel, int b) {
        if (this.rangeDirty) computeRange();
        if (this.directIndex) {
            return extractScaled(pixel, b, 8);
        } else if (this.byteLookup) {
            // The grey table has a single colour band, so band 0 is read for every channel.
            int index = extractScaled(pixel, 0, 16);
            return lookupTable[index] & 0xff;
        } else if (this.shortLookup) {
            // The short path reads its table the same way as the byte path.
            int index = extractScaled(pixel, 0, 16);
            return lookupTable[index] & 0xff;
        } else {
            // The fallback converts the whole pixel on every call and keeps only channel b.
            float[] rgb = this.colorSpace.toRgb(normalize(pixel));
            return (int) (rgb[b] * 255f + 0.5f); 
        }
    }

    /**
     * Chooses the conversion path, and the first match wins. When isIdentity is set, direct
     * scaling is used. The standard grey space gets a byte lookup table. grid 6 with an envelope
     * colour space gets a short lookup table. Otherwise, for types 0 to 3, the colour space's
     * component ranges become offsets and scales.
     */
    private void initTransfer() {
        if (isIdentity) {
            this.directIndex = true;
            this.hasRange = false;

        } else if (isGrayscale(this.colorSpace)) {
            this.byteLookup = true;
            this.hasRange = false;
            // Byte samples give 256 levels, so each level fills 256 consecutive table slots; wider
            // samples give one level per slot.
            if (this.transferType == 0) {
                this.lookupTable = buildByteGrayTable();
                resetByteFlags();
            } else {
                this.lookupTable = buildShortGrayTable();
                resetShortFlags();
            }

        } else if (this.grid == 6 && this.colorSpace instanceof EnvelopeFunction) {
            this.colorSpace.getComponentMin(0);
            this.colorSpace.getComponentMax(0);
            EnvelopeFunction envelope = (EnvelopeFunction) this.colorSpace;
            this.shortLookup = true;
            this.hasRange = false;
            resetShortFlags();
            if (!isEnvelopeExact(envelope)) {
                if (this.transferType == 0) {
                    this.lookupTable = buildByteEnvelopeTable(envelope);
                    throw new UnsupportedOperationException();
                } else {
                    this.lookupTable = buildShortEnvelopeTable(envelope);
                    throw new UnsupportedOperationException();
                }
            } else {
                if (this.transferType == 0) {
                    this.lookupTable = buildByteEnvelopeTable(envelope);
                } else {
                    this.lookupTable = buildShortEnvelopeTable(envelope);
                }
            }

        } else if (this.rangeDirty) {
            this.hasRange = false;
            // hasRange is set when the range of any colour band is not exactly [0,1].
            for (int i = 0; i < this.columnCount; ++i) {
                if (this.colorSpace.getComponentMin(i) != 0f
                        || this.colorSpace.getComponentMax(i) != 1f) {
                    this.hasRange = true;
                }
            }
            if (this.hasRange) {
                this.offsets = new float[this.columnCount];
                this.scales = new float[this.columnCount];
                for (int i = 0; i < this.columnCount; ++i) {
                    // Example: a band over [-128, 127] gets offset -128 and scale 255, so
                    // normalize maps 0.5 to -0.5.
                    this.offsets[i] = this.colorSpace.getComponentMin(i);
                    this.scales[i] = this.colorSpace.getComponentMax(i) - this.offsets[i];
                }
            }
        }
    }

    /**
     * The standard grey space (CS_GRAY, id 1003) is converted through a lookup table.
     */
    private static boolean isGrayscale(ColorSpace2 space) {
        return space == ColorSpace2.getInstance(1003);
    }

    /**
     * An envelope is exact when band 0 spans [0,1], so a 16-bit sample indexes it directly.
     */
    private static boolean isEnvelopeExact(EnvelopeFunction envelope) {
        return envelope.getComponentMin(0) == 0f && envelope.getComponentMax(0) == 1f;
    }

    /** Byte samples: the grey path is the only one; direct and short paths are off. */
    private void resetByteFlags() {
        this.directIndex = false;
        this.shortLookup = false;
    }

    /** Short samples: direct scaling is off; the lookup path chosen by the caller stays. */
    private void resetShortFlags() {
        this.directIndex = false;
    }

    private byte[] buildByteGrayTable() {
        return buildLookupTable(this.colorSpace, 256);
    }

    private byte[] buildShortGrayTable() {
        return buildLookupTable(this.colorSpace, 65536);
    }

    private static byte[] buildByteEnvelopeTable(EnvelopeFunction envelope) {
        return buildLookupTable(envelope, 256);
    }

    private static byte[] buildShortEnvelopeTable(EnvelopeFunction envelope) {
        return buildLookupTable(envelope, 65536);
    }

    /**
     * Maps every 16-bit band-0 value (the index extractScaled(pixel, 0, 16) gives) to the 0..255
     * sRGB level of the space, with levels distinct steps of the sample (256 for byte samples).
     */
    private static byte[] buildLookupTable(ColorSpace2 space, int levels) {
        // The table always has 65536 slots, so the 16-bit index from extractScaled never overruns
        // it; step is 256 for 256 levels and 1 for 65536.
        byte[] table = new byte[65536];
        int step = 65536 / levels;
        for (int level = 0; level < levels; ++level) {
            // Each level feeds level / (levels - 1) to the colour space and keeps only the first
            // output channel; for example, index 32768 falls in level 128 of 256 and is converted
            // at 128 / 255.
            float[] rgb = space.toRgb(new float[] { (float) level / (levels - 1) });
            byte value = (byte) (int) (rgb[0] * 255f + 0.5f);
            for (int i = level * step; i < (level + 1) * step; ++i) {
                table[i] = value;
            }
        }
        return table;
    }
}
