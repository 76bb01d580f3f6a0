package app.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * A named set of font settings (the frame) that is loaded the first time it is asked for: the
 * subclass's loadFrame finds it, by the frame's name, and hands it over with setFrame.
 */
abstract class FontFrameBase {
    private String name = "";
    private java.util.Properties frame;

    /** Finds the frame and passes it to setFrame; called once, by the first getFrame. */
    protected abstract void loadFrame();

    /** The name the frame is found by; empty until setName is called. */
    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    protected final void setFrame(java.util.Properties frame) {
        this.frame = frame;
    }

    /** The frame, loaded on first use. */
    public final java.util.Properties getFrame() {
        if (frame == null) {
            loadFrame();
        }
        return frame;
    }

    /** Reads a frame from the class path: the resource "name.properties" next to this class. */
    protected static final class Properties {
        private Properties() {
        }

        /** The settings of the named resource; empty when there is no such resource. */
        static java.util.Properties load(String name) {
            java.util.Properties result = new java.util.Properties();
            InputStream stream = FontFrameBase.class.getResourceAsStream(name + ".properties");
            if (stream == null) {
                return result;
            }
            try {
                try {
                    result.load(stream);
                } finally {
                    stream.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the font frame " + name, e);
            }
            return result;
        }
    }
}
