/*
 * Abstract FormControl base that passes a location and optional StyleDefaults up to its parent;
 * the one-argument constructor passes null defaults.
 */
package app.layout2;

abstract class TextStyleBase extends FormControl
{
    TextStyleBase(final String location) {
        this(location, null);
    }
    
    TextStyleBase(final String location, final StyleDefaults styleDefaults) {
        super(location, styleDefaults);
    }
}
