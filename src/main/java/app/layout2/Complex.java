package app.layout2;

/**
 * Which font slot of a run the RTF \f word names (RtfRunWriter.writeCharStyle). With the style
 * sheet enabled the state is reset to the ascii font (230); otherwise each run's font hint
 * (w:rFonts w:hint) chooses it: the east Asian hint (1) names the east Asian font (235), any
 * other hint the ascii font. The complex-script font is written separately as \af.
 */
final class Complex {
    private static final int ASCII_FONT = 230;
    private static final int EAST_ASIA_FONT = 235;

    private int index = ASCII_FONT;

    Complex(ConversionContext context) {
    }

    void reset() {
        index = ASCII_FONT;
    }

    void apply(SectionState runState) {
        index = runState.getFontHint() == 1 ? EAST_ASIA_FONT : ASCII_FONT;
    }

    int currentIndex() {
        return index;
    }
}
