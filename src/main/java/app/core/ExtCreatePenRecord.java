package app.core;

/**
 * ExtCreatePen (95): creates an extended pen and holds it for the object table.
 */
final class ExtCreatePenRecord extends ObjectHolder {
    @Override
    protected final void init() {
        FieldNode pen = new FieldNode();
        pen.readExtended(getContext());
        setObject(pen);
    }
}
