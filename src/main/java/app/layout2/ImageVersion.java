/*
 * Holds version pairs of a major and a minor number. Four presets use major 20, and NONE is 19.0,
 * assigned in the static block. The presets are public non-final fields, so other code can
 * reassign them.
 */
package app.layout2;

final class ImageVersion {
    public static ImageVersion SMALL = new ImageVersion(20, 4);
    public static ImageVersion MEDIUM = new ImageVersion(20, 6);
    public static ImageVersion LARGE = new ImageVersion(20, 7);
    public static ImageVersion XLARGE = new ImageVersion(20, 5);
    public static ImageVersion NONE;
    private int majorVersion;
    private int minorVersion;

    public ImageVersion(int major, int minor) {
        this.majorVersion = major;
        this.minorVersion = minor;
    }

    public final int getMajorVersion() {
        return this.majorVersion;
    }

    public final int getMinorVersion() {
        return this.minorVersion;
    }

    static {
        NONE = new ImageVersion(19, 0);
    }
}
