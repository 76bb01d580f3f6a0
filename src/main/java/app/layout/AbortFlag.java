package app.layout;

/**
 * Refuses every continuation and records that an event arrived. onEvent always returns false.
 */
class AbortFlag implements Parent {
    private boolean triggered = false;

    @Override // sheet.engine.core.Parent
    public boolean canContinue() {
        return false;
    }

    public boolean isTriggered() {
        return this.triggered;
    }

    @Override // sheet.engine.core.Parent
    public boolean onEvent(int i) {
        this.triggered = true;
        return false;
    }
}
