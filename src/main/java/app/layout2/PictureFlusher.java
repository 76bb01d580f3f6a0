/*
 * For each visited flag, looks up its style set and copies any line and tab sets into the writer;
 * flags without a style set are skipped.
 */
package app.layout2;

final class PictureFlusher extends FlagVisitor {

	@Override
	protected final void visitFlag(int note) {
		StyleSet2 value2 = this.props.getStyleSet(note);
		if (value2 == null) {
			return;
		}
		if (value2.hasLineSet()) {
			value2.getLineSet().copyAllInto(this.writer);
		}
		if (value2.hasTabSet()) {
			value2.getTabSet().copyAllInto(this.writer);
		}
	}
}
