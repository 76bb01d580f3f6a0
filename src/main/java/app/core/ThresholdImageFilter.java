/*
 * Image filter that walks draw records, passes image-bearing records to the base filter, and
 * replaces the near-white pixels of one kind of input with the paper colour. process builds the
 * filter, starts its data processor and registers the filter's result with the font source. A
 * state tracker follows the draw state so each image gets the mask, alpha and depth in force at
 * its record.
 */
package app.core;

final class ThresholdImageFilter extends AbstractImageFilter implements Advanceable
{
	private DataProcessor dataProcessor;
	private StatusRecord threshold;
	private StateTracker stateTracker;

	private ThresholdImageFilter(DrawState2 drawState, StatusRecord status, FontSource2 fontSource)
	{
		super(fontSource);
		this.dataProcessor = new DataProcessor(drawState.getRecords(), this);
		this.threshold = status;
		this.stateTracker = new StateTracker(drawState, true);
	}

	private static PackageCursor thresholdImage(Input input)
	{
		// The source, result and buffer are released in nested finally blocks, innermost first, so
		// each is freed even if copying or encoding throws.
		BitmapImage source = new BitmapImage(input.getImage().getBuffer());

		try
		{
			IntRect bounds = input.getImage().getBounds();
			BitmapImage result = new BitmapImage(bounds.getWidth(), bounds.getHeight());

			try
			{
				for (int x = 0; x < bounds.getWidth(); ++x)
				{
					for (int y = 0; y < bounds.getHeight(); ++y)
					{
						// Result pixel (x, y) is read from the source at the bounds' origin plus
						// the offset, so the result starts at zero wherever the bounds lie.
						int pixel = source.getPixel2(bounds.getX() + x, bounds.getY() + y);
						// For example, (210, 230, 205) becomes the paper colour, while (199, 255,
						// 255) is kept because its red is below 200.
						Color2 color = new Color2(pixel);
						// Near-white pixels are replaced by the paper colour.
						if (color.getRed() >= 200 && color.getGreen() >= 200 && color.getBlue() >= 200)
						{
							result.setPixelColor(x, y, Color2.PAPER);
						}
						else
						{
							result.setPixelColor(x, y, color);
						}
					}
				}

				PackageCursor cursor = new PackageCursor();
				// The cursor takes the input's index, count and bounds, and the encoded image is
				// placed at the bounds' packed origin and size.
				cursor.setCount(input.getIndex());
				cursor.ignoreInt(input.getCount());
				cursor.setIndex(3);
				cursor.setParent(input.getBounds());
				cursor.ignoreFlag(true);
				Buffer2 buffer = new Buffer2();

				try
				{
					result.saveEncoded(buffer);
					cursor.setChild(new PdfStreamObject(input.getBounds().getPackedOrigin(), input.getBounds().getPackedSize(), buffer.getBytes()));
				}
				finally
				{
					buffer.release();
				}

				return cursor;
			}
			finally
			{
				result.release();
			}
		}
		finally
		{
			source.release();
		}
	}

	private boolean isThresholdable(Input input)
	{
		// Only an input with count 8913094 that is first in the list qualifies, and not when a
		// second input has equal bounds. Two inputs with the same bounds fall back to base
		// rendering.
		if (input.getCount() != 8913094)
		{
			return false;
		}
		else if (this.inputs.get(0) != input)
		{
			return false;
		}
		else
		{
			return this.inputs.size() <= 1 || !MathUtil.isEqual(this.inputs.get(1).getBounds(), input.getBounds());
		}
	}

	public static void process(DrawState2 drawState, StatusRecord status, FontSource2 fontSource)
	{
		ThresholdImageFilter filter = new ThresholdImageFilter(drawState, status, fontSource);
		filter.dataProcessor.start();
		fontSource.addListener(filter.getResult());
	}

	public final boolean advance()
	{
		int kind = this.dataProcessor.current().getKind();
		// Only these three record kinds are treated as images; their layer must be an
		// AbstractHeaderLoader, or the cast throws.
		if (kind == 2368 || kind == 2881 || kind == 3907)
		{
			ImageLayer layer = new ImageLayer((AbstractHeaderLoader)this.dataProcessor.current().getLayer(), this.stateTracker.getState().getMask(), this.stateTracker.getState().getAlpha());
			this.applyFilter(layer, this.dataProcessor.current().getHeight(), this.stateTracker.getState().getInfo().getDepth());
		}

		// The state is updated after the filter runs, so an image uses the state from before its
		// own record.
		this.stateTracker.update(this.dataProcessor.current());
		// Stays true while the current height is below the status count, and turns false once the
		// height reaches it.
		return this.dataProcessor.current().getHeight() < this.threshold.getCount();
	}

	protected final PackageCursor renderInput(Input input)
	{
		return this.isThresholdable(input) ? thresholdImage(input) : super.renderInput(input);
	}

	@Override
	protected final FloatMatrix getOutputMatrix()
	{
		return this.stateTracker.getOutput();
	}
}
