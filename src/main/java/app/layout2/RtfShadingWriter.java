package app.layout2;

import app.core.Color2;

/**
 * Writes one shading (w:shd, a BorderDescriptor) as RTF control words: the pattern as a
 * percentage in hundredths (\shading and its character and cell twins) or as a pattern word,
 * then the background and foreground colors from the color table. The caller names the words,
 * so paragraph, character and cell shading share this writer.
 */
final class RtfShadingWriter {
    /** Hundredths of a percent of the pattern codes 2 to 13 (5% to 90%). */
    private static final int[] PERCENTS = {
        500, 1000, 2000, 2500, 3000, 4000, 5000, 6000, 7000, 7500, 8000, 9000 };

    /** Hundredths of a percent of the finer pattern codes 35 to 60 (2.5% to 95%). */
    private static final int[] FINE_PERCENTS = {
        250, 750, 1250, 1500, 1750, 2250, 2750, 3250, 3500, 3750, 4250, 4500, 4750, 5250, 5500,
        5750, 6250, 6500, 6750, 7250, 7750, 8250, 8500, 8750, 9250, 9500 };

    private RtfShadingWriter() {
    }

    /**
     * The shading percentage of a pattern code in hundredths of a percent: 10000 for solid, 0 for
     * clear, -1 for the stripe and cross patterns (14 to 25) and unknown codes.
     */
    static int toPercent(int texture) {
        if (texture == 0) {
            return 0;
        }
        if (texture == 1) {
            return 10000;
        }
        if (texture >= 2 && texture <= 13) {
            return PERCENTS[texture - 2];
        }
        if (texture >= 35 && texture <= 60) {
            return FINE_PERCENTS[texture - 35];
        }
        return -1;
    }

    /**
     * Writes the shading; an empty one writes nothing. patternWord is the control word of the
     * stripe or cross pattern (null when the pattern is a percentage).
     */
    static void write(ConversionContext context, BorderDescriptor shading, String shadingWord,
            String backWord, String foreWord, String patternWord) {
        if (shading == null || shading.isEmpty()) {
            return;
        }
        RtfWriter2 writer = context.getFontMapper();
        int percent = toPercent(shading.getTexture());
        if (percent > 0) {
            writer.writeControlWord(shadingWord, percent);
        } else if (percent < 0 && patternWord != null && !patternWord.isEmpty()) {
            writer.writeControlWord(patternWord);
        }
        writeColor(context, backWord, shading.getBackgroundColor());
        writeColor(context, foreWord, shading.getForegroundColor());
    }

    private static void writeColor(ConversionContext context, String word, Color2 color) {
        if (color != null && !color.isEmpty() && !color.isAuto()) {
            context.getFontMapper().writeControlWord(word, context.getColorIndex(color));
        }
    }
}
