/*
 * size reports the count field, not the number of children.
 */
package app.layout;

import java.util.ArrayList;

class NamedItem extends SizeProvider {
    String label;
    String value;
    ArrayList children;
    int count = 0;

    @Override
    int size() {
        return count;
    }
}
