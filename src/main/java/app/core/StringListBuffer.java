/*
 * Collects strings and writes them as a bracketed, space-separated list.
 */
package app.core;

import java.util.ArrayList;

final class StringListBuffer {
    private ArrayList<String> lines = new ArrayList<>();

    StringListBuffer() {
    }

    final void add(String value) {
        Lists.addAndGetIndex(this.lines, value);
    }

    final int size() {
        return this.lines.size();
    }

    final void writeTo(PdfWriter sw) {
        // Every item is followed by a space, so ["x", "y"] is written as "[x y ]" and an empty
        // buffer as "[]".
        sw.write("[");
        for (int i = 0; i < this.lines.size(); i++) {
            String item = this.lines.get(i);
            sw.write(item);
            sw.write(" ");
        }
        sw.write("]");
    }

    final String first() {
        // Throws IndexOutOfBoundsException when nothing was added.
        return this.lines.get(0);
    }
}
