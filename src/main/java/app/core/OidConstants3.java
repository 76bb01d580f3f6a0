/*
 * Defines object identifiers below the arc 2.16.840.1.101.3.4 as constants, each derived from its
 * parent by branch. Interface fields are initialized in textual order, so a static helper may only
 * use fields declared above its own field; a field declared later would still be null when the
 * helper runs. Each helper calls branch for the arcs between the stored ones without keeping those
 * results, and returns only its last arc.
 */
package app.core;

interface OidConstants3 {
    /**
     * Root of the tree; nistOid, rootOid1 and rootOid3 all hang directly from it.
     */
    ObjectIdentifier rootOid = new ObjectIdentifier("2.16.840.1.101.3.4");
    ObjectIdentifier nistOid = rootOid.branch("2");
    ObjectIdentifier nistOid1 = nistOid.branch("1");
    ObjectIdentifier nistOid2 = nistOid.branch("2");
    ObjectIdentifier nistOid3 = nistOid.branch("3");
    ObjectIdentifier nistOid4 = nistOid.branch("4");
    ObjectIdentifier nistOid5 = nistOid.branch("5");
    ObjectIdentifier nistOid6 = nistOid.branch("6");
    ObjectIdentifier nistOid7 = nistOid.branch("7");
    ObjectIdentifier nistOid8 = nistOid.branch("8");
    ObjectIdentifier nistOid9 = nistOid.branch("9");
    ObjectIdentifier nistOid10 = nistOid.branch("10");
    ObjectIdentifier nistOid11 = nistOid.branch("11");
    ObjectIdentifier nistOid12 = nistOid.branch("12");

    ObjectIdentifier nistOid18 = createNistOid18();
    /**
     * Branches nistOid at arcs 13 through 17 without storing them, then returns arc 18.
     */
    static ObjectIdentifier createNistOid18() {
        nistOid.branch("13");
        nistOid.branch("14");
        nistOid.branch("15");
        nistOid.branch("16");
        nistOid.branch("17");
        return nistOid.branch("18");
    }

    ObjectIdentifier rootOid1 = createRootOid1();
    /**
     * Branches nistOid at arcs 19 and 20, then returns rootOid arc 1, the parent of the
     * rootOid1Arc constants.
     */
    static ObjectIdentifier createRootOid1() {
        nistOid.branch("19");
        nistOid.branch("20");
        return rootOid.branch("1");
    }
    /**
     * Declared after rootOid1, so its initializer sees that field already set.
     */
    ObjectIdentifier rootOid1Arc1 = rootOid1.branch("1");
    ObjectIdentifier rootOid1Arc2 = rootOid1.branch("2");
    ObjectIdentifier rootOid1Arc3 = rootOid1.branch("3");
    ObjectIdentifier rootOid1Arc4 = rootOid1.branch("4");

    ObjectIdentifier rootOid1Arc21 = createRootOid1Arc21();
    /**
     * Branches rootOid1 at arcs 5 through 8, then returns arc 21.
     */
    static ObjectIdentifier createRootOid1Arc21() {
        rootOid1.branch("5");
        rootOid1.branch("6");
        rootOid1.branch("7");
        rootOid1.branch("8");
        return rootOid1.branch("21");
    }
    ObjectIdentifier rootOid1Arc22 = rootOid1.branch("22");
    ObjectIdentifier rootOid1Arc23 = rootOid1.branch("23");
    ObjectIdentifier rootOid1Arc24 = rootOid1.branch("24");

    ObjectIdentifier rootOid1Arc41 = createRootOid1Arc41();
    /**
     * Branches rootOid1 at arcs 25 through 28, then returns arc 41.
     */
    static ObjectIdentifier createRootOid1Arc41() {
        rootOid1.branch("25");
        rootOid1.branch("26");
        rootOid1.branch("27");
        rootOid1.branch("28");
        return rootOid1.branch("41");
    }
    ObjectIdentifier rootOid1Arc42 = rootOid1.branch("42");
    ObjectIdentifier rootOid1Arc43 = rootOid1.branch("43");
    ObjectIdentifier rootOid1Arc44 = rootOid1.branch("44");

    ObjectIdentifier rootOid3 = createRootOid3();
    /**
     * Branches rootOid1 at arcs 45 through 48, then returns rootOid arc 3, the parent of the
     * sixteen rootOid3Arc constants below.
     */
    static ObjectIdentifier createRootOid3() {
        rootOid1.branch("45");
        rootOid1.branch("46");
        rootOid1.branch("47");
        rootOid1.branch("48");
        return rootOid.branch("3");
    }
    ObjectIdentifier rootOid3Arc1 = rootOid3.branch("1");
    ObjectIdentifier rootOid3Arc2 = rootOid3.branch("2");
    ObjectIdentifier rootOid3Arc3 = rootOid3.branch("3");
    ObjectIdentifier rootOid3Arc4 = rootOid3.branch("4");
    ObjectIdentifier rootOid3Arc5 = rootOid3.branch("5");
    ObjectIdentifier rootOid3Arc6 = rootOid3.branch("6");
    ObjectIdentifier rootOid3Arc7 = rootOid3.branch("7");
    ObjectIdentifier rootOid3Arc8 = rootOid3.branch("8");
    ObjectIdentifier rootOid3Arc9 = rootOid3.branch("9");
    ObjectIdentifier rootOid3Arc10 = rootOid3.branch("10");
    ObjectIdentifier rootOid3Arc11 = rootOid3.branch("11");
    ObjectIdentifier rootOid3Arc12 = rootOid3.branch("12");
    ObjectIdentifier rootOid3Arc13 = rootOid3.branch("13");
    ObjectIdentifier rootOid3Arc14 = rootOid3.branch("14");
    ObjectIdentifier rootOid3Arc15 = rootOid3.branch("15");
    ObjectIdentifier rootOid3Arc16 = rootOid3.branch("16");
}
