/*
 * Interface constants holding object identifiers, set up when the interface is initialized and
 * built in textual order. The root and the subtree are produced by helper methods. The subtree
 * branches are 1–4, 21–24 and 41–44. The initialized field exists to run initialize as part of
 * that setup.
 */
package app.core;

public interface OidConstants2 {

    ObjectIdentifier oidRoot = createOidRoot();
    // The intermediate identifiers are created and discarded; only the last one is kept.
    static ObjectIdentifier createOidRoot() {
        new ObjectIdentifier("1.3.6.1.4.1.11591.1");
        new ObjectIdentifier("1.3.6.1.4.1.11591.2");
        new ObjectIdentifier("1.3.6.1.4.1.11591.2.1");
        new ObjectIdentifier("1.3.6.1.4.1.11591.2.1.1");
        new ObjectIdentifier("1.3.6.1.4.1.11591.3");
        new ObjectIdentifier("1.3.6.1.4.1.11591.12");
        return new ObjectIdentifier("1.3.6.1.4.1.11591.12.2");
    }

    /**
     * Like createOidRoot: the first identifier is built and dropped, and the second becomes the
     * subtree constant.
     */
    ObjectIdentifier oidSubtree = createOidSubtree();
    static ObjectIdentifier createOidSubtree() {
        new ObjectIdentifier("1.3.6.1.4.1.11591.13");
        return new ObjectIdentifier("1.3.6.1.4.1.11591.13.2");
    }

    /**
     * Each branch constant below is built from the full dotted string, not from oidSubtree.
     */
    ObjectIdentifier oidSubtreeOne = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.1");

    ObjectIdentifier oidSubtreeTwo = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.2");

    ObjectIdentifier oidSubtreeThree = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.3");

    ObjectIdentifier oidSubtreeFour = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.4");

    ObjectIdentifier oidSubtreeTwentyOne = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.21");
    ObjectIdentifier oidSubtreeTwentyTwo = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.22");
    ObjectIdentifier oidSubtreeTwentyThree = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.23");
    ObjectIdentifier oidSubtreeTwentyFour = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.24");

    ObjectIdentifier oidSubtreeFortyOne = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.41");
    ObjectIdentifier oidSubtreeFortyTwo = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.42");
    ObjectIdentifier oidSubtreeFortyThree = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.43");
    ObjectIdentifier oidSubtreeFortyFour = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.44");

    /**
     * Builds three identifiers and returns none of them. The true result only gives the
     * initialized field a value.
     */
    static boolean initialize() {
        new ObjectIdentifier("1.3.6.1.4.1.11591.14");
        new ObjectIdentifier("1.3.6.1.4.1.11591.14.1");
        new ObjectIdentifier("1.3.6.1.4.1.11591.15").branch("1");
        return true;
    }
    /**
     * Declaring this field makes initialize run when the interface is initialized.
     */
    boolean initialized = initialize();
}
