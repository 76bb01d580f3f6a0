/*
 * A styled node of kind 5 holding one flag, which is enabled until setEnabled changes it.
 */
package app.layout2;

final class FlagShape extends StyledNode2 {
    private boolean enabled = true;

    @Override
    final int getKind() {
        return 5;
    }

    final void setEnabled(boolean visible) {
        this.enabled = visible;
    }

    final boolean isEnabled() {
        return this.enabled;
    }
}
