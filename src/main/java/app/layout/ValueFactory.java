/*
 * A factory interface with one method for each constant kind: bool, empty, string, ref, number and
 * array. Each method takes a constant group byte and the evaluation context and returns a
 * CriteriaCondition.
 */
package app.layout;

interface ValueFactory {
	CriteriaCondition createBoolValue(byte constGroup, boolean isTrue, EvalContext evalCtx);

	CriteriaCondition createEmptyValue(byte constGroup, EvalContext evalCtx);

	CriteriaCondition createStringValue(byte constGroup, EmptyValue value, EvalContext evalCtx);

	CriteriaCondition createRefValue(byte constGroup, Operand value, EvalContext evalCtx);

	CriteriaCondition createNumberValue(byte constGroup, double value, EvalContext evalCtx);

	CriteriaCondition createArrayValue(byte constGroup, ErrorValue value, EvalContext evalCtx);
}
