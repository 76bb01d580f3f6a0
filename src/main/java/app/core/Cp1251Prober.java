/*
 * Configures SingleByteProber for windows-1251 with language "ru" and a string of Cyrillic
 * letters.
 */
package app.core;

/**
 * Recognizes windows-1251 (Cyrillic).
 */
final class Cp1251Prober extends SingleByteProber {

    Cp1251Prober() {
        super("windows-1251", "ru",
                "абвгдеёжзийклмнопрстуфхцчшщъыьэюяАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯіїєґІЇЄҐ");
    }
}
