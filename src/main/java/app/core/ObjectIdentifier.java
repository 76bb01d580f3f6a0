package app.core;

/**
 * An object identifier in dotted form, such as 1.2.840.113549. Identifiers are equal when their
 * dotted forms are.
 */
public final class ObjectIdentifier {
    private final String id;

    /**
     * @throws IllegalArgumentException when id is not made of two or more numbers separated by
     *         dots
     */
    public ObjectIdentifier(String id) {
        if (!isValid(id)) {
            throw new IllegalArgumentException("string " + id + " not an OID");
        }
        this.id = id;
    }

    private static boolean isValid(String id) {
        if (id == null || id.length() < 3 || id.charAt(1) != '.' || id.charAt(0) < '0' || id.charAt(0) > '2') {
            return false;
        }
        boolean digitSeen = false;
        for (int i = id.length() - 1; i >= 2; i--) {
            char ch = id.charAt(i);
            if (ch >= '0' && ch <= '9') {
                digitSeen = true;
            } else if (ch == '.' && digitSeen) {
                digitSeen = false;
            } else {
                return false;
            }
        }
        return digitSeen;
    }

    /** The identifier below this one, made by appending "." and branchId. */
    public ObjectIdentifier branch(String branchId) {
        return new ObjectIdentifier(id + "." + branchId);
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ObjectIdentifier && ((ObjectIdentifier) obj).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
