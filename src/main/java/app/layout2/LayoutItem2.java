/*
 * Base for laid-out items that hold a parent link, a packed position and a second packed pair,
 * formats and a section, and that paint themselves as one shape. relayout runs layoutContent once
 * and then fits a property value for each glyph position supplied by the layout manager. Each
 * trial pushes a stroke op onto the shared frame handler, lays out, reads the autoFit or overflow
 * flag and truncates the stack back. Subclasses supply layoutContent, and the search depends on
 * the flags as they stand after each layout.
 */
package app.layout2;

import app.core.FloatPacker;
import app.core.PackedPoint;
import app.core.Rectangle;
import app.core.StringKeyedMap;
import java.util.ArrayList;

abstract class LayoutItem2 {
	private LayoutItem2 parent;

	private String label;

	private String key;
	private StyleBox format;
	private StyleBox listFormat;
	private ArrayList<StyleBox> children;
	private PictureElement section;
	private long offset;
	private long extent;
	private boolean autoFit;
	private boolean overflow;
	private ShadingLimit primaryMarker;
	private ShadingLimit secondaryMarker;

	protected abstract void layoutContent();

	// Binary search for the largest value in range that still fits.
	private void fitFontSize(GlyphPosition glyph) {
		if (isLocked(glyph.font))
			return;
		float startValue = glyph.font.getValue();
		float endValue = resolveExtent(glyph, startValue);

		float min = Math.min(startValue, endValue);
		float max = Math.max(startValue, endValue);

		if (min > glyph.font.getScale())
			return;
		boolean t = false;
		if (max > glyph.font.getScale())
			max = glyph.font.getScale();
		context.getListContext().logRuleRange(glyph.style, min, max);
		// If the flag is already set at min, min is committed without overflow. If the flag is
		// still clear at max, max is committed with overflow.
		if (testFit(glyph.font, min)) {
			commitFit(glyph, min, t);
			return;
		}
		if (!testFit(glyph.font, max)) {
			commitFit(glyph, max, true);
			return;
		}
		// The loop keeps the flag set at max and clear at min until the two are within 1.0. For
		// example, with min 10, max 40 and the flag set from 18 upward, trials at 25, 17.5, 21.25,
		// 19.375 and 18.4375 leave max at 18.4375. Overflow is then set only if max exceeds the
		// starting value.
		while (max - min > 1.0F) {
			float mid = (max + min) / 2.0F;
			if (testFit(glyph.font, mid)) {
				max = mid;
				continue;
			}
			min = mid;
		}
		commitFit(glyph, max, (max > startValue) ? true : false);
	}

	/**
	 * Integer search from ceil(glyph.y) up to the truncated current value. It is skipped when y is
	 * NaN or the range is empty. For example, with low 2, high 10 and the flag set up to 6, trials
	 * at 6, 8 and 7 commit 6, the largest tested value that set the flag.
	 */
	private void fitIntegerSize(GlyphPosition glyph) {
		if (isLocked(glyph.font))
			return;
		int high = (int) glyph.font.getValue();
		if (Double.isNaN(glyph.y))
			return;
		int low = (int) Math.ceil((float) glyph.y);
		if (low >= high)
			return;
		context.getListContext().logRuleRange(glyph.style, low, high);
		if (!testFit(glyph.font, low)) {
			commitFit(glyph, low, false);
			return;
		}
		while (high - low > 1) {
			int mid = (high + low) / 2;
			if (testFit(glyph.font, mid)) {
				low = mid;
				continue;
			}
			high = mid;
		}
		commitFit(glyph, low, false);
	}

	/**
	 * Returns glyph.y when it is finite, and a fixed constant when y is infinite. Otherwise it
	 * returns value scaled by glyph.x, or NaN when x is also unset.
	 */
	private static float resolveExtent(GlyphPosition glyph,
			float value) {
		if (!Double.isNaN(glyph.y)) {
			if (Double.isInfinite(glyph.y))
				return 558.4472F;
			return (float) glyph.y;
		}
		if (!Double.isNaN(glyph.x))
			return value * (float) glyph.x;
		return Float.NaN;
	}

	/**
	 * Font types 22 and 27 always use the integer search. Types 61 and 16 use the float search
	 * only for style type 2 on a ShapeTextLayout, and all other glyphs are left unchanged.
	 */
	private void applyAutofit(GlyphPosition glyph) {
		if (glyph.font.getType() == 22 || glyph.font.getType() == 27) {
			fitIntegerSize(glyph);
			return;
		}
		if (glyph.style.getType() != 2)
			return;
		if ((glyph.font.getType() == 61 || glyph.font.getType() == 16)
				&& this instanceof ShapeTextLayout)
			fitFontSize(glyph);
	}

	/**
	 * The committed op is not truncated here, so later glyphs in the same pass are fitted with it
	 * in place. relayoutChildren drops all of these ops at the end of the pass.
	 */
	private void commitFit(GlyphPosition glyph, float value, boolean overflow) {
		context.getFrameHandler().addStrokeOp(value, glyph.font, overflow);
		layoutContent();
		context.getListContext().logRuleValue(glyph.style, value);
	}

	/**
	 * A ShapeTextLayout always reads autoFit. Other items read autoFit for property types 22 and
	 * 27, and read overflow for every other type.
	 */
	private boolean isLocked(ValueControl property) {
		if (this instanceof ShapeTextLayout) {
			return this.autoFit;
		}
		if (property.getType() == 22 || property.getType() == 27) {
			return this.autoFit;
		}
		return this.overflow;
	}

	// Lays out with the trial value, restores the frame state and reports the result.
	private boolean testFit(ValueControl property, float value) {
		// Truncating to the saved size removes the trial op and everything layoutContent pushed,
		// so trials never stack on each other.
		int state = context.getFrameHandler().size();
		context.getFrameHandler().addStrokeOp(value, property, false);
		layoutContent();
		context.getFrameHandler().truncate(state);
		return isLocked(property);
	}

	protected LayoutItem2(DocumentContext6 developerContext) {
		this.context = developerContext;
		this.layoutManager = new Query((LayoutItem2) this,
				developerContext);
	}

	/**
	 * Its frame handler is the stack that trials and commits push onto, and its list context
	 * receives the logged ranges and values.
	 */
	private DocumentContext6 context;

	private Query layoutManager;

	public final ShadingLimit getPrimaryMarker() {
		return this.primaryMarker;
	}

	public final boolean isAutoFit() {
		return this.autoFit;
	}

	public final long getExtent() {
		return this.extent;
	}

	public final long getOffset() {
		return this.offset;
	}

	public final Query getLayoutManager() {
		return this.layoutManager;
	}

	public final PictureElement getSection() {
		return this.section;
	}

	public final ArrayList<StyleBox> getChildren() {
		return this.children;
	}

	public final StyleBox getFormat() {
		return this.format;
	}

	public final String getKey() {
		return this.key;
	}

	public final String getLabel() {
		return this.label;
	}

	public final LayoutItem2 getParent() {
		return this.parent;
	}

	/**
	 * Adds every ancestor's packed position to this one, with x taken from the low 32 bits as
	 * float bits and y read through PackedPoint. For example, (5, 3) under a parent at (10, 20)
	 * gives (15, 23). offset is passed through unchanged.
	 */
	public final Rectangle getAbsoluteBounds() {
		long extent = this.extent;
		for (LayoutItem2 parent = this.parent; parent != null; parent = parent.parent) {
			float x = Float.intBitsToFloat((int) extent) + Float
					.intBitsToFloat((int) parent.extent);
			extent = PackedPoint.pack(x,
					PackedPoint.getY(extent) + PackedPoint.getY(parent.extent));
		}
		return new Rectangle(extent, this.offset);
	}

	protected final DmlShape buildShape() {
		// No shape is built when either float packed in offset is zero or negative, and paint then
		// emits nothing.
		if (Float.intBitsToFloat((int) this.offset) <= 0.0F
				|| FloatPacker.highFloat(this.offset) <= 0.0F)
			return null;
		DmlShape shape = this.context.getSheetFactory().buildContext(
				this.section, getAbsoluteBounds());

		// Only an id read from the data model (PictureBase) is kept as the shape's model id.
		shape.setStyle((this.listFormat != null && this.listFormat.getPrevious() instanceof PictureBase)
				? (PictureBase) this.listFormat.getPrevious() : null);
		this.context.getSheetFactory().applyDecorations(shape, this.key, false);
		return shape;
	}

	public void resetMarkers() {
		// Uses ids 61 and 16, the same codes whose font types lead applyAutofit to the float
		// search.
		this.primaryMarker = this.layoutManager.getLimit(61);
		this.secondaryMarker = this.layoutManager.getLimit(16);
	}

	public void onPrepare() {
	}

	public final void relayout() {
		// The content's own frame ops are dropped before fitting, so the fitting pass starts from
		// the saved stack size.
		int state = this.context.getFrameHandler().size();
		layoutContent();
		this.context.getFrameHandler().truncate(state);

		relayoutChildren();
	}

	private void relayoutChildren() {
		int state = this.context.getFrameHandler().size();
		for (GlyphPosition glyph : this.layoutManager.getPositions())
			applyAutofit(glyph);
		this.context.getFrameHandler().truncate(state);
	}

	public final void setChildren(ArrayList<StyleBox> children) {
		this.children = children;
	}

	public final void setListFormat(StyleBox format) {
		this.listFormat = format;
	}

	public final ShadingLimit findMarker(int id) {
		return this.layoutManager.getLimit(id);
	}

	public final void setFormat(StyleBox format) {
		this.format = format;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public void collectStrings(StringKeyedMap<String> names) {
	}

	public final void setParent(LayoutItem2 parent) {
		this.parent = parent;
	}

	public final void setExtent(long extent) {
		this.extent = extent;
	}

	public void onExtentChanged(long extent) {

	}

	protected final void emitShape(DmlShape shape, BucketedList cursor) {
		// The shape is added with the section's size, or with 0 when no section is set.
		if (shape != null)
			cursor.add(shape,
					(this.section != null) ? this.section.getSize() : 0);
	}

	public final void setSection(PictureElement section) {
		this.section = section;
	}

	public void paint(BucketedList cursor) {
		DmlShape shape = buildShape();
		emitShape(shape, cursor);
	}

	public final void setOffset(long offset) {
		this.offset = offset;
	}

	public final void setOverflow(boolean overflow) {
		this.overflow = overflow;
	}

	public final void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
	}

	public final LayoutLogger getFrames() {
		return this.context.getListContext();
	}

	public final DocumentContext6 getContext() {
		return this.context;
	}

	public final ShadingLimit getSecondaryMarker() {
		return this.secondaryMarker;
	}
}
