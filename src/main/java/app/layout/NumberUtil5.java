package app.layout;



/**
 * Unit conversion helpers.
 */
class NumberUtil5 {

	/** English Metric Units per point. */
	static double EMU_PER_POINT = 12700.0;

	/**
	 * Units per whole of the fixed-point effect values (an effect's angle, blur and offsets): the
	 * DrawingML angle unit, 60000 to the degree.
	 */
	static final double FIXED_POINT_FACTOR = 60000.0;

	/**
	 * Adds 0.5 then truncates, so only non-negative values round half up: 0.5 gives 2000, but -0.5
	 * gives -1999.
	 */
	static int toFourThousandths(double d) {
		return (int) (d * 4000 + 0.5);
	}

	/**
	 * Convert a length string to pixels, using the resolution from
	 * TextPositions.getLength().
	 * 
	 * @param value The length string to be converted.
	 * @return The value in pixels.
	 */
	static double parseLengthToPoints(String value) {
		// The resolution is truncated to an int before use, and the result is in pixels at that
		// resolution.
		return convertLength(value, "px", (int) UnitConverter2.getDpi());
	}

	/**
	 * Convert a length to another unit of length.
	 * 
	 * @param value      The value to be converted.
	 * @param toUnit     The unit to convert to.
	 * @param sourceLname The resolution in pixels per inch.
	 * @return The converted value.
	 */
	static double convertLength(String value, String toUnit, int sourceLname) {
		String v = value;
		String units = "px";
		// Everything from " !importa" onwards is dropped before the unit is read.
		int x = v.indexOf(" !importa");
		if (x != -1)
			v = v.substring(0, x);
		// The last two characters are taken as the unit when either is not a digit, so "12pt"
		// gives 12 in "pt". Strings of two characters or fewer are read whole as px.
		if (v.length() > 2) {
			char c = v.charAt(v.length() - 2);
			char d = v.charAt(v.length() - 1);
			if ((c < '0' || c > '9') || (d < '0' || d > '9')) {
				units = v.substring(v.length() - 2);
				v = v.substring(0, v.length() - 2);
			}
		}
		// An unrecognised source unit passes through this step unchanged.
		double result = app.core.IntFormat.parseDoubleValue(v);
		// first, convert to points.
		if ("px".equals(units))
			result = (result * 72) / sourceLname;
		else if ("pt".equals(units))
			;
		else if ("in".equals(units))
			result *= 72;
		else if ("mm".equals(units)) {
			result /= 10;
			result /= 2.54;
			result *= 72;
		} else if ("cm".equals(units)) {
			result /= 2.54;
			result *= 72;

		}
		// then, convert from points to the target unit.
		if ("px".equals(toUnit)) {
			result *= sourceLname;
			result /= 72;
		} else if ("pt".equals(toUnit))
			;
		else if ("in".equals(toUnit))
			result /= 72;
		else if ("mm".equals(toUnit)) {
			result /= 72;
			result *= 2.54;
			result *= 10;
		} else if ("cm".equals(toUnit)) {
			result /= 72;
			result *= 2.54;
		}
		return result;
	}

	/** The resolution of the screen the layout measures for, in pixels per inch. */
	static int getScreenDpi() {
		return getDpi();
	}

	static int getDpi() {
		return UnitConverter2.getDpi();
	}

	/**
	 * The value is multiplied by the resolution, so it is taken in inches: 0.5 at 96 gives 48.
	 */
	static int toPixels(double n) {
		return (int) (n * getDpi() + 0.5);
	}

	/**
	 * Points to pixels, rounded: 72 at 96 gives 96.
	 */
	static int scaleToDpi(double value, double visDpi) {
		return (int) (value * visDpi / 72 + 0.5);
	}

	/**
	 * 96 pixels at 96 is 72 pt, which gives 914400. This uses the literal 12700.0, so changing
	 * EMU_PER_POINT does not affect it or the two EMU-to-pixel methods below.
	 */
	static int toEmu(double value, int visDpi) {
		return (int) ((value * 72) / visDpi * 12700.0 + 0.5);
	}

	/**
	 * One twip is added before truncating, so 14 twips at 96 gives 1 pixel rather than 0.
	 */
	static int twipsToPixels(int twips) {
		return (int) (((double) (twips + 1) / 1440) * getDpi());
	}

	static double pixelsToInches(double left) {
		return left / getDpi();
	}

	static double ratioToPoints(double v, double n) {
		return (v / n) * 72;
	}

	static double pixelsToCm(int px) {
		return px * 2.54 / getDpi();
	}

	/**
	 * 914400 EMU at 96 gives 96 pixels.
	 */
	static int emuToPixelsScaled(double emu, int visDpi) {
		return (int) ((emu / 12700.0) / 72 * visDpi + 0.5);
	}

	/**
	 * Scale an EMU value into pixels at the given resolution.
	 * @param emu The value in EMU to be converted.
	 * @param visDpi The resolution in pixels per inch.
	 * @return	The value in pixels. 
	 */
	static double emuToPoints(double emu, int visDpi) {
		return ((emu / 12700.0) / 72 * visDpi);
	}

	/**
	 * Convert a value in cm to pixels.
	 * @param c	The value in cm.
	 * @return The value in pixels.
	 */
	static int cmToPixels(double c) {
		return (int) (c * getDpi() / 2.54 + 0.5);
	}

	/**
	 * Convert a value in cm to inches.
	 * @param in	The value in cm.
	 * @return The value in inches.
	 */
	static double inchesToCm(double in) {
		return in / 2.54;
	}

	/**
	 * Scale an integer from EMU to points.
	 * @param emu
	 * @return the value in points.
	 */
	static double emuFromInt(int emu) {
		return emu / EMU_PER_POINT;
	}

	static double pointsToMm(double h) {
		return (h / 72) * 25.4;
	}

	static double scaleFactor(int scale) {
		return (double) scale / FIXED_POINT_FACTOR;
	}

	static double fromFourThousandths(double n) {
		return n/4000;
	}

	static double fromHundredThousandths(double n) {
		return n / 100000;
	}

	/**
	 * Convert a percentage value to a factor (i.e. pct/100)
	 * @param pct
	 * @return pct/100
	 */
	static double percentToFraction(int pct) {
		return pct / 100d;
	}

	/**
	 * 72 pt gives 2540, and the fraction is truncated.
	 */
	static int pointsToMicrometers(double d) {
		// inches.
		d /= 72;
		// cm.
		d *= 2.54;
		// hundredths of a millimetre.
		return (int) (d * 1000);
	}

	/**
	 * The input is divided by EMU_PER_POINT, so it is taken in EMU: 914400 gives 96.
	 */
	static double pointsToCssPixels(double h) {
		return h/ EMU_PER_POINT*96/72;
	}

	static int toEmuRounded(double value) {
		return (int) (value * EMU_PER_POINT + 0.5);
	}

	/**
	 * Unlike parseLengthToPoints, this does not truncate the resolution.
	 */
	static int pixelsToEmuScaled(double d) {
		return (int) ((d / UnitConverter2.getDpi()) * 72 * EMU_PER_POINT + 0.5);
	}

	static double pointsToInches(double value) {
		return value / 72;
	}

	static double inchesToPoints(double value) {
		return value * 72;
	}

	/**
	 * Truncates rather than rounds, so scaleFactor(scaledInt(x)) can fall short of x.
	 */
	static int scaledInt(double value) {
		return (int) (value * FIXED_POINT_FACTOR);
	}

	/**
	 * 0.125 gives 13.
	 */
	static int toPercent(double d) {
		return (int) (d * 100 + 0.5);
	}

}
