/*
 * Converts each glyph run handed to handle into a path element and collects the results. run
 * creates a fresh processor for one FontParts value, passes it to applyAll, and returns the
 * collected Options.
 */
package app.core;

public final class StreamProcessor implements GlyphRunHandler {
    private NodeTransform engine;
    private int limit;
    private FloatMatrix options;
    private Options result;

    private StreamProcessor(NodeTransform eng, int limit, FloatMatrix options) {
        this.engine = eng;
        // The limit is always 12700, whatever value is passed in.
        this.limit = 12700;
        this.options = options;
        this.result = new Options();
    }

    private PathElement createNode(GlyphRun container) {
        PathElement gm = null;

        ScaledMetrics metrics = new ScaledMetrics(container, this.limit, this.options);
        AbstractPathRenderer provider = null;

        // Layout mode 1 uses CellPathBuilder and mode 0 uses GlyphPathBuilder; any other mode
        // yields null, which handle adds to the result unchanged.
        switch (container.getLayout().getMode()) {
            case 1:
                provider = new CellPathBuilder(metrics, container.getLayout(), this.engine, this.limit);
                break;
            case 0:
                provider = new GlyphPathBuilder(metrics, container.getLayout(), this.engine, this.limit);
                break;
            default:
                return null;
        }

        gm = provider.getPaint();
        return gm;
    }

    public static Options run(FontParts data, NodeTransform eng, FloatMatrix options) {
        StreamProcessor processor = new StreamProcessor(eng, 12700, options);
        data.applyAll(processor);

        return processor.result;
    }

    public final void handle(GlyphRun fc) {
        PathElement g = this.createNode(fc);
        this.result.add(g);
    }

}
