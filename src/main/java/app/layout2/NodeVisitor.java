/*
 * Visitor with begin and end callbacks for each FieldBase node.
 */
package app.layout2;

public interface NodeVisitor
{
    void beginNode(FieldBase node);

    void endNode(FieldBase node);
}
