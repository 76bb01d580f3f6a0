/*
 * Parse exception that carries a required NamedProperty, exposed by getProblem. Both constructors
 * reject a null problem with IllegalArgumentException, thrown after the superclass constructor has
 * run.
 */
package app.core;

public class ValidationException extends XmlParseException {
    protected NamedProperty problem;

    protected ValidationException(NamedProperty validationProblem, String message) {
        super(message);
        if (validationProblem == null) failNull();
        problem = validationProblem;
    }

    protected ValidationException(NamedProperty validationProblem, String message, FontMetrics metrics) {
        super(message, metrics);
        if (validationProblem == null) failNull();
        problem = validationProblem;
    }

    /**
     * Never returns normally; it always throws.
     */
    private static void failNull() {
        throw new IllegalArgumentException("Validation problem argument can not be null");
    }

    public final NamedProperty getProblem() {
        return problem;
    }
}
