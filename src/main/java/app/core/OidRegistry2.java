/*
 * Interface constants naming object identifiers, each built by branch from one of two roots, plus
 * two aliases taken from HashAlgorithmOids. All fields are implicitly public static final. They
 * are set in textual order when the interface is initialized, and because none is a compile-time
 * constant, first use of any field triggers that initialization.
 */
package app.core;

public interface OidRegistry2 {
	ObjectIdentifier root = new ObjectIdentifier("1.3.132.0");
	ObjectIdentifier arc1 = root.branch("1");
	ObjectIdentifier arc2 = root.branch("2");
	ObjectIdentifier arc3 = root.branch("3");
	ObjectIdentifier arc4 = root.branch("4");
	ObjectIdentifier arc5 = root.branch("5");
	ObjectIdentifier arc6 = root.branch("6");
	ObjectIdentifier arc7 = root.branch("7");
	ObjectIdentifier arc8 = root.branch("8");
	ObjectIdentifier arc9 = root.branch("9");
	ObjectIdentifier arc10 = root.branch("10");
	ObjectIdentifier arc15 = root.branch("15");
	ObjectIdentifier arc16 = root.branch("16");
	ObjectIdentifier arc17 = root.branch("17");
	ObjectIdentifier arc22 = root.branch("22");
	ObjectIdentifier arc23 = root.branch("23");
	ObjectIdentifier arc24 = root.branch("24");
	ObjectIdentifier arc25 = root.branch("25");
	ObjectIdentifier arc26 = root.branch("26");
	ObjectIdentifier arc27 = root.branch("27");
	ObjectIdentifier arc28 = root.branch("28");
	ObjectIdentifier arc29 = root.branch("29");
	ObjectIdentifier arc30 = root.branch("30");
	ObjectIdentifier arc31 = root.branch("31");
	ObjectIdentifier arc32 = root.branch("32");
	ObjectIdentifier arc33 = root.branch("33");
	ObjectIdentifier arc34 = root.branch("34");
	ObjectIdentifier arc35 = root.branch("35");
	ObjectIdentifier arc36 = root.branch("36");
	ObjectIdentifier arc37 = root.branch("37");
	ObjectIdentifier arc38 = root.branch("38");
	ObjectIdentifier arc39 = root.branch("39");
	/**
	 * These fields refer to the objects that HashAlgorithmOids holds, so reading them initializes
	 * that class first.
	 */
	ObjectIdentifier primaryAlias = HashAlgorithmOids.primaryOid;
	ObjectIdentifier secondaryAlias = HashAlgorithmOids.secondaryOid;
	ObjectIdentifier arc132 = new ObjectIdentifier("1.3.132.1");
	ObjectIdentifier arc11_0 = arc132.branch("11.0");
	ObjectIdentifier arc11_1 = arc132.branch("11.1");
	ObjectIdentifier arc11_2 = arc132.branch("11.2");
	ObjectIdentifier arc11_3 = arc132.branch("11.3");
	ObjectIdentifier arc14_0 = arc132.branch("14.0");
	ObjectIdentifier arc14_1 = arc132.branch("14.1");
	ObjectIdentifier arc14_2 = arc132.branch("14.2");
	ObjectIdentifier arc14_3 = arc132.branch("14.3");
	ObjectIdentifier arc15_0 = arc132.branch("15.0");
	ObjectIdentifier arc15_1 = arc132.branch("15.1");
	ObjectIdentifier arc15_2 = arc132.branch("15.2");
	ObjectIdentifier arc15_3 = arc132.branch("15.3");
	/**
	 * Runs registerArcs as part of interface initialization. It must stay below arc132, because an
	 * initializer placed earlier would still see arc132 as null.
	 */
	boolean arcsRegistered = registerArcs();

	// Creates the 16.x arcs without keeping them in fields
	static boolean registerArcs() {
		arc132.branch("16.0");
		arc132.branch("16.1");
		arc132.branch("16.2");
		arc132.branch("16.3");
		return true;
	}
}
