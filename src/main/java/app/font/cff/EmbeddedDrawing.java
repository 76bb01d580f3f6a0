package app.font.cff;

/**
 * The drawing of an EMF+ block of a metafile: a group holding what the block drew, with the
 * transform that places it in the device units of the metafile.
 */
public class EmbeddedDrawing extends DrawGroup {

    /**
     * Makes content the only child of the drawing.
     */
    public void setContent(Layer content) {
        this.getChildren().clear();
        this.add(content);
    }
}
