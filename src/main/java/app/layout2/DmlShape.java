package app.layout2;

/**
 * A DrawingML shape (wps:wsp, a shape of a drawing canvas or group): its object type, the shape
 * properties (spPr), the style references (style), the text body with its body properties
 * (owner: txBody, bodyPr, txXfrm) and the non-visual properties (layout node).
 */
class DmlShape extends AbstractShapeProperties
{
	/** 0 is a text shape (txSp), 8 a word-processing shape; see DrawingTextWriter. */
	private final int objectType;
	private GraphicsState4 owner;
	private ItemBase layoutNode;
	private ChartProperties properties;
	private boolean normalEastAsianFlow;
	private PictureBase modelId;

	DmlShape(int objectType)
	{
		this.objectType = objectType;
	}

	@Override
	final int getObjectType()
	{
		return objectType;
	}

	/**
	 * The text of the shape with its body properties and text transform; null when the shape
	 * has no text.
	 */
	final GraphicsState4 getOwner()
	{
		return owner;
	}

	final void setOwner(GraphicsState4 owner)
	{
		this.owner = owner;
	}

	/**
	 * The body properties (bodyPr) of the shape's text; null when the shape has no text.
	 */
	final DocumentProperties2 getShapeProperties()
	{
		return owner == null ? null : owner.getTextState().getBodyProperties();
	}

	/**
	 * The non-visual properties (cNvPr and the drawing-specific cNv*Pr); null until read. They are
	 * the shape info of the element, which the name, title and visibility are read from.
	 */
	final ItemBase getLayoutNode()
	{
		return getShapeInfo();
	}

	final void setLayoutNode(ItemBase layoutNode)
	{
		setShapeInfo(layoutNode);
	}

	/**
	 * The shape properties (spPr): geometry, fill and outline; null when none are set.
	 */
	final ChartProperties getProperties()
	{
		return properties;
	}

	final void setProperties(ChartProperties properties)
	{
		this.properties = properties;
	}

	/**
	 * The shape properties (spPr), as ContentProvider names them; same as getProperties().
	 */
	@Override
	public final ChartProperties getStyle()
	{
		return properties;
	}

	@Override
	public final void setStyle(ChartProperties value)
	{
		this.properties = value;
	}

	/**
	 * The theme style references (line, fill, effect, font) are the base's line format: getBody()
	 * reads them; null when the shape has none.
	 */
	@Override
	public final void setBody(StyleSet value)
	{
		this.setLineFormat(value);
	}

	/** The height of the shape's bounds (the base's getWidth is a text margin, not the shape width). */
	final double getHeight()
	{
		return getBounds().getHeight();
	}

	final void setCustomGeometry(CustomGeometry geometry)
	{
		setFillFormat(geometry);
	}

	/** The outline (a:ln); kept in the base's geometry format slot and created on first use. */
	final ChartProperties getLine()
	{
		return getGeometryFormat();
	}

	/** The fill of the shape; kept in the base's settings slot. */
	final LayoutBox3 getFill()
	{
		return getSettings();
	}

	final void setFill(LayoutBox3 fill)
	{
		setSettings(fill);
	}

	/**
	 * Whether the shape is marked decorative: its cNvPr (the owner of the shape info) carries the
	 * decorative extension ({C183D7F6-B498-43B3-948B-1728B52AA6E4}, adec:decorative) with val true,
	 * which GraphicFrameReader keeps as the modified flag of that extension entry.
	 */
	final boolean isMarked()
	{
		ItemBase info = getShapeInfo();
		TextStyle3 nonVisual = info == null ? null : info.getOwner();
		if (nonVisual == null || nonVisual.getItems() == null)
			return false;
		DocumentPart decorative = nonVisual.getItems().get("{C183D7F6-B498-43B3-948B-1728B52AA6E4}");
		return decorative != null && decorative.isModified();
	}

	final void setNormalEastAsianFlow(boolean value)
	{
		this.normalEastAsianFlow = value;
	}

	/**
	 * The normalEastAsianFlow of the shape (wps:wsp): its text runs horizontally with the East
	 * Asian characters rotated, the Escher text flow 4 (horizontal East Asian).
	 */
	@Override
	final boolean isVertical()
	{
		return this.normalEastAsianFlow;
	}

	/**
	 * The id that links the shape to its diagram data model point, as read from modelId.
	 */
	final PictureBase getModelId()
	{
		return modelId;
	}

	final void setModelId(PictureBase value)
	{
		this.modelId = value;
	}

	/** The geometry of the shape (prstGeom or custGeom), the data its outline is drawn from. */
	final CustomGeometry getShapeData()
	{
		return getGeometry();
	}

	/** The transform of the shape (a:xfrm): its offset, size, rotation and flips. */
	final ShapeGeometry2 getTransform()
	{
		return getBounds();
	}

	/** The geometry of the shape with the shape's box (origin, width, height). */
	final DmlShapeOutline getOutline()
	{
		ShapeGeometry2 xfrm = getBounds();
		return new DmlShapeOutline(getGeometry(), new app.core.Rectangle(0, 0, (float) xfrm.getWidth(), (float) xfrm.getHeight()));
	}

	/**
	 * How far the drawn shape (shadow, glow, soft edges) reaches past its box: left, top, right and
	 * bottom in points, from the effect extent of the shape node (4143 left, 4144 top, 4145 right,
	 * 4146 bottom, in EMU). All 0 without a shape node.
	 */
	final double[] getEffectExtent()
	{
		ShapeBase shape = getDocument();
		if (shape == null)
			return new double[4];
		return new double[] {
				((Integer) shape.getPropertyValue(4143)).intValue() / 12700.0,
				((Integer) shape.getPropertyValue(4144)).intValue() / 12700.0,
				((Integer) shape.getPropertyValue(4145)).intValue() / 12700.0,
				((Integer) shape.getPropertyValue(4146)).intValue() / 12700.0};
	}

	/** The layer the shape is drawn on: its theme effect reference and its text crop area. */
	final DrawingLayer getLayer()
	{
		return new DrawingLayer(this);
	}

	/** The shape of the group this shape stands in; null for a shape that is not in a group. */
	final ShapeElement getParentShape()
	{
		ShapeBase shape = getDocument();
		if (shape == null)
			return null;
		ShapeBase group = app.core.Casts.as(shape.getParentNode(), GroupShape.class);
		return group == null ? null : group.getCanvasSnapshot();
	}

	@Override
	ShapeElement cloneDeep(boolean deep, PairVisitor options)
	{
		DmlShape result = (DmlShape)super.cloneDeep(deep, options);
		if (this.owner != null)
			result.owner = this.owner.copy();
		return result;
	}
}
