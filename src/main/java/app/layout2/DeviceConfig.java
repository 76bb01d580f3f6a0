package app.layout2;

import app.core.FontMetricsAccessor;

/**
 * Device-specific font and layout settings; the defaults are returned here.
 */
public class DeviceConfig {

    /** Returns {@code false} by default. */
    public boolean usesCustomFonts() {
        return false;
    }

    /** @return the device's default font DPI (defaults to 96). */
    public float getDefaultDpi() {
        return 96.0F;
    }

    /** @return {@code true} if the device can construct the given font; {@code false} by default. */
    public boolean supportsFont(String options) {
        return false;
    }

    /** Creates a font; returns {@code null} by default. */
    public FontMetricsAccessor createFont(String family, float dpi, int options, boolean embed) {
        // This default matches supportsFont returning false: no font is reported as supported and
        // none is created.
        return null;
    }

}

// Mark: - DeviceConfig
