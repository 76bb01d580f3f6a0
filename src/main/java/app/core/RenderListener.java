package app.core;

import java.util.ArrayList;

/**
 * Collects the drawing nodes a metafile player produced since the last raster operation, so a
 * bitmap cache can draw them onto its canvas before it applies the next bitmap (a raster
 * operation combines the bitmap with what was drawn before it). A node is pending from
 * {@link #setDocument(Document)} until {@link #clearDocument(Document)} withdraws it or
 * {@link #flush()} drops everything after it was drawn. The frame is the metafile's header
 * rectangle the nodes are placed in; the warnings and the player's geometry are kept for the
 * cache that owns this listener.
 */
final class RenderListener {
    private final Rectangle frame;
    private final ErrorListener warnings;
    private final GeometryHandler geometry;
    private final ArrayList<Document> pending = new ArrayList<Document>();

    RenderListener(Rectangle frame, ErrorListener warnings, GeometryHandler geometry) {
        this.frame = frame;
        this.warnings = warnings;
        this.geometry = geometry;
    }

    final Rectangle getFrame() {
        return frame;
    }

    final ErrorListener getWarnings() {
        return warnings;
    }

    final GeometryHandler getGeometry() {
        return geometry;
    }

    /**
     * The pending nodes, in the order they were drawn, as one group of copies (the nodes stay in
     * the player's output tree); an empty group when nothing is pending.
     */
    final Document getDocument() {
        Options group = new Options();
        for (Document node : pending) {
            group.add(node.cloneNode());
        }
        return group;
    }

    /** Marks the node as drawn and not yet on the canvas; a node already pending is kept once. */
    final void setDocument(Document document) {
        if (document != null && !pending.contains(document)) {
            pending.add(document);
        }
    }

    /** Withdraws a pending node (the player took it back out of its output). */
    final void clearDocument(Document document) {
        pending.remove(document);
    }

    /** Forgets every pending node: they are on the canvas now, or the canvas was reset. */
    final void flush() {
        pending.clear();
    }
}
