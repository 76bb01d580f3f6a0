/*
 * An ordered list of CSS values backing multi-value properties. It can render itself as CSS text,
 * slice itself, and compare and hash by content. Equality walks the items pairwise with isEqualTo,
 * so order and length both matter.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.ObjectUtils;
import java.util.ArrayList;
import java.util.Iterator;

class CssValueList implements Iterable<CssValue> {
    private ArrayList<CssValue> items;

    CssValueList() {
        items = new ArrayList<>();
    }

    CssValueList(int capacity) {
        items = new ArrayList<>(capacity);
    }

    CssValueList(CssValueList other) {
        // Sized to the source list before copying; later changes to either list do not change the
        // other's membership.
        this(other.items.size());
        Lists.addAllFrom(items, other.items);
    }

    CssValueList(CssValue... values) {
        this();
        Lists.addAllArray(items, values);
    }

    final void removeAt(int index)  {
        items.remove(index);
    }

    /**
     * Values are separated by single spaces, with no leading space and no space before a
     * CommaToken. For example, 1px, solid and red give "1px solid red".
     */
    final String toCssString()  {
        StringBuilder builder = new StringBuilder();
        for (CssValue value : items)  {
            if(builder.length() > 0 && !(value instanceof CommaToken)) builder.append(' ');
            value.appendCssText(builder);
        }
        return builder.toString();
    }

    final int add(CssValue value)  {
        // Returns the position of the appended value, which is always the last index.
        Lists.addAndGetIndex(items, value);
        return items.size() - 1;
    }

    final CssValue get(int index)  {
        return items.get(index);
    }

    final boolean containsValue(CssValue value)  {
        // A linear scan using isEqualTo rather than equals.
        for(int k = 0; k < items.size(); k++) {
            if (get(k).isEqualTo(value))
                return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        // Null and foreign types are unequal; any other CssValueList is compared item by item.
        if (ObjectUtils.isSameObject(null, other)) return false;
        if (ObjectUtils.isSameObject(this, other)) return true;
        CssValueList refToOthers = Casts.castTo(other, CssValueList.class);
        if (refToOthers == null) return false;
        return this.sameItems(refToOthers);
    }

    final CssValueList subList(int start, int count)  {
        // A count of -1 means to the end. For example, on 5 items, start 2 with -1 takes 3 items.
        // An out-of-range start or count throws from get.
        if (count == -1)
            count = items.size() - start;
        CssValueList result = new CssValueList(count);
        for (int k = 0; k < count; k++)
            result.add(get(start + k));
        return result;
    }

    final boolean sameItems(CssValueList other)  {
        if (ObjectUtils.isSameObject(null, other)) return false;
        if (ObjectUtils.isSameObject(this, other)) return true;
        // Lists of different lengths are unequal before any item is compared.
        if (items.size() != other.items.size())
            return false;
        for (int k = 0; k < items.size(); k++) {
            if (!items.get(k).isEqualTo(other.get(k)))
                return false;
        }
        return true;
    }

    final int getCount()  {
        return items.size();
    }

    final boolean sameAs(CssValue... values)  {
        // Wraps the arguments in a temporary list so the same ordered, pairwise comparison
        // applies.
        return this.sameItems(new CssValueList(values));
    }

    @Override
    public int hashCode() {
        int num = 0;
        for (CssValue item : items)
            num = num * 397 ^ item.hashCode();
        return num;
    }

    @Override
    public Iterator<CssValue> iterator() {
        return items.iterator();
    }
}
