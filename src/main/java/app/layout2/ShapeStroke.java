package app.layout2;

import app.core.Color2;

/**
 * The outline (stroke) of a shape read from its properties: whether it is drawn (fLine), its
 * colour (lineColor), its dash kind (lineDashing: 0 solid, 1 dash, 2 dot, 3 dash-dot, 4
 * dash-dot-dot, 5 to 10 the long and GEL kinds) and its weight in points (lineWidth).
 */
final class ShapeStroke
{
	private final ChartPart shape;

	ShapeStroke(ChartPart shape)
	{
		this.shape = shape;
	}

	boolean isVisible()
	{
		return shape.hasBorder();
	}

	Color2 getColor()
	{
		return (Color2) shape.getPropertyValue(448);
	}

	int getLineStyle()
	{
		return shape.getDashCount();
	}

	double getWeight()
	{
		return shape.getBorderWidth();
	}

	/** Turns the outline on or off (fLine). */
	void setVisible(boolean value)
	{
		shape.setStroked(value);
	}

	void setColor(Color2 value)
	{
		shape.setProperty(448, value);
	}

	void setLineStyle(int value)
	{
		shape.setProperty(462, value);
	}

	/** The weight in points (lineWidth is stored in EMU). */
	void setWeight(double points)
	{
		shape.setProperty(459, (int) Math.round(points * 12700.0));
	}


	/** Whether the outline ends in an arrowhead at either end (lineStartArrowhead 464, lineEndArrowhead 465). */
	boolean hasLineEnds()
	{
		Object start = shape.getPropertyValue(464);
		Object end = shape.getPropertyValue(465);
		return start instanceof Integer && (Integer) start != 0 || end instanceof Integer && (Integer) end != 0;
	}
}
