package app.layout2;

/**
 * Holds an index and a score; the score starts at positive infinity.
 */
final class BreakCandidate
{
    private int index;

    private float score;

    BreakCandidate()
    {
        this.score = Float.POSITIVE_INFINITY;
    }

    public final int getIndex()
    {
        return this.index;
    }

    public final void setIndex(int index)
    {
        this.index = index;
    }

    public final void setScore(float score)
    {
        this.score = score;
    }

    public final float getScore()
    {
        return this.score;
    }
}
