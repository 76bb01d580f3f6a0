package app.layout;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The custom document properties of a workbook (docProps/custom.xml, or the user-defined section
 * of the binary document summary information): named values of a text, number, logical or date
 * type, in file order, each a NodeValue (its name is the label; formatValue gives its text).
 */
class CustomProperties extends NodeValueList implements Iterable<NodeValue> {

    @Override
    public Iterator<NodeValue> iterator() {
        return new Iterator<NodeValue>() {
            private int next;

            @Override
            public boolean hasNext() {
                return this.next < getCount();
            }

            @Override
            public NodeValue next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return get(this.next++);
            }
        };
    }
}
