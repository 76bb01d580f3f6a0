/*
 * Returns the rectangle unchanged, ignoring the scale.
 */
package app.layout2;

import app.core.Rectangle;

final class IdentityScaler extends ValueTransform
{
    @Override
    public final Rectangle transform(Rectangle rect, float scale)
    {
        return rect;
    }
}
