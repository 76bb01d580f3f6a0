/*
 * Collects VML fill settings as formatted strings and writes them as attributes of the current
 * element and as a v:fill child. Callers feed each property through applyProperty and may set alt
 * text. They then call writeFilled for the filled and fillcolor attributes and writeFill for the
 * element. Both writers read only the collected fields, so every applyProperty call must come
 * first. depth decides whether v:fill is written at all, and getData exposes the bytes captured
 * from property 4110.
 */
package app.layout2;

import app.core.Color2;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class VmlFillWriter
{
    /**
     * Raw bytes from property 4110; this stays null unless that property is applied.
     */
    private byte[] data;

    // number of applied properties that call for a v:fill element
    private int depth = 0;
    private String altText = null;
    private boolean isGradient = false;
    private boolean isRadial = false;

    private String type = null;
    private String fillColor = null;
    private String fillBlendFrom = null;
    private String fillBlendTo = null;
    private String color2Begin = null;
    private String color2End = null;
    private String opacity = null;
    private String color2 = null;
    private String opacity2 = null;
    private String title = null;
    private String angle = null;
    private String focus = null;
    private String focusX = null;
    private String focusY = null;
    private String aspect = null;
    private String colors = null;
    private String originX = null;
    private String originY = null;
    private String positionX = null;
    private String positionY = null;
    private String method = null;
    private String recolor = null;
    private String rotate = null;
    private String filled = null;
    private String detectMouseClick = null;

    private PropertyWriter writer;
    private ShapeBase shape;
    private ContentSource context;

    //~ Constructors -----------------------------------------------------------------------

    VmlFillWriter(ShapeBase shape, PropertyWriter writer, ContentSource context)
    {
        super();

        this.writer = writer;

        this.shape = shape;
        this.context = context;
    }

    //~ Methods ----------------------------------------------------------------------------

    private void writeColor(String name, String expr, String expr2, String expr3)
    {
        // The result is expr, or "expr [from to]" once both expr2 and expr3 are non-empty. The
        // bracket holds expr2 and expr3.
        String value = expr;

        // Example: color2 '#808080' with begin 'a' and end 'b' becomes '#808080 [a b]'. If either
        // bracket value is empty, the plain value is kept.
        if (
            StringUtils3.isNotEmpty(expr2) &&
                StringUtils3.isNotEmpty(expr3)
        )
        {
            value = StringUtils2.format(
                "{0} [{1} {2}]", expr, expr2, expr3
            );
        }

        writer.writeStringIfNotBlank(name, value);
    }

    final byte[] getData()
    {
        return data;
    }

    final void writeFill()
    {
        // A depth of 0 means no applied property called for v:fill, so nothing is written even if
        // fillcolor or filled was set. Those two go out through writeFilled.
        if (depth <= 0)
        {
            return;
        }

        writer.startElement("v:fill");
        writer.writeStringIfNotBlank(context.getSourceAttributeName(), altText);

        if (altText != null)
        {
            // o:title is written only alongside alt text, even when property 391 supplied a title.
            writer.setAttribute("o:title", title);
        }

        writer.writeStringIfNotBlank("opacity", opacity);
        writeColor("color2", color2, color2Begin, color2End);
        writer.writeStringIfNotBlank("o:opacity2", opacity2);
        writer.writeStringIfNotBlank("aspect", aspect);
        writer.writeCommaPair("origin", originX, originY);
        writer.writeCommaPair("position", positionX, positionY);
        writer.writeStringIfNotBlank("recolor", recolor);
        writer.writeStringIfNotBlank("rotate", rotate);
        writer.writeStringIfNotBlank("angle", angle);
        writer.writeStringIfNotBlank("colors", colors);

        if ((focusX != null) || (focusY != null))
        {
            writer.writeCommaPair("focusposition", focusX, focusY);
            // focussize is written empty whenever either focus coordinate is set.
            writer.setAttribute("focussize", "");
        }

        writer.writeStringIfNotBlank("method", method);
        writer.writeStringIfNotBlank("focus", focus);
        writer.writeStringIfNotBlank("type", type);
        writer.writeStringIfNotBlank("o:detectmouseclick", detectMouseClick);

        if (isGradient || isRadial)
        {
            String s1 = null;

            // If property 384 was applied with both 5 and 10, both flags stay set and
            // gradientCenter wins, since nothing resets them.
            if (isGradient)
            {
                s1 = "gradientCenter";
            }
            else
            {
                s1 = "gradientUnscaled";
            }

            writer.writeElement("o:fill", "v:ext", "view", "type", s1);
        }

        writer.endElement();
    }

    final void writeFilled()
    {
        // Shapes with code 20 never get the filled attribute, while fillcolor is written for every
        // shape.
        if (shape.getShapeCode() != 20)
        {
            writer.writeStringIfNotBlank("filled", filled);
        }

        writeColor("fillcolor", fillColor, fillBlendFrom, fillBlendTo);
    }

    final void applyProperty(
        int id,
        Object value
    )
    {
        // Every call counts once, including ids missing from the switch, and the cases that
        // decrement undo that count. So the decrementing ids alone never produce v:fill. Example:
        // applying 385 and 443 leaves depth at 0, while adding 386 makes it 1.
        depth++;

        // Each value must match the type its id expects (Integer, Color2, Boolean, GradientStop[],
        // byte[] or String), or the cast throws ClassCastException.
        switch (id)
        {
            case 384:

                // Value 5 also marks a gradient and value 10 a radial fill; either adds an o:fill
                // view extension in writeFill.
                type = EnumMappings.fillNameFromCode((Integer) value);

                if (((Integer) value).intValue() == 5)
                {
                    isGradient = true;
                }
                else if (((Integer) value).intValue() == 10)
                {
                    isRadial = true;
                }

                break;

            case 385:

                // The fill color belongs to the shape's fillcolor attribute, not to v:fill, so it
                // is not counted.
                fillColor = context.formatColor((Color2) value);

                depth--;

                break;

            case 386:

                opacity = ValueFormatter.formatIntNullable(value);

                break;

            case 387:

                color2 = context.formatColor((Color2) value);

                break;

            case 388:

                opacity2 = ValueFormatter.formatIntNullable(value);

                break;

            case 395:

                angle = ValueFormatter.formatIntNullable(value);

                break;

            case 396:

                focus = ValueFormatter.formatPercent((Integer) value);

                break;

            case 397:

                focusX = ValueFormatter.formatFixedOrInt((Integer) value, false);

                break;

            case 398:

                focusY = ValueFormatter.formatFixedOrInt((Integer) value, false);

                break;

            case 407:

                colors = ValueFormatter.formatGradientStops(
                    (GradientStop[]) value, context
                );

                break;

            case 408:

                originX = ValueFormatter.formatIntNullable(value);

                break;

            case 409:

                originY = ValueFormatter.formatIntNullable(value);

                break;

            case 410:

                positionX = ValueFormatter.formatIntNullable(value);

                break;

            case 411:

                positionY = ValueFormatter.formatIntNullable(value);

                break;

            case 412:

                // Only the value 1073741835 maps to 'linear sigma'; any other value writes 'none'.
                if (
                    ((Integer) value).intValue() ==
                        1073741835
                )
                {
                    method = "linear sigma";
                }
                else
                {
                    method = "none";
                }

                break;

            case 414:

                // Blend values feed the bracketed fillcolor form in writeFilled and are not
                // counted.
                fillBlendFrom = ValueFormatter.formatRgbColor(value);

                depth--;

                break;

            case 415:

                // Ids 415, 422, 444, 445 and 446 store nothing; they only cancel their own count.
                depth--;

                break;

            case 416:

                fillBlendTo = ValueFormatter.formatLightenDarken(value);

                depth--;

                break;

            case 4110:

                // These bytes are not counted down, so applying 4110 alone still makes writeFill
                // emit v:fill.
                data = (byte[]) value;

                break;

            case 418:

                color2Begin = ValueFormatter.formatRgbColor(value);

                break;

            case 420:

                color2End = ValueFormatter.formatLightenDarken(value);

                break;

            case 422:

                depth--;

                break;

            case 405:
                aspect = EnumMappings.valueListName((Integer) value);

                break;

            case 391:

                title = (String) value;

                break;

            case 441:

                // A true value is recorded and counted. A false value is not counted and leaves
                // any earlier value in place.
                if ((Boolean) value)
                {
                    recolor = ValueFormatter.formatBoolean(value);
                }
                else
                {
                    depth--;
                }

                break;

            case 442:

                if ((Boolean) value)
                {
                    rotate = ValueFormatter.formatBoolean(value);
                }
                else
                {
                    depth--;
                }

                break;

            case 443:
                // filled is written by writeFilled on the shape element, so it is not counted.
                filled = ValueFormatter.formatBoolean(value);

                depth--;

                break;

            case 444:

                depth--;

                break;

            case 445:

                depth--;

                break;

            case 446:

                depth--;

                break;

            case 447:

                // Unlike 443, this boolean is counted and written on v:fill.
                detectMouseClick = ValueFormatter.formatBoolean(value);

                break;
        }
    }

    final void setAltText(String s)
    {
        altText = s;
    }

}
