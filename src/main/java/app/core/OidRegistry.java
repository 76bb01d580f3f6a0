/*
 * Builds a tree of object identifiers by branching from one base identifier and exposes the nodes
 * as constants. Interface fields initialize in textual order, so each constant must be declared
 * after those it branches from; createJ, createL and initialize run within that order, and
 * initialize always yields true.
 */
package app.core;

public interface OidRegistry {
	public static final ObjectIdentifier baseOid = new ObjectIdentifier("0.4.0.127.0.7");
	public static final ObjectIdentifier ansiOid = OidRegistry.baseOid.branch("1.1");
	public static final ObjectIdentifier ansiAttributes = OidRegistry.ansiOid.branch("4.1");
	public static final ObjectIdentifier countryAttribute = OidRegistry.ansiAttributes.branch("1");
	public static final ObjectIdentifier localityAttribute = OidRegistry.ansiAttributes.branch("2");
	public static final ObjectIdentifier stateAttribute = OidRegistry.ansiAttributes.branch("3");
	public static final ObjectIdentifier organizationAttribute = OidRegistry.ansiAttributes.branch("4");
	public static final ObjectIdentifier unitAttribute = OidRegistry.ansiAttributes.branch("5");
	public static final ObjectIdentifier commonNameAttribute = OidRegistry.ansiAttributes.branch("6");
	public static final ObjectIdentifier buildJ = createJ();

	static ObjectIdentifier createJ() {
		OidRegistry.baseOid.branch("1");
		return OidRegistry.ansiOid.branch("5.1");
	}

	/**
	 * Must follow buildJ, and must be set before createL reads it while initializing buildL.
	 */
	public static final ObjectIdentifier pkcsOid = OidRegistry.buildJ.branch("1");
	public static final ObjectIdentifier buildL = createL();

	static ObjectIdentifier createL() {
		OidRegistry.pkcsOid.branch("1");
		OidRegistry.pkcsOid.branch("2");
		OidRegistry.pkcsOid.branch("3");
		OidRegistry.pkcsOid.branch("4");
		OidRegistry.pkcsOid.branch("5");
		OidRegistry.pkcsOid.branch("6");
		return OidRegistry.buildJ.branch("2");
	}

	/**
	 * Declared last so buildL already exists when initialize branches from it.
	 */
	public static final boolean initialized = initialize();

	static boolean initialize() {
		OidRegistry.buildL.branch("1");
		OidRegistry.buildL.branch("2");
		OidRegistry.buildL.branch("3");
		OidRegistry.buildL.branch("4");
		return true;
	}
}
