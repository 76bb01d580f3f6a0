/*
 * Holds two strings set once by the constructor, first then second, and exposes them only through
 * getters.
 */
package app.core;

final class StringPair {
    private String second;
    private String first;

    StringPair(String first, String second) {
        this.second = second;
        this.first = first;
    }

    final String getSecond() {
        return this.second;
    }

    final String getFirst() {
        return this.first;
    }
}
