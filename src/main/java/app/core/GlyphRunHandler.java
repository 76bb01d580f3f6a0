package app.core;

/**
 * Receives the trace groups of an ink document, each with the brush it is drawn with.
 */
public interface GlyphRunHandler {
    void handle(GlyphRun run);
}
