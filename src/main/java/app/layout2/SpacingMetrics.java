package app.layout2;

/**
 * The indents of a paragraph in points, each the paragraph's own value, else that of its style (or a
 * style it is based on), else the default. The keys are those the DOCX and binary readers fill: left
 * 1160, right 1150, first line 1170 (negative for a hanging indent), all kept in twips.
 */
final class SpacingMetrics
{
	private final double leftIndent;
	private final double rightIndent;
	private final double firstLineIndent;

	private SpacingMetrics(double leftIndent, double rightIndent, double firstLineIndent)
	{
		this.leftIndent = leftIndent;
		this.rightIndent = rightIndent;
		this.firstLineIndent = firstLineIndent;
	}

	static SpacingMetrics of(StyledBox paragraph)
	{
		int firstLine = paragraph.resolveProperty(1170, 1);
		return new SpacingMetrics(paragraph.resolveProperty(1160, 1) / 20.0,
				paragraph.resolveProperty(1150, 1) / 20.0,
				firstLine == 0 ? Double.NaN : firstLine / 20.0);
	}

	double getLeftIndent()
	{
		return this.leftIndent;
	}

	double getRightIndent()
	{
		return this.rightIndent;
	}

	/**
	 * The first-line indent; NaN when there is none (zero), so no text-indent needs writing.
	 */
	double getFirstLineIndent()
	{
		return this.firstLineIndent;
	}
}
