package app.layout2;

/**
 * Resolves one operand of a shape guide formula: a decimal number stands for itself, any other
 * text is a guide name that the lookup turns into its value.
 */
final class ValueResolver {
    private ValueResolver() {
    }

    static double resolve(String operand, DoubleLookup lookup) {
        double value = NumberFormatHelper.parseDouble(operand);
        if (!Double.isNaN(value)) {
            return value;
        }
        return lookup.parse(operand);
    }
}
