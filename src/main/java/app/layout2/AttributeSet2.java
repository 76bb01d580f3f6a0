/*
 * Holds attribute values under their names in a ChildList and renders them as one string joined by
 * "; ".
 */
package app.layout2;

import app.core.ChildList;
import app.core.StringBuilders;
import java.util.Iterator;

final class AttributeSet2 {
    private ChildList<AttributeValue> attributes = new ChildList<>();

    final AttributeValue getAttribute(String str) {
        return this.attributes.get(str);
    }

    final void putAttribute(AttributeValue property) {
        this.attributes.put(property.getName(), property);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        Iterator<AttributeValue> it = this.attributes.values().iterator();
        while (it.hasNext()) {
            AttributeValue next = it.next();
            // The separator goes only between entries, so one value prints without "; " and an
            // empty set gives an empty string.
            if (sb.length() > 0) {
                StringBuilders.appendIfNotNull(sb, "; ");
            }
            StringBuilders.appendObject(sb, next);
        }
        return sb.toString();
    }
}
