package app.layout;

/**
 * Refuses every continuation and records that an index arrived. accept always returns false.
 */
class AbortFlag implements Parent {
    private boolean triggered = false;

    @Override // sheet.engine.core.Parent
    public boolean isEnabled() {
        return false;
    }

    public boolean isTriggered() {
        return this.triggered;
    }

    @Override // sheet.engine.core.Parent
    public boolean accept(int i) {
        this.triggered = true;
        return false;
    }
}
