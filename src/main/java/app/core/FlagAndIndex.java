/*
 * Pairs a boolean flag with an int position, both set by the constructor and never changed
 * afterwards.
 */
package app.core;

final class FlagAndIndex {
    private boolean flag;
    private int position;

    FlagAndIndex(int pos, boolean val) {
        flag = val;
        position = pos;
    }

    final boolean getFlag() {
        return flag;
    }

    final int getPosition() {
        return position;
    }
}
