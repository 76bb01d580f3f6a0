/*
 * Turns a field into a plain value or into an encoding node.
 */
package app.layout2;

interface ResultConverter
{
    Object convertValue(FieldBase f0);

    AbstractEncoding createNode(FieldBase f0);
}
