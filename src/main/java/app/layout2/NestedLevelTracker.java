/*
 * Tracks how deeply math elements are nested during conversion. convertIfSupported raises the
 * depth and convertSkipped lowers it, so a depth of 1 marks the outermost element. Only at that
 * depth does convertMath create a shape and record it in both maps. convertSkipped then has that
 * shape accept the visitor.
 */
package app.layout2;

import app.core.MapUtil;
import app.core.MapUtils;

final class NestedLevelTracker extends MathConverter
{
	private int depth;
	
	NestedLevelTracker(Document document)
	{
		super(document, 30);
	}
	
	@Override
	final int convertSkipped(MathElement node, DocumentSaveVisitor visitor)
	{
		if (this.depth == 1)
		{
			MapUtils.mapGetOrNull(this.getShapeByRun(), node).accept(visitor);
		}
		// The decrement comes after the check, so the outermost shape is visited while the depth
		// is still 1.
		--this.depth;
		return super.convertSkipped(node, visitor);
	}
	
	@Override
	final int convertIfSupported(MathElement element, DocumentSaveVisitor visitor)
	{
		++this.depth;
		return super.convertIfSupported(element, visitor);
	}
	
	/**
	 * Empty on purpose: this converter restores nothing.
	 */
	@Override
	protected final void restoreOriginal(MathElement element, ChartPart options)
	{
	}
	
	@Override
	protected final boolean convertMath(MathElement element, DocumentSaveVisitor visitor)
	{
		// Only the outermost math element gets its own shape.
		if (this.depth == 1)
		{
			final ChartPart shape = MathConverter.createShapeFor(element);
			MapUtil.add(this.getShapeByRun(), element, shape);
			MapUtil.add(this.getRunByShape(), shape, element);
			shape.setProperty(780, "");
		}
		// Returns false whether or not a shape was created.
		return false;
	}
}
