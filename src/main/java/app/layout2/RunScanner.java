package app.layout2;

/**
 * Reports the progress of reading the main text of a binary Word document: one step for each
 * character of the count given (the length of the main text), and the end of the stage.
 */
final class RunScanner extends CounterBase
{
    RunScanner(final ContentNode4 node, final LoadOptions options, final int stage, final int count) {
        super(node, options.getSettings(), stage, count);
    }

    /**
     * Counts one character, or with finished set the end of the reading.
     */
    final void update(final boolean finished) {
        this.setActive(finished);
    }
}
