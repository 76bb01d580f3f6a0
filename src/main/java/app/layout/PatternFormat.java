package app.layout;

/**
 * A number format of a chart group's values or of its data labels: the format code (for example
 * "0.0%") and whether the numbers keep the format of their source cells instead (linked to source).
 */
final class PatternFormat {

    private final String pattern;

    private final boolean sourceLinked;

    PatternFormat(String pattern, boolean sourceLinked) {
        this.pattern = pattern;
        this.sourceLinked = sourceLinked;
    }

    /** The format code. */
    String getPattern() {
        return this.pattern;
    }

    /** Whether the source cells' format is used rather than the format code. */
    boolean isSourceLinked() {
        return this.sourceLinked;
    }
}
