/*
 * Fills the holder by reading a new FieldNode from the holder's reader and storing that node as
 * the held object.
 */
package app.core;

final class EncodableBuilder extends ObjectHolder
{
    protected final void populate()
    {
        FieldNode n = new FieldNode();

        n.read(getReader());
        setObject(n);
    }

}
