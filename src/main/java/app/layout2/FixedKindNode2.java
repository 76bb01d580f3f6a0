/*
 * CopyableBase subtype that reports a fixed size of 15.
 */
package app.layout2;

final class FixedKindNode2 extends CopyableBase
{
    @Override
    final int getSize() { return 0x0f; }
}
