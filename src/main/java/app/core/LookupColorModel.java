/*
 * Colour model for packed pixels that reads each component with a mask and shift and returns
 * 0..255 channels. The constructor sets flags that choose one of three routes. Direct models scale
 * the raw sample. Colour spaces with lookup support index an 8-bit or 16-bit table. All others
 * normalize the samples and convert them with the colour space's toRgb. toArgb and getRGB assemble
 * the channels into one ARGB int, with alpha 255 when the model has no alpha.
 */
package app.core;

public final class LookupColorModel extends ComponentColorModel {
    private boolean convResample;
    private int lookupBits;
    private byte[] normComponents;

    public LookupColorModel(ColorSpace2 colorspace, int components, int bands, int samples, int resample, boolean bits, int datatype) {
        super(colorspace, 8 * 4, components, bands, samples, resample,
                bits, resample == 0 ? 1 : 3, datatype);
        // The lookup route is taken when the colour space supports it: pixels of up to 8 bits use
        // the 8-bit table and wider pixels use the 16-bit table.
        if (BaseDecoder.supportsLookup(super.colorSpace)) {
            this.convResample = true;
            if (super.pixelBits <= 8) {
                this.lookupBits = 8;
                this.normComponents = BaseDecoder.lookupTable8();
            } else {
                this.lookupBits = 16;
                this.normComponents = BaseDecoder.lookupTable16();
            }
        } else {
            if (!super.direct) {
                for (int i = 0; i < 3; ++i) {
                    colorspace.getComponentMin(i);
                    colorspace.getComponentMax(i);
                }
            }
        }

        this.validateComponentSizes();
    }

    private float[] normalizedRgb(int pixel) {
        float[] normalized = super.normalize(this.extractSamples(pixel));
        return super.colorSpace.toRgb(normalized);
    }

    /**
     * Returns the component scaled toward 0..255; premultiplied pixels are divided by alpha first.
     * With unit scales, value 64 and alpha 128 give 64*255/128 + 0.5, which truncates to 128.
     */
    private int scaleValueStandard(int pixel, int component) {
        int value = (pixel & super.masks[component]) >>> super.shifts[component];
        if (super.premultiplied) {
            int alpha = (pixel & super.masks[3]) >>> super.shifts[3];
            // Zero alpha yields 0 and avoids dividing by zero.
            if (alpha == 0) {
                value = 0;
            } else {
                value = (int)(((float)value) * super.scales[component] * 255f / (((float)alpha) * super.scales[3]) + 0.5f);
            }
        } else {
            if (super.scales[component] != 1f) {
                value = (int)(((float)value) * super.scales[component] + 0.5f);
            }
        }

        return value;
    }

    // index into the lookup table
    private int scaleValue8(int component, int pixel) {
        int value = (pixel & super.masks[component]) >>> super.shifts[component];
        if (super.premultiplied) {
            // Premultiplied components are divided by alpha and stretched to the table's top
            // index, 255 or 65535.
            float maxValue = (1 << this.lookupBits) - 1;
            int alpha = (pixel & super.masks[3]) >>> super.shifts[3];
            if (alpha == 0) {
                value = 0;
            } else {
                value = (int)(((float)value) * super.scales[component] * maxValue / (((float)alpha) * super.scales[3]) + 0.5f);
            }
        } else {
            // Samples whose width already matches the table size are used as indexes unchanged.
            if (super.componentSizes[component] != this.lookupBits) {
                float scaled;
                float factor;
                if (this.lookupBits == 16) {
                    scaled = ((float)value) * super.scales[component];
                    // 257 stretches 0..255 onto 0..65535, since 255 * 257 = 65535.
                    factor = 257f;
                } else {
                    scaled = (float)value;
                    factor = super.scales[component];
                }
                value = (int)(scaled * factor + 0.5f);
            }
        }

        return value;
    }

    private void validateComponentSizes() {
        int redMask = super.masks[0];
        int redShift = super.shifts[0];
        int greenMask = super.masks[1];
        int greenShift = super.shifts[1];
        int blueMask = super.masks[2];
        int blueShift = super.shifts[2];
        if (super.componentSizes[0] < 8) {
        }

        if (super.componentSizes[1] < 8) {
        }

        if (super.componentSizes[2] < 8) {
        }

        if(super.hasAlpha) {
            int alphaMask = super.masks[3];
            int alphaShift = super.shifts[3];
            if (super.componentSizes[3] < 8) {
            }
        }
    }

    /**
     * Gives one sample per component, shifted down from its mask, in component order.
     */
    private int[] extractSamples(int pixel) {
        int[] samples = new int[super.numComponents + 0];
        for (int i = 0; i < super.numComponents; ++i) {
            samples[i + 0] = (super.masks[i] & pixel) >>> super.shifts[i];
        }

        return samples;
    }

    public final int toArgb(int pixel) {
        if (super.direct || this.convResample) {
            // Direct and lookup models build each channel through the getters. Other models
            // convert once and round each of r, g and b by adding 0.5 after scaling to 255.
            return this.getAlpha(pixel) << 24 | this.getRed(pixel) << 16 | this.getGreen(pixel) << 8 | this.getBlue(pixel) << 0;
        }

        float[] rgb = this.normalizedRgb(pixel);
        return this.getAlpha(pixel) << 24 | ((int)(rgb[0] * 255f + 0.5f)) << 16 | ((int)(rgb[1] * 255f + 0.5f)) << 8 | ((int)(rgb[2] * 255f + 0.5f)) << 0;
    }

    @Override
    public final int getRed(int pixel) {
        // Same three routes as the green and blue getters, applied to component 0.
        return super.direct ? this.scaleValueStandard(pixel, 0) : (this.convResample ? this.normComponents[this.scaleValue8(0, pixel)] & 255 : ((int)(this.normalizedRgb(pixel)[0] * 255f + 0.5f)));
    }

    @Override
    public final int getAlpha(int pixel) {
        if (!super.hasAlpha) {
            // A model without alpha reports every pixel as opaque.
            return 255;
        }

        int alpha = (pixel & super.masks[3]) >>> super.shifts[3];
        if (super.scales[3] != 1f) {
            alpha = (int)(((float)alpha) * super.scales[3] + 0.5f);
        }

        return alpha;
    }

    @Override
    public final int getBlue(int pixel) {
        return super.direct ? this.scaleValueStandard(pixel, 2) : (this.convResample ? this.normComponents[this.scaleValue8(2, pixel)] & 255 : ((int)(this.normalizedRgb(pixel)[2] * 255f + 0.5f)));
    }

    @Override
    public final int getRGB(Object data) {
        int pixel;
        // Element 0 of the array is the pixel: transfer type 0 reads an unsigned byte, 1 an
        // unsigned short and 3 an int. Any other type is rejected.
        switch (super.transferType) {
            case 0: {
                pixel = ((byte[])data)[0] & 255;
                break;
            }
            case 1: {
                pixel = ((short[])data)[0] & 65535;
                break;
            }
            case 3: {
                pixel = ((int[])data)[0];
                break;
            }
            default: {
                throw new UnsupportedOperationException("This method has not been implemented for transferType " + super.transferType);
            }
        }

        return this.toArgb(pixel);
    }

    @Override
    public final int getGreen(int pixel) {
        return super.direct ? this.scaleValueStandard(pixel, 1) : (this.convResample ? this.normComponents[this.scaleValue8(1, pixel)] & 255 : ((int)(this.normalizedRgb(pixel)[1] * 255f + 0.5f)));
    }
}
