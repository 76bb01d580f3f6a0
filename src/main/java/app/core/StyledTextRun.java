/*
 * Text run node extending BaseFont with a word list, the index of its word, a FontLayout, a start
 * offset and a marked flag. All of these are set only in the constructor. getWords returns the
 * stored list itself.
 */
package app.core;

import java.util.ArrayList;

public final class StyledTextRun extends BaseFont
{
    private long startOffset = 0l;

    private boolean isMarked;

    private int wordIndex;

    private ArrayList<String> words;

    private FontLayout style;

    public StyledTextRun(Rectangle bounds, String label, ArrayList<String> words, int wordIndex, Color2 labelColor, Color2 backgroundColor, FontLayout style, long startOffset, boolean isMarked)
    {
        super(bounds, label, labelColor, backgroundColor);

        this.words = words;
        this.wordIndex = wordIndex;
        this.style = style;
        this.startOffset = startOffset;
        this.isMarked = isMarked;
    }

    @Override
	public final void accept(ContentVisitor visitor)
    {
        // Double dispatch: visitors receive the run through visitStyledTextRun.
        visitor.visitStyledTextRun(this);
    }

    public final int getWordIndex()
    {
        return this.wordIndex;
    }

    public final boolean isMarked()
    {
        return this.isMarked;
    }

    public final ArrayList<String> getWords()
    {
        return this.words;
    }

    public final FontLayout getStyle()
    {
        return this.style;
    }

    public final long getStartOffset()
    {
        return this.startOffset;
    }
}
