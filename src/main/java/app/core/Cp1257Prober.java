package app.core;

/**
 * Recognizes windows-1257 (Baltic: Lithuanian, Latvian, Estonian).
 */
final class Cp1257Prober extends SingleByteProber {

    Cp1257Prober() {
        super("windows-1257", null,
                "ąčęėįšųūžāēģīķļņōŗõäöüĄČĘĖĮŠŲŪŽĀĒĢĪĶĻŅŌŖÕÄÖÜ");
    }
}
