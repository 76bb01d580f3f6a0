package app.core;

/**
 * What the WMF player draws into: the output tree (a root group the drawing nodes are appended
 * to, clipped by the device context's clip where asked), the state the records set up (the
 * {@link SourceContext} with its device context and object table) and the font source that
 * supplies cached bitmap tiles for raster operations.
 */
final class WmfPlayback {
    /** The output tree: the root group, with the nodes appended in drawing order. */
    final class Tree {
        /** The root group of the output. */
        final Options top() {
            return root;
        }

        /** Appends a node to the output as it is. */
        final void push(Document node) {
            root.add(node);
        }
    }

    private final SourceContext source;
    private final FontSource2 fonts;
    private final WmfGraphicsState current;
    private final Options root = new Options();
    private final Tree tree = new Tree();

    WmfPlayback(SourceContext source, FontSource2 fonts) {
        this.source = source;
        this.fonts = fonts;
        this.current = new WmfGraphicsState(source.getRenderContext());
    }

    /** The playback state: device context, object table and settings. */
    final SourceContext getDevice() {
        return source;
    }

    /** The object table the records create pens, brushes, fonts, palettes and regions in. */
    final GdiObjectTable getObjects() {
        return source.getObjectTable();
    }

    /** The drawing state of the device context. */
    final WmfGraphicsState current() {
        return current;
    }

    final FontSource2 fonts() {
        return fonts;
    }

    final Tree tree() {
        return tree;
    }

    /** Appends the node through the device context's current clip (as it is when nothing clips). */
    final void appendNode(Document node) {
        IdList clip = source.getRenderContext().getRecordQueue().getClip();
        if (clip == null) {
            root.add(node);
            return;
        }
        Options group = new Options();
        group.setTransform(clip.getExtentShape());
        group.add(node);
        root.add(group);
    }

    /** Appends the node without clipping. */
    final void appendRaw(Document node) {
        root.add(node);
    }
}
