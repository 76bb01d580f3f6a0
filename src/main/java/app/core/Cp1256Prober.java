/*
 * Configures SingleByteProber for windows-1256 with language "ar" and a string of Arabic letters.
 */
package app.core;

/**
 * Recognizes windows-1256 (Arabic).
 */
final class Cp1256Prober extends SingleByteProber {

    Cp1256Prober() {
        super("windows-1256", "ar",
                "ءآأؤإئابةتثجحخدذرزسشصضطظعغفقكلمنهوىيپچژگک");
    }
}
