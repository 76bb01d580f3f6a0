/*
 * A color transform that rotates a color's hue by a stored ClockTime amount and keeps its alpha.
 * It can copy itself, write the amount as a prefixed hueOff element in milliseconds, and compare
 * or hash by that amount.
 */
package app.layout2;

import app.core.Casts;
import app.core.Color2;
import app.core.HslColor;
import app.core.NumberFormatter;
import app.core.StringUtils2;

class HueRotate extends ComparableOrder
	{
		private ClockTime hue = new ClockTime();

		@Override
		public final ColorTransform copy ()
			{
				HueRotate hueRotate = new HueRotate();
				hueRotate.hue = hue;
				return hueRotate;
			}

		@Override
		public final void apply (String prefix, AttributeWriter writer)
			{
				writer.writeElement (StringUtils2.format ("{0}:hueOff", prefix), DrawingNamespaces.qualifyName (prefix, "val"), hue.getMillis ());
			}

		@Override
		public final int getOrder ()
			{
				return 14;
			}

		@Override
		public final Color2 transform (Color2 color)
			{
				HslColor hSLColor = new HslColor (color);
				// Adds the getMinutes value divided by 360 to the HSL hue, so 90 adds 0.25.
				hSLColor.setHue (hSLColor.getHue () + hue.getMinutes () / 360.0);
				return new Color2 (color.getAlpha (), hSLColor.toRgb ());
			}

		@Override
		public boolean equals (Object obj)
			{
				HueRotate hueRotate = Casts.tryCast (obj, HueRotate.class);
				// Two null hues count as equal, and the base class equality must hold as well.
				boolean equals = (hueRotate != null) && (hue == null && hueRotate.hue == null ? true : hue != null && hue.isEqualTo (hueRotate.hue));
				return equals && super.equals (obj);
			}

		public final void setHue (ClockTime value)
			{
				hue = value;
			}

		@Override
		public int hashCode ()
			{
				// The constant 14 matches getOrder, and it is the whole hash when hue is null.
				return hue == null ? 14 : (14 ^ NumberFormatter.hashCodeOf (hue.getMillis ()));
			}
	}
