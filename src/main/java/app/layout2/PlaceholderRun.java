/*
 * Character source that always presents the single text "?". It reports length 1 and returns a
 * cursor built once, in the constructor, over that same string.
 */
package app.layout2;

import app.core.CharCursor;
import app.core.CharSourceBase;

final class PlaceholderRun extends CharSourceBase
{
    private String placeholderText;
    private CharSource runProperties;
    
    PlaceholderRun() {
        this.placeholderText = "?";
        this.runProperties = new CharSource(this.placeholderText);
    }
    
    @Override
    public final int length() {
        return this.placeholderText.length();
    }
    
    @Override
    public final CharCursor cursor() {
        return this.runProperties;
    }
}
