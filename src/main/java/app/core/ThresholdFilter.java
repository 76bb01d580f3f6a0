/*
 * Turns colors into pure black or white by converting to gray and then splitting at the midpoint,
 * both per color and as image processor settings.
 */
package app.core;

/*
 * 임계값 스트림 필터를 나타냅니다.
 * */
public final class ThresholdFilter extends StreamFilter
{	
	// region Public Methods
	@Override
	public final Color2 convert(Color2 input)
	{
		input = new GrayConverter().convert(input);
		int threshold = MathUtil.roundToInt(0.5D * (double)0xFF);

		// Only the red channel of the gray result is compared. Values under the threshold become
		// black and the rest become white; alpha is kept.
		return input.getRed() < threshold ?
						new Color2(input.getAlpha(), 0, 0, 0):
						new Color2(input.getAlpha(), 0xFF, 0xFF, 0xFF);
	}
	@Override
	public final void encodeTo(ImageProcessor processor)
	{
		new GrayConverter().encodeTo(processor);
		// The processor path uses the same 0.5 midpoint as convert.
		processor.getOperations().setThreshold(0.5f);
	}
	// endregion
}
