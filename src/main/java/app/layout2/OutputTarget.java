package app.layout2;

import app.core.StringUtils3;
import java.io.OutputStream;

/**
 * Holds a name, a title, an output stream and hidden and enabled flags. The constructor does not
 * keep doc.
 */
public class OutputTarget {
    private OutputStream stream;
    private boolean hidden;
    private boolean enabled;
    private String name;
    private String title;

    OutputTarget(Document doc, String name, String title) {
        StringUtils3.isNotEmpty(name);
        StringUtils3.isNotEmpty(title);

        this.name = name;
        this.title = title;
    }

    /**
     * Returns the enabled flag, not the stream; the stream comes from getOutputStream.
     */
    public boolean getStream() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public OutputStream getOutputStream() {
        return stream;
    }

    final boolean isHidden() {
        return hidden;
    }

    /**
     * Whether the resource stays embedded in the saved document instead of being written as a file
     * of its own; false unless the listener sets it (OutputTargetVisitor hands it to the resource).
     */
    private boolean embedded;

    public boolean isEmbedded() {
        return embedded;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

}
