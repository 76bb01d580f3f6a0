package app.layout;

/**
 * The ciphers CipherFunctions.create can make. Only RC4 is used (the BIFF8 RC4 encryption,
 * EncryptionKeyDeriver).
 */
enum CipherAlgorithm
{
    rtl_Cipher_AlgorithmARCFOUR
}
