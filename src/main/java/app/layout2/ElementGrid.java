/*
 * Holds nine PropertyContainer rows, each chained through linkSlots to a keyed helper container,
 * plus a tail container linked to row 0. Each helper after the first is also linked to the row
 * before it. copy gives an independent grid by deep-cloning every row and the tail onto a shallow
 * clone.
 */
package app.layout2;

final class ElementGrid implements Cloneable {
    private PropertyContainer [] rows;
    private PropertyContainer tail;

    /** Builds the nine linked rows and the tail. */
    ElementGrid() {
        super();

        rows = new PropertyContainer[9];

        // For row i, a helper keyed i is linked from the row; from row 1 on, that helper links to
        // the previous row, and the row adds the previous row's extra properties to its own.
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new PropertyContainer();

            PropertyContainer t = new PropertyContainer();
            rows[i].linkSlots(t);
            t.setKey(i);

            if (i > 0) {
                t.linkSlots(rows[i - 1]);
                rows[i].getExtraProps().addAll(rows[i - 1].getExtraProps());
            }
        }

        tail = new PropertyContainer();
        // The tail is created after the loop and linked only from row 0.
        rows[0].linkSlots(tail);
        rows[0].getExtraProps().addAll(tail.getExtraProps());
    }

    /** Shallow copy through Object.clone(). */
    private Object copyObject() { 
        try {
            return clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only the rows are checked, not the tail, and null rows are skipped.
     */
    final boolean isEmpty() {
        for (PropertyContainer t : rows) {
            if (t != null && ! t.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * key must be 0..8; any other value throws ArrayIndexOutOfBoundsException.
     */
    final PropertyContainer get(int key) {
        return rows[key];
    }
    
    final PropertyContainer getRow8() {
        return rows[8];
    }
    
    final PropertyContainer getRow7() {
        return rows[7];
    }

    final PropertyContainer getRow6() {
        return rows[6];
    }

    final PropertyContainer getRow5() {
        return rows[5];
    }

    final PropertyContainer getRow4() {
        return rows[4];
    }

    final PropertyContainer getRow3() {
        return rows[3];
    }

    final PropertyContainer getRow2() {
        return rows[2];
    }

    final PropertyContainer getRow1() {
        return rows[1];
    }

    final PropertyContainer getRow0() {
        return rows[0];
    }

    final PropertyContainer getTail() {
        return tail;
    }

    final ElementGrid copy() {
        // Object.clone shares the array and containers, so both fields are replaced with deep
        // copies before the copy is returned.
        ElementGrid o = (ElementGrid)copyObject();
        o.tail = tail.cloneDeep();
        o.rows = new PropertyContainer[rows.length];

        for (int i = 0; i < rows.length; i++) {
            o.rows[i] = rows[i].cloneDeep();
        }

        return o;
    }
}
