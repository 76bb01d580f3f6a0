package app.core;

import android.graphics.LinearGradient;
import android.graphics.Shader;

/**
 * The paint of a two-colour gradient box ({@link BoxElement}): the start colour at the left
 * edge of its bounds (or of the painted bounds when it has none) blending into the end colour at
 * the right edge, and held beyond them.
 */
final class LinearGradientPaint extends BitmapPaint {

    LinearGradientPaint(BoxElement box, Rectangle bounds) {
        Rectangle area = box.getBounds() != null && !box.getBounds().isEmpty() ? box.getBounds() : bounds;
        float y = area.getY() + area.getHeight() / 2f;
        setShader(new LinearGradient(area.getX(), y, area.getX() + area.getWidth(), y,
                box.getStartColor().getArgb(), box.getEndColor().getArgb(), Shader.TileMode.CLAMP));
    }
}
