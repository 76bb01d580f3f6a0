/*
 * A CopyableBase variant whose getSize reports a fixed size of 2.
 */
package app.layout2;

final class FixedTwoProperty extends CopyableBase {
    
    @Override
    final int getSize() {
        return 2;
    }
}
