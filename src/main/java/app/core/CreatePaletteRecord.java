package app.core;

/**
 * CreatePalette (49): creates a logical palette and holds it for the object table.
 */
final class CreatePaletteRecord extends ObjectHolder {
    @Override
    protected final void init() {
        ItemTable palette = new ItemTable();
        palette.read(getContext());
        setObject(palette);
    }
}
