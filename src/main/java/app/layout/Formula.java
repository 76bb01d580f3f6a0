package app.layout;

/**
 * A condition formula: the common type of the criteria built from a comparison (CriteriaCondition, whose negate() gives the
 * condition with the opposite operator) and of the comparison operator nodes that build them (ComparisonNode). Callers hold
 * only the concrete types; the one shared member is the operator's text ("<", "<=", "=", ">=", ">", "<>").
 * The chart series formula (SeriesCollection, NumberUtil4) is a different thing: FormulaRef.
 */
interface Formula
{
	/** The comparison operator as written in a formula or a criteria string; "" when there is none. */
	String getOperatorSymbol();
}
