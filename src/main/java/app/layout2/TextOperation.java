/*
 * A counter operation that, when handled, sets the counter stack's value for its stored text to
 * its stored position.
 */
package app.layout2;

import app.core.StringUtils3;

final class TextOperation extends CounterOperation {
    private String text;
    private int position;

    TextOperation(String value, int source) {
        StringUtils3.isNotEmpty(value);
        text = value;
        position = source;
    }

    @Override
    final void handle(NamedCounterStack env) {
        env.setValue(text, position);
    }
}
