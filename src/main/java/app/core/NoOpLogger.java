/*
 * Discards every message: both listener callbacks have empty bodies, and the private constructor
 * leaves INSTANCE as the only instance.
 */
package app.core;

public final class NoOpLogger implements ErrorListener {

    public static NoOpLogger INSTANCE = new NoOpLogger();

    private NoOpLogger() {
    }

    @Override
    public final void onMessage(final int level, final int events, final String msg) {
    }

    @Override
    public final void onMessageWith(final int level, final int events, final String msg, final Object arg) {
    }
}
