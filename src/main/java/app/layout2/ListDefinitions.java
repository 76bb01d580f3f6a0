package app.layout2;

/**
 * The list definitions part of the document settings. It keeps no values of its own, so a copy is
 * a new, equal instance.
 */
final class ListDefinitions
{
    ListDefinitions()
    {
    }

    final ListDefinitions copy()
    {
        return new ListDefinitions();
    }
}
