/*
 * Filter condition that tests one named attribute against a FilterValue using an integer operator
 * code. matches looks the key up in the attribute set and leaves the comparison to the attribute's
 * own value. toString renders the condition back as text: an operator word, then the key, then the
 * value.
 */
package app.layout2;

import app.core.StringBuilders;
import app.core.StringUtils3;

final class ComparisonCondition extends VectorChartBuilder {
    private int operator;
    private String key;
    private FilterValue value;

    ComparisonCondition(int op, String key, FilterValue value) {
        StringUtils3.isNotEmpty(key);
        this.operator = op;
        this.key = key;
        this.value = value;
    }

    @Override
    final boolean matches(AttributeSet2 attrs) {
        AttributeValue attrValue = attrs.getAttribute(this.key);
        // The checks run in this order: an absent attribute never matches, and with no filter
        // value the attribute's presence alone matches. An attribute without a value then fails.
        // Only when both values exist is compare called with the stored operator code.
        if (attrValue == null) {
            return false;
        } else if (this.value == null) {
            return true;
        } else if (attrValue.getValue() == null) {
            return false;
        } else {
            return attrValue.getValue().compare(this.value, this.operator);
        }
    }

    @Override
    protected final boolean needsParens() {
        return false;
    }

    @Override
    public final String toString() {
        // Codes 1 to 4 map to gt, gte, lt and lte; any other code gives an empty word and no
        // leading space, so the text starts with the key. With operator 2, key "width" and a
        // value, the result is "gte width " followed by the value's text.
        StringBuilder sb = new StringBuilder();
        String opStr;
        switch(this.operator) {
            case 1:
                opStr = "gt";
                break;
            case 2:
                opStr = "gte";
                break;
            case 3:
                opStr = "lt";
                break;
            case 4:
                opStr = "lte";
                break;
            default:
                opStr = "";
        }

        StringBuilders.appendIfNotNull(sb, opStr);
        if (opStr.length() > 0) {
            sb.append(' ');
        }

        StringBuilders.appendIfNotNull(sb, this.key);
        if (this.value != null) {
            sb.append(' ');
            StringBuilders.appendObject(sb, this.value);
        }

        return sb.toString();
    }
}
