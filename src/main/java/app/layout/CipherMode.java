package app.layout;

/**
 * The modes of a cipher: RC4 is a stream cipher, so it has only the stream mode.
 */
enum CipherMode
{
    rtl_Cipher_ModeStream
}
