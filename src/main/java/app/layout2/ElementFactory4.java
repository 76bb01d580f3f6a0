/*
 * Builds an ElementResult from a field and a factory context.
 */
package app.layout2;

public interface ElementFactory4
{
    ElementResult create(FieldBase field, FactoryContext context);
}
