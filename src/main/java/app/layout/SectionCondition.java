package app.layout;

/**
 * The condition of one number format section ("[>=100]" ...): the operator as PatternParser
 * reads it (1 "=", 2 "&gt;", 3 "&gt;=", 4 "&lt;", 5 "&lt;=", 8 "&lt;&gt;"; 6 for the implicit
 * catch-all sections it adds) and the value compared with.
 */
class SectionCondition {

    final int operator;

    final double value;

    SectionCondition(int operator, double value) {
        this.operator = operator;
        this.value = value;
    }

    double getValue() {
        return this.value;
    }
}
