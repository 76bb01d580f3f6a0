/*
 * Configures SingleByteProber for windows-1258 with language "vi", Vietnamese letters and
 * combining marks.
 */
package app.core;

/**
 * Recognizes windows-1258 (Vietnamese).
 */
final class Cp1258Prober extends SingleByteProber {

    Cp1258Prober() {
        super("windows-1258", "vi",
                "ăâđêôơưĂÂĐÊÔƠƯ\u0300\u0301\u0303\u0309\u0323");
    }
}
