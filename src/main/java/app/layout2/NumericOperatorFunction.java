/*
 * Evaluates a binary numeric operator on a stack. The right operand is popped and checked before
 * the left, so a special or reference right operand returns without the left being taken off the
 * stack. Special values pass through unchanged, references become field errors, and a non-currency
 * operand on either side gives a currency value of 0.0. Only two currency values reach the
 * subclass's combine.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringUtils3;

abstract class NumericOperatorFunction extends BaseNode implements Evaluator2 {
    /**
     * A reference whose text starts with a digit is reported as a syntax error; any other
     * reference, including empty text, becomes an undefined-bookmark error naming that text.
     */
    private static FieldError parseOperand(FontRef2 ref) {
        if (StringUtils3.isNotEmpty(ref.asText()) && Character.isDigit(ref.asText().charAt(0)))
            return FieldError.syntaxError();
        return FieldError.undefinedBookmark(ref.asText());
    }

    @Override
    public final AbstractEncoding evaluate(ObjectStack2 stack) {
        AbstractEncoding right = stack.pop();
        if (right.isSpecial())
            return right;

        FontRef2 rightRef = Casts.cast(right, FontRef2.class);
        if (rightRef != null)
            return parseOperand(rightRef);

        AbstractEncoding left = stack.pop();
        if (left.isSpecial())
            return left;

        FontRef2 leftRef = Casts.cast(left, FontRef2.class);
        if (leftRef != null)
            return parseOperand(leftRef);

        CurrencyValue rightCurrency = Casts.cast(right, CurrencyValue.class);
        if (rightCurrency == null)
            return new CurrencyValue(0.0);

        CurrencyValue leftCurrency = Casts.cast(left, CurrencyValue.class);
        if (leftCurrency == null)
            return new CurrencyValue(0.0);

        return combine(leftCurrency, rightCurrency);
    }

    protected abstract AbstractEncoding combine(CurrencyValue left, CurrencyValue right);
}
