package app.layout2;

import app.core.CharCursor;
import app.core.CharSequenceBase;

final class PlaceholderRun extends CharSequenceBase
{
    private String placeholderText;
    private CharSource runProperties;
    
    /**
     * Stands for a single "?" character, so the length is always 1.
     */
    PlaceholderRun() {
        this.placeholderText = "?";
        this.runProperties = new CharSource(this.placeholderText);
    }
    
    @Override
    public final int getLength() {
        return this.placeholderText.length();
    }
    
    @Override
    public final CharCursor getRunProperties() {
        return this.runProperties;
    }
}
