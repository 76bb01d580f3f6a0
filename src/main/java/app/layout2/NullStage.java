/*
 * A PropertyDefaults of kind 0 that reports itself as neither enabled nor extended.
 */
package app.layout2;

final class NullStage extends PropertyDefaults {

    @Override
    final int getKind() {
        return 0;
    }

    @Override
    final boolean isEnabled() {
        return false;
    }

    @Override
    final boolean isExtended() {
        return false;
    }
}
