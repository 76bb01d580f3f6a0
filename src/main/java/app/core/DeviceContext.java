/*
 * Holds the drawing state while metafile records are played: colors, text alignment bits, selected
 * objects, the clip in _dc and the viewport mapping in _canvas. Records change it through setters,
 * selectObject and the clip methods, and renderers read it back through the DrawingContext getters
 * and the transform builders. pushState stores a ContextState snapshot from captureState on a
 * stack, and popState restores an earlier one with applyState; fillMode travels on its own
 * parallel stack. The constructor seeds the clip from the metafile frame and then resets the
 * defaults with initialize.
 */
package app.core;

final class DeviceContext implements DrawingContext {
	
	/**
	 * Only pushState and popState touch the two stacks, and they push and pop both together, so
	 * the stacks always have the same size.
	 */
	private ReverseStack<ContextState> stateStack = new ReverseStack<ContextState>();
	private ReverseStack<Integer> fillModeStack = new ReverseStack<Integer>();
	/**
	 * Packed origin set by setPackedOrigin and read back by both getOrigin and getPosition.
	 */
	private long time = 0;
	/**
	 * Set by setDrawMode; a value of 1 makes getCurrentPosition build a new color instead of
	 * returning color itself.
	 */
	private int fillCount;
	private Color2 color;
	private int strokeCount;
	private int fillMode = 1;
	private int flagC;
	private int flagB;
	private FontProperties fontProperties;
	private FontLayout fontLayout;
	private StrokeStyle strokeStyle;
	private Color2 backgroundColor;
	private int flagA;
	private FontField fontField;
	private IdentifiedNode identifiedNode;
	
	private GdiObjectLookup objectTable;
	private Metafile _metafile;
	private boolean isPlaceable;
	private DrawState2 _lookupFont;
	private PathState _dc;
	private RecordingBuffer paintState;
	private MapViewport _canvas;
	
	DeviceContext(GdiObjectLookup objectTable, Metafile metafile, boolean isPlaceable, DrawState2 lookupFont) {
		this.objectTable = objectTable;
		_metafile = metafile;
		this.isPlaceable = isPlaceable;
		_lookupFont = lookupFont;
		IntRect frame = metafile.getFrame();
		// The clip starts as the metafile frame, rebuilt as a rectangle from its left, top, right
		// and bottom edges.
		_dc = new PathState(PathSegments.fromRect(Rectangle.fromLtrb(frame.getLeft(), frame.getTop(), frame.getRight(), frame.getBottom())));
		_canvas = metafile.getViewport();
		paintState = new RecordingBuffer(this);
		initialize();
	}

	/**
	 * True when the output mapping mirrors either axis.
	 */
	private boolean hasNegativeScale() {
		return _canvas.getOutput().getScaleX() < 0f || _canvas.getOutput().getScaleY() < 0f;
	}

	/**
	 * Covers every state field except fillMode; _dc, _canvas and paintState supply their own
	 * snapshots.
	 */
	private ContextState captureState() {
		ContextState contextState = new ContextState();
		contextState.setKeyTriple(_dc.snapshot());
		contextState.setSink(_canvas.saveState());
		contextState.setPaintState(paintState.snapshot());
		contextState.setColor(color);
		contextState.setTime(time);
		contextState.setFillCount(fillCount);
		contextState.setStrokeCount(strokeCount);
		contextState.setFlagA(flagA);
		contextState.setFlagB(flagB);
		contextState.setSecondColor(backgroundColor);
		contextState.setFlagC(flagC);
		contextState.setIdentifiedNode(identifiedNode);
		contextState.setFontProperties(fontProperties);
		contextState.setFontLayout(fontLayout);
		contextState.setFontField(fontField);
		contextState.setStrokeStyle(strokeStyle);
		return contextState;
	}

	/**
	 * fillMode is reset here. captureState and applyState leave it out, so pushState and popState
	 * save and restore it on their own.
	 */
	private void initialize() {
		// With fillCount 2, getCurrentPosition returns color unchanged; fillMode 1 is ALTERNATE.
		fillCount = 2;
		color = Color2.WHITE;
		backgroundColor = Color2.WHITE;
		flagB = 0;
		flagA = 0;
		flagC = 1;
		strokeCount = 13;
		fillMode = 1;

		fontProperties = new FontProperties(isPlaceable);
		fontField = new FontField();
		// Built after backgroundColor is set, so it uses the WHITE assigned just above.
		strokeStyle = new StrokeStyle(backgroundColor);
		strokeStyle.setHints(2);
		strokeStyle.setFlatness(2);
		strokeStyle.setCompositeMode(2);
		identifiedNode = new SolidColorNode(Color2.WHITE);
	}

	/**
	 * Leaves x alone and divides y by the font's scale factor; a factor of 2 halves the vertical
	 * size.
	 */
	private void applyScale(FloatMatrix font_transform) {
		float scale = fontProperties.computeScaleFactor(_lookupFont, _metafile);
		float sx = 1f;
		float sy = 1f / scale;
		font_transform.scale(sx, sy, 1);
	}

	/**
	 * Mirrors captureState field by field; a field added to one must be added to the other.
	 */
	private void applyState(ContextState state) {
		_dc.restore(state.getKeyTriple());
		_canvas.restoreState(state.getSink());
		paintState.restore(state.getPaintState());
		color = state.getColor();
		time = state.getTime();
		fillCount = state.getFillCount();
		strokeCount = state.getStrokeCount();
		flagA = state.getFlagA();
		flagB = state.getFlagB();
		backgroundColor = state.getSecondColor();
		flagC = state.getFlagC();
		identifiedNode = state.getIdentifiedNode();
		fontProperties = state.getFontProperties();
		fontLayout = state.getFontLayout();
		fontField = state.getFontField();
		strokeStyle = state.getStrokeStyle();
	}

	/**
	 * Acts only when the viewport mirrors; it then scales by the signs of width and height, so a
	 * negative value flips that axis.
	 */
	private void applyFlipScale(FloatMatrix transform, float width, float height) {
		if (hasNegativeScale()) {
			float sx = DecimalMath.signum(width);
			float sy = DecimalMath.signum(height);
			transform.scale(sx, sy, 1);
		}
	}

	/**
	 * point packs two floats: x is the low 32 bits read as float bits and y is the high half. Bits
	 * 0x6 of flagB choose the x shift: 2 moves left by the full x, 6 by half of it, anything else
	 * by 0. For example, 6 with x 40 gives -20. Bits 0x18 choose y: 0 gives the font descent, 8
	 * gives minus the ascent, and 0x10 or 0x18 leave 0.
	 */
	private long computeOffset(long point) {
		float x_offset;
		float y_offset;
		switch (flagB & 0x6) {
			case 2:
				x_offset = -Float.intBitsToFloat((int)point);
				y_offset = 0f;
				break;
			case 6:
				x_offset = -Float.intBitsToFloat((int)point) / 2;
				y_offset = 0f;
				break;
			default:
				x_offset = 0;
				y_offset = 0f;
				break;
		}
		switch (flagB & 0x18) {
			case 0:
				y_offset = FontProperties.getDescent(computeClip());
				break;
			case 8:
				y_offset = -FontProperties.getAscent(computeClip());
				break;
		}
		return FloatPacker.pack(x_offset, y_offset);
	}

	public final void setBackgroundColor(Color2 c2) {
		backgroundColor = c2;
	}

	/**
	 * Sets color, from which getCurrentPosition derives its result.
	 */
	public final void setPosition(Color2 c2) {
		color = c2;
	}


	public final void setPathState(int pathState) {
		fillMode = pathState;
	}

	/**
	 * flagA is returned by both getOffset and getArcDirection.
	 */
	public final void setOffset(int offset) {
		flagA = offset;
	}

	public final void setFontHeight(int fontHeight) {
		strokeCount = fontHeight;
	}

	/**
	 * flagB holds the bits read by computeOffset, isAlternateFill, isUpdatingPosition and
	 * getTextAlignment.
	 */
	public final void setFlags(int flags) {
		flagB = flags;
	}

	public final void setDrawMode(int drawMode) {
		fillCount = drawMode;
	}

	/**
	 * An id missing from the table leaves the state unchanged; an object of a type not listed
	 * throws.
	 */
	final void selectObject(int objectId) {
		GdiObject gdi_obj = objectTable.get(objectId);
		if(gdi_obj == null) return;
		switch (gdi_obj.getType()) {
			case 1:
				identifiedNode = (IdentifiedNode)gdi_obj;
				break;
			case 2:
				// Clearing strokeStyle makes getFontMetrics rebuild it from the new field.
				fontField = gdi_obj instanceof FieldNode ? ((FieldNode) gdi_obj).toFontField() : (FontField)gdi_obj;
				strokeStyle = null;
				break;
			// Case 6 has no break and falls into the empty cases below, which add nothing.
			case 6:
				fontProperties = (FontProperties)gdi_obj;
				fontLayout = null;
			case 4:
			case 10:
			case 11:
				break;
			default:
				throw new IllegalStateException("Unknown GDI object type.");
		}
	}

	final void addRecord(IdList bshape, int rule) {
		_dc.apply(bshape, rule);
	}

	public final void setPenWidth(int penWidth) {
		flagC = penWidth;
	}

	public final PathState getRecordBuffer() {
		return _dc;
	}

	/**
	 * Wraps the segments in a ForwardingBuilder so that _dc.apply receives an IdList.
	 */
	final void addPaintRecord(PathSegments pshape, int rule) {
		IdList bshape = new ForwardingBuilder(pshape);
		_dc.apply(bshape, rule);
	}

	public final void setPackedOrigin(long packed_origin) {
		time = packed_origin;
	}

	/**
	 * Rebuilds the packed float pair as a PackedPoint and maps it through the output transform
	 * before handing it to the clip.
	 */
	final void addPointRecord(long point) {
		long point1 = PackedPoint.pack(Float.intBitsToFloat((int)point), FloatPacker.highFloat(point));
		point1 = _canvas.getOutput().mapPackedPoint(point1);
		_dc.applyPoint(point1);
	}

	/**
	 * Rule 4 (diff) removes the mapped rectangle from the clip, while the transparent variant
	 * below uses rule 1 (and).
	 */
	final void addOpaqueText(Rectangle r) {
		BoundsShape bshape = new BoundsShape(r);
		IdList p_bshape = bshape.transform(_canvas.getOutput());
		_dc.apply(p_bshape, 4);
	}

	final void addTransparentText(Rectangle r) {
		BoundsShape bshape = new BoundsShape(r);
		IdList p_bshape = bshape.transform(_canvas.getOutput());
		_dc.apply(p_bshape, 1);
	}

	public final int getDrawMode() {
		return fillCount;
	}

	public final MapViewport getCanvasHandle() {
		return _canvas;
	}
	
	//-------------------------------------------------
	// DrawingContext Interface Implementation
	//-------------------------------------------------

	@Override
	public final FontLayout computeClip() {
		// Asks fontProperties for a FontLayout on every call; computeOffset and buildFontTransform
		// may call this more than once.
		return fontProperties.createFont(_lookupFont, _metafile);
	}

	@Override
	public final StrokeStyle getFontMetrics() {
		// The stroke is built lazily from fontField with the current color and kept until
		// selecting a type 2 object clears it.
		if (strokeStyle != null) return strokeStyle;
		strokeStyle = fontField.createStroke(getCurrentPosition());
		return strokeStyle;
	}

	@Override
	public final int getPenWidth() {
		return this.flagC;
	}

	@Override
	public final FontProperties getBrush() {
		return this.fontProperties;
	}

	@Override
	public final Template getPenDrawable() {
		return identifiedNode.createElement(this);
	}

	
	@Override
	public final RecordingBuffer getPictureState() {
		return paintState;
	}

	/** The polygon fill mode as set (SetPolyFillMode: 1 ALTERNATE, 2 WINDING). */
	public final int getPolyFillMode() {
		return fillMode;
	}

	@Override
	public final int getFillMode() {
		// A non-placeable file always gives 2; otherwise fillMode 2 (WINDING) gives 0 and any
		// other value gives 1.
		if (!isPlaceable) return 2;
		else if(fillMode == 2) return 0;
		else return 1;
	}

	/**
	 * The steps run in this order: alignment offset, move to bounds, apply the output mapping,
	 * then move so that the mapped bounds point is the pivot. Next come rotation, an optional flip
	 * for direction 1 and the y scale, and finally the move back.
	 */
	@Override
	public final FloatMatrix buildTransform(long bounds, long offset, int text_direction, float font_size, float font_spacing) {
		
		long p_off = computeOffset( offset );
		
		FloatMatrix font_transform = new FloatMatrix();
		
		font_transform.translate( Float.intBitsToFloat((int)p_off), FloatPacker.highFloat(p_off), 1);

		font_transform.translate( Float.intBitsToFloat((int)bounds), PackedPoint.getY(bounds), 1);
		
		font_transform.concat(_canvas.getOutput(), 1);

		long p_bounds = _canvas.getOutput().mapPackedPoint(bounds);

		font_transform.translate(-Float.intBitsToFloat((int)p_bounds), -PackedPoint.getY(p_bounds), 1);
		
		// The angle is fontProperties.getWidth() divided by 10 and negated, so 900 rotates by -90.
		font_transform.rotate(-(fontProperties.getWidth() / 10f), 1);
		
		if (text_direction == 1)
			applyFlipScale(font_transform, font_size, font_spacing);
			
		applyScale(font_transform);
		
		font_transform.translate(Float.intBitsToFloat((int)p_bounds), PackedPoint.getY(p_bounds), 1);
		
		return font_transform;
		
	}

	/**
	 * For direction 1, x scales by |spacing/size| with the sign of size, and y takes the sign of
	 * spacing; both signs drop to 1 when the viewport mirrors. For example, size 10 and spacing
	 * -20 without mirroring give x 2 and y -1.
	 */
	@Override
	public final FloatMatrix buildFontTransform(int text_direction, float font_size, float font_spacing, boolean is_string) {
		FloatMatrix font_transform = new FloatMatrix();
		float x_scale = fontProperties.getScale(computeClip());
		float y_scale = 1.0f;
		font_transform.scale(x_scale, y_scale, 1);
		if (text_direction == 1) {
			float scale = (float) Math.abs(font_spacing / font_size);
			x_scale = !hasNegativeScale() ? DecimalMath.signum(font_size) : 1;
			y_scale = !hasNegativeScale() ? DecimalMath.signum(font_spacing) : 1;
			scale *= x_scale;
			font_transform.scale(scale, y_scale, 1);
		}

		if (fontProperties.isVertical() && is_string) {
			float angle = -90;
			FontLayout txt_clip = computeClip();
			float width = txt_clip.getHeight();
			float height = txt_clip.getFullHeight();
			font_transform.rotate(angle, 1);
			// Vertical strings are rotated -90 and then moved by (full height − height, height) of
			// the current layout.
			font_transform.translate((height - width), width, 1);
		}
		return font_transform;
	}

	@Override
	public final boolean isAlternateFill() {
		return (flagB & 0x1) != 0;
	}

	@Override
	public final boolean isClipped(int text_direction, float font_size, float font_spacing) {
		// True whenever any scale, flip or rotation makes the font transform differ from identity.
		return !buildFontTransform(text_direction, font_size, font_spacing, true).isIdentity();
	}

	@Override
	public final FontField getFont() { return fontField; }

	@Override
	public final int getFontHeight() { return strokeCount; }

	@Override
	public final MapViewport getCanvas() { return _canvas; }

	@Override
	public final PathState getRecordQueue() { return _dc; }

	@Override
	public final Template resolvePen(int penobj) {
		// Expects penobj to name an IdentifiedNode in the table.
		return ((IdentifiedNode)objectTable.get(penobj)).createElement(this);
	}

	@Override
	public final int getOffset() {
		return flagA;
	}

	@Override
	public final Color2 getCurrentPosition() {
		// When fillCount is 1, returns a new Color2 built from 0 and color; otherwise returns
		// color itself.
		return fillCount != 1 ? color : new Color2(0, color);
	}

	@Override
	public final Color2 getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public final long getOrigin() {
		return time;
	}

	//------------------------------------------------------------------------
	// Drawing States: used by DeviceContext.pushState & DeviceContext.popState
	//------------------------------------------------------------------------
	/**
	 * Pushes the device context state to the DeviceContext stack.
	 */
	public final void pushState(){
		ContextState contextState = captureState();
		this.stateStack.push(contextState);
		this.fillModeStack.push(fillMode);
	}

	/**
	 * Restores the device context to some state on the DeviceContext state stack.
	 *
	 * A negative state_above gives the number of states to pop from the top
	 * of the stack; any other value is an absolute stack position.
	 * At least one and at most all states are popped.
	 *
	 * @param state_above
	 */
	public final void popState(int state_above){
		// if nothing left on the stack, we're done
		if (stateStack.size() == 0)
			return;

		// a negative state_above is already relative to the top;
		// an absolute position is converted to a relative one
		int rel_state_above;
		// With 5 states: -1 pops 1, 3 pops 2, 0 pops all 5, and 7 gives -2, which is raised to 1.
		if(state_above < 0) rel_state_above = -state_above;
		else rel_state_above = stateStack.size() - state_above;

		if(rel_state_above < 1) rel_state_above = 1;
		else if(rel_state_above > stateStack.size()) rel_state_above = stateStack.size();

		// Popping once before the loop guarantees at least one pop; the last state popped is the
		// one applied.
		ContextState topState = stateStack.pop();
		int topFillMode = fillModeStack.pop();

		for(int i = 0; i < rel_state_above-1; i++) {
			topState = stateStack.pop();
			topFillMode = fillModeStack.pop();
		}

		applyState(topState);
		// Restored separately because applyState leaves fillMode out.
		fillMode = topFillMode;
	}
	
	/**
	 * Inverse of the output mapping, scaled by dpi/96; at 192 dpi each axis doubles.
	 */
	public final FloatMatrix createBaseTransform() {
		FloatMatrix bind_transform = _canvas.getOutput().invert();
		bind_transform.scale((_metafile.getDpiX() / 96.0F), (_metafile.getDpiY() / 96.0F),
				0);
		return bind_transform;
	}

	// ---- EMF state: path bracket, text alignment, arc direction and clipping

	private final PathBracket pathBracket = new PathBracket();

	@Override
	public final PathBracket getPath() {
		return pathBracket;
	}

	@Override
	public final long getPosition() {
		// Returns the same packed origin as getOrigin.
		return getOrigin();
	}

	@Override
	public final boolean isUpdatingPosition() {
		// Tests the same 0x1 bit of flagB as isAlternateFill.
		return (flagB & 1) != 0;
	}

	@Override
	public final int getTextAlignment() {
		return flagB;
	}

	@Override
	public final int getArcDirection() {
		return flagA;
	}

	/** The clipping state: the clip region and the meta region. */
	public final PathState getClip() {
		// Returns the same object as getRecordBuffer and getRecordQueue.
		return _dc;
	}

	/** Combines the clip with a region (device units) by a RGN_* mode: 1 and, 2 or, 3 xor, 4 diff, 5 copy. */
	final void selectClipRegion(Rectangle[] region, int mode) {
		// Each rectangle becomes its own segment; an empty region still gets combined with the
		// clip by mode.
		PathSegments shape = new PathSegments(region.length);
		for (Rectangle rect : region) {
			shape.getSegments().add(Path2.fromRect(rect));
		}
		addPaintRecord(shape, mode);
	}

	/** Combines the clip with a path in logical units (SelectClipPath) by a RGN_* mode. */
	final void selectClipPath(PathSegments path, int mode) {
		// Applies the output mapping to path.copy() rather than to path itself.
		PathSegments shape = path.copy();
		shape.transform(_canvas.getOutput());
		addPaintRecord(shape, mode);
	}

	/** Moves the clip by an offset in logical units (OffsetClipRgn). */
	final void offsetClip(long offset) {
		addPointRecord(offset);
	}

	/** Removes a rectangle in logical units from the clip (ExcludeClipRect). */
	final void excludeClipRect(Rectangle rect) {
		// Maps the rectangle to device units first, then applies rule 4 (diff).
		addPaintRecord(PathSegments.fromRect(_canvas.getOutput().mapRect(rect)), 4);
	}

	/** Narrows the clip to a rectangle in logical units (IntersectClipRect). */
	final void intersectClipRect(Rectangle rect) {
		// Maps the rectangle to device units, then applies rule 1 (and).
		addPaintRecord(PathSegments.fromRect(_canvas.getOutput().mapRect(rect)), 1);
	}
}
