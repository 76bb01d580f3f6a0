/*
 * Configures SingleByteProber for windows-1254 with language "tr" and Turkish letters.
 */
package app.core;

/**
 * Recognizes windows-1254 (Turkish).
 */
final class Cp1254Prober extends SingleByteProber {

    Cp1254Prober() {
        super("windows-1254", "tr",
                "çğıöşüâîûÇĞİÖŞÜÂÎÛ");
    }
}
