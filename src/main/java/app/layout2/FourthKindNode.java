/*
 * KindNodeBase variant whose getKind always reports 4.
 */
package app.layout2;

final class FourthKindNode extends KindNodeBase
{
    @Override
    final int getKind()
    {
        return 4;
    }
}
