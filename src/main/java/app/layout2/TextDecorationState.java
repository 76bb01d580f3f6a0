/*
 * Carries inherited text decoration (strike, underline style and colour) down the style tree.
 * apply reads the computed text-decoration and color properties and returns a new state, leaving
 * the receiver unchanged.
 */
package app.layout2;

import app.core.Casts;
import app.core.Color2;

final class TextDecorationState {
    
    TextDecorationState() {
    }
    
    private TextDecorationState(byte strike, byte underline, Color2 color) {
        this.strike = strike;
        this.underlineStyle = underline;
        this.color = color;
    }
    
    private byte strike;
    private byte underlineStyle;
    private Color2 color;
    
    /**
     * Returns the first value of the color property as a ColorValue, or null when the property is
     * absent or that value is not a colour.
     */
    private static ColorValue readColor(ComputedStyle places) {
        Declaration style = places.getProperty("color");
        if (style == null) {
            return null;
        }
        ColorValue result = Casts.cast(style.getValue().first(), ColorValue.class);
        if (result != null) {
            return result;
        } else {
            return null;
        }
    }
    
    /**
     * Returns the whole text-decoration value as an ElementStyle, or null.
     */
    private static ElementStyle readDecoration(ComputedStyle places) {
        Declaration style = places.getProperty("text-decoration");
        if (style == null) {
            return null;
        }
        ElementStyle result = Casts.cast(style.getValue(), ElementStyle.class);
        if (result != null) {
            return result;
        } else {
            return null;
        }
    }
    
    /**
     * Starts from this state and turns 0 flags into -1 before reading the style. A default-fill
     * value resets colour and both flags to 0 only when local is true. The UNDERLINE keyword sets
     * the value stored as strike to 1 and takes the color property, and LINE_THROUGH sets the
     * value stored as underlineStyle to 1. Example: inherited strike 0 and underline 1 with no
     * text-decoration gives -1 and 1.
     */
    final TextDecorationState apply(ComputedStyle places, boolean local) {
        byte strike = this.strike;
        byte underline = this.underlineStyle;
        Color2 color = this.color;
        final byte inherit = 0;
        final byte active = 1;
        if (strike == inherit) {
            strike = -1;
        }
        if (underline == inherit) {
            underline = -1;
        }
        ElementStyle b = readDecoration(places);
        if (b != null) {
            if (b.isDefaultFill()) {
                if (local) {
                    color = null;
                    strike = inherit;
                    underline = inherit;
                }
            } else {
                if (b.contains(CssValue.UNDERLINE)) {
                    ColorValue c = readColor(places);
                    color = (c != null ? c.getColor() : null);
                    strike = active;
                }
                if (b.contains(CssValue.LINE_THROUGH)) {
                    underline = active;
                }
            }
        }
        return new TextDecorationState(strike, underline, color);
    }
    
    final byte getUnderlineStyle() {
        return underlineStyle;
    }
    
    final Color2 getColor() {
        return color;
    }
    
    final byte getStrike() {
        return strike;
    }
}
