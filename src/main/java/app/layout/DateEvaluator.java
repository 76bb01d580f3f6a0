package app.layout;

/**
 * The font of a chart text element (a data table, a data label, a title's text frame): a TextRun
 * owned by the workbook and derived from the chart model. The chart code tells it from a cell
 * style's font with instanceof: copying a chart font (CellValueFormat) makes a new DateEvaluator,
 * copying any other font a plain TextRun; LabelWidget finds it among a label's extensions.
 */
class DateEvaluator extends TextRun {

	/**
	 * owner is the workbook the font belongs to, model the chart model it is derived from (null for
	 * a copy made outside a chart).
	 */
	DateEvaluator(Object owner, Object model) {
		super(owner, model, true);
	}
}
