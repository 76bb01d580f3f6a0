/*
 * Declares identifier constants as interface fields, which are implicitly public static final and
 * are initialized in textual order when the interface is initialized. Each constant is built by
 * calling branch on a parent constant with one arc string. Together they form three groups under
 * the first constant: a hash group, an AES group and a DSA group.
 */
package app.core;

public interface OidConstants {

    /**
     * Root of every other constant here; all later fields depend on it directly or through a group
     * parent, so it must stay first.
     */
    ObjectIdentifier nistAlgorithmsOid = new ObjectIdentifier("2.16.840.1.101.3.4");
    /**
     * Group parent for the hash constants through hmacSha384Oid; moving any child above this line
     * would make it read null during initialization and throw.
     */
    ObjectIdentifier hashAlgorithmsOid = OidConstants.nistAlgorithmsOid.branch("2");
    /**
     * Two branch steps from the root: arc 2 for the group, then arc 1 for this constant.
     */
    ObjectIdentifier sha256Oid = OidConstants.hashAlgorithmsOid.branch("1");
    ObjectIdentifier sha384Oid = OidConstants.hashAlgorithmsOid.branch("2");
    ObjectIdentifier sha512Oid = OidConstants.hashAlgorithmsOid.branch("3");
    ObjectIdentifier sha224Oid = OidConstants.hashAlgorithmsOid.branch("4");
    ObjectIdentifier sha512224Oid = OidConstants.hashAlgorithmsOid.branch("5");
    ObjectIdentifier sha512256Oid = OidConstants.hashAlgorithmsOid.branch("6");
    ObjectIdentifier sha3224Oid = OidConstants.hashAlgorithmsOid.branch("7");
    ObjectIdentifier sha3256Oid = OidConstants.hashAlgorithmsOid.branch("8");
    ObjectIdentifier sha3384Oid = OidConstants.hashAlgorithmsOid.branch("9");
    ObjectIdentifier sha3512Oid = OidConstants.hashAlgorithmsOid.branch("10");
    ObjectIdentifier shake128Oid = createShake128Oid();

    /**
     * Runs at the textual position of shake128Oid, when hashAlgorithmsOid is already set.
     * shake128Oid ends up as arc 11.
     */
    static ObjectIdentifier createShake128Oid() {
        // the arc "11" is derived and returned
        hashAlgorithmsOid.branch("11");
        return hashAlgorithmsOid.branch("11");
    }

    /**
     * These also hang under hashAlgorithmsOid, so they share its ordering requirement.
     */
    ObjectIdentifier shake256Oid = OidConstants.hashAlgorithmsOid.branch("13");
    ObjectIdentifier hmacSha224Oid = OidConstants.hashAlgorithmsOid.branch("14");
    ObjectIdentifier hmacSha256Oid = OidConstants.hashAlgorithmsOid.branch("15");
    ObjectIdentifier hmacSha384Oid = OidConstants.hashAlgorithmsOid.branch("16");
    /**
     * Second group parent, taking arc 1 under the root; every AES constant below must come after
     * it.
     */
    ObjectIdentifier aesAlgorithmsOid = OidConstants.nistAlgorithmsOid.branch("1");
    /**
     * The first eight AES constants take arcs 1 through 8 directly under aesAlgorithmsOid.
     */
    ObjectIdentifier aesEcbOid = OidConstants.aesAlgorithmsOid.branch("1");
    ObjectIdentifier aesCbcOid = OidConstants.aesAlgorithmsOid.branch("2");
    ObjectIdentifier aesOfbOid = OidConstants.aesAlgorithmsOid.branch("3");
    ObjectIdentifier aesCfbOid = OidConstants.aesAlgorithmsOid.branch("4");
    ObjectIdentifier aesWrapOid = OidConstants.aesAlgorithmsOid.branch("5");
    ObjectIdentifier aesWrapPadOid = OidConstants.aesAlgorithmsOid.branch("6");
    ObjectIdentifier aesCcmOid = OidConstants.aesAlgorithmsOid.branch("7");
    ObjectIdentifier aesGcmOid = OidConstants.aesAlgorithmsOid.branch("8");
    /**
     * The size-specific AES constants use arcs 21 to 28 and then 41 to 48; each is a sibling of
     * the mode constants above, not a child of them.
     */
    ObjectIdentifier aesCbc128Oid = OidConstants.aesAlgorithmsOid.branch("21");
    ObjectIdentifier aesCbc192Oid = OidConstants.aesAlgorithmsOid.branch("22");
    ObjectIdentifier aesCbc256Oid = OidConstants.aesAlgorithmsOid.branch("23");
    ObjectIdentifier aesOfb128Oid = OidConstants.aesAlgorithmsOid.branch("24");
    ObjectIdentifier aesOfb192Oid = OidConstants.aesAlgorithmsOid.branch("25");
    ObjectIdentifier aesOfb256Oid = OidConstants.aesAlgorithmsOid.branch("26");
    ObjectIdentifier aesCfb128Oid = OidConstants.aesAlgorithmsOid.branch("27");
    ObjectIdentifier aesCfb192Oid = OidConstants.aesAlgorithmsOid.branch("28");
    ObjectIdentifier aesCfb256Oid = OidConstants.aesAlgorithmsOid.branch("41");
    ObjectIdentifier aesEcb128Oid = OidConstants.aesAlgorithmsOid.branch("42");
    ObjectIdentifier aesEcb192Oid = OidConstants.aesAlgorithmsOid.branch("43");
    ObjectIdentifier aesEcb256Oid = OidConstants.aesAlgorithmsOid.branch("44");
    ObjectIdentifier aesCcm128Oid = OidConstants.aesAlgorithmsOid.branch("45");
    ObjectIdentifier aesCcm192Oid = OidConstants.aesAlgorithmsOid.branch("46");
    ObjectIdentifier aesCcm256Oid = OidConstants.aesAlgorithmsOid.branch("47");
    ObjectIdentifier aesGcm128Oid = OidConstants.aesAlgorithmsOid.branch("48");
    /**
     * Third group parent, arc 3 under the root; dsaSig1Oid to dsaSig16Oid take arcs 1 through 16
     * beneath it, each arc matching the number in its name.
     */
    ObjectIdentifier dsaAlgorithmsOid = OidConstants.nistAlgorithmsOid.branch("3");
    ObjectIdentifier dsaSig1Oid = OidConstants.dsaAlgorithmsOid.branch("1");
    ObjectIdentifier dsaSig2Oid = OidConstants.dsaAlgorithmsOid.branch("2");
    ObjectIdentifier dsaSig3Oid = OidConstants.dsaAlgorithmsOid.branch("3");
    ObjectIdentifier dsaSig4Oid = OidConstants.dsaAlgorithmsOid.branch("4");
    ObjectIdentifier dsaSig5Oid = OidConstants.dsaAlgorithmsOid.branch("5");
    ObjectIdentifier dsaSig6Oid = OidConstants.dsaAlgorithmsOid.branch("6");
    ObjectIdentifier dsaSig7Oid = OidConstants.dsaAlgorithmsOid.branch("7");
    ObjectIdentifier dsaSig8Oid = OidConstants.dsaAlgorithmsOid.branch("8");
    ObjectIdentifier dsaSig9Oid = OidConstants.dsaAlgorithmsOid.branch("9");
    ObjectIdentifier dsaSig10Oid = OidConstants.dsaAlgorithmsOid.branch("10");
    ObjectIdentifier dsaSig11Oid = OidConstants.dsaAlgorithmsOid.branch("11");
    ObjectIdentifier dsaSig12Oid = OidConstants.dsaAlgorithmsOid.branch("12");
    ObjectIdentifier dsaSig13Oid = OidConstants.dsaAlgorithmsOid.branch("13");
    ObjectIdentifier dsaSig14Oid = OidConstants.dsaAlgorithmsOid.branch("14");
    ObjectIdentifier dsaSig15Oid = OidConstants.dsaAlgorithmsOid.branch("15");
    ObjectIdentifier dsaSig16Oid = OidConstants.dsaAlgorithmsOid.branch("16");
}
