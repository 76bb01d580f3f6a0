package app.layout;

/**
 * A formatting owner made for an object that has no format state of its own (an ActorHandle's
 * path): the document context the format resolves colours and themes in, and the object the
 * format applies to. Transformer and Properties read it like an ElementState (context / source).
 */
class SourceWrapper {

    /** The document context of the format. */
    final Context2 context;

    /** The object the format belongs to. */
    final Object source;

    SourceWrapper(Context2 context, Object source) {
        this.context = context;
        this.source = source;
    }

    /** The painter the wrapped format paints with (null: none yet); made on first use. */
    Painter content;

    Painter getPainter() {
        if (this.content == null) {
            this.content = new Painter();
        }
        return this.content;
    }

    /** Takes over the painter of source (a copy), or drops this one when source has none. */
    void copyFrom(SourceWrapper source, ReferenceMapper mapper) {
        if (source.content == null) {
            this.content = null;
            return;
        }
        this.getPainter().copyFrom(source.content);
    }
}
