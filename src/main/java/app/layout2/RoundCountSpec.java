/*
 * Copyable spec whose size is always reported as ten.
 */
package app.layout2;

final class RoundCountSpec extends CopyableBase {

    @Override
    final int getSize() {
        return 10;
    }
}
