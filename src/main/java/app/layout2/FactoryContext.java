package app.layout2;

/**
 * The comparison an IF field is about to evaluate, as handed to a user {@link ElementFactory4}:
 * left operand, operator and right operand as written in the field code.
 */
public interface FactoryContext
{
    String getLeftOperand();

    String getOperator();

    String getRightOperand();
}
