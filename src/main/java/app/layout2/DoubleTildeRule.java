/*
 * A TextRun5 that reports level 80, the same value it passes to its superclass, and the text "~~".
 */
package app.layout2;

final class DoubleTildeRule extends TextRun5 {
	DoubleTildeRule(LineBuffer buffer, TableNode plane) {
		super(buffer, plane, 80);
	}

	@Override
	protected final int getLevel() {
		return 80;
	}

	@Override
	protected final String getText() {
		return "~~";
	}
}
