/*
 * Walks point columns held in a GlyphRun. The x, y and optional weight columns are FloatArrays
 * stored at the slots that getFont().indexOf returns for 0, 1 and 3.
 */
package app.core;

class PointIterator
{

	private GlyphRun table;

	private FloatArray xs;

	private FloatArray ys;

	private FloatArray weights;


	private int index = -1;

	 
    public PointIterator(GlyphRun table)
    {
         
        this.table = table;
        int xseq = table.getFont().indexOf(0);
        int yseq = table.getFont().indexOf(1);
        
         xs = (FloatArray)this.table.getGlyphs()[xseq];
	     ys = (FloatArray)this.table.getGlyphs()[yseq];
         int wseq = table.getFont().indexOf(3);
         // With no weight slot, weights stays null and getWeight returns NaN.
         weights = wseq >= 0?  (FloatArray)this.table.getGlyphs()[wseq] : null;
         
    }

	public final int count()
	{
		return xs.size();
	}

    public final boolean hasNext()
	{
		// Pre-increments, so hasNext must be called before the first getX; the bound is
		// getStyleIndex, not count.
		return ++index < table.getStyleIndex();
	}

	protected float getY() {
		return ys.get(index);
	}

	protected float getX() {
		 return xs.get(index);
	}

	public float getWeight()
	{
		return weights== null? Float.NaN :
			weights.get(index);
	}

	public long getPointKey() {
		return PackedPoint.pack(getX(),getY());
	}
}
