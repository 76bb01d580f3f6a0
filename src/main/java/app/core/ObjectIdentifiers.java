/*
 * Declares constant object identifiers as interface fields that other classes can share; all six
 * are built from dotted strings with a common prefix and differ only in their last two arcs.
 */
package app.core;

/**
 * <p>ASN1 Object Identifiers.</p>
 */
public interface ObjectIdentifiers {
    public static final ObjectIdentifier oidCategory1Item2 = new ObjectIdentifier("1.2.392.200011.61.1.1.1.2");
    public static final ObjectIdentifier oidCategory1Item3 = new ObjectIdentifier("1.2.392.200011.61.1.1.1.3");
    public static final ObjectIdentifier oidCategory1Item4 = new ObjectIdentifier("1.2.392.200011.61.1.1.1.4");

    /**
     * This group reuses the first group's final arcs 2 to 4 and differs only in the second-to-last
     * arc.
     */
    public static final ObjectIdentifier oidCategory3Item2 = new ObjectIdentifier("1.2.392.200011.61.1.1.3.2");
    public static final ObjectIdentifier oidCategory3Item3 = new ObjectIdentifier("1.2.392.200011.61.1.1.3.3");
    public static final ObjectIdentifier oidCategory3Item4 = new ObjectIdentifier("1.2.392.200011.61.1.1.3.4");
}
