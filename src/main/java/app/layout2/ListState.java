/*
 * Holds the state of one list level for a chart holder: the numbering placeholder, a level that
 * starts at 1, and a StyleValueAccessor built from the chart's context.
 */
package app.layout2;

final class ListState extends ChartHolder {
    private StyleValueAccessor styleSet;
    private PlaceholderShape numbering;
    private int level = 1; 

    public ListState(RuleIndex ruleIndex) {
        super(ruleIndex);
    }

    public final StyleValueAccessor getStyleSet() {
        // Built on the first call and reused afterwards, so the chart must already be set when
        // this is first called.
        if (this.styleSet == null) {
            this.styleSet = new StyleValueAccessor(this.getChart().getContext());
        }

        return this.styleSet;
    }

    final PlaceholderShape getLabelOptions() {
        return this.numbering;
    }

    final int getLevel() {
        return this.level;
    }

    final void setLabelOptions(PlaceholderShape numbering) {
        this.numbering = numbering;
    }

    final void setLevel(int level) {
        this.level = level;
    }
}
