package app.core;

/**
 * A record that carries no fields of its own (SetMetaRgn, BeginPath, EndPath, CloseFigure,
 * FlattenPath, WidenPath, AbortPath, ...): only its type is kept, so that the records sharing
 * this class can still be told apart.
 */
final class EmptyRecord extends AbstractLoader {
    private final int type;

    EmptyRecord(int type) {
        this.type = type;
    }

    public final int getType() {
        return this.type;
    }
}
