package app.core;

/**
 * CreateBrushIndirect (39): creates a solid, hollow or hatched brush from a LOGBRUSH and holds it
 * for the object table.
 */
final class CreateBrushRecord extends ObjectHolder {
    @Override
    protected final void init() {
        setObject(RecordParser.readPathRecord(getContext()));
    }
}
