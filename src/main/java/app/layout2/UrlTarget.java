/*
 * Holds two strings, the second optional: the one-argument constructor leaves it null, and
 * hasSecond is true only when it is neither null nor empty.
 */
package app.layout2;

import app.core.StringUtils3;

final class UrlTarget {
    private String first;
    private String second;

    UrlTarget(String s) {
        this(s, (String) null);
    }

    UrlTarget(String first, String second) {
        this.first = first;
        this.second = second;
    }

    final String getSecond() {
        return this.second;
    }

    final String getFirst() {
        return this.first;
    }

    final boolean hasSecond() {
        return StringUtils3.isNotEmpty(this.second);
    }
}
