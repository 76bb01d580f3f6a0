/*
 * Configures SingleByteProber for windows-1253 with language "el" and a string of Greek letters.
 */
package app.core;

/**
 * Recognizes windows-1253 (Greek).
 */
final class Cp1253Prober extends SingleByteProber {

    Cp1253Prober() {
        super("windows-1253", "el",
                "αβγδεζηθικλμνξοπρστυφχψωςάέήίόύώϊϋΐΰΑΒΓΔΕΖΗΘΙΚΛΜΝΞΟΠΡΣΤΥΦΧΨΩΆΈΉΊΌΎΏ");
    }
}
