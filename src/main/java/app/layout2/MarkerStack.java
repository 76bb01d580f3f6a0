/*
 * Stack of HTML elements split into scopes by a shared sentinel marker: pushMarker opens a scope
 * and popToMarker discards the newest scope together with its marker. Lookups by name and the
 * three-copy limit on pushes only look at entries above the most recent marker, and get hides the
 * marker by returning null.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringUtils2;
import java.util.ArrayList;

final class MarkerStack
{
    private static HtmlElement scopeMarker = new HtmlElement("ScopeMarker");
    private ArrayList<HtmlElement> items = new ArrayList<HtmlElement>();

    final int size()
    {
        return items.size();
    }

    final HtmlElement get(int index)
    {
        if (items.get(index) == scopeMarker)
            return null;

        return items.get(index);
    }

    final HtmlElement findByName(String name)
    {
        // Searches newest first and stops at the most recent marker, so elements in outer scopes
        // are not found.
        for (int i = items.size() - 1; i >= 0; i--)
        {
            boolean value = items.get(i) == scopeMarker;
            if (value)
                break;

            HtmlElement element = items.get(i);
            if (StringUtils2.equalsNullSafe(element.getTagName(), name))
                return element;
        }

        return null;
    }

    final int indexOf(HtmlElement element)
    {
        return items.indexOf(element);
    }

    final void set(int index, HtmlElement element)
    {
        items.set(index, element);
    }

    final void remove(HtmlElement item)
    {
        items.remove(item);
    }

    final void insert(int offset, HtmlElement element)
    {
        items.add(offset, element);
    }

    final void pushLimited(HtmlElement element)
    {
        HtmlElement sameAll = null;
        int count = 0;

        // Entries above the marker that match tag name, namespace and attributes are counted from
        // the top down, stopping at three.
        for (int i = items.size() - 1; i >= 0; i--)
        {
            boolean markerBreak = items.get(i) == scopeMarker;
            boolean countLimit = count == 3;

            if (markerBreak || countLimit)
                break;

            HtmlElement candidate = items.get(i);

            boolean equal;

            equal = StringUtils2.equalsNullSafe(candidate.getTagName(), element.getTagName())
                && StringUtils2.equalsNullSafe(candidate.getNamespace(), element.getNamespace())
                && candidate.getAttributes().isSameAs(element.getAttributes());

            if (equal)
            {
                count++;
                sameAll = candidate;
            }
        }

        // With three matches, the last one found, which is the lowest of the three, is removed
        // before appending.
        if (count >= 3)
            items.remove(sameAll);

        Lists.addAndGetIndex(items, element);
    }

    final void popToMarker()
    {
        // Removes the marker and everything above it; with no marker the whole stack is emptied.
        int lastIndex = items.lastIndexOf(scopeMarker);
        if (lastIndex >= 0)
            Lists.removeRange(items, lastIndex, items.size() - lastIndex);
        else
            items.clear();
    }

    final void pushMarker()
    {
        Lists.addAndGetIndex(items, scopeMarker);
    }
}
