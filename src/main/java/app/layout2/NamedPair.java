/*
 * Holds a name that can be replaced later, plus a start and an end integer that only the
 * constructor sets.
 */
package app.layout2;

final class NamedPair {
    private String name;
    private int start;
    private int end;

    NamedPair(String name, int start, int end) {
        this.name = name;
        this.start = start;
        this.end = end;
    }

    final int getStart() {
        return start;
    }

    final int getEnd() {
        return end;
    }

    final void setName(String name) {
        this.name = name;
    }

    final String getName() {
        return name;
    }
}
