package app.layout2;

import java.util.ArrayList;

/**
 * What the VML shape writers (ShapeWriter3, StrokeWriter, VmlFillWriter) need from the
 * WordprocessingML 2003 writer they write into: names, colours and image references in that
 * format, and its state.
 */
interface ContentSource {
    /** The names of the shape types already written, so each v:shapetype is written once. */
    ArrayList<String> getWrittenShapeTypes();

    /** True for a package (DOCX) target; false for the single-file WordprocessingML 2003 format. */
    boolean isPackageFormat();

    void reportWarning(int category, String message);

    String getPendingLabel();

    /** A colour as the format writes it. */
    String formatColor(app.core.Color2 color);

    boolean isInFieldCode();

    String getListText();

    /** The name of the shape with the given index. */
    String getShapeName(int index);

    /** The name an embedded object is written under. */
    String mapObjectName(String objectName);

    /** The attribute that holds a hyperlink of a shape, such as "o:href". */
    String getHrefAttributeName();

    /** Stores the image bytes and gives the reference the shape writes for them. */
    String getImageReference(byte[] image);

    /** The attribute that holds an image reference, such as "src". */
    String getSourceAttributeName();

    /** The shapes of the document being written, for the VML shape writer. */
    ShapeExportTable getShapeTable();
}
