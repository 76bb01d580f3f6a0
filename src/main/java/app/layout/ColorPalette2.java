package app.layout;

import app.core.Color2;

import app.layout.CollectionUtils;

/**
 * Colors are stored packed with red in the low byte, green in the middle byte and blue in the high
 * byte. For example, 0x336699 reads as R=0x99, G=0x66, B=0x33.
 */
class ColorPalette2 {

	private CollectionUtils.IndexedList colors;

	private void setColorAt(int color, int borderLabel)
	{
		colors.put(borderLabel, color);
	}

	/**
	 * Creates a new ColorPalette with the default color scheme.
	 * Colors are packed with red in the low byte and blue in the high byte.
	 */
	ColorPalette2(CollectionUtils.IndexedList colors, boolean addDefaults)
	{
		// The colors argument shadows this field. The given entries are copied after the defaults.
		this.colors = new CollectionUtils.IndexedList();

		// With defaults, slots 0 to 13 hold the defaults and supplied colors start at 14. Without
		// defaults, they start at 0.
		Integer nextColor = 14;

		if (addDefaults)
		{
			int defaultColors[] = {
				0x0000FF,
				0x00FF00,
				0xFF0000,
				0x00FFFF,
				0xFF00FF,
				0xFFFF00,
				0x000080,
				0x008000,
				0x800000,
				0x008080,
				0x800080,
				0x808000,
				0xC0C0C0,
				0x808080,
			};

			for (int i = 0; i < defaultColors.length; i++)
			{
				this.colors.put(i, defaultColors[i]);
			}
		}
		else
			nextColor = 0;

		// Either the supplied colors or the fallback table is added, so the palette is never empty
		// after construction.
		if (colors != null && colors.size() != 0)
		{
			for (int i = 0; i < colors.size(); i++)
				this.colors.put(nextColor++, colors.get(i));
		}
		else
		{
			int colorArray[] = {
				0xFF9999,
				0x663399,
				0xCCFFFF,
				0xFFFFCC,
				0x660066,
				0x8080FF,
				0xCC6600,
				0xFFCCCC,
				0x800000,
				0xFF00FF,
				0x00FFFF,
				0xFFFF00,
				0x800080,
				0x000080,
				0x808000,
				0xFF0000,
				0xFFCC00,
				0xFFFFCC,
				0xCCFFCC,
				0x99FFFF,
				0xFFCC99,
				0xCC99FF,
				0xFF99CC,
				0x99CCFF,
				0xFF6633,
				0xCCCC33,
				0x00CC99,
				0x00CCFF,
				0x0099FF,
				0x0066FF,
				0x996666,
				0x969696,
				0x663300,
				0x669933,
				0x003300,
				0x003333,
				0x003399,
				0x663399,
				0x993333,
				0x333333,
				0x000000,
				0xFFFFFF,
				0x0000FF,
				0x00FF00,
				0xFF0000,
				0x00FFFF,
				0xFF00FF,
				0xFFFF00,
				0x000080,
				0x008000,
				0x800000,
				0x008080,
				0x800080,
				0x808000,
				0xC0C0C0,
				0x808080
			};

			for (int i = 0; i < colorArray.length; i++)
				setColorAt(colorArray[i], nextColor++);
		}
	}

	/**
	 * Gets the current color at the specified position in the palette.
	 * @param position the position desired
	 */
	Color2 getColor(int position)
	{
		int R, G, B, c;
		// Positions wrap around the palette size. A negative position gives a negative index.
		c = (Integer) colors.get(position % colors.size());

		R = (c) & 0xff;
		G = (c & 0xff00) >> 8;
		B = (c & 0xff0000) >> 16;

		return Color2.rgb(R, G, B);
	}

	/**
	 * Sets the palette of colors.
	 * @param colors the colors
	 * @param addDefaults whether to include the default palette
	 */
	void setColors(Color2[] colors, boolean addDefaults)
	{
		if (colors == null || colors.length == 0)
			return;

		// Overwrites slots from 14, or from 0 without defaults. Slots past the new colors keep
		// their earlier values. A null or empty array changes nothing.
		int nextColor = 14;

		if (!addDefaults)
			nextColor = 0;

		for(int i = 0; i < colors.length; i++)
		{
			Color2 c = colors[i];
			Integer rgb = (c.getRed() & 0xff) + ((c.getGreen() & 0xff) << 8) + ((c.getBlue() & 0xff) << 16);
			setColorAt(rgb, nextColor++);
		}
	}
}
