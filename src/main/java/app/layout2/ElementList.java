/*
 * Ordered, index-addressable list of Token values backed by an ArrayList, with lookup by each
 * token's first value and a per-token copy.
 */
package app.layout2;

import app.core.Lists;
import app.core.Preconditions;
import app.core.StringUtils2;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents an ordered collection of elements.
 */
final class ElementList implements Iterable<Token>
{
    private ArrayList<Token> items = new ArrayList<Token>();

    final Token itemAt(int index)
    {
        return items.get(index);
    }

    /**
     * Returns null when no element has the given name.
     */
    final Token findByName(String name)
    {
        // Linear scan that returns the first match. The null-safe comparison lets a null name
        // match a token whose getFirst is null.
        for (Token element : items)
            if (StringUtils2.equalsNullSafe(element.getFirst(), name))
                return element;

        return null;
    }

    final int add(Token element)
    {
        Preconditions.requireNonNull(element, "value");
        Lists.addAndGetIndex(items, element);
        // The element was appended, so the last index is its position: adding to a list of 3
        // returns 3.
        return items.size() - 1;
    }

    final void clear()
    {
        items.clear();
    }

    final ElementList copy()
    {
        ElementList tokens = new ElementList();
        // Tokens go into the new list through Token.copy, in the same order.
        for (Token token : items)
            Lists.addAndGetIndex(tokens.items, token.copy());

        return tokens;
    }

    final int getCount()
    {
        return items.size();
    }

    @Override
    public final Iterator<Token> iterator()
    {
        return items.iterator();
    }
}
