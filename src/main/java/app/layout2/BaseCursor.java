/*
 * A document writer that answers its base class's style hooks from the inherited box and CSS style
 * fields, not from the run.
 */
package app.layout2;

import app.core.Position;

final class BaseCursor
        extends DocumentWriterBase {

    public BaseCursor(StreamSettings
                               section, Position position) {
        super(section, position);
    }

    @Override
    protected final boolean isRootElement(TextRunBase run) {
        return this.canReuseElement(run);
    }

    @Override
    protected final Position createStyle(TextRunBase run) {
        // The run is ignored here, and a non-null currentBox takes precedence over cssStyle.
        return (currentBox != null) ? currentBox : this.cssStyle;
    }

    @Override
    protected final Position currentStyle() {
        return cssStyle;
    }
}
