/*
 * A fill step whose extended result is base blend plus inset plus extent plus the target point.
 * blend gives the plain base blend in direct mode and the extended sum otherwise. apply gives the
 * extended sum only in direct mode and null otherwise.
 */
package app.layout2;

final class SpanOffsetLayout extends FillStep
{
  SpanOffsetLayout(final StyledBox box, final FieldElement from, final FieldElement inset, final FieldElement offset, final FieldElement to, final boolean gradientStroke, final boolean lastFlag)
  {
    super(box, from, inset, offset, to, gradientStroke, lastFlag);
  }

  @Override
  final FieldElement blend(final FieldElement from, final FieldElement to)
  {
    final FieldElement blend = super.blend(from, to);
    return isUseDirect() ? blend : FieldElement.add(FieldElement.add(FieldElement.add(blend, getInset()), getExtent()), to);
  }

  @Override
  final FieldElement apply(final FieldElement from, final FieldElement to, final ParagraphFormat format)
  {
    return isUseDirect() ? FieldElement.add(FieldElement.add(FieldElement.add(super.blend(from, to), getInset()), getExtent()), to) : null;
  }
}
