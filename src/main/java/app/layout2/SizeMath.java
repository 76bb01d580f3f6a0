/*
 * Shrinks a size by 2 with a floor of 2: 10 gives 8, and 3 gives 2.
 */
package app.layout2;

import app.core.CoordinateCodec;

final class SizeMath
{
	static int roundToInt(float value)
	{
		return CoordinateCodec.roundToInt(adjustSize(value));
	}

	static float adjustSize(float width)
	{
		float size = width - 2f;
		if (size < 2f)
			size = 2f;
		return size;
	}
}
