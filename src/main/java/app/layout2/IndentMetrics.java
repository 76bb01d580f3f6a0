package app.layout2;

/**
 * The horizontal indents of a paragraph in points, resolved through its style: the left indent
 * (1160) and the first-line indent (1170), which is negative for a hanging first line.
 */
final class IndentMetrics
{
	private final float leftIndent;
	private final float firstLineIndent;

	private IndentMetrics(float leftIndent, float firstLineIndent)
	{
		this.leftIndent = leftIndent;
		this.firstLineIndent = firstLineIndent;
	}

	static IndentMetrics of(StyledBox paragraph)
	{
		return new IndentMetrics(paragraph.resolveProperty(1160, 1) / 20f, paragraph.resolveProperty(1170, 1) / 20f);
	}

	final float getLeftIndent()
	{
		return leftIndent;
	}

	final float getFirstLineIndent()
	{
		return firstLineIndent;
	}

	/** Whether the first line starts left of the other lines. */
	final boolean isHanging()
	{
		return firstLineIndent < 0f;
	}
}
