package app.core;

/**
 * A {@link ValidationException} whose message names the location of the problem, when one is known.
 *
 */
public final class LocatedException extends ValidationException {

    /**
     * Instantiates a new exception without a location.
     *
     * @param problem the problem.
     * @param detail the message.
     */
    private LocatedException(final NamedProperty problem, final String detail) {

        super(problem, detail);
    }

    /**
     * Instantiates a new exception with a location.
     *
     * @param problem the problem.
     * @param detail the message.
     * @param source the location.
     */
    private LocatedException(final NamedProperty problem, final String detail, final FontMetrics source) {

        super(problem, detail, source);
    }

    /**
     * Returns the location as a string.
     *
     * @return the location string, or {@code null} if there is no location.
     */
    private String describeLocation() {

    	final FontMetrics owner = getLocation();

        return (owner == null ? null : owner.toString());
    }

    /**
     * Creates a new exception for the given problem, with its location if it has one.
     *
     * @param critical the problem.
     * @return a new exception.
     */
    public static LocatedException from(final NamedProperty critical) {

    	final FontMetrics owner = critical.getOwner();

        // Without an owner, the exception has no location, and getMessage falls back to the
        // superclass message.
        return (owner == null
                ? new LocatedException(critical, critical.getName())
                : new LocatedException(critical, critical.getName(), owner));
    }

    /**
     * Returns the problem's name followed by the location, if there is one.
     *
     * @return the message.
     */
    @Override
    public final String getMessage() {

    	// describeLocation uses the owner's toString().
    	final String location = describeLocation();

        if (location == null) {

            return super.getMessage();
        }

    	final String content = getProblem().getName();
    	// The extra 20 chars of capacity cover the line break and " at ".
    	final StringBuilder buf;

        (buf = new StringBuilder(content.length() + location.length() + 20)).append(content);
        StringUtils.appendNewLine(buf);

        // The result is the problem name, a line break, then " at " and the location.
        return buf.append(" at ").append(location).toString();
    }

    /**
     * Returns the class name followed by the message.
     *
     * @return the description.
     */
    @Override
    public final String toString() {

        // The class is final, so the fixed class name always matches the runtime class.
        return (LocatedException.class.getName() + ": " + getMessage());
    }
}
