package app.layout;

/**
 * Builds a criteria condition from a constant. Every method takes the constant's group byte and
 * the evaluation context.
 */
interface ValueFactory {
	CriteriaCondition createBoolValue(byte constGroup, boolean isTrue, EvalContext2 evalCtx);

	CriteriaCondition createEmptyValue(byte constGroup, EvalContext2 evalCtx);

	CriteriaCondition createStringValue(byte constGroup, EmptyValue value, EvalContext2 evalCtx);

	CriteriaCondition createRefValue(byte constGroup, Expression2 value, EvalContext2 evalCtx);

	CriteriaCondition createNumberValue(byte constGroup, double value, EvalContext2 evalCtx);

	CriteriaCondition createArrayValue(byte constGroup, ErrorEval value, EvalContext2 evalCtx);
}
