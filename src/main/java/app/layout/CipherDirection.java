/*
 * Four constants, declared in the order Both, Decode, Encode, Invalid.
 */
package app.layout;

enum CipherDirection
{
    rtl_Cipher_DirectionBoth,
    rtl_Cipher_DirectionDecode,
    rtl_Cipher_DirectionEncode,
    rtl_Cipher_DirectionInvalid
}
