package app.layout2;

/**
 * What a field update does when it has already put the field result in place (an included
 * document, an AutoText entry, a referenced range): executing it changes nothing more.
 */
final class ChartRenderTask extends Evaluator {
    ChartRenderTask(FieldBase field) {
        super(field);
    }

    @Override
    final void execute() {
        // The result was built while the field was evaluated.
    }
}
