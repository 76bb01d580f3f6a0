/*
 * Reads the background-color declaration of a computed style and, when its first value is a color,
 * copies that color onto a border descriptor.
 */
package app.layout2;

import app.core.Color2;

final class BackgroundStyle
{
    private Color2 color;
    private boolean hasColor;

    BackgroundStyle(ComputedStyle style)
    {
    	this(style.getProperty("background-color"));
    }

    BackgroundStyle(Declaration property)
    {
        if (property == null)
        {
            return;
        }

        property.getValue().first();

        CssValue parsed = property.getValue().first();

        // 2 marks a color value
        if (parsed.getType() == 2)
        {
            this.hasColor = true;
            this.color = ((ColorValue) parsed).getColor();
            
        }
    }

    final void apply(BorderDescriptor target)
    {
        // Does nothing unless a color was found, so the target keeps its texture and color;
        // otherwise the texture is set to 0 before the color.
        if (this.hasColor)
        {
            target.setTexture(0);
            target.setBackgroundColor(this.color);
        }
    }
}
