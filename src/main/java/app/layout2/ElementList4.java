/*
 * Keeps an ordered list of NamespaceRef items that can be added to, counted, iterated and copied.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

final class ElementList4 implements Iterable<NamespaceRef>
{

    private ArrayList<NamespaceRef> elements = new ArrayList();


    /**
     * Each item is replaced by the result of its own copy(), in the same order.
     */
    final ElementList4 copy() {
        ElementList4 c = new ElementList4();
        for(NamespaceRef nr : this)
            c.add(nr.copy());

        return c;
    }


    final void add(NamespaceRef nr) {
        Lists.addAndGetIndex(elements, nr);
    }


    final int getCount() {
        return elements.size();
    }


    @Override
    public final Iterator<NamespaceRef> iterator() {
        return elements.iterator();
    }
}
