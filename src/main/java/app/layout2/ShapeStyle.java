/*
 * Stores a shape's name, description, width, height, rotation, shear, pivot, position, a
 * PathSegments fill, a FloatMatrix line, and MarkerLayout effects and text; each accessor reads or
 * writes one field with no checks or conversion.
 */
package app.layout2;

import app.core.FloatMatrix;
import app.core.PathSegments;

final class ShapeStyle
{
    /**
     * Name and description stay null until set, so their getters can return null.
     */
    private String name;

    private String description;

    /**
     * Numeric fields start at 0 and accept any float, including negative values or NaN.
     */
    private float width;

    private float height;

    private float rotation;

    private float shear;

    /**
     * The pivot is kept apart from x and y; nothing here derives one from the other.
     */
    private float pivotX;

    private float pivotY;

    private float x;

    private float y;

    /**
     * Getters hand back the stored object itself, so edits made through it change this style.
     */
    private PathSegments fill;

    private FloatMatrix line;

    private MarkerLayout effects;

    private MarkerLayout text;

    final void setHeight(float value)
    {
        height = value;
    }

    final void setFill(PathSegments value)
    {
        fill = value;
    }

    final float getHeight()
    {
        return height;
    }

    final float getWidth()
    {
        return width;
    }

    final float getX()
    {
        return x;
    }

    final float getY()
    {
        return y;
    }

    final void setWidth(float value)
    {
        width = value;
    }


    final void setX(float value)
    {
        x = value;
    }

    final void setY(float value)
    {
        y = value;
    }


    final void setDescription(String value)
    {
        description = value;
    }

    final void setName(String value)
    {
        name = value;
    }

    final PathSegments getFill()
    {
        return fill;
    }


    final void setLine(FloatMatrix value)
    {
        line = value;
    }

    final FloatMatrix getLine()
    {
        return line;
    }

    final void setEffects(MarkerLayout value)
    {
        effects = value;
    }

    final void setRotation(float value)
    {
        rotation = value;
    }

    final void setShear(float value)
    {
        shear = value;
    }

    final void setPivotX(float value)
    {
        pivotX = value;
    }

    final void setPivotY(float value)
    {
        pivotY = value;
    }

    final MarkerLayout getEffects()
    {
        return effects;
    }

    final MarkerLayout getText()
    {
        return text;
    }

    final String getDescription()
    {
        return description;
    }

    final String getName()
    {
        return name;
    }

    final float getRotation()
    {
        return rotation;
    }

    final float getShear()
    {
        return shear;
    }

    final float getPivotX()
    {
        return pivotX;
    }

    final float getPivotY()
    {
        return pivotY;
    }

    /**
     * Passing null clears the text layout, as with the other object setters.
     */
    final void setText(MarkerLayout value)
    {
        text = value;
    }
}
