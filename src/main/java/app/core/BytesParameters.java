package app.core;

/**
 * Operator parameters that carry bytes of their own (an IV, a MAC key), handed out as a copy.
 */
interface BytesParameters {

    byte[] getBytes();
}
