package app.core;

/**
 * Decides for a BlockScanner whether the record the scanner stands on is handled: the scan goes
 * on to the next record only while check returns true.
 */
interface BlockChecker {

    boolean check();
}
