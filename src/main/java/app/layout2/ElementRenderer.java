package app.layout2;

import app.core.Color2;
import app.core.ImageProcessor;
import app.core.MathUtil;

/**
 * Fill that leaves colors unchanged and draws a border from the owner's settings.
 */
final class ElementRenderer extends AbstractSignatureProcessor
{
    private ShadingFormat owner;
    
    public ElementRenderer(final ShadingFormat owner, final ColumnSource source) {
        super(source);
        this.owner = owner;
    }
    
    @Override
    public final Color2 paint(final Color2 color, final ColorTransform colorAdjuster) {
        return color;
    }
    
    @Override
    public final void paintTo(final ImageProcessor image, final int alpha, final ColorTransform colorAdjuster) {
        // Uses the owner's alpha; the alpha argument and colorAdjuster are not used.
        // The blur radius is stored in EMUs (a:blur rad); the border is in pixels at 96 dpi.
        image.addBorder(MathUtil.round(this.owner.getAlpha() / 9525.0), this.owner.isEnabled(), this.owner.getColor());
    }
    
    @Override
    public final int getOrder() {
        return 6;
    }
}
