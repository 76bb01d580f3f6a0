package app.layout2;

/**
 * What the VML and OLE object readers need from the part they read: its XML reader (getFonts),
 * the document, the shapes and pictures met so far by id, and the raw bytes of embedded parts.
 */
interface RtfResources {

    DocumentNode2 getStyles();

    void putNamedVoice(String key, ShapeBase shape);

    NamedEntity find(String key);

    boolean contains(String key);

    ShapeBase findNamedVoice(String shapeId);

    boolean remove(ShapeBase shape);

    void put(ShapeBase shape);

    /**
     * The XML reader positioned in the part.
     */
    ElementReader getFonts();

    byte[] readBytes(String shapeId);

    FontFaceParser getPicture(String shapeId);

    void putPicture(String shapeId, FontFaceParser picture);

    void clear();

    boolean isEnabled();

    void setEnabled(boolean value);

    String resolveName(String partName);
}
