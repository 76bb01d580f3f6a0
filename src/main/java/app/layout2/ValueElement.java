/*
 * Field whose display text is name 1 of its result object and whose range comes from converting
 * section 1. The deprecated getLabel and isHidden delegate to getDisplayText and to the main
 * document's list manager, and isDeleted always returns false.
 */
package app.layout2;

public class ValueElement extends FieldBase implements RenderContext4 {
	@Deprecated
	public String getLabel() {
		return getDisplayText();
	}

	@Override
	final NodeRange getRangeOverride() {
		return ExpressionRewriter.convert(getResultObject().getSection(1));
	}
	
	public String getDisplayText() {
		return getResultObject().nameAt(1);
	}
	
	@Override
	@Deprecated
	public boolean isHidden() {
		return getStartNode().requireMainDocument().getListManager().isEnabled();
	}
	
	@Override
	@Deprecated
	public boolean isDeleted() {
		return false;
	}
}
