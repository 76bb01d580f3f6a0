/*
 * Element reader that also carries an OpcPart and a NumberingState, which every constructor sets
 * through init. Nodes built from a package part pass its relationships to ElementReader. Nodes
 * built from a part or from a raw stream without a handler use a null handler and depth 9.
 * Stream-built nodes have a null source.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.OpcPart;
import java.util.Map;

class SourceNode extends ElementReader {
    private OpcPart source;
    private NumberingState context;

    SourceNode(OpcPart source, EventHandler handler, int depth, NumberingState context) {
        super(source.getRelationships(), handler, depth);
        this.init(source, context);
    }

    SourceNode(OpcPart source, NumberingState context) {
        this(source, null, 9, context);
    }

    SourceNode(OpcPart source, NumberingState context, String name, Map<String, String> attributes) {
        super(name, attributes);
        this.init(source, context);
    }

    SourceNode(ByteSink2 stream, NumberingState context) {
        this(stream, context, (byte) 0);
    }

    private SourceNode(ByteSink2 stream, NumberingState context, byte marker) {
        super(stream, null, 9);
        this.init(null, context);
    }

    private void init(OpcPart part, NumberingState state) {
        this.source = part;
        this.context = state;
    }

    @Override
    protected final int getDefaultInt() {
        // Reached on the val attribute of a border element (ElementReader.readTableProperties):
        // the Office Open XML border style name, e.g. "single" or "thinThickSmallGap".
        return FormatCodeTables.getOoxmlBorderStyleCode(this.getValue());
    }

    /**
     * Returns null for nodes created from a ByteSink2 stream.
     */
    final OpcPart getSource() {
        return this.source;
    }

    final NumberingState getContext() {
        return this.context;
    }
}
