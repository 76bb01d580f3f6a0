package app.core;

/**
 * A line item of fixed width: words and tabs (tokenizer kinds 0 and 3); justification does not
 * stretch it.
 */
final class DefaultNode extends AbstractLine {

    @Override
    public final int getType() {
        return 0;
    }
}
