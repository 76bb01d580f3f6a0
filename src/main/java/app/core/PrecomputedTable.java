package app.core;

/**
 * The window-NAF precomputation of a point, kept on the point under WindowTables.PRECOMP_NAME:
 * the odd multiples P, 3P, 5P, ... (and their negatives), the doubled point 2P, and the window
 * width the table was built for.
 */
public final class PrecomputedTable implements RenderMarker {
    private ECPoint[] precomp;
    private ECPoint[] precompNeg;
    private ECPoint twice;
    private int width = -1;

    /**
     * The odd multiples: entry i is (2i + 1) P.
     */
    public ECPoint[] getPrecomp() {
        return this.precomp;
    }

    public void setPrecomp(ECPoint[] precomp) {
        this.precomp = precomp;
    }

    /**
     * The negatives of getPrecomp(), or null when they were not asked for.
     */
    public ECPoint[] getPrecompNeg() {
        return this.precompNeg;
    }

    public void setPrecompNeg(ECPoint[] precompNeg) {
        this.precompNeg = precompNeg;
    }

    public ECPoint getTwice() {
        return this.twice;
    }

    public void setTwice(ECPoint twice) {
        this.twice = twice;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
