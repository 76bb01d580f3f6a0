package app.layout2;

/**
 * Where a document reader keeps the shapes and pictures it has read so that later parts can refer
 * to them: shapes in reading order and by name, pictures by id.
 */
interface ResourceRegistry
{
    /** Keeps a shape that has no name yet. */
    void put(ShapeBase shape);

    /** Keeps a shape under its name, in reading order. */
    void putNamedVoice(String name, ShapeBase shape);

    /** The shape kept under the name, or null. */
    ShapeBase findNamedVoice(String name);

    /** The picture kept under the id (a leading '#' is ignored), or null. */
    FontFaceParser getPicture(String id);

    /** Keeps a picture under the id; an empty id keeps nothing. */
    void putPicture(String id, FontFaceParser picture);
}
