/*
 * Base for counter styles that records a name and an integer code. It gives subclasses static
 * helpers: one checks the shape of a CSS value list, one reads text from a value, and one maps a
 * style keyword to a counter code through a fixed index table.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

abstract class CounterStyle extends NodeHandler {
    private String styleName;
    private int styleCode;
    private static final StringIndexMap2 styleNames = new StringIndexMap2("decimal", "decimal-leading-zero", "lower-latin", "lower-alpha", "lower-greek", "upper-latin", "upper-alpha", "upper-greek", "lower-roman", "upper-roman");

    protected CounterStyle(String name, int style) {
        StringUtils3.isNotEmpty(name);
        this.styleName = name;
        this.styleCode = style;
    }

    protected static boolean isSevenPairs(CssValueList list) {
        // Accepts only lists of odd length in which every odd index has type 7; for example, a
        // count of 5 checks items 1 and 3.
        if(list.getCount() % 2 != 1) {
            return false;
        } else {
            for(int i = 1; i < list.getCount(); i += 2) {
                if(list.get(i).getType() != 7) {
                    return false;
                }
            }

            return true;
        }
    }

    protected static String extractString(CssValue value) {
        // Returns null for any value whose type is not 0, rather than casting it.
        return value.getType() == 0 ? ((StringValue)value).getText() : null;
    }

    final String getName() {
        return this.styleName;
    }

    final int getCode() {
        return this.styleCode;
    }

    protected static int toCounterCode(String key) {
        // Any index that is not listed, including 0, yields 0; indexes 2–4 share one code and 5–7
        // share another.
        switch(styleNames.indexOf(StringUtils2.toUpperAscii(key))) {
            case 1:
                return 22;
            case 2:
            case 3:
            case 4:
                return 4;
            case 5:
            case 6:
            case 7:
                return 3;
            case 8:
                return 2;
            case 9:
                return 1;
            default:
                return 0;
        }
    }


}
