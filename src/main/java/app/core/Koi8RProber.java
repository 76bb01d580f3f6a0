/*
 * Sets up a single-byte prober with the KOI8-R name, the "ru" language code and the Russian
 * alphabet.
 */
package app.core;

/**
 * Recognizes KOI8-R (Russian).
 */
final class Koi8RProber extends SingleByteProber {

    Koi8RProber() {
        // The letter string lists the lower-case letters first, then the upper-case ones; both
        // include ё.
        super("KOI8-R", "ru",
                "абвгдеёжзийклмнопрстуфхцчшщъыьэюяАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ");
    }
}
