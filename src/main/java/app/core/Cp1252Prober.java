/*
 * Configures SingleByteProber for windows-1252 with no language code and a string of accented
 * Latin letters.
 */
package app.core;

/**
 * Recognizes windows-1252 (Western European).
 */
final class Cp1252Prober extends SingleByteProber {

    Cp1252Prober() {
        super("windows-1252", null,
                "éèàçêâôûîëïüäöñáíóúãõßœæøåÉÈÀÇÊÂÔÛÎËÏÜÄÖÑÁÍÓÚÃÕŒÆØÅ");
    }
}
