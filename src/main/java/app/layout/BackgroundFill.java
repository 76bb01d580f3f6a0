/*
 * Chooses how a background is painted: mode selects a solid, picture or gradient fill, and
 * renderFill turns that choice into an ImageResource for a path and an opacity. The solid and
 * picture fills are created when first needed. setGradient stores the colors and switches to
 * gradient mode, and renderInto paints a plain rectangle at full opacity.
 */
package app.layout;

import app.core.Color2;

import app.font.cff.FillStyle;
import app.layout.GradientFill;

class BackgroundFill
{
	/**
	 * Fill mode: 0=solid, 1=picture, 2=gradient
	 */
	private int mode;
	private GradientFill gradientFill = null;
	private PictureFill pictureFill;
	private SolidFill solidFill;

	PictureFill getPictureFill()
	{
		if (this.pictureFill == null)
		{
			this.pictureFill = new PictureFill();
		}

		return this.pictureFill;
	}

	public BackgroundFill(RenderOptions2 options)
	{
		this.pictureFill = new PictureFill();
	}

	public ImageResource renderFill(Path2 path, FillStyle shapeFill, boolean b, float opacity)
	{
		// Mode starts at 0, so a new instance paints solid. Any mode outside 0 to 2 gives a
		// transparent ColorFill.
		switch (this.mode)
		{
			case 0:
				return this.getSolidFill().createPaint(path, shapeFill, b, opacity);
			case 1:
				return this.getPictureFill().createPaint(path, opacity);
			case 2:
				// Opacity scales only the red, green and blue channels and leaves alpha alone, so
				// with opacity 0.5 a red of 200 becomes 100. A new GradientFill is returned and
				// the stored one keeps its colors.
				Color2 c1 = Color2.argb(
					gradientFill.getStartColor().getAlpha() & 0xFF,
					(int)((gradientFill.getStartColor().getRed() & 0xFF) * opacity),
					(int)((gradientFill.getStartColor().getGreen() & 0xFF) * opacity),
					(int)((gradientFill.getStartColor().getBlue() & 0xFF) * opacity));

				Color2 c2 = Color2.argb(
					gradientFill.getEndColor().getAlpha() & 0xFF,
					(int)((gradientFill.getEndColor().getRed() & 0xFF) * opacity),
					(int)((gradientFill.getEndColor().getGreen() & 0xFF) * opacity),
					(int)((gradientFill.getEndColor().getBlue() & 0xFF) * opacity));
				return new GradientFill(this.gradientFill.getType(), c1, c2);
			default:
				return new ColorFill(Color2.TRANSPARENT);
		}
	}

	public ImageResource renderInto(Rect3 rect)
	{
		Path2 path = new Path2();
		path.addRectangle(rect);
		return this.renderFill(path, null, false, 1f);
	}

	void setMode(int novelMode)
	{
		this.mode = novelMode;
	}

	void setGradient(Color2 start, Color2 end, int gradientMode)
	{
		this.mode = 2;
		this.gradientFill = new GradientFill(gradientMode, start, end);
	}

	SolidFill getSolidFill()
	{
		if (this.solidFill == null)
		{
			this.solidFill = new SolidFill();
		}

		return this.solidFill;
	}

	int getMode(){
		return this.mode;
	}
}
