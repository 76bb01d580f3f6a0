/*
 * Text segment whose text is a fixed label. The label is stored before the width is measured in
 * the constructor, so the measurer can read getText.
 */
package app.core;

final class LabeledTextRun extends TextSegment
{
	private String label;
	private double width;

	public LabeledTextRun(ItemGroup group, FontLayout layout, String label, int index)
	{
		super(group, layout, index);
		this.label = label;
		this.width = group.getContext().getMeasurer().measure(this);
	}

	public final double getWidth()
	{
		return this.width;
	}

	protected final String getText()
	{
		return this.label;
	}
}
