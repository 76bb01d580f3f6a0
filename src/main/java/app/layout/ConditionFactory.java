package app.layout;

/**
 * The criteria factory of the lookup functions: the condition a looked-up value is compared with
 * by (LookupFunctions: exact, next-smaller/-larger and wildcard matches). In wildcard mode (2) a
 * text lookup value keeps '*' and '?' as wildcards, as a criteria argument does; in the other
 * modes the text is matched as it stands (its wildcard characters escaped with '~'). Numbers,
 * booleans and errors compare as in the criteria functions (CellFactory2).
 */
final class ConditionFactory extends CriteriaFactory {
    /** The match mode the lookup asks for: 2 wildcard, else literal. */
    private final int mode;
    private final CellFactory2 criteria = new CellFactory2();

    ConditionFactory(int mode) {
        this.mode = mode;
    }

    /** The condition comparing with value under operator (11 "=", 9 "<" ... 14 "<>"). */
    CriteriaCondition createCondition(byte operator, Operand value, EvalContext context) {
        return this.createValue(operator, value, context);
    }

    @Override
    CriteriaCondition createBoolean(byte operator, boolean value, EvalContext context) {
        return this.criteria.createBoolean(operator, value, context);
    }

    @Override
    CriteriaCondition createFlag(byte operator, EmptyValue value, EvalContext context) {
        if (this.mode == 2) {
            return this.criteria.createFlag(operator, value, context);
        }
        return this.criteria.createFlag(operator, new EmptyValue(escapeWildcards(value.getText())), context);
    }

    @Override
    CriteriaCondition createNumber(byte operator, double value, EvalContext context) {
        return this.criteria.createNumber(operator, value, context);
    }

    @Override
    CriteriaCondition createObject(byte operator, ErrorValue value, EvalContext context) {
        return this.criteria.createObject(operator, value, context);
    }

    /** text with '*', '?' and '~' preceded by '~', so a pattern matches it literally. */
    private static String escapeWildcards(String text) {
        if (text == null || (text.indexOf('*') < 0 && text.indexOf('?') < 0 && text.indexOf('~') < 0)) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length() + 4);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '*' || c == '?' || c == '~') {
                sb.append('~');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
