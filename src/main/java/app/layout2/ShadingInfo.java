package app.layout2;

/**
 * The shading part of a document's layout options (ParagraphProps.getShading()). It carries no
 * values of its own yet; each copy of the options gets its own instance.
 */
final class ShadingInfo implements Cloneable {
    final ShadingInfo copy() {
        try {
            return (ShadingInfo) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
