/*
 * Walks a document as a visitor and returns the union of the bounds of everything it draws.
 * Group-like elements push a rectangle and a matrix onto two parallel stacks and raise depth. Each
 * leaf's bounds are passed outward through every open level before they are merged into the
 * running total. evaluate resets that total, so one instance can measure several documents in
 * turn. Because all of this state lives in instance fields, the documents cannot be measured at
 * the same time.
 */
package app.core;

import java.util.ArrayList;

public class TransformAccumulator extends ContentVisitor
{
	private Rectangle transform = Rectangle.EMPTY;
	private boolean initialized;
	private ArrayList<FloatMatrix> clips = new ArrayList<>();
	private ElementList3 matrixStack = new ElementList3();
	private int depth;
	private boolean skipFiltered;
	private boolean renderHidden;

	public TransformAccumulator() {
		this(false);
	}

	public TransformAccumulator(boolean passFiltered)
	{
		this(passFiltered, false);
	}

	/**
	 * skipFiltered drops elements of type 32768 in shouldVisit, and renderHidden makes locked text
	 * shapes count toward the bounds.
	 */
	public TransformAccumulator(boolean skipFiltered, boolean renderHidden) {
		this.skipFiltered = skipFiltered;
		this.renderHidden = renderHidden;
	}

	/**
	 * A position is measured as Rectangle(offset, 0) and goes through the same nesting and union
	 * as any other bounds.
	 */
	private void applyOffset(long offset) {
		applyTransform(new Rectangle(offset, 0L));
	}

	/**
	 * The level's rectangle is the fill bounds of the source's public key with no widening, or
	 * EMPTY when there is no key. An EMPTY rectangle later means no combine step for that level.
	 */
	private void pushTransform(KeyPairSource source) {
		Rectangle transform = Rectangle.EMPTY;
		if (source.getPublicKey() != null) {
			transform = BoundsCalculator.getFillBounds(source.getPublicKey(), 0.0F);
		}
		matrixStack.add(transform);
	}

	private void pushClip(KeyPairSource source) {
		FloatMatrix clip = source.getCurrent();
		if (clip == null) clip = new FloatMatrix();
		Lists.addAndGetIndex(clips, clip);
	}

	/**
	 * Levels run from innermost (depth-1) to outermost (0). The first call after a reset replaces
	 * the total; after that, EMPTY results never enlarge a nonempty total.
	 */
	private void applyTransform(Rectangle transform) {
		for (int j = depth - 1; j >= 0; j--) transform = composeTransform(transform, j);

		if (initialized) {
			if (Rectangle.equalsRect(this.transform, Rectangle.EMPTY) )
				this.transform = transform;
			else if (!Rectangle.equalsRect(transform, Rectangle.EMPTY) )
				this.transform = Rectangle.union(this.transform, transform);
		} else {
			this.transform = transform;
			initialized = true;
		}
	}

	/**
	 * At level j the bounds are joined with that level's rectangle through Rectangle.combine when
	 * it is not EMPTY, then mapped through the level's matrix.
	 */
	private Rectangle composeTransform(Rectangle transform, int j) {
		Rectangle pushTransform = matrixStack.get(j);
		if(!Rectangle.equalsRect(pushTransform, Rectangle.EMPTY)){
			transform = Rectangle.combine(transform, pushTransform);
		}

		FloatMatrix clip = clips.get(j);
		return clip.transformRect(transform);
	}

	private void beginGroup(KeyPairSource source) {
		pushTransform(source);
		pushClip(source);
		depth++;
	}

	/**
	 * The pops run before depth drops, so they remove the entries at the current top index.
	 */
	private void endGroup() {
		popTransform();
		popClip();
		depth--;
	}

	private void popTransform() {
		if (depth > 0) matrixStack.removeAt(depth - 1);
	}

	private void popClip() {
		if (depth > 0) clips.remove(depth - 1);
	}

	@Override
	public final boolean shouldVisit(Document flags) {
		return !skipFiltered || flags.getType() != 32768 ;
	}

	@Override
	public final void visitStyledTextRun(StyledTextRun run) {
		applyTransform(run.getHandle());
	}

	// Bounds of a path widened by the given stroke half-width; subclasses may override.
	protected Rectangle computeTransform(PathSegments segments, float weight) {
		return BoundsCalculator.getFillBounds(segments, weight);
	}

	/** Same as {@link #evaluate(Document)}: the bounds of the drawn content. */
	public final Rectangle getBounds(Document document) {
		return evaluate(document);
	}

	/** Same as {@link #evaluate(Document)}: the bounds of the drawn content. */
	public final Rectangle measureBounds(Document document) {
		return evaluate(document);
	}

	/** Same as {@link #evaluate(Document)}: the bounds of a group's drawing. */
	public final Rectangle computeRect(Options options) {
		return evaluate(options);
	}

	public final Rectangle evaluate(Document document) {
		transform = Rectangle.EMPTY;
		initialized = false;

		// A null document yields EMPTY without visiting anything.
		if (document == null) return transform;

		document.accept(this);

		return transform;
	}

	@Override
	public final void endOptions(Options options) {
		endGroup();
	}

	@Override
	public final void visitAnimatedShape(AnimatedShape shape) {
		applyTransform(shape.getHandle());
	}

	@Override
	public final void visitFontNameKey(FontNameKey fontKey) {
		applyOffset(fontKey.getPosition());
	}

	@Override
	public final void visitSymbolText(SymbolText item) {
		applyTransform(item.getHandle());
	}

	@Override
	public final void visitStyledText(StyledText text) {
		applyTransform(text.getHandle());
	}

	@Override
	public final void visitTaggedValue(TaggedValue tagged) {
		applyOffset(tagged.getOffset());
	}

	@Override
	public final void visitStreamObject(PdfStreamObject signature) {
		applyTransform(signature.getReference());
	}

	@Override
	public final void beginOptions(Options group) {
		beginGroup(group);
	}

	@Override
	public void visitPathElement(PathElement path) {
		beginGroup(path);
		float minimumWidth = 0.0F;
		// Half the stroke width widens the path's fill bounds; with no state, the path is measured
		// unwidened.
		if (path.getState() != null) minimumWidth = path.getState().getWidth() / 2.0F;
		applyTransform(computeTransform(path.getPath(), minimumWidth));
		endGroup();
	}

	@Override
	public  void visitTextShape(TextShape textShape) {
		// Locked shapes are skipped unless renderHidden is set.
		if (!textShape.isLocked() || renderHidden) {
			beginGroup(textShape);
			applyTransform(textShape.getRectangle());
			endGroup();
		}
	}
}
