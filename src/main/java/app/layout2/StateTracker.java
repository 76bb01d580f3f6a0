/*
 * Keeps the flags from which getMode reports a value: 1 to 3 when a mode is forced, otherwise 4
 * when active and 0 when not. Forcing a mode resets every flag and clears pending; the toggle and
 * request setters drop any forced mode and flip their parity flags.
 */
package app.layout2;

final class StateTracker {
    private boolean started;
    private boolean finished;
    private boolean requested;
    private boolean toggled;
    private int mode;
    private boolean pending;

    final boolean isStarted() {
        return this.started;
    }

    final int getMode() {
        switch (this.mode) {
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
            case 3: {
                return 3;
            }
        }
        return this.isActive() ? 4 : 0;
    }

    final void reset() {
        this.started = false;
        this.finished = false;
        this.requested = false;
        this.toggled = false;
        this.pending = true;
        this.mode = 0;
    }

    final void setRequested(boolean value) {
        this.mode = 0;
        this.toggled = this.toggled ^ true;
        this.requested = value;
    }

    final boolean isActive() {
        if (this.mode != 0) {
            return false;
        }
        if (!this.started && !this.requested) {
            return false;
        }
        // Inactive when both parity flags are set and started differs from requested. For example,
        // after startToggle and then setRequested(false), finished, toggled and started are all
        // true while requested is false.
        if (this.finished && this.toggled && this.started != this.requested) {
            return false;
        }
        return true;
    }

    final void setModeThree() {
        this.reset();
        this.mode = 3;
        this.pending = false;
    }

    final void setModeTwo() {
        this.reset();
        this.mode = 2;
        this.pending = false;
    }

    final void setModeOne() {
        this.reset();
        this.mode = 1;
        this.pending = false;
    }

    final void startToggle() {
        this.mode = 0;
        this.finished = this.finished ^ true;
        this.started = true;
    }

    final void stopToggle() {
        this.mode = 0;
        this.finished = this.finished ^ true;
        this.started = false;
    }

    /**
     * A forced mode survives the first markPending after it was set, because pending is then
     * false; the next call clears it.
     */
    final void markPending() {
        if (this.pending) {
            this.mode = 0;
        }
        this.pending = true;
    }
}
