package app.layout2;

/**
 * Places a text column and an optional renderer into one group. packedSize stays 0 until layout
 * runs.
 */
final class TextShape
{
	private app.core.Options group;
	private long packedSize;
	private app.layout2.BoxLayout column;
	private ScaledSeries2 renderer;
	private float lineHeight;
	private float bottomInset;
	private app.layout2.Parent parent;
	/** The average character width of the text's font (the width of "0"), which places the legend key. */
	private float charWidth;

	private TextShape(app.layout2.BoxLayout column, ScaledSeries2 renderer, float lineHeight, float bottomInset,
		app.layout2.Parent parent)
	{
		this.packedSize = 0L;
		this.column = column;
		this.renderer = renderer;
		this.lineHeight = lineHeight;
		this.bottomInset = bottomInset;
		this.parent = parent;
	}

	static app.layout2.TextShape create(String s, app.layout2.RenderContext2 layer, ScaledSeries2 renderer, float lineHeight, app.layout2.RenderContext context)
	{
		return createWithPaint(s, layer, renderer, lineHeight, context, null);
	}

	static app.layout2.TextShape createWithPaint(String s, app.layout2.RenderContext2 layer, ScaledSeries2 renderer,
		float lineHeight, app.layout2.RenderContext context, app.layout2.Parent parent)
	{
		app.layout2.BoxLayout column = app.layout2.BoxLayout.layoutDefault(app.layout2.ChartTextRuns.plain(s), layer, context, false);
		// The bottom inset is the descent of the text body's font.
		app.core.FontLayout font = app.layout2.ChartTextMeasurer.fontOf(layer.getDocument(), context);
		float x = app.core.CoordinateCodec.scaleValue(font.getDescent());
		app.layout2.TextShape shape = new app.layout2.TextShape(column, renderer, lineHeight, x, parent);
		shape.charWidth = app.core.CoordinateCodec.scaleValue(font.measureWidth("0"));
		return shape;
	}

	final long getPackedSize()
	{
		return packedSize;
	}

	/** The group the layout put the text (and renderer) into; null before layout. */
	final app.core.Options getShapeGroup()
	{
		return group;
	}

	final app.layout2.Parent getParent()
	{
		return parent;
	}

	final void layout(float maxWidth, float maxHeight, float offsetX, float spacing, app.layout2.RenderContext context)
	{
		this.group = new app.core.Options();
		boolean flag = renderer != null;
		float height = lineHeight;
		float textY = lineHeight - bottomInset - spacing;
		if (column.getBounds().getHeight() > lineHeight && !app.core.MathUtil.isZero(column.getScale()))
		{
			// Only rotated columns taller than one line grow, and they grow by whole lines.
			// Example: lineHeight 100 and a column of 250 give 300.
			while (height * 1.03D < column.getBounds().getHeight())
			{
				height += lineHeight;
			}
		}
		if (flag)
		{
			renderer.update(maxWidth, maxHeight);
			if (renderer.getSeries().getTransform() == null)
			{
				// A missing transform is created before translating.
				renderer.getSeries().setTransform(new app.core.FloatMatrix());
			}
			float rendererY = lineHeight - renderer.getCurrentSize() - spacing;
			renderer.getSeries().getTransform().translate(offsetX, rendererY, 1);
		}
		else
		{
			// Without a renderer there is no renderer offset, so offsetX is forced to 0.
			offsetX = 0.0F;
		}
		float textX = lineHeight * 0.2867F - 12700.0F;
		if (flag)
		{
			// These two renderer widths replace the default offset with one based on the metric
			// width.
			if (app.core.MathUtil.nearlyEquals(renderer.getBaseSize(), 323850.0F))
			{
				textX = this.charWidth * 0.7F;
			}
			else if (app.core.MathUtil.nearlyEquals(renderer.getBaseSize(), 242570.0F))
			{
				textX = this.charWidth * 0.45F;
			}
		}
		textX += (flag ? offsetX + renderer.getBaseSize() : 0.0F);
		column.getTransform().getTransform().translate(textX, textY, 0);
		this.group.add(column.getTransform());
		if (flag)
		{
			this.group.add(renderer.getSeries());
		}
		// The packed width includes the horizontal offset textX; the height is the line-rounded height.
		packedSize = app.core.FloatPacker.pack(column.getBounds().getWidth() + textX, height);
	}

	final app.core.Options getGroup()
	{
		return group;
	}
}
