package app.layout;

/**
 * The digests DigestFunctions.create can make. Only MD5 is used (the RC4 key derivation of BIFF8
 * encryption, EncryptionKeyDeriver).
 */
enum DigestAlgorithm
{
    rtl_Digest_AlgorithmMD5
}
