package app.layout;

/**
 * What CipherFunctions.init and transform report.
 */
enum CipherError
{
    /** Done. */
    rtl_Cipher_E_None,
    /** A missing cipher, key or data, or a key length of 0. */
    rtl_Cipher_E_Argument,
    /** The direction is not a valid one. */
    rtl_Cipher_E_Direction,
    /** The output is shorter than the input. */
    rtl_Cipher_E_BufferSize
}
