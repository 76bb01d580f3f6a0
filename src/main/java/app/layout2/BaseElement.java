/*
 * Resolves its range override through the formatting lookup of ReferenceResolver2.
 */
package app.layout2;

public class BaseElement extends FieldBase
{
    @Override
    final NodeRange getRangeOverride()
    {
        return ReferenceResolver2.resolveFormatting(this);
    }
}
