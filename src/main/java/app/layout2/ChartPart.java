package app.layout2;

import app.core.Casts;
import app.core.Insets;
import app.core.Point3;

/**
Represents a drawing object: an auto shape, text box, picture, OLE object or chart (node type 18).
*/
public class ChartPart extends ShapeBase
{
	/** The picture of the shape; made on first use. */
	private MathUtil2 imageData;
	/** The text box chain link of this shape; made on first use. */
	private LinkedTextbox textbox;
	/** The signature line settings of this shape; made on first use when the shape is a signature line. */
	private PartIdentity partIdentity;
	/** Whether the shape is anchored to a position of its own instead of flowing with the text. */
	private boolean anchored;
	/** The document scale the page layout compensates for (see getDocumentScale); none unless set. */
	private Double documentScale;
	/** The bevel of the shape's 3-D effect; legacy 3-D shapes carry no bevel of their own. */
	private int bevelType;
	/** The floating box the layout last made for this shape's text; none before the first layout. */
	private LayoutBox2 layoutRoot;

	public ChartPart(DocumentNode2 doc)
	{
		this(doc, (byte) 1);
	}

	/**
	 * Makes a shape of the given shape type (75 picture, 1 rectangle, 3 oval, 20 line, ...) in the
	 * VML markup language (1).
	 */
	public ChartPart(DocumentNode2 doc, int shapeType)
	{
		this(doc, (byte) 1);
		setShapeType(shapeType);
	}

	ChartPart(DocumentNode2 doc, byte markupLanguage)
	{
		super(doc, markupLanguage);
	}

	/**
	 * A picture shape (75) of the given size, in points, whose picture is the given drawing
	 * rendered as a metafile. The drawing keeps its own transform: the picture's origin is the
	 * drawing's origin.
	 */
	static ChartPart create(Document doc, app.core.Options drawing, double width, double height)
	{
		PageDrawer drawer = new PageDrawer() { };
		drawer.setContext(doc);
		drawer.setCanvas(drawing);
		app.core.FloatMatrix transform = drawing.getCurrent();
		drawer.setTransform(new app.core.Rectangle(0.0f, 0.0f, (float) width, (float) height));
		drawing.setCurrent(transform);
		ImageSaveOptions options = new ImageSaveOptions(103);
		options.setEmbedFonts(false);
		app.core.Buffer2 stream = new app.core.Buffer2();
		byte[] bytes;
		try
		{
			drawer.drawStream(stream, options);
			stream.seek(0L);
			bytes = app.core.StreamUtil.toBytes(stream);
		}
		finally
		{
			stream.close();
		}
		ChartPart shape = new ChartPart(doc, 75);
		shape.getImageData().setPictureBytes(bytes);
		shape.setWidth(width);
		shape.setHeight(height);
		return shape;
	}

	/** Sets the shape type (spt) that getShapeCode reads. */
	public void setShapeType(int shapeType)
	{
		getAttributes().setLevel(shapeType);
	}

	/** The picture of this shape; the bytes themselves live in the shape's properties. */
	public MathUtil2 getImageData()
	{
		if (imageData == null)
			imageData = new MathUtil2(this, Casts.tryCast(getDocument(), Document.class));
		return imageData;
	}

	/** The link of this shape's text box to the next text box of the story; made on first use. */
	public LinkedTextbox getTextbox()
	{
		if (textbox == null)
			textbox = new LinkedTextbox(this);
		return textbox;
	}

	/**
	 * Only a top-level shape takes its width from the relative width; a shape inside a group is
	 * sized by the group's coordinate space.
	 */
	@Override
	final boolean isRelativeWidthIgnored() { return !isTopLevel(); }

	/** The address the shape links to (pihlShape; the VML href). */
	public String getUrl()
	{
		return (String) getPropertyValue(898);
	}

	/** The frame the link opens in (the VML target). */
	public String getTarget()
	{
		return (String) getPropertyValue(4120);
	}

	/** The text shown when the pointer rests on the link (the VML title). */
	public String getTooltip()
	{
		return (String) getPropertyValue(909);
	}

	/** Whether the fill of the shape is drawn. */
	public boolean hasFill()
	{
		return getFillSource().isVisible();
	}

	/** Whether the outline of the shape is drawn (fLine). */
	public boolean hasBorder()
	{
		return (Boolean) getPropertyValue(508);
	}

	/** Marks the shape as a picture bullet of a list (fIsBullet, the VML bullet attribute). */
	final void markAsBullet(boolean value)
	{
		setProperty(945, value);
	}

	/** Turns the outline of the shape on or off (fLine). */
	public void setStroked(boolean value)
	{
		setProperty(508, value);
	}

	/** Whether the shape grows to fit its text (fFitShapeToText). */
	public boolean isAutoSized()
	{
		return (Boolean) getPropertyValue(190);
	}

	/** Same as {@link #isAutoSized()}: the shape grows to fit its text (fFitShapeToText). */
	final boolean isAutoFit()
	{
		return isAutoSized();
	}

	/** The width of the outline in points (lineWidth, stored in EMU). */
	public double getBorderWidth()
	{
		return ((Integer) getPropertyValue(459)).intValue() / 12700.0;
	}

	/** The inner margins of the text box in points (dxTextLeft, dxTextRight, dyTextTop, dyTextBottom). */
	public Insets getPadding()
	{
		return new Insets(((Integer) getPropertyValue(129)).intValue() / 12700.0,
				((Integer) getPropertyValue(131)).intValue() / 12700.0,
				((Integer) getPropertyValue(130)).intValue() / 12700.0,
				((Integer) getPropertyValue(132)).intValue() / 12700.0);
	}

	/** The left and right inner margins of the text box together, in points: what the text width loses. */
	final float getSpacing()
	{
		Insets padding = getPadding();
		return (float) (padding.getLeft() + padding.getRight());
	}

	/** How the text wraps inside the shape (WrapText): 0 square, 1 tight, 2 none, 3 top and bottom, 4 through. */
	final int getKind()
	{
		return (Integer) getPropertyValue(133);
	}

	/** Whether the text of the shape does not wrap (WrapText 2): it is then as wide as its column allows. */
	final boolean isSpecialMode()
	{
		return getKind() == 2;
	}

	/** Whether the shape is drawn as a 3-D object (f3D). */
	public boolean has3d()
	{
		return (Boolean) getPropertyValue(700);
	}

	/** The 3-D render mode (c3DRenderMode): 0 full, 1 wireframe, 2 bounding cube. */
	final int getProjectionType()
	{
		return (Integer) getPropertyValue(713);
	}

	/** The extrusion depth behind the shape (c3DExtrudeBackward, EMU). */
	final int getExtrusionDepth()
	{
		return (Integer) getPropertyValue(645);
	}

	/** The extrusion depth in front of the shape (c3DExtrudeForward, EMU). */
	final int getFrontZ()
	{
		return (Integer) getPropertyValue(644);
	}

	/** Whether the 3-D effect is drawn in parallel projection, skewed by the skew angle (fc3DParallel). */
	final boolean isUseAngle()
	{
		return (Boolean) getPropertyValue(765);
	}

	/** The skew angle of the parallel projection (c3DSkewAngle, 16.16 degrees). */
	final int getSkewAngle()
	{
		return (Integer) getPropertyValue(720);
	}

	/** The viewpoint of the perspective projection (c3DXViewpoint, EMU). */
	final int getEyeX()
	{
		return (Integer) getPropertyValue(715);
	}

	/** c3DYViewpoint, EMU. */
	final int getEyeY()
	{
		return (Integer) getPropertyValue(716);
	}

	/** c3DZViewpoint, EMU. */
	final int getEyeZ()
	{
		return (Integer) getPropertyValue(717);
	}

	/** The horizontal vanishing point of the 3-D effect as a fraction of the width (c3DOriginX, 16.16). */
	final int getOffsetRatioX()
	{
		return (Integer) getPropertyValue(718);
	}

	/** The vertical vanishing point as a fraction of the height (c3DOriginY, 16.16). */
	final int getOffsetRatioY()
	{
		return (Integer) getPropertyValue(719);
	}

	/** The intensity of the key light (c3DKeyIntensity, 16.16). */
	final int getKeyLightIntensity()
	{
		return (Integer) getPropertyValue(726);
	}

	/** The intensity of the fill light (c3DFillIntensity, 16.16). */
	final int getFillLightIntensity()
	{
		return (Integer) getPropertyValue(730);
	}

	/** The rotation center of the 3-D effect along x (c3DRotationCenterX, EMU). */
	final int getOffset3DX()
	{
		return (Integer) getPropertyValue(710);
	}

	/** c3DRotationCenterY, EMU. */
	final int getOffset3DY()
	{
		return (Integer) getPropertyValue(711);
	}

	/** c3DRotationCenterZ, EMU. */
	final int getOffset3DZ()
	{
		return (Integer) getPropertyValue(712);
	}

	/** Whether the faces of the 3-D effect are lit (fc3DLightFace). */
	final boolean isLightingEnabled()
	{
		return (Boolean) getPropertyValue(703);
	}

	/** The colour the lighting of the 3-D effect is modulated with (c3DCrMod). */
	final app.core.Color2 getLightColor()
	{
		return (app.core.Color2) getPropertyValue(648);
	}

	/** The specular (highlight) amount of the 3-D surface (c3DSpecularAmt, 16.16). */
	final int getBrightness()
	{
		return (Integer) getPropertyValue(640);
	}

	/** The diffuse amount of the 3-D surface (c3DDiffuseAmt, 16.16). */
	final int getContrast()
	{
		return (Integer) getPropertyValue(641);
	}

	/** A shape without a 3-D effect is drawn flat. */
	final boolean isFlat()
	{
		return !has3d();
	}

	/** The ARGB colour of the outline (lineColor). */
	final int getLineColorBits()
	{
		return ((app.core.Color2) getPropertyValue(448)).getArgb();
	}

	/** The second colour of a patterned outline (lineBackColor). */
	final app.core.Color2 getLineBackColor()
	{
		return (app.core.Color2) getPropertyValue(450);
	}

	/** The width of the outline in EMU (lineWidth). */
	final int getLineWidthUnits()
	{
		return (Integer) getPropertyValue(459);
	}

	/** The compound line style (lineStyle): 0 simple, 1 double, 2 thick-thin, ... */
	final int getCompoundStyle()
	{
		return (Integer) getPropertyValue(461);
	}

	/** The dash kind of the outline (lineDashing): 0 solid, above 0 one of the dashed kinds. */
	final int getDashCount()
	{
		return (Integer) getPropertyValue(462);
	}

	/** Whether the outline has its own dash pattern (lineDashStyle). */
	final boolean hasDashStyle()
	{
		return getPropertyObject(463) != null;
	}

	/** Sets the title that getTitle reads. */
	public void setTitle(String value)
	{
		setProperty(898, value);
	}

	/**
	 * Sets the language of a script anchor (922, the text of w:language) and, when it names a known
	 * language, its code (920).
	 */
	final void setLanguage(String value)
	{
		setProperty(922, value);
		int code = EnumMappings.parseScriptLanguage(value);
		if (code != -1)
		{
			setProperty(920, code);
		}
	}

	/** The script of a script anchor (910, w:scriptText); "" when it has none. */
	final String getScriptText()
	{
		Object text = getPropertyObject(910);
		return text == null ? "" : (String) text;
	}

	final void setScriptText(String value)
	{
		setProperty(910, value);
	}

	/** Whether the shape has its own alternative text (wzDescription). */
	final boolean hasAltText()
	{
		return getPropertyObject(4103) != null;
	}

	/** Whether the shape is flipped in either direction. */
	final boolean isFlipped()
	{
		return getFlipMode() != 0;
	}

	/** Flips the shape horizontally, or clears both flips. */
	final void setFlipped(boolean value)
	{
		setFlipMode(value ? 1 : 0);
	}

	/**
	 * The loader of the shape's picture: its image bytes, or the linked file it is read from
	 * (setSource).
	 */
	final IconLoader getPicture()
	{
		return getImageData().getSource();
	}

	/**
	 * Closes the text story of the shape: the story must end with a paragraph, so an empty one is
	 * appended when the last block is not a paragraph (or there is none), as Footnote and
	 * HeaderFooterBuilder do for their stories.
	 */
	final void finishLayout()
	{
		Node2 last = getLastChild();
		if (last == null || last.getNodeType() != 8)
		{
			appendChild(new StyledBox(getDocument()));
		}
	}

	/** Takes the current properties as the unchanged state that isStateChanged compares with. */
	final void invalidate()
	{
		refreshStateHash();
	}

	/** Makes the chart the content of this chart shape; the chart also serves as its attributes. */
	final void setChartBody(ContainerNode5 chart)
	{
		setContainer(chart);
	}

	/** Whether this shape holds a chart (set by setChartBody). */
	final boolean hasChartData()
	{
		return getCanvasSnapshot() instanceof ContainerNode5;
	}

	/** The outline of the shape as the HTML export reads it. */
	final ShapeStroke getStroke()
	{
		return new ShapeStroke(this);
	}

	/** Whether a crop option is set on the shape (keys 1984 and 1985, as PageLayout.applyCropInsets reads them). */
	final boolean hasCrop()
	{
		return getPropertyObject(1984) != null || getPropertyObject(1985) != null;
	}

	/** Whether the shape has a wrap type of its own rather than the default one. */
	final boolean hasWrapType()
	{
		return getPropertyObject(4097) != null;
	}

	/** The x coordinate of the limo point (xLimo): past it the shape stretches instead of scaling; 0 when unset. */
	final int getFitWidth()
	{
		return (Integer) getPropertyValue(339);
	}

	/** The y coordinate of the limo point (yLimo); 0 when unset. */
	final int getFitHeight()
	{
		return (Integer) getPropertyValue(340);
	}

	/** The vertices of the custom geometry path (pVertices, 325); null when the shape has none. */
	final Point2[] getLines()
	{
		return (Point2[]) getPropertyValue(325);
	}

	/** The segments of the custom geometry path (pSegmentInfo, 326); null when the shape has none. */
	final PathSegmentType[] getPathItems()
	{
		return (PathSegmentType[]) getPropertyValue(326);
	}

	/** The shape's own property table (the OfficeArt properties set on it). */
	final FontFaceParser getPropertySet()
	{
		return getPropertyTable();
	}

	/** A shape property with the shape type's default when unset (for example 337 glue points). */
	final Object getRawProperty(int propertyId)
	{
		return getPropertyValue(propertyId);
	}

	/** The text rectangles of the custom geometry (pInscribe, 343); empty when there are none. */
	final RectBounds[] getTextAreas()
	{
		RectBounds[] areas = (RectBounds[]) getPropertyValue(343);
		return areas == null ? new RectBounds[0] : areas;
	}

	/** The handles of the custom geometry (pAdjustHandles, 341); null when there are none. */
	final FlagSet[] getConnectionSites()
	{
		return (FlagSet[]) getPropertyValue(341);
	}

	/** The formulas of the custom geometry (pGuides, 342); null when there are none. */
	final Object[] getGuides()
	{
		return (Object[]) getPropertyValue(342);
	}

	/** How the shape is mirrored: 1 horizontally, 2 vertically, 3 both (see getFlipMode). */
	final int getZOrderIndex()
	{
		return getFlipMode();
	}

	/** The vertices of the custom geometry path (pVertices); empty when the shape has none. */
	final Point2[] getBorderLines()
	{
		Point2[] vertices = (Point2[]) getPropertyValue(325);
		return vertices == null ? new Point2[0] : vertices;
	}

	/** The ambient light intensity of the 3-D effect (c3DAmbientIntensity, 16.16): 4000 harsh, 10000 normal, 20000 soft. */
	final int getLightHarshness()
	{
		return (Integer) getPropertyValue(722);
	}

	/** The fill colour of the shape (fillColor). */
	final app.core.Color2 getFillColorValue()
	{
		return (app.core.Color2) getPropertyValue(385);
	}

	/** The colour of the shape's shadow (shadowColor). */
	final app.core.Color2 getShadowColor()
	{
		return (app.core.Color2) getPropertyValue(513);
	}

	/** The colour of the second copy of a double shadow (shadowHighlight). */
	final app.core.Color2 getShadowHighlight()
	{
		return (app.core.Color2) getPropertyValue(514);
	}

	/** The shadowType: 0 offset, 1 double, 2 rich (perspective), 3 shape, 4 drawing, 5 emboss or engrave (key 512). */
	final int getShadowType()
	{
		return app.core.Base64Codec3.toInt(getPropertyValue(512));
	}

	/** The shadowOpacity, 16.16 fixed (65536 opaque) (key 516). */
	final int getShadowOpacity()
	{
		return app.core.Base64Codec3.toInt(getPropertyValue(516));
	}

	/** The shadowOffsetX, in EMU (key 517). */
	final int getShadowOffsetX()
	{
		return app.core.Base64Codec3.toInt(getPropertyValue(517));
	}

	/** The shadowOffsetY, in EMU (key 518). */
	final int getShadowOffsetY()
	{
		return app.core.Base64Codec3.toInt(getPropertyValue(518));
	}

	/** The shadowSecondOffsetX (the second copy of a double shadow), in EMU (key 519). */
	final int getShadowSecondOffsetX()
	{
		return app.core.Base64Codec3.toInt(getPropertyValue(519));
	}

	/** The shadowSecondOffsetY, in EMU (key 520). */
	final int getShadowSecondOffsetY()
	{
		return app.core.Base64Codec3.toInt(getPropertyValue(520));
	}

	/** The shadowScaleXToX, 16.16 fixed (key 521). */
	final int getShadowScaleXToX()
	{
		return app.core.Base64Codec3.toInt(getPropertyValue(521));
	}

	/** The shadowScaleYToX, 16.16 fixed (key 522). */
	final int getShadowScaleYToX()
	{
		return app.core.Base64Codec3.toInt(getPropertyValue(522));
	}

	/** The shadowScaleXToY, 16.16 fixed (key 523). */
	final int getShadowScaleXToY()
	{
		return app.core.Base64Codec3.toInt(getPropertyValue(523));
	}

	/** The shadowScaleYToY, 16.16 fixed (key 524). */
	final int getShadowScaleYToY()
	{
		return app.core.Base64Codec3.toInt(getPropertyValue(524));
	}

	/** The shadowPerspectiveX, 16.16 fixed (key 525). */
	final int getShadowPerspectiveX()
	{
		return app.core.Base64Codec3.toInt(getPropertyValue(525));
	}

	/** The shadowPerspectiveY, 16.16 fixed (key 526). */
	final int getShadowPerspectiveY()
	{
		return app.core.Base64Codec3.toInt(getPropertyValue(526));
	}

	/** The shadowOriginX, 16.16 fixed, relative to the shape centre (-0.5 to 0.5) (key 528). */
	final int getShadowOriginX()
	{
		return app.core.Base64Codec3.toInt(getPropertyValue(528));
	}

	/** The shadowOriginY, 16.16 fixed, relative to the shape centre (key 529). */
	final int getShadowOriginY()
	{
		return app.core.Base64Codec3.toInt(getPropertyValue(529));
	}

	/** Whether the shape carries WordArt text (gtextUNICODE). */
	final boolean hasTextBody()
	{
		return !"".equals(getPropertyValue(192));
	}

	/**
	 * The kind of OLE object this shape holds: 2 linked (a link source is set), 3 an embedded
	 * package part, 1 an embedded OLE storage.
	 */
	final int getOleType()
	{
		DocumentPropertyAccessor ole = getOleFormat();
		if (ole.isEmpty())
			return 2;
		return ole.getBody() != null ? 3 : 1;
	}

	/**
	 * The field that carries this object in a binary document: CONTROL (87) for an ActiveX
	 * control, LINK (56) for a linked OLE object, EMBED (58) for an embedded one.
	 */
	final int getFieldKind()
	{
		if (isType201())
			return 87;
		return getOleType() == 2 ? 56 : 58;
	}

	/**
	 * The signature line settings (wzSigSetup*) of this shape, or null when the shape is not a
	 * signature line (fIsSignatureLine, 1983).
	 */
	final PartIdentity getPartIdentity()
	{
		if (!isFlag1983())
			return null;
		if (partIdentity == null)
			partIdentity = new PartIdentity(this);
		return partIdentity;
	}

	/**
	 * Same as getWrapType: how text wraps around the shape (0 inline with the text, 3 no wrapping,
	 * as a background shape has).
	 */
	final int getMode()
	{
		return getWrapType();
	}

	/** Same as setWrapType. */
	final void setMode(int wrapType)
	{
		setWrapType(wrapType);
	}

	/** Same as setWrapType (a picture bullet is an inline picture, 0). */
	final void setWrapMode(int wrapType)
	{
		setWrapType(wrapType);
	}

	/** Whether the shape keeps a position of its own (set for floating and background shapes). */
	final boolean isAnchored()
	{
		return anchored;
	}

	/** Marks the shape as placed at a position of its own rather than in the line of text. */
	final void setAnchored(boolean value)
	{
		anchored = value;
	}

	/** Marks a floating shape as positioned by its left and top values; the same state as setAnchored. */
	final void setPositioned(boolean value)
	{
		setAnchored(value);
	}

	/** Whether the given shape (a document background) is there and has a fill to draw. */
	static boolean isShapeLike(ChartPart part)
	{
		return part != null && part.hasFill();
	}

	/** Whether the fill is laid out over the fill rectangle instead of the shape's bounds (fillUseRect). */
	final boolean isWrapped()
	{
		return (Boolean) getPropertyValue(446);
	}

	/**
	 * The fill rectangle (fillRectLeft, fillRectTop, fillRectRight, fillRectBottom, in EMU) in
	 * points; the given rectangle when no fill rectangle is set.
	 */
	final app.core.Rectangle toWrappedRect(app.core.Rectangle rect)
	{
		int left = (Integer) getPropertyValue(401);
		int top = (Integer) getPropertyValue(402);
		int right = (Integer) getPropertyValue(403);
		int bottom = (Integer) getPropertyValue(404);
		if (right <= left || bottom <= top)
			return rect;
		return app.core.Rectangle.fromLTRB(left / 12700f, top / 12700f, right / 12700f, bottom / 12700f);
	}

	/**
	 * Sets how far the drawn shape (shadows, glow, thick outlines) reaches past its box: left, top,
	 * right and bottom in points, kept in EMU as the effect extent (4143 left, 4144 top, 4145 right,
	 * 4146 bottom).
	 */
	final void setEffectExtent(double[] extent)
	{
		setProperty(4143, (int) Math.round(extent[0] * 12700.0));
		setProperty(4144, (int) Math.round(extent[1] * 12700.0));
		setProperty(4145, (int) Math.round(extent[2] * 12700.0));
		setProperty(4146, (int) Math.round(extent[3] * 12700.0));
	}

	/**
	 * The text rectangles (pInscribe) a shape gets when its geometry brings none: one rectangle,
	 * the square inscribed in the circle of the 21600 coordinate space.
	 */
	final RectBounds[] createDefaultCells()
	{
		return new RectBounds[] { RectBounds.DEFAULT.copy() };
	}

	/**
	 * The picture bytes of a DrawingML shape: a picture's own picture, else the picture of its
	 * picture fill; null when it has neither.
	 */
	final byte[] getBlipBytes()
	{
		ShapeElement canvas = getCanvasSnapshot();
		if (canvas instanceof CachedSupportChecker)
		{
			PictureChart picture = ((CachedSupportChecker) canvas).getAttributes();
			return picture == null ? null : picture.getSeriesData().getBytes();
		}
		if (canvas instanceof CanvasStateHolder && ((CanvasStateHolder) canvas).getSettings() instanceof PictureChart)
			return ((PictureChart) ((CanvasStateHolder) canvas).getSettings()).getSeriesData().getBytes();
		return null;
	}

	/** The first paragraph of the shape's text box story, or null when the story has none. */
	final StyledBox getFirstParagraph()
	{
		return (StyledBox) getChildNodes(8, true).nodeAt(0);
	}

	/** The last paragraph of the shape's text box story, or null when the story has none. */
	final StyledBox getLastParagraph()
	{
		return (StyledBox) getChildNodes(8, true).nodeAt(-1);
	}

	/** Whether the shape casts a shadow (fShadow, key 574). */
	final boolean hasShadow()
	{
		return (Boolean) getPropertyValue(574);
	}

	/** Same as {@link #has3d()}: whether the shape is drawn as a 3-D extrusion (f3D). */
	final boolean isExtruded()
	{
		return has3d();
	}

	/** Same as {@link #hasBorder()}: whether the outline is drawn (fLine). */
	final boolean hasOutline()
	{
		return hasBorder();
	}

	/** Whether the shape is drawn with an effect: a shadow (fShadow) or a 3-D effect (f3D). */
	final boolean hasEffects()
	{
		return (Boolean) getPropertyValue(574) || has3d();
	}

	@Override
	public boolean accept(NodeVisitor9 visitor)
	{
		return acceptChildren(visitor);
	}

	/** A shape holds the block-level story of its text box: paragraphs (8) and tables (5). */
	@Override
	final boolean canInsertChild(Node2 newChild)
	{
		switch (newChild.getNodeType())
		{
			case 5:
			case 8:
				return true;
			default:
				return false;
		}
	}

	@Override
	final int visitStart(NodeVisitor9 visitor)
	{
		return visitor.visitChartPartBefore(this);
	}

	@Override
	final int visitEnd(NodeVisitor9 visitor)
	{
		return visitor.visitChartPartAfter(this);
	}

	@Override
	public int getNodeType()
	{
		return 18;
	}
	/** True when a document scale is set for the shape (PageLayout.applyDocumentScale). */
	final boolean hasDocumentScale()
	{
		return documentScale != null;
	}

	/**
	 * The document scale as a length in points that PageLayout takes off the width and height
	 * (when pctHoriz 1984 / pctVert 1985 are set); null when none is set.
	 */
	final Double getDocumentScale()
	{
		return documentScale;
	}

	/** The bevel type of the 3-D effect (as BevelShapeBuilder reads it from the layout settings). */
	final int getBevelType()
	{
		return bevelType;
	}

	/**
	 * The position of the 3-D fill light (c3DFillX/Y/Z, keys 727-729), in the same 65536ths as the
	 * key light position (keys 723-725).
	 */
	final Point3 getFillSettings()
	{
		return new Point3(((Integer) getPropertyValue(727)) / 65536.0d,
				((Integer) getPropertyValue(728)) / 65536.0d,
				((Integer) getPropertyValue(729)) / 65536.0d);
	}

	/** The floating box the layout made for this shape's text, or null before the first layout. */
	final LayoutBox2 getLayoutRoot()
	{
		return layoutRoot;
	}

	/** True when the shape holds picture bytes (blip, key 263) that can be normalised. */
	final boolean needsNormalize()
	{
		return getImageData().hasPicture();
	}

	/** True for an OLE object that is shown as its content rather than as an icon (OLE key 826). */
	final boolean isVisibleShape()
	{
		DocumentPropertyAccessor ole = getOleFormat();
		return ole != null && getPropertyObject(826) != null && ole.isVisible();
	}

	/**
	 * Drops the embedded OLE object (OLE settings key 4112), so the shape is kept as its picture
	 * only.
	 */
	final void clearEmbedding()
	{
		clearProperty(4112);
	}

	/** The language of a script anchor (922, the text of w:language); "" when it has none. */
	final String getScriptType()
	{
		Object language = getPropertyObject(922);
		return language == null ? "" : (String) language;
	}


	/** The colour a picture is recoloured to (pictureRecolor, property 282); transparent when none is set. */
	final app.core.Color2 getColor()
	{
		Object value = getPropertyObject(282);
		return value instanceof app.core.Color2 ? (app.core.Color2) value : app.core.Color2.TRANSPARENT;
	}


	/** Whether the shape's geometry takes no fill (fFillOK, property 383, turned off); CellWriter2 then drops the fills it drew. */
	final boolean hasFlags()
	{
		return Boolean.FALSE.equals(getPropertyValue(383));
	}
}
