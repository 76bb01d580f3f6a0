/*
 * CopyableBase subtype whose only addition is reporting a size of 0.
 */
package app.layout2;

final class NumberedLayoutPart extends CopyableBase
{
    @Override
    final int getSize() {
        return 0;
    }
}
