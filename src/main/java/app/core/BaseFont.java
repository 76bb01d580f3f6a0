/*
 * Base type holding a name, a rectangle, a primary and a fallback color, an enabled flag that
 * starts true and an optional description. Subclasses set the first four through the protected
 * constructor, and the rectangle can later be swapped with setHandle.
 */
package app.core;

public abstract class BaseFont extends Document {

    private static Color2 DEFAULT_FALLBACK = Color2.WHITE;

    private boolean enabled = true;
    private Rectangle handle;
    private String name;
    private Color2 primary;
    private Color2 fallback;
    private String description;

    protected BaseFont(Rectangle handle, String name, Color2 primary, Color2 fallback) {
        this.handle = handle;
        this.name = name;
        this.primary = primary;
        // A transparent fallback is replaced by the shared default, white, so getFallback never
        // returns a transparent color.
        this.fallback = fallback.isTransparent() ? DEFAULT_FALLBACK : fallback;
    }

    public final String getName() {
        return name;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setHandle(Rectangle handle) {
        this.handle = handle;
    }

    public final long getSize() {
        // The size is rebuilt from the current rectangle on each call, so it follows setHandle;
        // PackedPoint packs width and height into one long.
        return PackedPoint.pack(handle.getWidth(), handle.getHeight());
    }

    public final Color2 getFallback() {
        return fallback;
    }

    public final Color2 getPrimary() {
        return primary;
    }

    public final Rectangle getHandle() {
        return handle;
    }

    /** The control's tooltip (help or status text), or null; written as the field's /TU. */
    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }
}
