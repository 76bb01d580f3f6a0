/*
 * An abstract step that maps a rectangle and a float value to a rectangle.
 */
package app.layout2;

import app.core.Rectangle;

abstract class ValueTransform {

    public abstract Rectangle transform(Rectangle rectangle, float value);
}
