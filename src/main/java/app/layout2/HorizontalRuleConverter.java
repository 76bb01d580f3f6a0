/*
 * Builds CSS property entries for a rule element from its attributes. Defaults come first: block
 * display, gray colour, one-unit inset borders on every side and auto side margins. Overrides from
 * the align, color, noshade, size and width attributes follow. Entries are appended in order, so
 * each override lands after the default it refines.
 */
package app.layout2;

import app.core.Color2;
import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class HorizontalRuleConverter extends ElementStyleBase {
    /**
     * Indexes 0, 1 and 2 of this map are what the switch below handles as CENTER, LEFT and RIGHT.
     */
    private static final StringIndexMap2 alignments = new StringIndexMap2("CENTER", "LEFT", "RIGHT");

    @Override
    protected final void applyElementStyle(ViewState parentState, PropertyMap2 props) {
        ColorValue inherit = new ColorValue(Color2.GRAY);

        props.append(new NamedItem("display", CssValue.BLOCK, (byte) 0));
 
        props.append(new NamedItem("color", inherit, (byte) 0));

        LengthValue insetsAndAlignmentsStart = new LengthValue(1.0, 6);

        props.append(new NamedItem("border-top-width", insetsAndAlignmentsStart, (byte) 0));
        props.append(new NamedItem("border-right-width", insetsAndAlignmentsStart, (byte) 0));
        props.append(new NamedItem("border-bottom-width", insetsAndAlignmentsStart, (byte) 0));
        props.append(new NamedItem("border-left-width", insetsAndAlignmentsStart, (byte) 0));
 
        props.append(new NamedItem("border-top-style", CssValue.INSET, (byte) 0));
        props.append(new NamedItem("border-right-style", CssValue.INSET, (byte) 0));
        props.append(new NamedItem("border-bottom-style", CssValue.INSET, (byte) 0));
        props.append(new NamedItem("border-left-style", CssValue.INSET, (byte) 0));

        props.append(new NamedItem("margin-right", CssValue.AUTO, (byte) 0));
        props.append(new NamedItem("margin-left", CssValue.AUTO, (byte) 0));
        
        // The value is upper-cased before lookup, so center, Center and CENTER all reach case 0. A
        // missing or unknown value matches no case and keeps the auto margins set above.
        String alignValue = StringUtils2.toUpperAscii(parentState.getAttributeOrDefault("align", ""));
        switch (HorizontalRuleConverter.alignments.indexOf(alignValue)) {
            case 0: 
                props.append(new NamedItem("margin-left", CssValue.AUTO , (byte)0));
                props.append(new NamedItem("margin-right", CssValue.AUTO , (byte)0));
                break;
            // RIGHT gives an auto left margin and a zero right margin; LEFT below does the
            // reverse.
            case 2: 
                props.append(new NamedItem("margin-left", CssValue.AUTO , (byte)0));
                props.append(new NamedItem("margin-right", CssValue.ZERO_LENGTH , (byte)0));
                break;
            case 1: 
                props.append(new NamedItem("margin-left", CssValue.ZERO_LENGTH , (byte)0));
                props.append(new NamedItem("margin-right", CssValue.AUTO , (byte)0));
        }

        // Either attribute turns all four borders solid. A color that parses sets the four border
        // colours and the background to that colour; otherwise noshade makes them gray. A color
        // that fails to parse, with no noshade, leaves solid borders with no colour entries.
        if (parentState.getAttribute("color") != null || parentState.getAttribute("noshade") != null) {
            props.append(new NamedItem("border-top-style", CssValue.SOLID, (byte) 0));
            props.append(new NamedItem("border-right-style", CssValue.SOLID, (byte) 0));
            props.append(new NamedItem("border-bottom-style", CssValue.SOLID, (byte) 0));
            props.append(new NamedItem("border-left-style", CssValue.SOLID, (byte) 0));
            
            CssValue cssVal = CssValue.parseColor(parentState.getAttribute("color"));
            if (cssVal != null) {
                props.append(new NamedItem("border-top-color", cssVal, (byte) 0));
                props.append(new NamedItem("border-right-color", cssVal, (byte) 0));
                props.append(new NamedItem("border-bottom-color", cssVal, (byte) 0));
                props.append(new NamedItem("border-left-color", cssVal, (byte) 0));
                props.append(new NamedItem("background-color", cssVal, (byte) 0));
            } else if (parentState.getAttribute("noshade") != null) {
                props.append(new NamedItem("border-top-color", inherit, (byte) 0));
                props.append(new NamedItem("border-right-color", inherit, (byte) 0));
                props.append(new NamedItem("border-bottom-color", inherit, (byte) 0));
                props.append(new NamedItem("border-left-color", inherit, (byte) 0));
                props.append(new NamedItem("background-color", inherit, (byte) 0));
            }
        }

        // With no size the height is 0. A parsed size above 1 has 2 subtracted, so size 5 gives
        // height 3. A size of 0 or 1 sets the bottom border width to 0 and the height to 0.
        String size = parentState.getAttribute("size");
        if (size == null) {
            NamedItem elem = new NamedItem("height", new LengthValue(0.0, 6), (byte) 0);
            props.append(elem);
        } else {
            int nHeight = OoxmlValues.parseNonNegativeInt(size);
            if (nHeight > 1) {
                props.append(new NamedItem("height", new LengthValue(nHeight - 2, 6), (byte) 0));
            } else {
                props.append(new NamedItem("border-bottom-width", new LengthValue(0.0, 6), (byte) 0));
                NamedItem elem = new NamedItem("height", new LengthValue(0.0, 6), (byte) 0);
                props.append(elem);
            }
        }
      
        // Width is applied last, after every other entry.
        ElementStyleBase.applyWidth(parentState, props);
    }
}
