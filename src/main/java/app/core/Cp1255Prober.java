/*
 * Configures SingleByteProber for windows-1255 with language "he" and Hebrew letters.
 */
package app.core;

/**
 * Recognizes windows-1255 (Hebrew).
 */
final class Cp1255Prober extends SingleByteProber {

    Cp1255Prober() {
        super("windows-1255", "he",
                "אבגדהוזחטיךכלםמןנסעףפץצקרשת");
    }
}
