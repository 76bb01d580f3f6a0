/*
 * A fill step that derives a FieldElement from a source element, a scheme element and an optional
 * paragraph format, or returns null when the step does not apply.
 */
package app.layout2;

import app.core.MathUtil;

final class GradientShape extends FillStep
{
    GradientShape(final StyledBox data, final FieldElement alpha, final FieldElement beta, final FieldElement c, final FieldElement d, final boolean flag, final boolean flag2) {
        super(data, alpha, beta, c, d, flag, flag2);
    }
    
    @Override
    final FieldElement apply(final FieldElement from, final FieldElement scheme, final ParagraphFormat layoutFormat) {
        FieldElement base;
        // Without direct use or without a format, a near-zero scheme value gives null. Otherwise a
        // nonzero left indent gives null, and the extent is resolved in after the base offset.
        if (!this.isUseDirect() || layoutFormat == null) {
            if (MathUtil.isNearZero(scheme.getValue())) {
                return null;
            }
            base = FieldElement.resolve(this.getBaseOffset(), from);
        }
        else {
            if (layoutFormat.getLeftIndent() != 0) {
                return null;
            }
            base = FieldElement.resolve(FieldElement.resolve(this.getBaseOffset(), from), this.getExtent());
        }
        base = FieldElement.resolve(base, scheme);
        return base;
    }
}
