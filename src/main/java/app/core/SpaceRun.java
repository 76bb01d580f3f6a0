package app.core;

/**
 * A line item of spaces (tokenizer kind 1): justification stretches it to fill the line.
 */
final class SpaceRun extends AbstractLine {

    @Override
    public final int getType() {
        return 1;
    }
}
