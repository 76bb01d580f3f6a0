package app.layout;

/**
 * A pair of StyleValue + TextRun
 */
class StylePair 
{
	/**
	 * Both fields start null; this class never sets them.
	 */
	Object primary;
	TextRun secondary;
}
