package app.core;

public final class StateSaveRenderer extends Position {

    @Override
    public final void render(Dimension context) {
        // Restore must follow the base render so its state changes end with this call.
        context.saveState();
        super.render(context);
        context.restoreState();
    }

}
