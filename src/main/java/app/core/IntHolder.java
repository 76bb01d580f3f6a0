/*
 * A package-private class whose constructor takes an int and keeps no state.
 */
package app.core;

final class IntHolder {
    IntHolder(int initialValue) {
    }
}
