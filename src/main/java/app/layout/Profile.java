package app.layout;

/**
 * An external name as an external-name table keeps it: the library (or book) it comes from
 * (first), the name itself (second) and the formula text stored with it (extra; null when none).
 */
class Profile {
    private final String first;
    private final String second;

    /** The formula text stored with the name, or null. */
    String extra;

    Profile(String first, String second) {
        this.first = first;
        this.second = second;
    }

    /** The library or book the name comes from. */
    String getFirst() {
        return this.first;
    }

    /** The name. */
    String getSecond() {
        return this.second;
    }

    @Override
    public String toString() {
        return this.first == null || this.first.isEmpty() ? this.second : this.first + "!" + this.second;
    }
}
