package app.core;

/**
 * Error diffusion driven by a weight table. Row 0 covers pixels to the right of the current one,
 * and each later row is centred under it, one line further down.
 */
class KernelFilter extends ErrorDiffusionDither
{
	private int total;
	private int[][] kernel;

	public KernelFilter(int[][] kernel)
	{
		this.kernel = kernel;
		this.computeTotal();
	}

	/**
	 * total divides every share, so the weights must not sum to 0.
	 */
	private void computeTotal()
	{
		this.total = 0;
		for (int i = 0, y = this.kernel.length; i < y; i++)
		{
			final int[] row = this.kernel[i];
			for (int j = 0, x = row.length; j < x; j++)
			{
				this.total += row[j];
			}
		}
	}

	/** Distribute error diffusions around 'offset', using a kernel.
	 * @param err
	 *            The error to distribute.
	 * @param data
	 *            A byte array containing pixel values.
	 * @param offset
	 *            The current offset into data. */
	@Override
	protected final void diffuseError(int err, byte[] data, int offset)
	{
		// The first row starts right of the current pixel.
		final int[] row0 = this.kernel[0];
		final int cols = row0.length;
		for (int x2 = 0, o = 1; x2 < cols && this.cursorX + o < this.width; x2++, o++)
		{
			// Integer division truncates: err 16 with weight 7 and total 16 gives 7. Each result
			// is clamped to 0..255 before it is stored.
			final int value = (data[offset + o] & 0xff) + row0[x2] * err / this.total;
			final byte newValue = (byte) (value < 0 ? 0 : (value > 255 ? 255 : value));
			data[offset + o] = newValue;
		}
		// Later rows may cross the left and right edges
		for (int y = 1, y2 = this.kernel.length;
				y < y2 && (y + this.cursorY) < this.height; y++)
		{
			offset += this.stride;
			final int[] row = this.kernel[y];
			final int rcols = row.length;
			// Centres the row, so 5 columns reach from -2 to +2 around the current x. Columns left
			// of 0 are skipped, and the loop stops at the right edge.
			int xOffset = -(rcols >> 1);
			for (int x = 0; x < rcols && (this.cursorX + xOffset) < this.width; x++, xOffset++)
			{
				if (this.cursorX + xOffset < 0)
				{
					continue;
				}
				final int pos = offset + xOffset;
				final int value = (data[pos] & 0xff) + row[x] * err / this.total;
				final byte newValue = (byte) (value < 0 ? 0 : (value > 255 ? 255 : value));
				data[pos] = newValue;
			}
		}
	}
}
