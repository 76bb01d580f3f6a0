package app.layout2;

/**
 * The style rules an HTML page writer collects while it renders: the render context it hands the
 * sheet to adds the rules, and the page writer passes the collected text to the page builder
 * when a page is emitted.
 */
final class Stylesheet {
    private final StringBuilder rules = new StringBuilder();

    /**
     * Adds one rule; rules are kept one a line, in the order they were added.
     */
    final void append(String rule) {
        if (rule == null || rule.isEmpty()) {
            return;
        }
        this.rules.append(rule).append('\n');
    }

    /**
     * The rules collected so far, as style sheet text; empty when there are none.
     */
    final String getData() {
        return this.rules.toString();
    }
}
