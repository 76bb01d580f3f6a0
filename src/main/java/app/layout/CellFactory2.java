/*
 * Builds criterion objects for comparisons, choosing the class by the kind of value being
 * compared: booleans, EmptyValue text, doubles and ErrorValue errors. The two inner classes,
 * FlagCell and DoubleCell, hold the operator and the comparison value. Their withOperator methods
 * return a copy with a different operator, using a copy constructor that keeps the rest of the
 * state. The matchesBlank and matchesValue methods then decide, for each operand or property
 * value, whether it passes.
 */
package app.layout;

class CellFactory2 extends CriteriaFactory {
    @Override
    public CriteriaCondition createBoolean(byte operator, boolean value, EvalContext context) {
        return new BooleanCriterion(operator, value);
    }

    @Override
    public CriteriaCondition createFlag(byte operator, EmptyValue value, EvalContext context) {
        return new FlagCell(operator, value);
    }

    @Override
    public CriteriaCondition createNumber(byte operator, double value, EvalContext context) {
        return new DoubleCell(operator, value, context);
    }

    @Override
    public CriteriaCondition createObject(byte operator, ErrorValue errorEval, EvalContext context) {
        return new ErrorCriterion(operator, errorEval);
    }

    /**
     * Matches operands and property values against text held by the base class. Each switch
     * chooses the comparison by operand size or property type code, and any code not listed falls
     * back to mismatchResult().
     */
    private class FlagCell extends MatchContext {
        FlagCell(byte operator, EmptyValue value) {
            super(operator, value, 3, null);
        }

        protected FlagCell(byte operator, FlagCell other) {
            super(operator, other);
        }

        @Override
        CriteriaCondition withOperator(byte operator) {
            return new FlagCell(operator, this);
        }

        @Override
        public boolean matchesBlank(Operand operand) {
            switch(operand.size()) {
                case 2:
                    Operand errorValue = operand;
                    return compare(errorValue);
                case 3:
                    // Booleans are compared only for equality checks with a non-empty pattern;
                    // otherwise the base class's mismatch outcome is returned. A true operand is
                    // compared as EmptyValue.TRUE_TEXT and a false one as FALSE_TEXT.
                    if(!isEqualityCheck() || pattern.isEmpty())
                        return (mismatchResult());

                    BooleanValue bool = (BooleanValue) operand;
                    return compare(bool.booleanValue() ? EmptyValue.TRUE_TEXT : EmptyValue.FALSE_TEXT);
                // An operand of size 5 is matched as the empty string, again only for equality
                // checks against a non-empty pattern.
                case 5:
                    if(!isEqualityCheck() || pattern.isEmpty())
                        return mismatchResult();

                    return pattern.matches("");
            }

            return mismatchResult();
        }

        @Override
        public boolean matchesValue(int propertyType, Object propertyValue) {
            // Type code 2 carries a Boolean, 4 a String and 0 no value; propertyValue must have
            // the matching type for codes 2 and 4, or the cast throws ClassCastException.
            switch(propertyType) {
                case 2:
                    if(!isEqualityCheck() || pattern.isEmpty())
                        return mismatchResult();

                    boolean bool = (Boolean) propertyValue;
                    return compare(bool ? EmptyValue.TRUE_TEXT : EmptyValue.FALSE_TEXT);
                case 4:
                    String text = (String) propertyValue;
                    return compareText(text);

                case 0:
                    if(!isEqualityCheck() || pattern.isEmpty())
                        return mismatchResult();

                    return pattern.matches("");

            }

            return mismatchResult();
        }
    }

    /**
     * Numeric criterion that keeps the EvalContext so that blank text operands can be parsed as
     * numbers when they are compared.
     */
    private class DoubleCell extends NumericCriterion {
        private EvalContext context;

        DoubleCell(byte operator, double value, EvalContext context) {
            super(operator, value);
            this.context = context;
        }

        protected DoubleCell(byte operator, DoubleCell other) {
            super(operator, other);
            context = other.context;
        }

        @Override
        public boolean matchesBlank(Operand operand) {
            EmptyValue blank;

            // Finite operands go straight to the base class's numeric comparison.
            if (operand.isFinite())
                return matchesOperand(operand);

            // For any other operand, only an equality operator with a positive operand can match.
            // Otherwise the result is true exactly when the operator is not-equal, so such
            // operands count as different from the threshold.
            if (!isEqualityOp() || !operand.isPositive())
                return isNotEqualOp();

            blank = (EmptyValue) operand;

            // The text is parsed with the stored context. A parsed value matches when it is
            // approximately equal to threshold, and text that does not parse never matches.
            NumberValue2 parsed = ArgumentHelper.parseNumber(blank.getText(), context);
            if (parsed != null)
                return app.core.MathUtil.approxEquals(parsed.doubleValue(), threshold);

            return false;
        }

        @Override
        public boolean isNotNotEqualCase() {
            return !isNotEqualOp();
        }

        @Override
        CriteriaCondition withOperator(byte operator) {
            return new DoubleCell(operator, this);
        }
    }
}
