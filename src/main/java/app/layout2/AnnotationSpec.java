package app.layout2;

/**
 * A formula of three operand names passed to a ternary function.
 */
class AnnotationSpec extends NamedCloneable {

    private String first;
    private String second;
    private String third;
    private DoubleTernaryOperator function;
    /**
     Creates a new instance of the {@link app.layout2.AnnotationSpec} class with specified formula and parts.
     */
    AnnotationSpec(String[] formulaParts, DoubleTernaryOperator function) {
        // Element 0 is not stored, and elements past index 3 are ignored. Fewer than four parts
        // throws.
        if(formulaParts.length >= 4) {
            this.first = formulaParts[1];
            this.second = formulaParts[2];
            this.third = formulaParts[3];
            this.function = function;
        }
        else {
            throw new IllegalArgumentException("Wrong number of formula parts.\r\nParameter name: " +
                    "formulaParts");
        }
    }

    /**
     Creates a new instance of the {@link app.layout2.AnnotationSpec} class with specified formula, parts, and name.
     */
    AnnotationSpec(String[] formulaParts, DoubleTernaryOperator function, String name) {
       this(formulaParts, function);
       setName(name);
    }


    /**
     Calculates the math function result for current context.
     */
    @Override
    public final double measure(DoubleLookup context) {
        // Operands are resolved in the order first, second, third, and reach the function in that
        // order.
        double a = ValueResolver.resolve(first, context);
        double b = ValueResolver.resolve(second, context);
        double c = ValueResolver.resolve(third, context);
        return function.apply(a, b, c);
    }

    final void setFirst(String value) {
        first = value;
    }

    final String getFirst() {
        return first;
    }

    final void setSecond(String value) {
        second = value;
    }

    final String getSecond() {
        return second;
    }

    final void setThird(String value) {
        third = value;
    }

    final String getThird() {
        return third;
    }
}
