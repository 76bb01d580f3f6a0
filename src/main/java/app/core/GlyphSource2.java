package app.core;

/** Token scanner that uses the same font for every token */
public final class GlyphSource2 extends TokenScanner {

   
    private FontLayout fontData;

    public GlyphSource2(String text, FontLayout fontData) {
        super(text);
        this.fontData = fontData;
    }

    /** Returns the font of the layout for any token */
    @Override
    protected final FontProgram classify(int token) {

        // Every token gets the same font, whatever its value.
        return fontData.getFont();

    }

 

    
}
