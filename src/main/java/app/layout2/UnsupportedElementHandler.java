/*
 * Field processor whose handler declines every instruction by returning false without using the
 * layout.
 */
package app.layout2;

/**
 * Handler that handles no instruction.
 */
final class UnsupportedElementHandler extends FieldProcessor {

    @Override
    protected final boolean handleFieldInstruction(final String instruction, final ScoreLayoutBase layout) {
        return false;
    }

}
